/*
 * Bridges JavaScript in a web page to native actions: the page calls the annotated methods to
 * start video calls, change the toolbar title, action and share widgets, share content by SMS,
 * clipboard, email or WeChat, open other web pages, read the user profile as JSON and open contact
 * pickers. Methods that change views post that work to the main thread through
 * Observable.just(...).observeOn(AndroidSchedulers.mainThread()), while other steps run on the
 * thread that made the call. JavaScript function names passed in are kept in fields (jsAction,
 * jsGoBack, shareCallback, selectContactCallback), replacing any earlier value. Both contact
 * pickers are started for result with SELECT_CONTACT_CODE, so the hosting activity receives their
 * results.
 */
package com.valvirex.android.utils;

import api.service.IServiceAidl;

import android.content.Intent;
import android.log.L;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.utils.ClipboardHelper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.json.JsonHelper;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Response;

import retrofit2.HttpException;

/**
* 保管web界面和app的js交互 <br/>
*/
public class JavaScriptInterface {
	private String TAG=JavaScriptInterface.class.getSimpleName();

	/**
	 * Host activity: the context for call and share helpers, the source of colour resources, and
	 * the activity that starts, finishes or starts-for-result other screens.
	 */
	private FragmentActivity mActivity;

	/**
	 * The toolbar views below are supplied by the host; setAction, clearAction, setShare and
	 * clearShare only toggle their visibility and content.
	 */
	private ImageView toolbarActionImage;

	private TextView toolbarActionText;

	private TextView toolbarShare;

	private TextView toolbarTitle;

	private View webAction;

	/**
	 * Serialized to JSON on every getUserProfile call.
	 */
	private UserInfoOFWebPage me;

	/**
	 * JavaScript function name registered by setAction; clearAction resets it to null on the main
	 * thread.
	 */
	private String jsAction;

	/**
	 * Written only by setCloseCallback; each call replaces the previous name.
	 */
	private String jsGoBack;

	/**
	 * Queried by valvirexCall for the push connection state before a call is placed.
	 */
	private IServiceAidl mProxy;

	/**
	 * Set by the two-argument setShare and reset to null by clearShare.
	 */
	private String shareCallback;
	/**
	 * Shared by both contact pickers, so only the function name from the most recent picker
	 * request is kept.
	 */
	private String selectContactCallback;

	public static final String WEB_BUSINESS_TITLE = "web_business_title";

	/**
	 * Request code used by both pickers; the host's activity result handling must compare against
	 * this value.
	 */
	public static final int SELECT_CONTACT_CODE = 100;

	/**
	 * Codes for setAction's type argument: 0 shows text, 2 the add icon, 3 the white dots icon,
	 * and 1 or any other value falls through to the blue dots icon.
	 */
	public static final int WEB_ACTION_TYPE_TEXT = 0;
	public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;
	public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;
	public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

	/**
	 * Only stores references; no view is changed until the page calls a setter.
	 */
	public JavaScriptInterface(FragmentActivity activity, ImageView toolbarActionImage, TextView toolbarActionText,
							   TextView toolbarTitle, View webAction, TextView toolbarShare, UserInfoOFWebPage me,
							   IServiceAidl proxy) {
		mActivity = activity;
		this.toolbarActionImage = toolbarActionImage;
		this.toolbarActionText = toolbarActionText;
		this.toolbarTitle = toolbarTitle;
		this.webAction = webAction;
		this.toolbarShare = toolbarShare;
		this.me = me;
		this.mProxy = proxy;
	}

	/**
	 * js 调用给定号码拨打视频电话<br/>
	 * 
	 * @param nemoNumber
	 *            拨打的号码
	 */
	@JavascriptInterface
	public void makeCall(String nemoNumber, boolean muteMike, boolean cameraMute) {
		L.i(TAG, "make call, number is " + nemoNumber + " , audio mute " + muteMike + ", video mute " + cameraMute);
		// Unlike the two-argument overload, this creates the call manager directly on the calling
		// thread.
		MakeCallManager callManager = new MakeCallManager(mActivity);
		callManager.callWithSettings(nemoNumber, muteMike, cameraMute);
	}

