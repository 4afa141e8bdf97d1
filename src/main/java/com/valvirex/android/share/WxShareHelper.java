package com.valvirex.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.image.BitmapUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a recording to WeChat as a video link: its public page, its name and its thumbnail.
 */
public class WxShareHelper {

    public static void shareVideo(Context context, boolean isToCircle, VideoPlayerInfo videoInfo, Bitmap thumbnail) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastHelper.showToast(context, context.getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = UrlManager.getInstance().getVodPubUrl(videoInfo.getVideoPublicId());

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = videoInfo.getDisplayName();
        msg.description = videoInfo.getVideoTime();
        if (thumbnail != null) {
            msg.thumbData = BitmapUtil.toByteArray(BitmapUtil.scale(thumbnail, 150, 150));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "video_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
