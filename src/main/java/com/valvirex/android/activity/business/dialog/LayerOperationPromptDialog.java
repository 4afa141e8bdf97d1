/*
 * Shows a promotional image loaded from a URL in a dialog and reports what the user does with it.
 * Tapping the image marks the operation read, reports "consumed", opens the operation's URL in
 * WebPageActivity and dismisses the dialog 500 ms later. The cancel icon or an outside tap reports
 * "cancelled" and goes through dispear. The static globalIsShowing flag is shared by every
 * instance and blocks the back key while set. setServiceAIDL and setLayerOperation must be called
 * before any of these actions fire, because the listeners dereference both fields.
 */
package com.valvirex.android.activity.business.dialog;

import api.service.IServiceAidl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.rest.model.LayerOperation;
import com.jalrovik.net.manager.UrlManager;

/**
 * 运营活动弹窗
 */

public class LayerOperationPromptDialog extends Dialog {
    /**
     * Both callbacks are null-checked, so the dialog works without a listener.
     */
    private ActionListener actionListener;
    /**
     * Set to true by showDialog. Cleared by dispear or by an image tap. Being static, it is
     * visible to every instance.
     */
    public static boolean globalIsShowing;
    private IServiceAidl serviceAIDL;


    public static interface ActionListener {
        public void onDispear();
        public void onGoAway();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onBackPressed() {
        // While the flag is set, back presses are swallowed and do not close the dialog.
        if (!globalIsShowing) {
            super.onBackPressed();
        }
    }


    public LayerOperationPromptDialog(Context context) {
        super(context, R.style.picture_prompt_dialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_UNKNOWN is routed to onBackPressed. The method returns false for every key,
        // so it never reports a key as handled.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            onBackPressed();
        }
        return false;
    }

    public void showDialog(final String img_url) {
        globalIsShowing = true;
        // A fresh layout is inflated on every call, so listeners are bound again each time the
        // dialog is shown.
        View view = View.inflate(getContext(), R.layout.layer_operation_dialog_prompt, null);
        setContentView(view);
        ImageView canclView = (ImageView) this.findViewById(R.id.cancell_button);
        //取消图标
        canclView.setOnClickListener(v -> {
            reportOperationActivity("cancelled", layerOperation.getOperationId());
            dispear();
        });
        ImageView imageView = (ImageView) this.findViewById(R.id.newfeature_xctx);
        ImageLoader.getInstance().loadImage(img_url, imageView);
        //限制图片区域
        imageView.setOnTouchListener((v, event) -> {
            // When performClick reports a handled click, the touch is consumed and the page is not
            // opened.
            if (v.performClick()) {
                return true;
            }
            // Returning true for every event keeps the gesture on this view, so ACTION_UP arrives
            // here. Only ACTION_UP opens the page.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                updateLayerOperation2HasRead();
                reportOperationActivity("consumed", layerOperation.getOperationId());
                // This path skips dispear, so the shared flag is cleared here instead.
                globalIsShowing = false;
                onCheckDetailClicked(v);
            }
            return true;
        });
        setCanceledOnTouchOutside(true);
        // A tap outside closes the dialog as the cancel icon does.
        setOnCancelListener(dialog -> {
            reportOperationActivity("cancelled", layerOperation.getOperationId());
            dispear();
        });
        show();
    }

    private void dispear() {
        // Both cancel paths end here. The flag is cleared and the dialog dismissed before the
        // listener runs, and the operation is then marked read.
        globalIsShowing = false;
        dismiss();
        if (actionListener != null) {
            actionListener.onDispear();
        }
        updateLayerOperation2HasRead();
    }


    //根据手机的分辨率px转成dp
    public int px2dip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp. For example, 300 px at density
        // 2.0 gives 150.5, which becomes 150.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 检查详情
     */
    private void onCheckDetailClicked(View v) {
        Intent intent = new Intent(getContext(), WebPageActivity.class);
        // The URL is passed through UrlManager.appendSecurityKey before it goes into the extra
        // read by WebPageActivity.
        intent.putExtra("webpageactivity.key.url", UrlManager.appendSecurityKey(layerOperation.getUrl()));
        getContext().startActivity(intent);

        // The dismissal and onGoAway run 500 ms after startActivity, on the Looper of the thread
        // that made this call.
        new Handler().postDelayed(() -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onGoAway();
            }
        }, 500);
    }

    /**
     * 更新LayerOperation为已读
     */
    public void updateLayerOperation2HasRead() {
            try {
                // A RemoteException is printed and swallowed, so a service failure never stops the
                // dialog flow.
                serviceAIDL.updateLayerOperation2HasRead();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public void reportOperationActivity(String state, String id) {
        try {
            // The type is always "layer". Only the state and the id vary per call.
            serviceAIDL.reportOperationActivity("layer", state, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setServiceAIDL(IServiceAidl serviceAIDL) {
        this.serviceAIDL = serviceAIDL;
    }

    /**
     * The listeners read the operation id and URL from this field.
     */
    private LayerOperation layerOperation;

    public void setLayerOperation(LayerOperation layerOperation) {
        this.layerOperation = layerOperation;
    }

}