	/**
	 * js 调用给定号码拨打视频电话<br/>
	 * 
	 * @param nemoNumber
	 *            拨打的号码
	 */
	@JavascriptInterface
	public void makeCall(String nemoNumber, boolean muteMike, boolean cameraMute, boolean isNoPasswdConf) {
		L.i(TAG, "make call, number is " + nemoNumber + " , audio mute " + muteMike +
				", video mute " + cameraMute + " no pwd:" + isNoPasswdConf);
		MakeCallManager callManager = new MakeCallManager(mActivity);
		callManager.callWithSettings(nemoNumber, muteMike, cameraMute, isNoPasswdConf);
	}

	/**
	 * js 调用给定号码拨打视频电话<br/>
	 * 
	 * @param nemoNumber
	 *            拨打的号码
	 */
	@JavascriptInterface
	public void makeCall(String nemoNumber, boolean muteMike) {
		L.i(TAG, "make call, number is " + nemoNumber + " , audio mute " + muteMike);
		// The number is used only to trigger an emission; the manager is created on the main
		// thread, and camera mute is always false here.
		Observable.just(nemoNumber)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> {
					MakeCallManager callManager = new MakeCallManager(mActivity);
					callManager.callWithSettings(nemoNumber, muteMike, false);
		});

	}

	/**
	 * js 调用设置webview标题，
	 * 
	 * @param title
	 *            标题
	 */
	@JavascriptInterface
	public void setTitle(String title) {
		L.i(TAG, "set title, title " + title);

        // The text and visibility change are delivered on the main thread, because views must not
        // be touched from the bridge thread.
        Observable.just(title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    toolbarTitle.setText(s);
                    toolbarTitle.setVisibility(View.VISIBLE);
                });
	}

	/**
	 * js 调用web页面设置接口，
	 * 
	 * @param functionName
	 *            从h5端发送返回事件的时候需要调用注册的js function name
	 */
	@JavascriptInterface
	public void setCloseCallback(String functionName) {
		L.i(TAG, "set close call back, function is " + functionName);
		jsGoBack = functionName;
	}

	/**
	 * js 关闭webview 界面<br/>
	 */
	@JavascriptInterface
	public void close() {
		L.i(TAG, "close web view called");
		mActivity.finish();
	}

	/**
	 * js 调用web页面设置接口，
	 * 
	 * @param actionText
	 *            页面action 名字
	 * @param actionColor
	 *            true 蓝色
	 * @param functionName
	 *            从h5端发送返回事件的时候需要调用注册的js function name
	 */
	@JavascriptInterface
	public void setAction(String actionText, boolean actionColor, String functionName, int type) {
		L.i(TAG, "set action called, " + actionText + " " + actionColor + " " + functionName + " type=" + type);
		// The function name is stored at once on the calling thread, while the view changes below
		// run later on the main thread.
		jsAction = functionName;
		Observable.just(actionText).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			webAction.setVisibility(View.VISIBLE);
			if (type == WEB_ACTION_TYPE_TEXT) {
				toolbarActionImage.setVisibility(View.GONE);
				toolbarActionText.setVisibility(View.VISIBLE);
				toolbarActionText.setText(actionText);
				// actionColor true selects blue text; false selects white.
				if (actionColor) {
					toolbarActionText.setTextColor(mActivity.getResources().getColor(R.color.jalrovik_main_blue));
				} else {
					toolbarActionText.setTextColor(mActivity.getResources().getColor(R.color.valvirex_white));
				}
			} else {
				toolbarActionText.setVisibility(View.GONE);
				toolbarActionImage.setVisibility(View.VISIBLE);
				// Example: type 3 gives the white dots icon, type 2 the add icon, and type 1 or an
				// unknown value such as 7 gives the blue dots icon.
				if(type == WEB_ACTION_TYPE_IMAGE_DOT_WHITE){
					toolbarActionImage.setImageResource(R.drawable.web_page_action_more_white);
				} else if(type == WEB_ACTION_TYPE_IMAGE_ADD) {
					toolbarActionImage.setImageResource(R.drawable.action_item_add);
				} else {
					toolbarActionImage.setImageResource(R.drawable.web_page_action_more_blue);
				}
				
			}
		});
	}

	@JavascriptInterface
	public void clearAction() {
		L.i(TAG, "clear action");
		// The string "s" is a dummy item that only triggers a main-thread emission; jsAction is
		// cleared there together with the views.
		Observable.just("s").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			jsAction = null;
			webAction.setVisibility(View.GONE);
			toolbarActionImage.setVisibility(View.GONE);
			toolbarActionText.setVisibility(View.GONE);
		});
	}

	@JavascriptInterface
	public void setShare(String[] list, String functionName) {
		L.i(TAG, " shareDesc=" + (list.length) + " ,callback=" + functionName);
		// Only the callback name is kept from this call; the share button is then shown on the
		// main thread.
		shareCallback = functionName;
		Observable.just(functionName).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			toolbarShare.setVisibility(View.VISIBLE);
		});
	}

	@JavascriptInterface
	public void setShare(String shareParam) {
		// This one-argument overload only logs and does not show the share button.
		L.i(TAG, "custom app, ban share option");
	}

	@JavascriptInterface
	public void shareToSMS(String content) {
		L.i(TAG, "share to sms, content: " + content);
		// Passes an empty recipient, so only the body is supplied.
		ShareUtils.sendSms(mActivity, "", content);
	}

	@JavascriptInterface
	public void shareToClipboard(String content, String tips) {
		L.i(TAG, "share to clipboard, content: " + content);
		// The copy happens on the calling thread; only the toast is posted to the main thread.
		ShareUtils.copyToClipboard(mActivity, content);
		Observable.just(content).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			ToastHelper.showToast(mActivity, tips);
		});
	}

	@JavascriptInterface
	public void shareToWeChat(final String url, final String title, final String desc, final String imageUrl) {
		L.i(TAG, "share to we chat, url: " + url + ", titlej:" + title + ", desc:" + desc + ", " + imageUrl);
		// Without an image URL, the page is shared at once with the bundled icon.
		if(ClipboardHelper.isEmpty(imageUrl)) {
			L.i(TAG, "no image ,use default");
			ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, false, url, title, desc);
			return;
		}
		try {
			// Downloading to a separate temporary file means a failed download does not overwrite
			// a thumbnail already at the final path; the file is renamed only after a successful
			// response.
			final String tmpFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
			// A malformed image URL throws here and is caught below, falling back to the bundled
			// icon.
			URL imageURL = new URL(imageUrl);
			GeneralHttpManager.getInstance().download(imageURL.toString(), tmpFile)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DefaultHttpObserver<Response>(url) {
						@Override
						public void onException(Throwable throwable) {
							// Any download failure removes the partial file and still shares,
							// using the bundled icon.
							deleteProfilePicture(tmpFile);
							L.i(TAG, "on exception, exception is " + throwable.toString());
							ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, false, url, title, desc);
							throwable.printStackTrace();
						}

						@Override
						public void onHttpError(HttpException e, String resultInfo, boolean needPassword) {
							super.onHttpError(e, resultInfo, needPassword);
							deleteProfilePicture(tmpFile);
							L.i(TAG, "on exception, exception is " + e.toString());
							ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, false, url, title, desc);
							e.printStackTrace();
						}

						@Override
						public void onNext(Response response, boolean needPassword) {
							// isSuccessful is true only for HTTP status codes 200 to 299; in that
							// case the downloaded image becomes the thumbnail.
							if (response.isSuccessful()) {
								L.i(TAG, "succeed to download inpage share picture " + imageUrl);
								renameProfilePicture(tmpFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
								ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share,
										WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, false, url, title, desc);
							} else {
								L.i(TAG, "failed to download share inpage picture " + imageUrl);
								ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, false, url, title, desc);
							}
						}
					});
		} catch ( Exception e) {
			// Any exception while setting up the download falls back to sharing with the bundled
			// icon.
			L.e(TAG, "catch exception, share to wechat by default image");
			ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, false, url, title, desc);
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void shareToEmail(String title, String content) {
		L.i(TAG, "share to email, title: " + title + ", content: " + content);
		ShareUtils.shareHtmlByEmail(mActivity, "", title, content);
		
	}

	@JavascriptInterface
	public void shareToMoments(final String url, final String title, final String desc, final String imageUrl) {
		// Same flow as shareToWeChat, but passes true as the boolean argument to
		// shareWebpageToWeixin and keys the observer by the image URL.
		if(ClipboardHelper.isEmpty(imageUrl)) {
			L.i(TAG, "no image ,use default");
			ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, true, url, title, desc);
			return;
		}
		try {
			final String tmpFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
			URL imageURL = new URL(imageUrl);
			GeneralHttpManager.getInstance().download(imageURL.toString(), tmpFile)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DefaultHttpObserver<Response>(imageURL.toString()){
						@Override
						public void onException(Throwable throwable) {
							deleteProfilePicture(tmpFile);
							L.i(TAG, "on exception, exception is " + throwable.toString());
							ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, true, url, title, desc);
							throwable.printStackTrace();
						}

						@Override
						public void onHttpError(HttpException e, String resultInfo, boolean needPassword) {
							super.onHttpError(e, resultInfo, needPassword);
							deleteProfilePicture(tmpFile);
							L.i(TAG, "on exception, exception is " + e.toString());
							ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, true, url, title, desc);
							e.printStackTrace();
						}

						@Override
						public void onNext(Response response, boolean needPassword) {
							if (response.isSuccessful()) {
								L.i(TAG, "succeed to download inpage share picture " + imageUrl);
								renameProfilePicture(tmpFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
								ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share,
										WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, true, url, title, desc);
							} else {
								L.i(TAG, "failed to download share inpage picture " + imageUrl);
								ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, true, url, title, desc);
							}
						}
					});
		} catch ( Exception e) {
			L.e(TAG, "catch exception, share to wechat by default image");
			ShareUtils.shareWebpageToWeixin(mActivity, R.drawable.ic_weixin_share, true, url, title, desc);
			e.printStackTrace();
		}
	}

	/**
	 * Changes the view directly without a main-thread hop, so it must run on the main thread.
	 */
	private void setShareCallbackAndShow(String functionName, String tag) throws Exception {
		shareCallback = functionName;
		toolbarShare.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * js 调用分享事件，只打印日志
	 */
	@JavascriptInterface
	public void share(final String url, final String title, final String imgurl, final String desp, int destination) {
		// Only logs the request; nothing is shared.
		L.i(TAG, "share called, url=" + url + ", title=" + title + ", image=" + imgurl + ", desc=" + desp
				+ ", destination" + destination);

	}


	/**
	 * js 调用重定向页面，
	 * 
	 * @param url
	 *            要重定向的页面url
	 */
	@JavascriptInterface
	public void redirect(String url, String title, boolean isAbsoluteUrl) {
		L.i(TAG, "redirect url is " + url);
		L.i(TAG, "redirect h5 page, url=" + url + ", title=" + title + ", is absolute: " + isAbsoluteUrl);

		// A relative URL is prefixed with the H5 page header: with header H, "page/x" becomes H +
		// "page/x".
		if (!isAbsoluteUrl) {
			String urlHeader = H5PageManager.getInstance().getH5PageUrlHeader();
			url = urlHeader + url;
		}

		L.i(TAG, "redirect url:" + url);

		// A URL containing "live/v" opens WebPageActivity with hardware acceleration enabled; any
		// other URL opens WebBusinessActivity with the URL and title.
		if (url.contains("live/v")) {// 直播页面
			Intent intent = new Intent(mActivity, WebPageActivity.class);
			intent.putExtra("webpageactivity.key.url", url);
			intent.putExtra("enable_hardware_accelerated", true);
			intent.putExtra("append_additional", false);

			mActivity.startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, WebBusinessActivity.class);
			intent.putExtra("web_business_url", url);
			// This literal key matches WEB_BUSINESS_TITLE.
			intent.putExtra("web_business_title", title);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * js 调用获取本地用户信息
	 * 
	 * @return 本地用户信息
	 */
	@JavascriptInterface
	public String getUserProfile() {
		// The profile is serialized twice, once for the log and once for the return value.
		L.i(TAG, "get user profile called, profile: " + JsonHelper.toJson(me));
		return JsonHelper.toJson(me);
	}

	/**
	 * js 调用打印日志
	 */
	@JavascriptInterface
	public void webLog(String tag, String message) {
		L.i(TAG, "web log called, message=" + message);
		// The web page supplies its own log tag.
		L.i(tag, message);
	}

	/**
	 * js 调用重定向页面，
	 * 
	 * @param url
	 *            要重定向的页面url
	 */
	@JavascriptInterface
	public void forward(String url, String title, boolean isAbsoluteUrl) {
		L.i(TAG, "forward url is " + url + "isAbsolute: " + isAbsoluteUrl);

		// Same prefixing rule as redirect; unlike redirect, there is no live-page branch.
		if (!isAbsoluteUrl) {
			String urlHeader = H5PageManager.getInstance().getH5PageUrlHeader();
			url = urlHeader + url;
		}

		Intent intent = new Intent(mActivity, WebBusinessActivity.class);
		intent.putExtra("web_business_url", url);
		intent.putExtra("web_business_title", title);
		mActivity.startActivity(intent);
		// Finishing after the start replaces the current page rather than stacking on top of it.
		mActivity.finish();
	}

	/**
	 * js 调用打开联系人界面
	 *
	 * @param callback
	 *            选择联系人后回调的 js function name
	 */
	@JavascriptInterface
	public void selectContact(String callback) {
		L.i(TAG, "select contact, callback=" + callback);
		selectContactData(callback);
	}

	/**
	 * js 调用打开联系人界面
	 */
	@JavascriptInterface
	public void openTerminalSelect(String json, String callback, String title) {
		L.i(TAG, "select contact, json data: " + json + " , callback: "+ callback + " title: " + title);
		selectTerminalContact(json, callback, title);
	}

	/**
	 * js 清除分享
	 *
	 */
	@JavascriptInterface
	public void clearShare() {
		L.i(TAG, "clear share");
		// Both the field reset and the view change run on the main thread, in the same way as
		// clearAction.
		Observable.just("s").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			shareCallback = null;
			toolbarShare.setVisibility(View.GONE);
		});
	}

	@JavascriptInterface
	public void valvirexCall(String params) {
		// params may carry a password, so it is not logged
		L.i(TAG, "valvirex call");
		// Each key is read from a query-like string; for example, "nemoNumber=123&password=abc"
		// yields nemoNumber "123" and password "abc". Missing keys yield "".
		String deviceId = parseValueByKey(params, "deviceId=");
		String nemoNumber = parseValueByKey(params, "nemoNumber=");
		String conferenceNumber = parseValueByKey(params, "conferenceNumber=");
		String password = parseValueByKey(params, "password=");
		String livingNo = parseValueByKey(params, "livingNo=");
		String liveId = parseValueByKey(params, "liveId=");
		String action = parseValueByKey(params, "action=");
		try {
			// When push is disconnected, an alert is shown and no call is made; a RemoteException
			// is only printed, and the call still goes ahead.
			if (!mProxy.isPushConnected()) {
				AlertUtil.alertNoNetwork();
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The first non-empty identifier wins, in this order: nemoNumber, deviceId,
		// conferenceNumber, livingNo. parseValueByKey never returns null, so isEmpty needs no null
		// check.
		if (!nemoNumber.isEmpty()) {
			MakeCallManager manager = new MakeCallManager(mActivity);
			manager.callWithPassword(nemoNumber, password);
		} else if (!deviceId.isEmpty()) {
			MakeCallManager manager = new MakeCallManager(mActivity);
			manager.call(deviceId);
		} else if (!conferenceNumber.isEmpty()) {
			MakeCallManager manager = new MakeCallManager(mActivity);
			manager.callWithPassword(conferenceNumber, password);
		} else if (!livingNo.isEmpty()) {
			// Only action "start", in any letter case, passes liveId; otherwise an empty live id
			// is sent.
			if (action.equalsIgnoreCase("start")) {
				MakeCallManager manager = new MakeCallManager(mActivity);
				manager.call(livingNo, password, liveId);
			} else {
				MakeCallManager manager = new MakeCallManager(mActivity);
				manager.call(livingNo, password, "");
			}
		}
	}

	/**
	 * Removes the file if it exists; the result of delete is ignored.
	 */
	private void deleteProfilePicture(String profilePicturePath) {
		File profilePicture = new File(profilePicturePath);
		if (profilePicture.exists()) {
			profilePicture.delete();
		}
	}

	/**
	 * Returns the text between the first occurrence of key and the next "&", or "" when s is null,
	 * the key is absent or nothing follows it. Example: "deviceId=42&action=start" with key
	 * "action=" splits into ["deviceId=42&", "start"], giving "start".
	 */
	private String parseValueByKey(String s, String key) {
		if (s == null) {
			return "";
		}
		if (s.indexOf(key) >= 0) {
			String[] arr = s.split(key);

			if (arr.length > 1) {
				String url = arr[1].split("&")[0];
				return  url;
			}
		}

		return "";
	}

	/**
	 * Does nothing if the temporary file is missing; the result of renameTo is ignored.
	 */
	private void renameProfilePicture(String tmpFileName, String newFileName) {
		File source = new File(tmpFileName);
		if (source.exists()) {
			File dest = new File(newFileName);
			source.renameTo(dest);
		}
	}

	/**
	 * Opens the enterprise picker with no preselection; the result comes back to the host under
	 * SELECT_CONTACT_CODE.
	 */
	private void selectContactData(String functionName) {
		selectContactCallback = functionName;
		L.i(TAG, "open contact");

		Intent intent = new Intent(mActivity, SelectEnterpriseContactActivity.class);
		mActivity.startActivityForResult(intent, SELECT_CONTACT_CODE);

	}

	/**
	 * Builds the picker's preselection from the page's JSON: users become AddMoreDataModel items
	 * and mail entries become plain address strings. If parsing throws, both extras are skipped
	 * but the picker still opens.
	 */
	private void selectTerminalContact(String data, String functionName, String title) {
		selectContactCallback = functionName;

		Intent intent = new Intent(mActivity, SelectContactActivity.class);
		intent.putExtra("title", title);

		if (ClipboardHelper.isNotEmpty(data)) {
			try {
				DataModel dataModel = JsonHelper.fromJson(data, DataModel.class);
				if (dataModel != null) {
					ArrayList<SelectContactModel> selectContactModels = dataModel.getUser();
					ArrayList<AddMoreDataModel> selectContactResult = new ArrayList<>();
					ArrayList<String> selectMailContactResult = new ArrayList<>();
					if (selectContactModels != null) {
						for (SelectContactModel selectContactModel : selectContactModels) {
							selectContactResult.add(selectContactModel.convert2AddMoreDataModel());
						}
					}
					ArrayList<SelectEmailModel> mailModels = dataModel.getMail();
					if (mailModels != null) {
						for (SelectEmailModel mailModel : mailModels) {
							selectMailContactResult.add(mailModel.getEmail());
						}
					}

					// Both extras are added together, even when a list is empty.
					intent.putParcelableArrayListExtra("selected_contact_result",
							(ArrayList<? extends Parcelable>) selectContactResult);
					intent.putStringArrayListExtra("select_mail_contact",
							selectMailContactResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mActivity.startActivityForResult(intent, SELECT_CONTACT_CODE);
	}

	/**
	 * Holds the parsed JSON; either list may be null when absent, which the caller checks.
	 */
	public class DataModel {
		private ArrayList<SelectEmailModel> mailGroup;
		private ArrayList<SelectContactModel> userGroup;

		public void setMail(ArrayList<SelectEmailModel> mailGroup) {
			this.mailGroup = mailGroup;
		}

		public void setUser(ArrayList<SelectContactModel> userGroup) {
			this.userGroup = userGroup;
		}

		public ArrayList<SelectContactModel> getUser() {
			return userGroup;
		}

		public ArrayList<SelectEmailModel> getMail() {
			return mailGroup;
		}

	}

	public class SelectEmailModel {
		String email;

		public SelectEmailModel(String email) {
			this.email = email;
		}

		public String getEmail() {
			return this.email;
		}
	}

	/**
	 * Carries a contact with a string id so it can be read from JSON; the constructor and
	 * convert2AddMoreDataModel move the id between long and string form.
	 */
	public class SelectContactModel {
		private String id;
		private String name;
		private int deviceType;
		private int originDeviceType;

		public SelectContactModel(AddMoreDataModel model) {
			this.id = String.valueOf(model.getDeviceId());
			this.name = model.getDisplayName();
			this.deviceType = model.getDeviceType();
			this.originDeviceType = model.getOriginDeviceType();
		}

		public AddMoreDataModel convert2AddMoreDataModel() {
			AddMoreDataModel model = new AddMoreDataModel();
			model.setDeviceType(this.deviceType);
			model.setDeviceId(ClipboardHelper.parseLong(this.id, -1L));
			model.setDisplayName(this.name);
			model.setOriginDeviceType(this.originDeviceType);
			return model;
		}
	}

}
