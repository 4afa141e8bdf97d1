/*
 * Shows a captured image with two buttons that send it through WeChat, either to a chat or to the
 * timeline. newInstance puts a file path in the arguments, and the overridden setArguments decodes
 * that file straight into the Bitmap that is previewed and sent. When BitmapLoader reports a share
 * result, the dialog closes. If it is not resumed at that moment, the close waits for onResume
 * through needDestroy. onDestroy recycles the bitmap unless setNoRecycle(true) was called, then
 * notifies the visibility listener.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.share.util.BitmapLoader;
import com.valvirex.android.utils.NemoAlertDialogBuilder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.jalrovik.common.widget.toast.ToastHelper;

public class NemoCaptureShareDialog extends DialogFragment {

	public static interface InputCallback {
		void onCallback(String content);
	}

	public static final String FLAG="NemoCaptureShareDialog";

	private Bitmap previewImage;

	private boolean noRecycle;

	private OnVisibleListener mListener;
	
	private volatile boolean needDestroy = false;

	public static NemoCaptureShareDialog newInstance(FragmentManager fragmentManager,String previewImage) {

		// Any dialog already under FLAG is removed in the same transaction, so only one is shown,
		// and the back stack entry lets Back pop it.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag(FLAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		NemoCaptureShareDialog dialog = new NemoCaptureShareDialog();
		Bundle args = new Bundle();
		args.putString("previewImage", previewImage);
		dialog.setArguments(args);
		dialog.show(ft, FLAG);
		return dialog;
	}

	private static boolean isWXAppInstalled(IWXAPI api) {
		// Sharing needs both an installed app and a supported API level.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Performs a close that a share result requested while the fragment was paused.
		if(needDestroy){
			close();
		}
	}
	
	private void close(){
		dismiss();
		// Along with dismiss, the fragment is explicitly removed from its manager.
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	private void sendImageToWebchat(boolean timeline){
		
		final IWXAPI ssoapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		ssoapi.registerApp("YOUR_WECHAT_APP_ID");
		if (!isWXAppInstalled(ssoapi)) {
			ToastHelper.showToast(getActivity(), 
					getActivity().getResources().getString(R.string.vod_share_no_weixin),
					Toast.LENGTH_SHORT);
			return;
		}
		// decodeFile returns null for a missing or undecodable file. In that case nothing is sent
		// and no message is shown.
		if (previewImage == null) {
			return;
		}
		BitmapLoader.getInstance().setShareResultListener(new BitmapLoader.ShareResultListener() {
			
			@Override
			public void onResult(boolean success) {
				// Committing a transaction after state is saved throws, so a result arriving while
				// not resumed only sets the flag for onResume.
				if(isResumed()){
					close();
				}else{
					needDestroy = true;
				}
			}
		});
		WXImageObject imageObj = new WXImageObject(previewImage);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		msg.title = getString(R.string.share_title);

		// The thumbnail is always 260x146 pixels, whatever the source's aspect ratio.
		Bitmap thumbImageBilap = Bitmap.createScaledBitmap(previewImage, 260,
				146, true);

		msg.thumbData = Util.bmpToByteArray(thumbImageBilap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "img" prefix plus the current millisecond time gives each request its own
		// transaction id.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		// true selects the timeline scene, and false selects a chat session.
		req.scene =  timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		ssoapi.sendReq(req);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Decoding happens as soon as arguments are set, before the fragment is attached or shown.
		previewImage = BitmapFactory.decodeFile(args.getString("previewImage"));
	}

	/*封装菜单的对话框*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View dialogView = factory.inflate(R.layout.captureshare_layout,
				null);
		LinearLayout shareLL = (LinearLayout) dialogView.findViewById(R.id.share_ll_layout);
		shareLL.setVisibility(View.GONE);

		dialogView.findViewById(R.id.button_share_webchat_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImageToWebchat(false);
			}
		});
		dialogView.findViewById(R.id.button_share_webchat_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImageToWebchat(true);
			}
		});
		ImageView previewCaptureImageView = (ImageView) dialogView.findViewById(R.id.preview_capture);
		previewCaptureImageView.setImageBitmap(previewImage);
		return new NemoAlertDialogBuilder(getActivity(), R.style.NemoDialogStyle).setView(dialogView).create();
	}

	@Override
	public void onDestroy() {
		// The field is nulled either way, but only a bitmap not marked noRecycle is recycled.
		if (previewImage != null) {
			if(!noRecycle){
				previewImage.recycle();
			}
			previewImage = null;
		}
		if(mListener!=null){
			mListener.dialogInvisible();
		}
		super.onDestroy();
	}

	public void setNoRecycle(boolean noRecycle) {
		this.noRecycle = noRecycle;
	}

	public void setVisibleListener(OnVisibleListener listener) {
		this.mListener = listener;
	}

	public interface OnVisibleListener {

		void dialogInvisible();
	}
}
