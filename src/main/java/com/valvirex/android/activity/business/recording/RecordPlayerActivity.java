/*
 * Plays one recorded video, described by a VideoPlayerInfo parcelable taken from the intent
 * extras, and offers share, rename and delete actions on it. initView reads the extras and user
 * preferences to decide which buttons show, and initData loads the URL and thumbnail into the JZ
 * player. User actions come from bottom sheets in normal mode or from dialog fragments in full
 * screen, and they call the presenter or the AIDL service. Replies arrive as Messages on
 * RecordPlayerHandler, which calls private handlers that update the title, the local database and
 * folder preferences, or finish the activity. mVideoPlayerInfo, shareType and updateVideoName
 * carry state between a request and its reply.
 */
package com.valvirex.android.activity.business.recording;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.bean.ShareFolderPlayer;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.view.PlayVideoView;
import com.valvirex.android.mvp.presenter.VodPlayerPresenter;
import com.valvirex.android.net.bean.ThirdVideoResponse;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.share.WxShareHelper;
import com.valvirex.android.utils.ScreenSwitchUtils;
import com.valvirex.android.view.dialog.OperateDialogFragment;
import com.valvirex.android.view.dialog.ShareDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.player.JZVideoPlayer;
import com.jalrovik.player.JZVideoPlayerStandard;
import com.jalrovik.player.PlayerEventListener;
import com.jalrovik.player.PlayerUtils;
import com.jalrovik.player.VideoPlayerManager;

import java.util.ArrayList;

/**
 * Acts as its own MVP view: createView returns this, and the presenter calls back through
 * PlayVideoView methods such as updatePlayVideoUrl. The player reports its events through onEvent
 * and userShare.
 */
