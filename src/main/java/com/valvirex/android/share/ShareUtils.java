/*
 * Builds and sends share actions from the app to SMS, email, the clipboard, WeChat chats or
 * timeline, WeChat mini-program cards, enterprise WeChat (wework) and DingTalk. Each static method
 * works on its own: where the SDK allows, it checks that the target app is present, builds a
 * message for that platform (text, link, image or mini-program card), attaches a thumbnail, and
 * hands the message to the SDK or to the system chooser. Several methods share a thumbnail rule:
 * the enterprise icon stored in UiConfigPreferences is used only when its local file passes an md5
 * check, otherwise a bundled drawable is used. The mini-program methods draw a layout off screen
 * at a 5:4 ratio of the screen width and then scale it to 500x400. Apart from TAG, the only shared
 * state touched is the listener set on the BitmapLoader singleton.
 */
package com.valvirex.android.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.utils.ViewUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.share.util.BitmapLoader;
import com.valvirex.json.JsonHelper;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.tencent.wework.api.model.ShareCodeModel;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

/**
 * 普通分享类
 *
 */
public class ShareUtils {

    private static String TAG = "ShareUtils";

    public static final int DEFAULT_WIDTH = 260;
    public static final int DEFAULT_HEIGHT = 146;

    /**
     * Copy to clipboard.
     */
    public static void copyToClipboard(Context context, String copy) {
        // Uses the platform clipboard service. setText is the older text-only clipboard call, so
        // no clip label or MIME type is attached.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                .getSystemService(BaseActivity.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is trimmed before copying. A null copy throws
        // NullPointerException here, because trim is called on it.
        clipboard.setText(copy.trim());
    }

