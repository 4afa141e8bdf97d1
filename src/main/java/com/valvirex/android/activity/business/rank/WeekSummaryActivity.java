/*
 * Shows one week's meeting summary for the signed-in user and lets the user share it as an image
 * to WeChat or save it to the album. initView fills the figures from either a stored message,
 * looked up by the message id extra, or a serialized bean extra. Once either fills them, uiFilled
 * stops onServiceConnected from asking the service for the summary again. Otherwise the summary
 * can arrive as a message on the handler from getMessenger, which passes it to the same bean
 * overload. Sharing and saving both snapshot the content layout's drawing cache, and saving goes
 * through LocalSavePresenter, which reports back in onLocalSave.
 */
package com.valvirex.android.activity.business.rank;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.binding.SummaryWeekBinding;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.presenter.LocalSavePresenter;
import com.valvirex.android.mvp.view.LocalSaveView;
import com.valvirex.android.net.bean.WeekSummaryBean;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.share.util.BitmapLoader;
import com.valvirex.android.utils.Formatter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.util.image.BitmapUtil;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 周总结，显示每周会议数据概括和排名
 */

public class WeekSummaryActivity extends JalrovikBaseActivity implements
  LocalSaveView {
    private static final String TAG = WeekSummaryActivity.class.getSimpleName();
    /**
     * Intent extra key for a message id; when it is non-empty, initView loads the summary from the
     * news database and ignores the bean extra.
     */
    public static final String FLAG_INTENT_MSGID = "flag_intent_msgId";
    /**
     * Intent extra key for a serializable WeekSummaryBean, read only when the message id extra is
     * null or empty.
     */
    public static final String FLAG_INTENT_BEAN = "flag_intent_bean";
    private SummaryWeekBinding summaryWeekBinding;
    /**
     * Profile picture value the layout reads through setSummaryActivity; it is set from the login
     * profile in onServiceConnected.
     */
    public ObservableField<String> userAvatorObs = new ObservableField<>();
    /**
     * Image resource the layout can use for the avatar; it starts as
     * ic_contact_detail_user_capture.
     */
    public ObservableField<Integer> placeImgObs = new ObservableField<>(R.drawable.ic_contact_detail_user_capture);
    /**
     * Typed reference to the same object stored in mPresenter by createPresenter, kept so
     * saveToLocal can call saveBitmap without a cast.
     */
    private LocalSavePresenter weekSummaryPresenter;
    /**
     * Set to true by either setMessageDataOnUi overload after it writes data; while it is false, a
     * service connection requests the summary from the service.
     */
    private boolean uiFilled = false;

    /**
     * On Android M and later the status bar is made transparent and the layout is drawn under it,
     * with stable insets. Below M the translucent flag is cleared and system bar backgrounds are
     * enabled, which setStatusBarColor needs before the transparent color can show.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Rescales the shared display metrics so the screen counts as 375 dp wide, and keeps the
     * user's font scale. For example, widthPixels 1080 gives density 2.88 and densityDpi 460,
     * because 460.8 is truncated. If density was 3.0 and scaledDensity was 3.3, the 1.1 font ratio
     * gives scaledDensity 3.168.
     */
    public void setDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float targetDensity = displayMetrics.widthPixels * 1.0f / 375;
        float targetScaledDensity = targetDensity * (displayMetrics.scaledDensity / displayMetrics.density);
        displayMetrics.density = targetDensity;
        displayMetrics.densityDpi = (int) (160 * targetDensity);
        displayMetrics.scaledDensity = targetScaledDensity;
    }

    @Override
    protected void updateView() {

    }

    /**
     * Always shows the user's name and avatar from the login profile, but asks the service for the
     * week summary only when intent data has not already filled the figures. If the login response
     * or its profile is null, nothing is changed.
     */
    @Override
    protected void onServiceConnected(IServiceAidl nemoService) {
        super.onServiceConnected(nemoService);
        try {
            LoginResponse loginResponse = nemoService.getLoginResponse();
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                summaryWeekBinding.tvUserName.setText(loginResponse.getUserProfile().getDisplayName());
                userAvatorObs.set(loginResponse.getUserProfile().getProfilePicture());
                if (!uiFilled) {
                    // The summary is requested for the profile's id; the handler from getMessenger
                    // below is what puts a returned WeekSummaryBean on screen.
                    getAIDLService().getWeekSummary(loginResponse.getUserProfile().getId());
                }
            }
        } catch (RemoteException e) {
            // A failed remote call is only printed, so the name or avatar may already be set while
            // the summary request was never sent.
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a new handler that targets this activity.
        return new Messenger(new WeekSummaryHandler(this));
    }

    /**
     * Static nested class, so it holds no implicit reference to the enclosing activity; the
     * activity is given to SafeHandler and passed back into handleMessage.
     */
    private static class WeekSummaryHandler extends SafeHandler<WeekSummaryActivity> {

        public WeekSummaryHandler(WeekSummaryActivity host) {
            super(host);
        }

        @Override
        public void handleMessage(WeekSummaryActivity weekSummaryActivity, Message msg) {
            switch (msg.what) {
                // For this what value, msg.obj must be a WeekSummaryBean, or the cast throws; all
                // other what values are ignored.
                case 5147: // 周总结数据返回
                    WeekSummaryBean rank = (WeekSummaryBean) msg.obj;
                    weekSummaryActivity.setMessageDataOnUi(rank);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_summary_week;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The binding must be cast before anything else here, because every later step and both
        // fill methods use summaryWeekBinding.
        summaryWeekBinding = (SummaryWeekBinding) binding;
        summaryWeekBinding.toolbar.setTitle("");
        setSupportActionBar(summaryWeekBinding.toolbar);
        // Makes this activity a layout variable, so the layout can read the observable fields and
        // call the share and save click handlers.
        summaryWeekBinding.setSummaryActivity(this);
        String msgId = getIntent().getStringExtra(FLAG_INTENT_MSGID);
        if(StringUtils.isNotEmpty(msgId)){
            // When no stored message matches the id, the MessageData overload gets null and
            // returns without changing the view.
            MessageData messageData = new DatabaseAccessor().getNewsDBHelper().queryNewsMessageByMsgId(msgId);
            setMessageDataOnUi(messageData);
        } else {
            WeekSummaryBean summaryBean = (WeekSummaryBean) getIntent().getSerializableExtra(FLAG_INTENT_BEAN);
            setMessageDataOnUi(summaryBean);
        }
    }

    /**
     * Fills the figures from a bean: the week range comes from Formatter as last week's stage in
     * MM.dd form, and the duration gets the minute unit string appended. A null bean is ignored,
     * and uiFilled then stays false.
     */
    @SuppressLint("SetTextI18n")
    private void setMessageDataOnUi(WeekSummaryBean rank) {
        if (rank == null) {
            return;
        }

        summaryWeekBinding.tvWeekSummaryStage.setText(Formatter.getLastWeekStage("MM.dd"));
        summaryWeekBinding.tvSummaryMotto.setText(rank.getMotto());
        summaryWeekBinding.tvSummaryCountValue.setText(rank.getDuration() + getResources().getString(R.string.str_time_minute));
        // Concatenating with an empty string turns the ranking into text before it is passed to
        // setText.
        summaryWeekBinding.tvSummaryRankValue.setText(rank.getRanking() + "");
        summaryWeekBinding.tvSummaryExtremeValue.setText(rank.getCallWeekLatest());
        uiFilled = true;
    }

    /**
     * Parses msgDesc as two parts split by '@', each cut on '-'. The motto is the fourth piece of
     * the first part, and the count, rank and extreme values are the first three pieces of the
     * second part. For example, "a-b-c-Go on@120 min-3-45" gives motto "Go on", count "120 min",
     * rank "3" and extreme "45". Only that fourth piece is used, and pieces after the third value
     * are ignored. Unlike the bean overload, this one leaves the week range text as it is.
     */
    private void setMessageDataOnUi(MessageData msg) {
        if (msg == null) {
            return;
        }
        String msgDesc = msg.getMsgDesc();
        if (msgDesc != null) {
            String[] descDatas = msgDesc.split("@");
            if (descDatas != null && descDatas.length >= 2) {
                String mottoPart = descDatas[0];
                String valuesPart = descDatas[1];
                String[] mottoItems = mottoPart.split("-");
                String[] valueItems = valuesPart.split("-");
                // With fewer than four pieces, the motto text is left as it was; the values block
                // is checked separately, so either one can be set without the other.
                if (mottoItems != null && mottoItems.length >= 4) {
                    summaryWeekBinding.tvSummaryMotto.setText(mottoItems[3].trim());
                }

                if (valueItems != null && valueItems.length >= 3) {
                    summaryWeekBinding.tvSummaryCountValue.setText(valueItems[0].trim());
                    summaryWeekBinding.tvSummaryRankValue.setText(valueItems[1].trim());
                    summaryWeekBinding.tvSummaryExtremeValue.setText(valueItems[2].trim());
                }
            }
        }
        // The subtitle and uiFilled are set even when msgDesc is null or cannot be parsed.
        summaryWeekBinding.tvSubtitle.setText(msg.getMsgTitle());
        uiFilled = true;
    }

    @Override
    public BasePresenter createPresenter() {
        // The presenter is stored in both the typed field and mPresenter, so both refer to one
        // object.
        weekSummaryPresenter = new LocalSavePresenter(this);
        mPresenter = weekSummaryPresenter;
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        // No model is supplied for this screen.
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    protected void release() {

    }

    /**
     * @param v 分享到微信按钮
     */
    public void shareToWechat(View v) {
        // 统计--分享到微信好友
        AnalyticsReporter.onEvent(this, "report_share_to_wechat");
        // The analytics event is logged before the share starts; false picks a chat session rather
        // than the timeline.
        shareToWechat(false);
    }

    public void shareToWechatCirlcle(View v) {
        AnalyticsReporter.onEvent(this, "report_share_to_moment");
        // Logs the moments event, then shares with the timeline scene.
        shareToWechat(true);
    }

    /**
     * Sends a snapshot of the summary layout to WeChat as an image message. If WeChat is missing
     * or its API is unsupported, only a toast is shown.
     */
    private void shareToWechat(boolean isShareToTimeLine) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
            // The result toast relies on BitmapLoader's shared instance calling this listener when
            // the share finishes.
            BitmapLoader.getInstance().setShareResultListener(new BitmapLoader.ShareResultListener() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) { // 分享回调
                        String s = getResources().getString(R.string.errcode_success);
                        ToastHelper.showToast(WeekSummaryActivity.this, s);
                    } else {
                        String s = getResources().getString(R.string.share_failure);
                        ToastHelper.showToast(WeekSummaryActivity.this, s);
                    }
                }
            });
            // The full-size snapshot becomes the image object; a scaled copy is made separately
            // for the thumbnail.
            Bitmap localBitmap = getSummaryContentBitmap();
            WXImageObject wxImageObject = new WXImageObject(localBitmap);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;
            wxMediaMessage.title = getString(R.string.share_title);
            // A 146 by 260 thumbnail is made and converted to bytes, then recycled, because after
            // the conversion only the byte array is needed.
            Bitmap bitmap = Bitmap.createScaledBitmap(localBitmap, 146, 260, true);
            wxMediaMessage.thumbData = BitmapUtil.toByteArray(bitmap);
            bitmap.recycle();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Prefixing the current time gives each request a different transaction string.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = wxMediaMessage;
            req.scene = isShareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline
              : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            ToastHelper.showToast(this, getResources().getString(R.string.vod_share_no_weixin),
              Toast.LENGTH_SHORT);
        }
    }

    /**
     * @param view 保存到本地相册
     */
    @SuppressLint("CheckResult")
    public void saveToLocal(View view) {
        // 统计--保存到相册
        AnalyticsReporter.onEvent(this, "report_save_to_album");
        // Logs the analytics event, then saves the snapshot at once if write storage is already
        // granted. Otherwise it asks for both read and write storage and saves only if the request
        // reports granted.
        String[] permission = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        RxPermissions rxPermission = new RxPermissions(this);
        if (rxPermission.isGranted(
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            weekSummaryPresenter.saveBitmap(getSummaryContentBitmap());
        } else {
            rxPermission
              .request(permission)
              .subscribe((Consumer<Boolean>) granted -> {
                  if (granted) {
                      weekSummaryPresenter.saveBitmap(getSummaryContentBitmap());
                  } else {
                      ToastHelper.showToast(WeekSummaryActivity.this, getResources().getString(R.string.permission_sdcard_tips));
                  }
              });
        }
    }

    /**
     * Turns on the drawing cache of the content layout and returns the cached bitmap without
     * auto-scaling. Sharing and saving both use this same cache.
     */
    private Bitmap getSummaryContentBitmap() {
        summaryWeekBinding.cslSummaryContent.setDrawingCacheEnabled(true);
        return summaryWeekBinding.cslSummaryContent.getDrawingCache(false);
    }

    @Override
    public void onLocalSave(boolean success, String path) {
        if (success) {
            // After a successful save, a media scanner broadcast for the file's path lets the
            // album pick up the new image before the toast is shown.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            sendBroadcast(intent);
            ToastHelper.showToast(WeekSummaryActivity.this, getResources().getString(R.string.str_local_save_success));
        } else {
            ToastHelper.showToast(WeekSummaryActivity.this, getResources().getString(R.string.str_local_save_fail));
        }
    }
}