public class RecordPlayerActivity extends JalrovikBaseActivity implements View.OnClickListener,
        PlayVideoView, JZVideoPlayerStandard.OnUserFullScreenListener, PlayerEventListener{

    private static final String TAG = "RecordPlayerActivity";
    // 播放器部分
    private JZVideoPlayerStandard mVideoPlayer;

    /**
     * The toolbar share and options buttons. Their visibility is decided in initView from the
     * video kind, the manager flag and the share permission.
     */
    private ImageButton mVideoShare,mVideoOptions;

    private TextView mVideoTitle,mVideoTime;

    /**
     * A new bottom sheet is built on every click. dissBottomDialog(true) dismisses the share sheet
     * and dissBottomDialog(false) dismisses the operate sheet.
     */
    private BottomSheetDialog shareBottomSheetDialog,operateBottomSheetDialog;

    /**
     * Set to true by operateVodFileMessage when a rename reply reports success.
     */
    private boolean isRenameSuccess;

    /**
     * updateVideoName holds the name typed in the rename dialog until the share-center rename
     * reply shows it. shareType is set to "weixin" or "weixinCircle" before the public URL request
     * and is read when the reply comes back. mVideoPublicId stores that reply's value.
     */
    private String updateVideoName,videoTitle,videoUrl,videoDisplayName,thumbnail,mVideoPublicId,shareType;
    private long videoTime;

    /**
     * Intent extra key under which the launching code must put the VideoPlayerInfo parcelable.
     */
    public static final String VIDEO_PLAYER_FILE = "videoPlayerInfo";

    /**
     * The one record that every handler reads and updates: the URL, display name and public id are
     * written back into it after replies.
     */
    private VideoPlayerInfo mVideoPlayerInfo;

    /**
     * Created in initData, so handler paths that write to the database depend on initData having
     * run.
     */
    private DatabaseAccessor mDba;

    private InputDialog reNameDialog;

    /**
     * Typed alias of the base mPresenter, assigned in createPresenter. initView dereferences it,
     * so createPresenter must run first.
     */
    private VodPlayerPresenter mRecordPlayerPresenter;

    private ScreenSwitchUtils mScreenSwitchUtils;

    /**
     * True when the enterprise preferences mark the current user as share manager. For
     * share-center videos it decides whether options show, the fourth setUp argument, and whether
     * rename and delete go to the share-center calls.
     */
    private boolean isManager;

    /**
     * False only when a cached UI config disables VOD sharing. With no cached config, sharing is
     * allowed.
     */
    private boolean isSharePermission;

    /**
     * Filled by the Glide callbacks in shareFolder just before shareVideoFile reads it, either
     * with the loaded thumbnail or with the default video drawable.
     */
    private Bitmap thumpnailBitmap;


    /**
     * Created on the first full-screen share and reused afterwards. Its listener keeps the
     * VideoPlayerInfo passed on that first call.
     */
    private ShareDialogFragment mShareDialogFragment;

    /**
     * Created on the first full-screen "more" event and reused. Like the share fragment, its
     * listener keeps the first VideoPlayerInfo passed.
     */
    private OperateDialogFragment mOperateDialogFragment;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        // The same fixed status-bar colour is used on both API branches.
        int color = Color.rgb(34,34,43);
        // From API 23 the colour is set directly. setSystemUiVisibility replaces the whole flag
        // set, so after this line only LAYOUT_STABLE remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(color);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23, setStatusBarColor only takes effect when the window draws system bar
            // backgrounds and the status bar is not translucent, hence these two flag changes
            // first.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    protected void initView() {
        // Read once per view creation, so a change to manager rights shows only after the activity
        // is recreated.
        isManager = EnterprisePreferences.getInstance().isShareManager(UrlManager.getUserId());
        // Registers this activity on the player class itself rather than on one player view, so
        // player events go to onEvent.
        JZVideoPlayerStandard.setPlayerEventListener(this);
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(this);
        mVideoPlayer = (JZVideoPlayerStandard) findViewById(R.id.vp_video);
        mVideoTitle = (TextView) findViewById(R.id.tv_video_title);
        mVideoTime = (TextView) findViewById(R.id.tv_video_time);
        mVideoShare=(ImageButton)findViewById(R.id.iv_video_share);
        mVideoOptions=(ImageButton)findViewById(R.id.iv_video_options);
        mVideoShare.setOnClickListener(this);
        mVideoOptions.setOnClickListener(this);
        // getExtras can be null when the intent carries no extras, and the next line would then
        // throw. Launchers must always put VIDEO_PLAYER_FILE.
        Bundle mBundle = getIntent().getExtras();

        mVideoPlayerInfo = mBundle.getParcelable(VIDEO_PLAYER_FILE);

        // Needs createPresenter to have assigned mRecordPlayerPresenter before initView runs.
        mRecordPlayerPresenter.setPlayerInfo(mVideoPlayerInfo);

        if(UiConfigPreferences.getInstance().isUiConfigCached()){
            if(UiConfigPreferences.getInstance().isVodShareEnabled()){
                isSharePermission = true;
            }else{
                isSharePermission = false;
            }
        }else{
            isSharePermission = true;
        }
        // Example: a VOD file with permission shows both buttons. A share-center video shows
        // options only when isManager is true. Any other kind, or a null info, hides options.
        if (mVideoPlayerInfo != null && (mVideoPlayerInfo.isVodFile())) {
            mVideoOptions.setVisibility(View.VISIBLE);
            if(isSharePermission){
                mVideoShare.setVisibility(View.VISIBLE);
            }else{
                mVideoShare.setVisibility(View.GONE);
            }
        } else if (mVideoPlayerInfo != null && mVideoPlayerInfo.isShareCenter()) {
            if(isManager){
                mVideoOptions.setVisibility(View.VISIBLE);
            }else{
                mVideoOptions.setVisibility(View.GONE);
            }
        } else {
            mVideoOptions.setVisibility(View.GONE);
        }

        // Talk videos and share-center videos never show either share button, which overrides the
        // VOD branch above. The player's own share button is hidden too.
        if((mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()) || (mVideoPlayerInfo != null && mVideoPlayerInfo.isShareCenter())){
            mVideoShare.setVisibility(View.GONE);
            mVideoPlayer.shareButton.setVisibility(View.GONE);
        }
        mVideoPlayer.setOnUserFullScreenListener(this);
        mScreenSwitchUtils = ScreenSwitchUtils.init();
        // Runs after all the branches above, so the toolbar share button ends up hidden whatever
        // they decided.
        findViewById(R.id.iv_video_share).setVisibility(View.GONE);
    }


    @Override
    protected void initData() {
        // 数据库操作
        mDba = new DatabaseAccessor();
        // initData dereferences mVideoPlayerInfo without a null check, so it relies on initView
        // having read a non-null parcelable.
        mVideoTitle.setText(mVideoPlayerInfo.getDisplayName());
        mVideoTime.setText(mVideoPlayerInfo.getVideoTime());
        mVideoPlayer.topContainer.setVisibility(View.GONE);
        // The fourth setUp argument is true for VOD files, isManager for share-center videos and
        // false for everything else. updatePlayVideoUrl, sharePlayerUrlSuccess and
        // shareThirdPlayerUrlSuccess repeat this same choice, so a change here must be made in all
        // four places.
        if (mVideoPlayerInfo.isVodFile()) {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, true,false,mVideoPlayerInfo.getDisplayName());
        } else if (mVideoPlayerInfo.isShareCenter()) {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, isManager,false,mVideoPlayerInfo.getDisplayName());
        } else if(mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()){
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, false,false,mVideoPlayerInfo.getDisplayName());
        }else {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, false,false,mVideoPlayerInfo.getDisplayName());
        }

        // Loads the thumbnail into the player's own thumb view, which shows until playback starts.
        ImageLoader.getInstance().loadImage(mVideoPlayerInfo.getThumbnail(), mVideoPlayer.thumbImageView);
    }

    // onResume等方法的super不要忘记调用
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as resumed for the player utilities. onPause releases the videos, so
        // playback does not continue across a pause.
        PlayerUtils.setResumed(this, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player instance when the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void release(){
        // activity  release
        if(VideoPlayerManager.hasPlayingVideo()){
            JZVideoPlayer.releaseAllVideos();
        }
        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record_player;
    }

    @Override
    protected void updateView() {

    }

    @Override
    public BasePresenter createPresenter() {
        // Stores the presenter both in the base field and in the typed alias, so presenter calls
        // can use VodPlayerPresenter methods without casting.
        mPresenter = new  VodPlayerPresenter(this);
        mRecordPlayerPresenter = (VodPlayerPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        // This screen uses no model, so the base class gets null.
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }
    @Override
    public void onClick(View v) {
        // Both dialog buttons rebuild their sheet first and then show it. The null check covers a
        // build that did not assign the field.
        int view_id=v.getId();
        switch (view_id){
            case R.id.iv_back:
                // Calls the superclass back handling directly, skipping any override of
                // onBackPressed.
                super.onBackPressed();
                break;
            case R.id.iv_video_share:
                showShareBottomSheetDialog(mVideoPlayerInfo);
                if(shareBottomSheetDialog!=null){
                    shareBottomSheetDialog.show();
                }
                break;
            case R.id.iv_video_options:
                showOperateBottomDialog(mVideoPlayerInfo);
                if(operateBottomSheetDialog!=null){
                    operateBottomSheetDialog.show();
                }
                break;

        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new RecordPlayerHandler bound to this activity. Any Message sent to
        // the returned Messenger is handled by that handler's switch.
        return new Messenger(new RecordPlayerHandler(this));
    }

    @Override
    public void userShare() {
        // Called by the player in full screen. The share dialog fragment is used instead of the
        // bottom sheet.
        showFullShareDialog(mVideoPlayerInfo);
    }

    @Override
    public void onEvent(int type, Object url, int screen, Object... objects) {
        // Event 105 opens the more dialog (rename and delete) in full screen. Events 6, 8 and 13
        // set the quit-fullscreen flag to true. Event 7 clears the flag, opens orientation
        // switching, and hides share buttons again for talk and share-center videos. Other types
        // are ignored.
        if (type == 105) {
            // 全屏状态下的more事件
            showFullMoreDialog(mVideoPlayerInfo);
        }else if(type == 106){//点击播放
            Log.i("RecordPlayerActivity","ON_CLICK_INIT_START");
        }else if (type == 8) {
            L.i(TAG,"quitefullscreen");
            mScreenSwitchUtils.setQuteFullScrren(true);
        }else if (type == 6) {
            mScreenSwitchUtils.setQuteFullScrren(true);
        }else if (type == 13) {
            L.i(TAG,"back-quitefullscreen: ");
            mScreenSwitchUtils.setQuteFullScrren(true);
        }else if (type == 7) {
            L.i(TAG,"enterfullscreen: ");
            mScreenSwitchUtils.setQuteFullScrren(false);
            mScreenSwitchUtils.openOriention(this);
            // Applies the same share-button rule as initView again on entering full screen.
            if((mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()) || (mVideoPlayerInfo != null && mVideoPlayerInfo.isShareCenter())){
                mVideoShare.setVisibility(View.GONE);
                mVideoPlayer.shareButton.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void updatePlayVideoUrl(String updatePlayVideoUrl) {
        // Called by the presenter with a fresh play URL. The URL is stored in the shared info
        // first, so the setUp below reads the new value.
        L.i(TAG, "updatePlayVideoUrl: "+updatePlayVideoUrl);
        mVideoPlayerInfo.setVideoUrl(updatePlayVideoUrl);
        if (mVideoPlayerInfo.isVodFile()) {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, true,false,mVideoPlayerInfo.getDisplayName());
        } else if (mVideoPlayerInfo.isShareCenter()) {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, isManager,false,mVideoPlayerInfo.getDisplayName());
        } else if(mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()){
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, false,false,mVideoPlayerInfo.getDisplayName());
        }else {
            mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                    0, false,false,mVideoPlayerInfo.getDisplayName());
        }
    }
    /**
     * Routes reply Messages by their what code to the private handlers of the activity passed to
     * handleMessage. Example: 4603 goes to operateVodFileMessage with isDel true. 4048 goes there
     * with isRename true. 4604 to 4606 go there with both flags false, so only failures show a
     * toast.
     */
    public static class RecordPlayerHandler extends SafeHandler<RecordPlayerActivity> {

        public RecordPlayerHandler(RecordPlayerActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(RecordPlayerActivity activity, Message msg) {
            switch (msg.what) {
                case 4045:
                    activity.deleteJalrovikVideo(msg);
                    break;
                case 4048:
                    activity.operateVodFileMessage(msg, false, true);
                    break;
                case 4050:
                    // A 4050 reply is used only when arg1 is 200. Any other status is dropped
                    // without a message to the user.
                    if(msg.arg1 == 200){
                        activity.getShareVideoSuccess(msg);
                    }
                    break;
                case 4603:
                    activity.operateVodFileMessage(msg, true, false);
                    break;
                case 4604:
                case 4605:
                case 4606:
                    activity.operateVodFileMessage(msg, false, false);
                    break;
                case 5129:
                    activity.shareFolderSuccess();
                    break;
                case 5130:
                    activity.shareFolderFail();
                    break;
                case 5131:
                    // When obj has an unexpected type, the reply is handled as a failure. The same
                    // rule holds for 5149, 5152 and 5153.
                    if(msg.obj instanceof ShareFolderPlayer){
                        activity.sharePlayerUrlSuccess((ShareFolderPlayer)msg.obj);
                    }else{
                        activity.sharePlayerUrlFail(null);
                    }
                    break;
                case 5132:
                    activity.sharePlayerUrlFail(null);
                    break;
                case 5149:
                    if(msg.obj instanceof ThirdVideoResponse){
                        activity.shareThirdPlayerUrlSuccess((ThirdVideoResponse)msg.obj);
                    }else{
                        activity.shareThirdPlayerUrlFail(null);
                    }
                    break;
                case 5150:
                    activity.shareThirdPlayerUrlFail(null);
                    break;
                case 5151:
                    activity.deleteShareFolderFail(null);
                    break;
                case 5152:
                    if(msg.obj instanceof ThirdVideoResponse){
                        activity.deleteShareFolderSuccess((ThirdVideoResponse)msg.obj);
                    }else{
                        activity.deleteShareFolderFail(null);
                    }
                    break;
                case 5153:
                    if(msg.obj instanceof ThirdVideoResponse){
                        activity.reNameShareVideoSuccess((ThirdVideoResponse)msg.obj);
                    }else{
                        activity.reNameShareVideoFail(null);
                    }
                    break;
                case 5154:
                    activity.reNameShareVideoFail(null);
                    break;

            }
        }
    }

    /**
     * 删除文件的消息处理
     *
     * @param msg
     */
    private void deleteJalrovikVideo(Message msg) {
        // Both 200 and 204 count as success. The local row for the favorite id is removed before
        // finish, so the list screen no longer shows the file.
        if(msg.arg1 == 200 || msg.arg1 == 204){
            VodFile vodFile = new VodFile();
            vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
            mDba.deleteShareFolderData(vodFile);
            this.finish();
        }else{
            ToastHelper.showToast(this, R.string.string_delete_fail);
        }
    }

    /**
     * Share-center delete succeeded. The response body is not read: the local row is removed by
     * favorite id and the screen closes.
     */
    private void deleteShareFolderSuccess(ThirdVideoResponse response){
        L.i(TAG, "deleteShareFolderSuccess");
        VodFile vodFile = new VodFile();
        vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
        mDba.deleteShareFolderData(vodFile);
        this.finish();
    }

    private void deleteShareFolderFail(Object response){
        L.i(TAG, "deleteShareFolderFail");
        ToastHelper.showToast(this, R.string.string_delete_fail);
    }

    private void reNameShareVideoSuccess(ThirdVideoResponse response){
        L.i(TAG, "reNameShareVideoSuccess");
        // Shows the name kept from the rename dialog, because this reply does not carry the new
        // name.
        mVideoTitle.setText(updateVideoName);
        ToastHelper.showToast(this, R.string.string_rename_success);
    }

    private void reNameShareVideoFail(Object response){
        L.i(TAG, "reNameShareVideoFail");
        ToastHelper.showToast(this, R.string.string_rename_fail);
    }


    /**
     * Marks the file as shared locally, flags the share folder as changed and adds one to the
     * stored folder count (for example 4 becomes 5). Then it posts what=200 with "shareToCenter"
     * to MainActivity's handler, which needs MainActivity.getInstance() to be non-null.
     */
    private void shareFolderSuccess(){
        ToastHelper.showToast(this, R.string.errcode_success);
        if(mVideoPlayerInfo != null){
            VodFile vodFile = new VodFile();
            vodFile.setShared(true);
            vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
            mDba.updateVodFile(vodFile);
        }
        FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(),true);
        int folderCout = FolderStatePreferences.getInstance().getShareFolderCount(UrlManager.getUserId());
        FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(),folderCout+1);
        Message message=android.os.Message.obtain();
        message.what=200;
        message.obj= "shareToCenter";
        MainActivity.getInstance().mainHandler.sendMessage(message);
    }

    /**
     * Writes shared=true for the current favorite id into the local database. The update uses the
     * favorite id from mVideoPlayerInfo.
     */
    private void markVodFileShared(VideoPlayerInfo mVideoShare){
        if(mVideoShare != null){
            VodFile vodFile = new VodFile();
            vodFile.setShared(true);
            vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
            mDba.updateVodFile(vodFile);
        }
    }

    private void shareFolderFail(){
        L.i(TAG, "shareFolderFail");
        ToastHelper.showToast(this, R.string.share_failure);
    }

    /**
     * The share buttons set shareType before calling requestVodPublicUrl, and the reply comes back
     * here. If shareType is null or unknown, only the public id is stored and nothing is shared.
     */
    private void getShareVideoSuccess(Message message){
        Bundle bundle = message .getData();
        // The server reply carries the value under the "publicUrl" key. It is stored as the public
        // id both here and in the shared info, where WxShareHelper can read it.
        mVideoPublicId = bundle.getString("publicUrl");
        if(mVideoPlayerInfo != null){
            mVideoPlayerInfo.setVideoPublicId(mVideoPublicId);
            if("weixin".equals(shareType)){
                markVodFileShared(mVideoPlayerInfo);
                shareFolder(mVideoPlayerInfo,"weixin");
            } else if("weixinCircle".equals(shareType)){
                markVodFileShared(mVideoPlayerInfo);
                shareFolder(mVideoPlayerInfo,"weixinCircle");
            }
        }
    }

    private void sharePlayerUrlSuccess(ShareFolderPlayer shareVideoPlayer) {
        if(shareVideoPlayer != null && mVideoPlayerInfo != null){
            // Replaces the play URL with the one in the reply's data and then sets up the player
            // again with the usual per-kind arguments.
            mVideoPlayerInfo.setVideoUrl(shareVideoPlayer.getData().getPlayUrl());
            if (mVideoPlayerInfo.isVodFile()) {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, true,false,mVideoPlayerInfo.getDisplayName());
            } else if (mVideoPlayerInfo.isShareCenter()) {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, isManager,false,mVideoPlayerInfo.getDisplayName());
            }else if(mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()){
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, false,false,mVideoPlayerInfo.getDisplayName());
            }else {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, false,false,mVideoPlayerInfo.getDisplayName());
            }
        }
    }

    private void sharePlayerUrlFail(Object response) {
        // Only logs. The player keeps the URL it already had.
        L.i(TAG, "sharePlayerUrlFail");
    }

    private void shareThirdPlayerUrlSuccess(ThirdVideoResponse response) {
        if(response != null && response != null){
            // The reply's data is the new play URL. mVideoPlayerInfo is not null-checked on this
            // path.
            mVideoPlayerInfo.setVideoUrl(response.getData());
            if (mVideoPlayerInfo.isVodFile()) {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, true,false,mVideoPlayerInfo.getDisplayName());
            } else if (mVideoPlayerInfo.isShareCenter()) {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, isManager,false,mVideoPlayerInfo.getDisplayName());
            }else if(mVideoPlayerInfo != null && mVideoPlayerInfo.isTalkVideo()){
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, false,false,mVideoPlayerInfo.getDisplayName());
            }else {
                mVideoPlayer.setUp(mVideoPlayerInfo.getVideoUrl(), mVideoPlayerInfo.getDurtion(),
                        0, false,false,mVideoPlayerInfo.getDisplayName());
            }
        }
    }

    private void shareThirdPlayerUrlFail(Object response) {
        L.i(TAG, "shareThirdPlayerUrlFail");
    }
    /**
     * 操作后，结果页处理
     */
    private void operateVodFileMessage(Message msg, boolean isDel, boolean isRename) {
        // arg1 200 means success. On failure, the isDel and isRename flags play no part.
        if (msg.arg1 == 200) {
            if (isDel) {
                // Deleting a shared file lowers the stored share-folder count by one (for example
                // 3 becomes 2) and resets the changed flag. The local row is removed in both
                // branches.
                if (mVideoPlayerInfo != null && mVideoPlayerInfo.isShared()) {
                    FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
                    int count = FolderStatePreferences.getInstance().getShareFolderCount(UrlManager.getUserId());
                    FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(), count - 1);
                    VodFile vodFile = new VodFile();
                    vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
                    mDba.deleteShareFolderData(vodFile);
                }else{
                    VodFile vodFile = new VodFile();
                    vodFile.setFavoriteId(mVideoPlayerInfo.getFavoriteVodId());
                    mDba.deleteShareFolderData(vodFile);
                }
                // Closes the player after any successful delete, so nothing else here should touch
                // the deleted file afterwards.
                this.finish();
            } else if (isRename) {
                isRenameSuccess = isRename;
                // The rename reply must be a list of favorite id (Long), file id (Long) and new
                // name (String) in that order. Any other shape throws ClassCastException. Only the
                // name is used.
                ArrayList<Object> result = (ArrayList<Object>) msg.obj;
                long favoriteVodId = (Long) result.get(0);
                long fileid = (Long) result.get(1);
                String newFileNmae = (String) result.get(2);
                mVideoTitle.setText(newFileNmae);
                mVideoPlayerInfo.setDisplayName(newFileNmae);
            }

        }else{
            // Example: a RestMessage with code 3902 shows the no-permission toast and 1001 shows
            // the name-change failure toast. Other codes, or a non-RestMessage object, show the
            // generic failure toast.
            if (msg.obj instanceof RestMessage){
                RestMessage restMsg = (RestMessage)msg.obj;
                int errCode = restMsg.getErrorCode();
                switch(errCode){
                    case 1001:
                        ToastHelper.showToast(this,R.string.prompt_for_change_d_name_failed);
                        break;
                    case 3902:
                        ToastHelper.showToast(this,
                                R.string.no_operation_permission);
                        break;
                    default:
                        ToastHelper.showToast(this,R.string.operation_fail);
                        break;
                }
            }else{
                ToastHelper.showToast(this,R.string.operation_fail);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees resources held statically by the player class after the base teardown.
        JZVideoPlayerStandard.releaseStaticResources();

        if(mScreenSwitchUtils != null){
            mScreenSwitchUtils = null;
        }
    }

    /**
     * Builds the share sheet. The two chat buttons set shareType before requesting the public URL,
     * because the 4050 reply reads shareType to choose the share target. The company entry is
     * hidden in both branches. Cancel also resumes playback.
     */
    private void showShareBottomSheetDialog(VideoPlayerInfo mVideoShare) {
        final VideoPlayerInfo videoInfo = mVideoShare;
        shareBottomSheetDialog=new BottomSheetDialog(this,R.style.BottomSheetTransparentDialog);
        shareBottomSheetDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.pop_video_share, null);
        if(mVideoShare.isVodFile()){
            contentView.findViewById(R.id.ll_share_company).setVisibility(View.GONE);
        }else{
            contentView.findViewById(R.id.ll_share_company).setVisibility(View.GONE);
        }
        shareBottomSheetDialog.setContentView(contentView);

        contentView.findViewById(R.id.ll_share_wechat).setOnClickListener(v -> {
            shareType="weixin";
            mRecordPlayerPresenter.requestVodPublicUrl(videoInfo);
        });
        contentView.findViewById(R.id.ll_share_wechat_circle).setOnClickListener(v -> {
            shareType="weixinCircle";
            mRecordPlayerPresenter.requestVodPublicUrl(videoInfo);
        });

        contentView.findViewById(R.id.ll_share_company).setOnClickListener(v -> {
                // Shares to the whole enterprise share center (isAll true). The result arrives as
                // 5129 or 5130.
                shaFolderToShareCenter(videoInfo,true);
                dissBottomDialog(true);
        });

        contentView.findViewById(R.id.btn_share_cancel).setOnClickListener(v -> {
            dissBottomDialog(true);
            // Resumes playback after cancelling. The presenter calls do not resume it.
            mVideoPlayer.resumePlayback();
        });

    }

    /**
     * Does nothing when the AIDL service is not bound. With isAll, scope 0 is sent and every
     * recipient list is cleared. Otherwise scope 1 is sent, and the lists stay as they are.
     */
    private void shaFolderToShareCenter(VideoPlayerInfo videoInfo, boolean isAll){
        if (getAIDLService() != null) {
            try {
                String enterpriseShareCenterId = EnterprisePreferences.getInstance().getEnterpriseShareCenterId(UrlManager.getUserId());
                ShareFolderContactParams params = new ShareFolderContactParams();

                params.setDisplayName(videoInfo.getDisplayName());
                params.setAuthor(videoInfo.getAuthor());
                params.setEnterpriseShareCenterId(enterpriseShareCenterId);

                params.setFavoriteVodId(videoInfo.getFavoriteVodId());
                if(isAll){
                    params.setShareScope(0);
                    params.setUsers(null);
                    params.setGroups(null);
                    params.setDevices(null);
                    params.setDepartments(null);
                }else{
                    params.setShareScope(1);
                }
                // A RemoteException is only printed. No failure toast is shown, because toasts
                // come only from 5130 replies.
                getAIDLService().shareFolderContacts(params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The share runs only inside the Glide callbacks, so it happens only when the info has a
     * thumbnail URL. A failed load still shares, using the default video drawable. The sheet is
     * dismissed at once, before the image arrives.
     */
    private void shareFolder(VideoPlayerInfo videoInfo,String shareTo) {
        if(videoInfo.getThumbnail() != null ){
            Glide.with(this).asBitmap().load(videoInfo.getThumbnail()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    thumpnailBitmap = resource;
                    shareVideoFile(shareTo,videoInfo);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    thumpnailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_default_video);
                    shareVideoFile(shareTo,videoInfo);
                }
            });
        }
        dissBottomDialog(true);
    }

    /**
     * The second WxShareHelper argument is false for "weixin" and true for "weixinCircle". Any
     * other target string does nothing.
     */
    private void shareVideoFile(String shareTo,VideoPlayerInfo videoInfo){
        if("weixin".equals(shareTo)){
            WxShareHelper.shareVideo(this,false,videoInfo,thumpnailBitmap);
        }else if("weixinCircle".equals(shareTo)){
            WxShareHelper.shareVideo(this,true,videoInfo,thumpnailBitmap);
        }
    }

    /**
     * Builds the rename and delete sheet. Each action closes the sheet after starting its request.
     * Replies come back through RecordPlayerHandler.
     */
    private void showOperateBottomDialog(VideoPlayerInfo videoInfo) {
        operateBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        operateBottomSheetDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.dialog_delete_item, null);
        operateBottomSheetDialog.setContentView(contentView);

        contentView.findViewById(R.id.tv_rename).setOnClickListener(v -> {
            renameJalrovikFile(videoInfo);
            dissBottomDialog(false);
        });
        contentView.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            deleteJalrovikFile(videoInfo);
            dissBottomDialog(false);
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dissBottomDialog(false));

    }
    /**
     * Opens the rename dialog only when there is a video and the AIDL service is bound. Otherwise
     * the tap has no effect.
     */
    private void renameJalrovikFile(VideoPlayerInfo videoInfo){
        if (videoInfo != null && getAIDLService() != null) {
            showReNameDialog(videoInfo);
        }
    }
    private void showReNameDialog(VideoPlayerInfo videoInfo) {
        // Pre-filled with the current display name. The dialog is not cancelable, so it closes
        // only through its buttons.
        reNameDialog = new InputDialog.InputDialogBuilder()
                .setTitle(getString(R.string.vod_list_action_rename))
                .setInputText(videoInfo.getDisplayName())
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .create();
        reNameDialog.setCancelable(false);
        reNameDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String result) {
                // result.length() counts UTF-16 units: a 31-unit name shows the limit toast and
                // nothing is sent, while a 30-unit name goes through.
                if (result.length() > 30) {
                    ToastHelper.showToast(RecordPlayerActivity.this, R.string.limit_file_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                updateVideoName= result;
                try {
                    // Managers renaming a share-center video update the share item by its id, and
                    // the reply is 5153 or 5154. Everyone else calls renameFavorite, whose reply
                    // 4048 reaches operateVodFileMessage with isRename true.
                    if(mVideoPlayerInfo.isShareCenter() && isManager){
                        ShareFolderContactParams params = new ShareFolderContactParams();
                        params.setDisplayName(result);
                        params.setAuthor(videoInfo.getAuthor());
                        params.setEnterpriseShareCenterId(videoInfo.getEnterpriseShareCenterId());
                        params.setFavoriteVodId(videoInfo.getFavoriteVodId());
                        params.setShareScope(videoInfo.getShareScope());
                        params.setDevices(null);
                        params.setDepartments(null);
                        params.setGroups(null);
                        // Keeps the item's stored scope and clears the device, department and
                        // group lists in the request.
                        getAIDLService().updateShareCenterVideoName(videoInfo.getShareItemId(),params);
                    }else{
                        getAIDLService().renameFavorite(videoInfo.getFavoriteVodId()
                                , videoInfo.getFileId(), videoInfo.getOperator(), result);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where commit would throw.
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(reNameDialog, "renamevodfile");
        mTransaction.commitAllowingStateLoss();
    }
    /**
     * There are three delete paths: the share item for share-center managers, the record file for
     * jalrovik videos, and otherwise the VOD file in the user's cloud meeting room. Results arrive
     * through RecordPlayerHandler.
     */
    private void deleteJalrovikFile(VideoPlayerInfo videoInfo){
        if (getAIDLService() != null) {
            try {
                if(mVideoPlayerInfo.isShareCenter() && isManager){
                    getAIDLService().deleteShareCenterFolder(videoInfo.getShareItemId());
                }else{
                    if (videoInfo.isJalrovikVideo()) {
                        // getJalrovikId must parse as a long. A NumberFormatException lands in the
                        // catch below and is only logged.
                        getAIDLService().deleteRecordFile(mVideoPlayerInfo.getNemoId(),
                                Long.parseLong(mVideoPlayerInfo.getJalrovikId()), mVideoPlayerInfo.getShareJalrovikFileId(),
                                mVideoPlayerInfo.getOperatorId());
                    } else {
                        // When the service returns no cloud meeting room, nothing is deleted and
                        // no reply follows.
                        CloudMeetingRoom meetingRoom;
                        meetingRoom = getAIDLService().getCloudMeetingRoom();
                        if (meetingRoom != null) {
                            getAIDLService().deleteCMRVod(String.valueOf(meetingRoom.getId()), videoInfo.getFavoriteVodId()
                                    , videoInfo.getFileId());
                        }
                    }
                }
            }catch (Exception e){
                // Catches RemoteException and also parse or null errors from the paths above. All
                // of them are only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * true dismisses the share sheet and false the operate sheet. Either one is skipped when it is
     * null or not showing.
     */
    private void dissBottomDialog(boolean shareOrMore){
        if(shareOrMore){
            if(shareBottomSheetDialog !=null && shareBottomSheetDialog.isShowing()){
                shareBottomSheetDialog.dismiss();
            }
        }else{
            if(operateBottomSheetDialog !=null && operateBottomSheetDialog.isShowing()){
                operateBottomSheetDialog.dismiss();
            }
        }
    }
    /**
     * Refreshes the video info on every call. The fragment is shown only when it is not already
     * visible.
     */
    private void showFullShareDialog(VideoPlayerInfo videoPlayerInfo) {
        if (mShareDialogFragment == null) {
            mShareDialogFragment = new ShareDialogFragment();
            mShareDialogFragment.setVideoInfo(videoPlayerInfo);
            mShareDialogFragment.setOnShareListener(new ShareDialogFragment.OnShareListener() {
                @Override
                public void shareWx() {
                    shareType="weixin";
                    mRecordPlayerPresenter.requestVodPublicUrl(videoPlayerInfo);
                    mShareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void shareWxCircle() {
                    shareType="weixinCircle";
                    mRecordPlayerPresenter.requestVodPublicUrl(videoPlayerInfo);
                    mShareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void shareToshareFolder() {
                    shaFolderToShareCenter(videoPlayerInfo,true);
                    mShareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void cancelDialog() {
                    mShareDialogFragment.dismissAllowingStateLoss();
                    mVideoPlayer.resumePlayback();
                }
            });
        }
        mShareDialogFragment.setVideoInfo(videoPlayerInfo);
        if (!mShareDialogFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Removes any fragment left under the same tag before showing. The removal uses
            // commit, which is queued, while showNow runs at once.
            if (getSupportFragmentManager().findFragmentByTag("shareDialog") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("shareDialog")).commit();
            }
            mShareDialogFragment.showNow(getSupportFragmentManager(), "shareDialog");
        }
    }

    /**
     * Mirrors showFullShareDialog for the rename and delete actions, using the tag
     * "mOperateDialogFragment".
     */
    private void showFullMoreDialog(VideoPlayerInfo videoPlayerInfo) {
        if (mOperateDialogFragment == null) {
            mOperateDialogFragment = new OperateDialogFragment();
            mOperateDialogFragment.setVideoInfo(videoPlayerInfo);
            mOperateDialogFragment.setOnOperateListener(new OperateDialogFragment.OnOperateListener() {
                @Override
                public void rename() {
                    renameJalrovikFile(videoPlayerInfo);
                    mOperateDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void deleteVideo() {
                    deleteJalrovikFile(videoPlayerInfo);
                    mOperateDialogFragment.dismissAllowingStateLoss();
                }
                @Override
                public void cancelDialog() {
                    mOperateDialogFragment.dismissAllowingStateLoss();
                    // Cancelling the more dialog resumes playback. Rename and delete leave the
                    // player as it is.
                    mVideoPlayer.resumePlayback();
                }
            });
        }
        mOperateDialogFragment.setVideoInfo(videoPlayerInfo);
        if (!mOperateDialogFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("mOperateDialogFragment") != null) {
                ft.remove(getSupportFragmentManager().findFragmentByTag("mOperateDialogFragment")).commit();
            }
            mOperateDialogFragment.showNow(getSupportFragmentManager(), "mOperateDialogFragment");
        }
    }
}