    /**
     * 发送短信，可设定内容
     *
     * @param context
     * @param phoneNumber
     * @param smsBody
     */
    public static void sendSms(Context context, String phoneNumber, String smsBody) {
        // On devices whose manufacturer string matches, sending goes through the mms share chooser
        // instead. That path ignores phoneNumber and passes smsBody even if it is null.
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            shareTextViaMms(context, smsBody);
        } else {
            // On all other devices, both phoneNumber and smsBody must be non-null. If either is
            // null, the method returns without doing anything.
            if (phoneNumber != null && smsBody != null) {
                // The smsto: URI pre-fills the recipient. The body and the exit flag are plain
                // string extras read by the messaging app, not Intent constants.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("exit_on_sent", true);
                intent.putExtra("sms_body", smsBody);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 分享文字给指定的短信联系者或群组
     *
     * @param c
     * @param content
     */
    public static void shareTextViaMms(Context c, String content) {
        // Collects one explicit ACTION_SEND intent for each text/plain handler whose package name
        // contains the mms package string. This limits the chooser to the messaging apps.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = c.getPackageManager();
        // Queries every activity that can take a text/plain ACTION_SEND. Flag 0 means no extra
        // match filtering is applied.
        List<ResolveInfo> resInfos = pm
                .queryIntentActivities(intent, 0);
        if (resInfos != null && resInfos.size() > 0) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                if (packageName.contains("com.android.mms")) {
                    Intent selectedintent = new Intent(Intent.ACTION_SEND);
                    selectedintent.setType("text/plain");
                    selectedintent.putExtra(Intent.EXTRA_TEXT, content);
                    // Setting the component makes each intent go straight to that activity instead
                    // of being resolved again.
                    selectedintent.setComponent(new ComponentName(
                            packageName, resInfo.activityInfo.name));
                    targetedShareIntents.add(selectedintent);
                }
            }
        }
        try {
            // The first matching intent becomes the chooser's main target, and the rest are passed
            // as EXTRA_INITIAL_INTENTS, so only mms activities are listed. If nothing matched,
            // remove(0) on the empty list throws IndexOutOfBoundsException. The catch below
            // swallows it, so no UI opens.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            c.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享HTML文件给指定的邮箱的联系人
     *
     * @param context
     * @param receiver
     * @param subject
     * @param htmlBody
     */
    public static void shareHtmlByEmail(Context context, String receiver, String subject, String htmlBody) {
        // The subject is always put, even when null. The recipient array is added only for a
        // non-empty receiver, so an empty receiver leaves the To field blank in the mail app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!TextUtils.isEmpty(receiver)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
        }
        // Html.fromHtml turns the markup into styled Spanned text. The chooser with a null title
        // then lists every app that handles text/html.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 判断是否安装以及支持微信
     *
     * @return
     */
    public static boolean isWeixinAvailable(IWXAPI wxapi) {
        // Both checks must pass: the app is installed, and the installed version supports the SDK
        // API. A missing app short-circuits the second call.
        return wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
    }

    /**
     * 分享图片给微信好友来源图片
     *
     * @param context
     * @param bmp
     */
    public static void shareImageToWeixin(Context context, Bitmap bmp, boolean isToCircle) {
        // A new API object is created and registered on every call. If WeChat is unavailable, a
        // toast is shown and nothing is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!isWeixinAvailable(api)) {
            String message = context.getResources().getString(R.string.vod_share_no_weixin);
            ToastHelper.showToast(context, message, Toast.LENGTH_SHORT);
            return;
        }
        // The full bitmap travels as the image payload. The separately built thumbnail below is
        // what the chat list shows.
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = bmp;
        // A thumbnail is scaled only when either side exceeds 200. For example, 300x100 is passed
        // to BitmapUtil.scale with 200, 200 because its width is over the limit, while 150x150 is
        // used unchanged as the thumbnail.
        if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
            thumbBmp = BitmapUtil.scale(bmp, 200, 200);
        }
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the "img_" prefix plus the current milliseconds, so requests made
        // in different milliseconds get distinct ids. isToCircle picks the timeline scene over the
        // one-to-one chat scene.
        req.transaction = "img_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享网页给微信好友
     *
     * @param context
     * @param title
     * @param desc
     * @param isToCircle
     * @param webpageUrl
     */
    public static void shareWebpageToWeixin(Context context, int defaultIcon,
              boolean isToCircle, String webpageUrl, String title, String desc) {
        // Passes a null logoUrl, so the thumbnail comes from the enterprise icon or defaultIcon
        // branch of the full overload.
        shareWebpageToWeixin(context, defaultIcon, null, isToCircle, webpageUrl, title, desc);
    }


    /**
     * Shares a link card to WeChat. It checks availability, builds a webpage object with title and
     * description, chooses a thumbnail (from a logo file, the validated enterprise icon, or
     * defaultIcon), then sends with a timeline or chat scene.
     */
    public static void shareWebpageToWeixin(Context context, int defaultIcon, String logoUrl,
                 boolean isToCircle, String webpageUrl, String title, String desc) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!isWeixinAvailable(api)) {
            String message = context.getResources().getString(R.string.vod_share_no_weixin);
            ToastHelper.showToast(context, message, Toast.LENGTH_SHORT);
            return;
        }
        // Registers on the BitmapLoader singleton a listener that only logs the result. It does
        // not affect this send.
        BitmapLoader.getInstance().setShareResultListener(new BitmapLoader.ShareResultListener() {

            @Override
            public void onResult(boolean result) {
                Log.i(ShareUtils.class.getName(), "WXShareManager onResult:" + result);
            }
        });
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = desc;
        Bitmap bmp;
        // With no logoUrl, the enterprise icon from preferences is tried first, and defaultIcon is
        // used in every other case. This branch does not apply the 200-pixel scaling used for logo
        // files.
        if (logoUrl == null) {
            //获取客户自定义图标
            if(!TextUtils.isEmpty(UiConfigPreferences.getInstance().getEnterpriseIcon())) {
                String localPicPath = UiConfigPreferences.getInstance().getLocalEnterpriseIcon();
                String md5 = UiConfigPreferences.getInstance().getEnterpriseIconMd5();
                // The stored local file is used only when its path and md5 are both non-empty and
                // FileUtils.isValidateFile accepts the file against that md5. A missing or changed
                // file falls back to defaultIcon.
                if(!TextUtils.isEmpty(localPicPath) && !TextUtils.isEmpty(md5)
                        && FileUtils.isValidateFile(md5, localPicPath)){
                    bmp = BitmapFactory.decodeFile(localPicPath);
                } else {
                    bmp = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
                }
            } else {
                bmp = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
            }
            // The bitmap is converted to bytes first and then recycled. From then on only
            // thumbData is used, and the bitmap must not be touched again.
            msg.thumbData = Util.bmpToByteArray(bmp,true);
            bmp.recycle();
        } else {
            // logoUrl is read as a local file path through decodeFile. A missing or undecodable
            // file returns null and falls back to defaultIcon. A decoded file larger than 200 in
            // either dimension is scaled to 200x200.
            bmp = BitmapFactory.decodeFile(logoUrl);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
            } else if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
                bmp = BitmapUtil.scale(bmp, 200, 200);
            }
            msg.thumbData = Util.bmpToByteArray(bmp,true);
            bmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "appd_" prefix plus milliseconds tags this transaction as a webpage share, which
        // separates it from the "img_" ids above.
        req.transaction = "appd_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Sends a WeChat mini-program card through the opensdk classes, not the older sdk classes used
     * by the methods above. The page path carries the share code and URL-encoded meeting fields.
     * The cover is a layout filled with the topic, time, key and optional enterprise branding,
     * drawn to a bitmap and scaled to 500x400. It is always sent to a chat, not the timeline.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void shareMiniProgram(Context context, String title, String description, int bitmapId,
                              String topic, String time,String endTime,String key,String shareCode,String userName,
                              long userId,String shareUrl) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

        //兼容低版本的网页链接
        miniProgramObj.webpageUrl = "http://www.qq.com";
        // The release type opens the published mini program. The trailing comment notes that the
        // development and trial builds are the other choices.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        try {
            // URLEncoder uses form encoding, where a space becomes '+', so each '+' is rewritten
            // to %20. A literal '+' in the input is already %2B and is left alone. For time, '-'
            // is also turned into '/', so "1-2 3" becomes "1/2%203". shareCode is appended without
            // encoding. A null field makes encode throw NullPointerException, which this catch
            // does not handle.
            miniProgramObj.path = "/pages/share/main?shareCode=" + shareCode + "&time=" +
                    URLEncoder.encode(time, "UTF-8").replaceAll("\\+", "%20").replaceAll("-", "/") + "&topic=" +
                    URLEncoder.encode(topic, "UTF-8").replaceAll("\\+", "%20") + "&userName=" +
                    URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20") + "&userId=" +
                    URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20") + "&endTime=" +
                    URLEncoder.encode(endTime, "UTF-8").replaceAll("\\+","%20") + "&shareUrl=" +
                    URLEncoder.encode(shareUrl, "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on Android, so this fallback path only applies if the
            // encoding lookup fails. It then builds the same query from the raw, unencoded values.
            e.printStackTrace();
            //小程序页面路径
            miniProgramObj.path = "/pages/share/main?shareCode=" + shareCode + "&time=" + time + "&topic=" +
                    topic + "&userName=" + userName+"&userId="+ userId + "&endTime=" + endTime + "&shareUrl=" + shareUrl;
        }

        // Uses the fully qualified opensdk message type because the older sdk WXMediaMessage is
        // the one imported.
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        // 小程序消息封面图片

        Bitmap bmp = null;
        // Inflated with no parent so the view can be laid out and drawn off screen at a chosen
        // size, not inside any window.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_minprogram_bg, null,false);
        TextView themeTv = (TextView) view.findViewById(R.id.theme_value);
        TextView timeTv = (TextView) view.findViewById(R.id.time_value);
        TextView numTv = (TextView) view.findViewById(R.id.number_value);
        ImageView enterpriseIcon = (ImageView) view.findViewById(R.id.iv_client_logo);
        TextView enterpriseName = (TextView) view.findViewById(R.id.tv_client_name);


        // The card shows the topic, the start time and the key in the layout's three value fields.
        themeTv.setText(topic);
        timeTv.setText(time);
        numTv.setText(key);

        //获取客户自定义图标
        if(!TextUtils.isEmpty(UiConfigPreferences.getInstance().getEnterpriseIcon())) {
            // The enterprise logo and name are filled in only when the stored icon file passes the
            // md5 check. Otherwise the layout keeps its own defaults.
            String localPicPath = UiConfigPreferences.getInstance().getLocalEnterpriseIcon();
            String md5 = UiConfigPreferences.getInstance().getEnterpriseIconMd5();
            if(!TextUtils.isEmpty(localPicPath) && !TextUtils.isEmpty(md5) && FileUtils.isValidateFile(md5, localPicPath)){
                bmp = BitmapFactory.decodeFile(localPicPath);
                enterpriseIcon.setImageBitmap(bmp);
                enterpriseName.setText(UiConfigPreferences.getInstance().getEnterpriseName());
            }
        }

        L.i(TAG,"shareToMinProgram screenWidth="+ ScreenUtil.getRealScreenWidth(context)+",screenHeight="+ScreenUtil.getRealScreenHeight(context)+",density="+ScreenUtil.getDensity()+",densityDpi="+ScreenUtil.getDisplayMetrics().densityDpi);
        //按 5:4 的宽高比生成封面
        int height = ScreenUtil.getRealScreenWidth(context) * 4/5;
        // Height is the real screen width times 4, divided by 5 with integer arithmetic. For a
        // width of 1080, 1080*4 = 4320 and 4320/5 = 864.
        L.i(TAG,"shareToMinProgram  height="+height);
        // The view is laid out at screen width by the computed height, and then drawn into a new
        // bitmap of that size.
        ViewUtils.layoutView(view, ScreenUtil.getRealScreenWidth(context), height);
        bmp = ViewUtils.convertViewToBitmap(view);
        // Scaled with filtering to a fixed 500x400, which keeps the 5:4 shape on any screen. The
        // full-size render is recycled right after, because only the scaled copy is used.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // The scene is fixed to a one-to-one chat. Unlike the webpage share, no isToCircle choice
        // exists here.
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        // The opensdk API object is created with the same app id string used by the older sdk
        // calls above.
        com.tencent.mm.opensdk.openapi.IWXAPI mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mWxApi.sendReq(req);
    }


    /**
     * 分享图片给企业微信好友
     *
     * @param activity
     * @param shareCode
     */
    public static void shareImageToEnterpriseWeixin(BaseActivity activity, String shareCode, String appName, String theme, String startTime) {
        // Shares an image to enterprise WeChat. It shows a progress dialog, fetches QR code data
        // for shareCode from the server, draws a layout with the theme, start time and QR code
        // into a bitmap, and sends it as image bytes. Every callback hides the dialog. Each
        // failure path shows the share_failure toast.
        L.i(TAG,"shareImageToEnterpriseWeixin activity="+activity+",shareCode="+shareCode+",appName="+appName);
        if(activity ==null){
            return;
        }
        if(activity instanceof BaseActivity){
            activity.showProgressDialog(R.string.waiting_connecting);
        }
        // The package, name and id fields are set before the request. fileData is filled in only
        // inside the success callback, once the QR image exists.
        WWMediaImage image = new WWMediaImage();
        image.appPkg = "com.example.custom";
        image.appName = appName;
        image.appId = "YOUR_WEWORK_APP_ID";
        image.agentId = "YOUR_WEWORK_AGENT_ID";
        // UrlManager builds the QR endpoint from the base address and the share code.
        String url = UrlManager.getInstance().getWxQrCodeUrl("https://share.example",shareCode);
        L.i(TAG,"shareImageToEnterpriseWeixin url="+url);
        // The request runs on the io scheduler, and its callbacks are delivered on the main
        // thread. The dialog, view inflation and toasts therefore all run on the UI thread.
        RestManager.getInstance().fetchRawText(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DefaultHttpObserver<Object>("getQywxScanCode") {
            @Override
            public void onNext(Object o, boolean isJSON) {
                // The dialog is hidden before the response is parsed, so it closes on success and
                // on parse failure alike.
                if(activity !=null){
                    activity.hideProgressDialog();
                }
                L.i(TAG,"shareImageToEnterpriseWeixin isJSON="+isJSON+"  o="+o.toString());
                if(isJSON){
                    try {
                        // The raw response object is serialized back to JSON and then parsed into
                        // ShareCodeModel. Its data string must be non-empty for the image to be
                        // built.
                        ShareCodeModel shareCodeModel = JsonHelper.fromJson(JsonHelper.toJson(o), ShareCodeModel.class);
                        if (shareCodeModel != null && shareCodeModel.getData() != null && !TextUtils.isEmpty(shareCodeModel.getData())) {
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_qyweixin_bg, null, false);
                            TextView colorInfo = (TextView) view.findViewById(R.id.theme);
                            TextView timeInfo = (TextView) view.findViewById(R.id.time);
                            ImageView qyweixinCode = (ImageView) view.findViewById(R.id.code_img);
                            colorInfo.setText(activity.getString(R.string.cmr_share_theme, theme));
                            timeInfo.setText(activity.getString(R.string.cmr_share_time, startTime));
                            // ViewUtils.stringToDrawable turns the returned data string into the
                            // drawable shown as the QR code background.
                            qyweixinCode.setBackground(ViewUtils.stringToDrawable(shareCodeModel.getData()));
                            // The inflated card is drawn into a bitmap, and BitmapUtil.toByteArray
                            // turns it into the bytes carried by the image message.
                            Bitmap viewScreenShot = ViewUtils.convertViewToBitmap(view);
                            image.fileData = BitmapUtil.toByteArray(viewScreenShot);
                            // Sent through the shared enterprise WeChat API instance from the
                            // factory.
                            IwwapiFactory.getInstance().getIwwapi().sendMessage(image);
                        } else {
                            //toast error
                            ToastHelper.showToast(activity,R.string.share_failure);
                        }
                    }catch (Exception e){
                        // Any exception while parsing or rendering ends in the same failure toast
                        // as an empty result.
                        e.printStackTrace();
                        //toast error
                        ToastHelper.showToast(activity,R.string.share_failure);
                    }
                }else{
                    //toast error
                    ToastHelper.showToast(activity,R.string.share_failure);
                }
            }

            // Network or stream errors first run the base observer handling, then hide the dialog
            // and show the failure toast.
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                L.i(TAG,"shareImageToEnterpriseWeixin onException="+e);
                if(activity !=null) {
                    activity.hideProgressDialog();
                    //toast error
                    ToastHelper.showToast(activity,R.string.share_failure);
                }
            }

            // HTTP error responses are handled like exceptions: base handling runs first, then the
            // dialog is hidden and the failure toast is shown.
            @Override
            public void onHttpError(HttpException e, String errorData, boolean isJSON) {
                super.onHttpError(e, errorData, isJSON);
                L.i(TAG,"shareImageToEnterpriseWeixin onHttpError="+e+",errorData="+errorData+",isJSON="+isJSON);
                if(activity !=null) {
                    activity.hideProgressDialog();
                    //toast error
                    ToastHelper.showToast(activity,R.string.share_failure);
                }
            }
        });
    }

    /**
     * 分享网页给企业微信好友
     *
     * @param webpageUrl 链接地址
     * @param title 标题
     * @param des 描述
     * @param pathName 图标本地路径
     */
    public static void shareLinkToEnterpriseWeixin(String webpageUrl, String title, String des, String pathName) {
        // Checks the installation first and then API support, and each check has its own toast.
        // All text here comes from the application context, so no Activity is needed.
        IWWAPI iwwapi = IwwapiFactory.getInstance().getIwwapi();
        if (!iwwapi.isWWAppInstalled()) {
            String message = MobileApplication.getAppContext().getString(R.string.vod_share_no_qyweixin);
            Toast.makeText(MobileApplication.getAppContext(),message,Toast.LENGTH_SHORT).show();
            return;
        } else if(!iwwapi.isWWAppSupportAPI()) {
            String message = MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_qyweixin);
            Toast.makeText(MobileApplication.getAppContext(),message,Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bmp;
        WWMediaLink link = new WWMediaLink();
        link.webpageUrl = webpageUrl;
        // The card title is the click_join_meeting string resource, and the link description is
        // des.
        link.title = MobileApplication.getInstance().getString(R.string.click_join_meeting);
        link.description = des;
        link.appPkg = "com.example.custom";
        link.appName = MobileApplication.getInstance().getString(R.string.app_name);
        link.appId = "YOUR_WEWORK_APP_ID";
        link.agentId = "YOUR_WEWORK_AGENT_ID";
        // With no pathName, the bundled share_logo is cropped to a square for the thumbnail. The
        // enterprise icon used by the WeChat and DingTalk links is not consulted here.
        if (pathName == null) {
            bmp = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            link.setThumbImage(BitmapUtil.cropToSquare(bmp));
            bmp.recycle();
        } else {
            // pathName is decoded as a local file. A null decode falls back to share_logo. A
            // bitmap larger than 200 in either side is scaled to 200x200, then cropped to a square
            // before being set as the thumbnail.
            bmp = BitmapFactory.decodeFile(pathName);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            } else if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
                bmp = BitmapUtil.scale(bmp, 200, 200);
            }
            link.setThumbImage(BitmapUtil.cropToSquare(bmp));
            bmp.recycle();
        }
        iwwapi.sendMessage(link);
    }

    /**
     * Shares plain text only to enterprise WeChat, through the system chooser. A null context
     * returns at once.
     */
    public static void shareTextToEnterpriseWeixin(Context c, String text, String url) {
        L.i(TAG,"shareTextToEnterpriseWeixin description="+text + ",shareUrl="+url);
        if (c ==null)
            return;
        // The text is rebuilt as three lines: the join header, the given text, and the URL
        // formatted through cmr_share_url. For text "ID 123", the middle line is "ID 123".
        text = c.getString(R.string.click_join_meeting) + "\n"+text + "\n" + c.getString(R.string.cmr_share_url, url);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        boolean hasQyWx = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = c.getPackageManager();
        List<ResolveInfo> resInfos = pm
                .queryIntentActivities(intent, 0);
        if (resInfos != null && resInfos.size() > 0) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                // Only activities whose package name contains the wework package string are kept,
                // so the chooser offers enterprise WeChat targets only.
                if (packageName.contains("com.tencent.wework")) {
                    Intent selectedintent = new Intent(Intent.ACTION_SEND);
                    selectedintent.setType("text/plain");
                    selectedintent.putExtra(Intent.EXTRA_TEXT, text);
                    selectedintent.setComponent(new ComponentName(
                            packageName, resInfo.activityInfo.name));
                    targetedShareIntents.add(selectedintent);
                    hasQyWx = true;
                }
            }
        }

        // hasQyWx is true exactly when at least one intent was added, so remove(0) is never called
        // on an empty list. With no target found, a toast is shown instead.
        if (hasQyWx) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            c.startActivity(chooserIntent);
        }
        else {
            ToastHelper.showToast(c, R.string.vod_share_no_qyweixin, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same targeting as shareTextToEnterpriseWeixin, but the text is sent unchanged, with no
     * header or URL line.
     */
    public static void shareTextToEnterpriseWeixinChooser(Context c, String text) {
        L.i(TAG,"shareTextToEnterpriseWeixin description="+text );
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = c.getPackageManager();
        List<ResolveInfo> resInfos = pm
                .queryIntentActivities(intent, 0);
        if (resInfos != null && resInfos.size() > 0) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                if (packageName.contains("com.tencent.wework")) {
                    Intent selectedintent = new Intent(Intent.ACTION_SEND);
                    selectedintent.setType("text/plain");
                    selectedintent.putExtra(Intent.EXTRA_TEXT, text);
                    selectedintent.setComponent(new ComponentName(
                            packageName, resInfo.activityInfo.name));
                    targetedShareIntents.add(selectedintent);
                }
            }
        }
        // 未安装企业微信时没有可选的分享目标
        if (targetedShareIntents.isEmpty()) {
            ToastHelper.showToast(c, R.string.vod_share_no_qyweixin, Toast.LENGTH_SHORT);
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        c.startActivity(chooserIntent);

    }

    /**
     * 分享网页给钉钉
     *
     * @param url 网页链接
     * @param title 标题
     * @param des 描述
     * @param pathName 图标本地路径
     */
    public static void shareLinkToDingding(String url, String title, String des, String pathName) {
        // The DingTalk API object is created with the application context on every call. Then the
        // installation and API-support checks each show their own toast and return.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(MobileApplication.getAppContext(), "YOUR_DINGTALK_APP_ID", true);
        if (!api.isDDAppInstalled()) {
            String message = MobileApplication.getAppContext().getString(R.string.vod_share_no_dingding);
            Toast.makeText(MobileApplication.getAppContext(),message,Toast.LENGTH_SHORT).show();
            return;
        } else if(!api.isDDSupportAPI()) {
            String message = MobileApplication.getAppContext().getString(R.string.vod_share_nosupport_dingding);
            Toast.makeText(MobileApplication.getAppContext(),message,Toast.LENGTH_SHORT).show();
            return;
        }
        L.i(TAG,"shareToDingding");
        DDWebpageMessage webpageMessage = new DDWebpageMessage();
        webpageMessage.mUrl = url;
        //下面是通用属性
        DDMediaMessage ddMediaMessage = new DDMediaMessage();
        ddMediaMessage.mMediaObject = webpageMessage;
        // The title is the click_join_meeting resource, and des becomes the message content.
        ddMediaMessage.mTitle = MobileApplication.getInstance().getString(R.string.click_join_meeting);
        ddMediaMessage.mContent = des;
        Bitmap bmp;
        // Without pathName, this follows the same validated-enterprise-icon-or-share_logo rule as
        // the WeChat webpage share. Here the result is cropped to a square.
        if (pathName == null) {
            if(!TextUtils.isEmpty(UiConfigPreferences.getInstance().getEnterpriseIcon())) {
                //获取客户自定义图标
                String localPicPath = UiConfigPreferences.getInstance().getLocalEnterpriseIcon();
                String md5 = UiConfigPreferences.getInstance().getEnterpriseIconMd5();
                if(!TextUtils.isEmpty(localPicPath) && !TextUtils.isEmpty(md5) && FileUtils.isValidateFile(md5, localPicPath)){
                    bmp = BitmapFactory.decodeFile(localPicPath);
                } else{
                    bmp = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
                }
            } else {
                bmp = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            }
            ddMediaMessage.setThumbImage(BitmapUtil.cropToSquare(bmp));
            bmp.recycle();
        } else {
            // The file at pathName is decoded. If it cannot be read, share_logo is used. A result
            // over 200 on either side is scaled to 200x200 before the square crop.
            bmp = BitmapFactory.decodeFile(pathName);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(MobileApplication.getInstance().getResources(), R.drawable.share_logo);
            } else if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
                bmp = BitmapUtil.scale(bmp, 200, 200);
            }
            ddMediaMessage.setThumbImage(BitmapUtil.cropToSquare(bmp));
            bmp.recycle();
        }

        //构造一个Req
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        // The request wraps the media message, and sendReq hands it to the installed DingTalk app.
        req.mMediaMessage = ddMediaMessage;
        //调用api接口发送消息
        api.sendReq(req);
    }

    /**
     * 获取文件名
     *
     * @param path
     * @return
     */
    public static String getFileName(String path){
        // A null or empty path gives "". Otherwise the method returns everything after the last
        // '/', so "/a/b/c.png" gives "c.png". For a path with no slash, lastIndexOf gives -1, the
        // start index becomes 0, and the whole string is returned.
        if(TextUtils.isEmpty(path)){
            return "";
        }
        return path.substring(path.lastIndexOf("/")+1,path.length());
    }


    /**
     * 加入企业小程序
     *
     * @param context
     * @param enterpriseId 企业ID
     * @param enterpriseName 企业名称
     * @param shareName 分享人姓名
     * @param timestamp 时间戳
     * @param userName 用户名
     * @param userId 发起人ID
     */
    public static void shareJoinEnterpriseMiniProgram(Context context, String title, String description, int bitmapId,
                                                      String enterpriseId, String enterpriseName, String shareName,
                                                      long timestamp, String userName, long userId) {
        // Sends a mini-program card that opens the join-enterprise page. Its query holds the
        // enterprise id, the encoded names, the timestamp and the user id. The cover is the invite
        // layout showing a fixed tip string.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

        //兼容低版本的网页链接
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.meeting";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        try {
            // Each name is encoded only when it is non-empty. An empty value stays "", and a null
            // value is written into the query as the text "null".
            if (!TextUtils.isEmpty(enterpriseName) && enterpriseName != null){
                enterpriseName = URLEncoder.encode(enterpriseName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(shareName) && shareName != null){
                shareName = URLEncoder.encode(shareName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(userName) && userName != null){
                userName = URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20");
            }
            // enterpriseId and timestamp are appended as they are. userId is a number, so encoding
            // it leaves the digits unchanged.
            miniProgramObj.path = "pages/joinEnterprise/main?enterpriseId=" + enterpriseId +"&enterpriseName=" + enterpriseName + "&shareName=" + shareName + "&timestamp=" +
                    timestamp + "&userName=" + userName + "&userId=" +
                    URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            //小程序页面路径
            miniProgramObj.path = "pages/joinEnterprise/main?enterpriseId=" + enterpriseId +"&enterpriseName=" + enterpriseName + "&shareName=" + shareName + "&timestamp=" +
                    timestamp + "&userName=" + userName + "&userId=" + userId;
        }

        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        // 小程序消息封面图片

        Bitmap bmp = null;
        // The invite layout is reused here, and its info text is set to the
        // string_card_enterprise_tip resource.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invate_enterprise_bg, null,false);
        TextView desc = (TextView) view.findViewById(R.id.tv_invate_info);

        desc.setText(context.getString(R.string.string_card_enterprise_tip));
        //按 5:4 的宽高比生成封面
        int height = ScreenUtil.getRealScreenWidth(context) * 4/5;
        // The cover is sized the same way as in shareMiniProgram: screen width by width*4/5, then
        // scaled to 500x400.
        L.i(TAG,"shareToMinProgram  height="+height);
        ViewUtils.layoutView(view, ScreenUtil.getRealScreenWidth(context), height);
        bmp = ViewUtils.convertViewToBitmap(view);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        com.tencent.mm.opensdk.openapi.IWXAPI mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mWxApi.sendReq(req);
    }

    /**
     * 分享跳转企业合并小程序
     *
     * @param context
     * @param title
     * @param description
     * @param bitmapId
     * @param inviteText
     * @param topic
     * @param userName
     * @param userId
     */
    public static void shareMergeEnterpriseMiniProgram(Context context, String title, String description, int bitmapId,
                                                       String inviteText, String topic, String userName, long userId) {
        // Sends a mini-program card that opens the merge-enterprise page. topic is passed as
        // mergeId. The cover is the invite layout showing inviteText.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

        //兼容低版本的网页链接
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.meeting";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        try {
            // topic is encoded only when it is non-empty. userName is always encoded below, so a
            // null userName throws NullPointerException there.
            if (!TextUtils.isEmpty(topic) && topic != null){
                topic = URLEncoder.encode(topic, "UTF-8").replaceAll("\\+","%20");
            }
            miniProgramObj.path = "pages/mergeEnterprise/main?mergeId=" + topic + "&userName=" +
                    URLEncoder.encode(userName, "UTF-8").replaceAll("\\+","%20") + "&userId=" +
                    URLEncoder.encode(String.valueOf(userId), "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            //小程序页面路径
            miniProgramObj.path = "pages/mergeEnterprise/main?mergeId=" + topic + "&userName=" + userName+"&userId="+ userId;
        }

        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        // 小程序消息封面图片

        Bitmap bmp = null;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invate_enterprise_bg, null,false);
        TextView desc = (TextView) view.findViewById(R.id.tv_invate_info);

        // The cover text is the caller's inviteText, not a fixed resource.
        desc.setText(inviteText);
        //按 5:4 的宽高比生成封面
        int height = ScreenUtil.getRealScreenWidth(context) * 4/5;
        L.i(TAG,"shareToMinProgram  height="+height);
        ViewUtils.layoutView(view, ScreenUtil.getRealScreenWidth(context), height);
        bmp = ViewUtils.convertViewToBitmap(view);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        com.tencent.mm.opensdk.openapi.IWXAPI mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mWxApi.sendReq(req);
    }

    /**
     * 分享唤醒企业代金券小程序
     *
     * @param context
     * @param title
     * @param description
     * @param bitmapId 封面背景图
     * @param dispenseUserName 发放人名字
     * @param voucherId  代金券Id
     * @param dispenseUserId 发放人id
     * @param moneyAmount 代金券金额
     * @param dispenseRecordId 发放记录ID
     * @param md5
     * @param timestamp 时间戳
     * @param typeName 代金券类型名字
     * @param dispenseEnterpriseId 发放企业Id
     * @param dispenseNum 代金券发放人数
     * @param endTime 结束时间
     * @param typeGroup 代金券类型分组
     */
    public static void shareVoucherMiniProgram(Context context, String title, String description, int bitmapId, String dispenseUserName,
                                               String voucherId, String dispenseUserId, String moneyAmount, String dispenseRecordId, String md5,
                                               long timestamp, String typeName, String dispenseEnterpriseId, String dispenseNum, String endTime,
                                               int typeGroup) {
        // Sends a mini-program card that opens the voucher page. Each non-empty string field is
        // URL-encoded with '+' turned into %20, while timestamp and typeGroup are appended as
        // numbers. The cover is the tickets layout with its text hidden and bitmapId as the
        // background.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();

        //兼容低版本的网页链接
        miniProgramObj.webpageUrl = "http://sj.qq.com/myapp/detail.htm?apkName=com.example.meeting";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        try {
            // The same rule applies to each field: encode only when it is non-empty. A null field
            // ends up as "null" in the query.
            if (!TextUtils.isEmpty(voucherId) && voucherId != null){
                voucherId = URLEncoder.encode(voucherId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseUserId) && dispenseUserId != null){
                dispenseUserId = URLEncoder.encode(dispenseUserId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(moneyAmount) && moneyAmount != null){
                moneyAmount = URLEncoder.encode(moneyAmount, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseRecordId) && dispenseRecordId != null){
                dispenseRecordId = URLEncoder.encode(dispenseRecordId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(md5) && md5 != null){
                md5 = URLEncoder.encode(md5, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(typeName) && typeName != null){
                typeName = URLEncoder.encode(typeName, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseEnterpriseId) && dispenseEnterpriseId != null){
                dispenseEnterpriseId = URLEncoder.encode(dispenseEnterpriseId, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(dispenseNum) && dispenseNum != null){
                dispenseNum = URLEncoder.encode(dispenseNum, "UTF-8").replaceAll("\\+","%20");
            }
            if (!TextUtils.isEmpty(endTime) && endTime != null){
                endTime = URLEncoder.encode(endTime, "UTF-8").replaceAll("\\+","%20");
            }
            // The query order is fixed: dispenseRecordId, md5, dispenseUserId, timestamp,
            // voucherId, moneyAmount, typeName, dispenseEnterpriseId, dispenseNum, endTime,
            // typeGroup.
            miniProgramObj.path = "pages/activity/voucher/main?dispenseRecordId=" + dispenseRecordId + "&md5=" + md5 + "&dispenseUserId=" +
                    dispenseUserId + "&timestamp=" + timestamp + "&voucherId=" + voucherId + "&moneyAmount=" +
                    moneyAmount + "&typeName=" + typeName + "&dispenseEnterpriseId=" + dispenseEnterpriseId + "&dispenseNum=" +
                    dispenseNum + "&endTime=" + endTime + "&typeGroup=" + typeGroup;

        } catch (UnsupportedEncodingException e) {
            // Runs only if UTF-8 encoding fails. Fields encoded before the failure keep their
            // encoded form, and the rest stay raw.
            e.printStackTrace();
            //小程序页面路径
            miniProgramObj.path = "pages/activity/voucher/main?dispenseRecordId=" + dispenseRecordId + "&md5=" + md5 + "&dispenseUserId=" +
                    dispenseUserId + "&timestamp=" + timestamp + "&voucherId=" + voucherId + "&moneyAmount=" +
                    moneyAmount + "&typeName=" + typeName + "&dispenseEnterpriseId=" + dispenseEnterpriseId + "&dispenseNum=" +
                    dispenseNum + "&endTime=" + endTime + "&typeGroup=" + typeGroup;
        }

        com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc

        // 小程序消息封面图片

        Bitmap bmp = null;
        // The tickets layout is inflated without a parent so it can be drawn off screen.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_tickets_mp_bg, null, false);
        TextView desc = (TextView) view.findViewById(R.id.tv_invate_info);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rela_root);
        // The info text is hidden, so the cover shows only the background drawn from the bitmapId
        // resource.
        desc.setVisibility(View.GONE);
        // bitmapId must be a valid drawable resource id, because getDrawable throws for an unknown
        // id.
        relativeLayout.setBackground(context.getResources().getDrawable(bitmapId));

        //按 5:4 的宽高比生成封面
        int height = ScreenUtil.getRealScreenWidth(context) * 4/5;
        L.i(TAG,"shareToMinProgram  height="+height);
        ViewUtils.layoutView(view, ScreenUtil.getRealScreenWidth(context), height);
        bmp = ViewUtils.convertViewToBitmap(view);
        // The full render at screen width by width*4/5 is scaled to 500x400 and then recycled.
        // Only the scaled bytes go into thumbData.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 400, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Always sent to a one-to-one chat scene, under a "webpage" transaction prefix plus
        // milliseconds.
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        com.tencent.mm.opensdk.openapi.IWXAPI mWxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mWxApi.sendReq(req);
    }
}
