/*
 * Shows a paged list of guide videos in a RecyclerView, first filled from the local database and
 * then replaced or extended by list responses that arrive as Messages through GuideMessageHandler.
 * Paging is driven by the SmartRefreshLayout load-more callback, which shares currentPage,
 * totalPages and isLoadMore with the success and failure handlers; the handlers use isLoadMore to
 * choose between appending and replacing. Tapping an item option either opens a bottom share sheet
 * or a ShareDialogFragment, and both paths end in shareGuideVideo, which loads the preview image
 * with Glide before handing it to WxShareHelper. Player events keep isNormalScreen current, and
 * onBackPressed and onResume read it.
 */
package com.valvirex.android.activity.folder;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.adapter.OperateGuideVideoAdapter;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.model.GuideVideoModel;
import com.valvirex.android.mvp.view.GuideVideoView;
import com.valvirex.android.mvp.presenter.ShareFolderPresenter;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.share.WxShareHelper;
import com.valvirex.android.utils.ScreenSwitchUtils;
import com.valvirex.android.view.dialog.ShareDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.wework.api.IWWAPI;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.player.JZVideoPlayer;
import com.jalrovik.player.JZVideoPlayerStandard;
import com.jalrovik.player.PlayerEventListener;
import com.jalrovik.player.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

public class OperateGuideFolderActivity extends JalrovikBaseActivity implements View.OnClickListener,
        OperateGuideVideoAdapter.OptionClickListener, GuideVideoView, PlayerEventListener {

    private static final String TAG = "OperateGuideFolderActivity";

    private ShareFolderPresenter presenter;

    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    private TextView emptyListText;

    private TextView emptyTitleText;
    private ImageView backImage;
    private TextView titleText;

    private BottomSheetDialog shareSheetDialog;
    private View shareView;

    private IWXAPI wxApi;

    private IWWAPI wwApi;

    private OperateGuideVideoAdapter adapter;

    /**
     * Item last passed to onOptionClick; shareGuideVideo reads it, so the bottom-sheet share
     * always acts on the most recently clicked item.
     */
    private GuideVideoBean.PageBean.DataBean currentVideo;
    /**
     * Same list object the adapter receives through setDataList; it starts with the cached rows
     * and is cleared and refilled on a first load, or appended to on a load-more.
     */
    private List<GuideVideoBean.PageBean.DataBean> videoList = new ArrayList<>();

    /**
     * Bitmap from the most recent Glide preview load, passed on to the share call.
     */
    private Bitmap previewBitmap;

    /**
     * True from the moment load-more fires until its response or failure is handled; the success
     * handler appends when it is set and replaces the list when it is not.
     */
    private boolean isLoadMore = false;
    //接口当前页
    private int currentPage = 1;
    //接口分页大小
    private int pageSize = 20;

    //接口分页的总页数
    private int totalPages;

    private int currentIndex = 0;

    /**
     * Built on first use and reused afterwards; its listener dismisses this same instance.
     */
    private ShareDialogFragment shareDialogFragment;

    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();
    // true unless the player is in full screen
    private boolean isNormalScreen = true;
    /**
     * Read from preferences in initData.
     */
    private int guideVersion;
    private ScreenSwitchUtils screenSwitchUtils;
    private boolean hasMore;


    @Override
    public MvpModel createModel() {
        return new GuideVideoModel();
    }

    @Override
    public BasePresenter createPresenter() {
        // Keeps a typed reference so the load-more listener can call loadSharePage without a cast.
        mPresenter = new ShareFolderPresenter(this);
        presenter = (ShareFolderPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_videos_guide_meeting;
    }

    @Override
    protected void beforeSetContentView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so dark status icons on the
        // white bar are requested only there; older versions only set the bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.empty_view);
        contentLayout = findViewById(R.id.linear_content);
        recyclerView = findViewById(R.id.recycle_guides);
        refreshLayout = findViewById(R.id.refreshLayout);

        emptyListText = findViewById(R.id.empty_list);
        emptyTitleText = findViewById(R.id.empty_title);
        backImage = findViewById(R.id.image_back_close);
        titleText = (TextView) findViewById(R.id.tv_centet_title);
        titleText.setText(getString(R.string.string_operate_guide));
        backImage.setOnClickListener(view -> finish());
        // Registered statically on the player class, so onEvent receives the player's full-screen
        // and completion events.
        JZVideoPlayerStandard.setPlayerEventListener((PlayerEventListener) OperateGuideFolderActivity.this);
        // Used by onEvent to switch orientation handling; onDestroy drops the reference.
        screenSwitchUtils = ScreenSwitchUtils.init();
    }

    @Override
    protected void initData() {
        // Preferences are keyed by user, so each user keeps its own new-guide flag and
        // version. Opening this screen clears the flag for the current user.
        FolderStatePreferences.getInstance().setManualChanged(UrlManager.getUserId(), false);
        guideVersion = FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
        // Cached rows show at once. The progress dialog appears only when the cache is empty, and
        // either response handler hides it.
        videoList = databaseAccessor.getGuideVideoList();
        if (videoList != null && videoList.size() > 0) {
            updateEmptyState(true);
        } else {
            showProgressDialog(null);
            if (videoList == null) {
                // Keeps the list non-null so the adapter and the later clear and addAll calls have
                // an object to work on.
                videoList = new ArrayList<>();
            }
        }

        adapter = new OperateGuideVideoAdapter(this);
        adapter.setOptionClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter.setDataList(videoList);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // The flag is set before the check so the else branch can clear it. Example:
                // totalPages 3 and currentPage 3 means no request is sent, and setNoMoreData(true)
                // is called.
                isLoadMore = true;
                if (currentPage < totalPages && isLoadMore) {
                    // The page is raised before the request is sent; onGuideVideosFailed lowers it
                    // again if the request fails.
                    currentPage++;
                    presenter.loadSharePage(currentPage, pageSize);
                } else {
                    isLoadMore = false;
                    refreshLayout.setNoMoreData(totalPages > 0);
                    refreshLayout.finishLoadMore(true);
                }

            }
        });
    }

    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!isNormalScreen) {
            // The screen is only refreshed when the activity comes back while the player is still
            // in full screen.
            PlayerUtils.refreshScreen(OperateGuideFolderActivity.this);
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps this activity in a new handler; handleMessage casts the target back and
        // hands the message to handleGuideMessage.
        return new Messenger(new GuideMessageHandler(this));
    }

    public static class GuideMessageHandler extends SafeHandler {
        public GuideMessageHandler(OperateGuideFolderActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Object target, Message msg) {
            handleGuideMessage((OperateGuideFolderActivity) target, msg);
        }

        public void handleGuideMessage(OperateGuideFolderActivity target, Message msg) {
            // 5119 carries a GuideVideoBean on success; any other payload under that code is
            // handled as a failure with a null argument.
            switch (msg.what) {
                // guide video list loaded
                case 5119:
                    if (msg.obj instanceof GuideVideoBean) {
                        target.onGuideVideosLoaded((GuideVideoBean) msg.obj);
                    } else {
                        target.onGuideVideosFailed(null);
                    }

                    break;
                // guide video list request failed
                case 5120:
                    target.onGuideVideosFailed(msg.obj);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onEvent(int type, Object data, int screen, Object... objects) {
        // Types 7 and 8 mark entering and leaving full screen, and 13 is a back press that leaves
        // it. Type 6 is playback completion; it resets the switch helper but leaves isNormalScreen
        // unchanged.
        if (type == 7) {
            L.i(TAG, "enterfullscreen");
            isNormalScreen = false;
            screenSwitchUtils.setQuteFullScrren(false);
            screenSwitchUtils.openOriention(OperateGuideFolderActivity.this);
        } else if (type == 8) {
            L.i(TAG, "quitefullscreen");
            isNormalScreen = true;
            screenSwitchUtils.setQuteFullScrren(true);
        } else if (type == 6) {
            L.i(TAG, "auto_complete");
            screenSwitchUtils.setQuteFullScrren(true);
        } else if (type == 13) {
            L.i(TAG, "back-quitefullscreen");
            isNormalScreen = true;
            screenSwitchUtils.setQuteFullScrren(true);
        }
    }

    private void onGuideVideosLoaded(GuideVideoBean guideVideoBean) {
        hideProgressDialog();
        L.i(TAG, "operateGuideSuccess");
        // A response counts as empty when the bean, its page, the data list is null, or the list
        // has no items.
        if (guideVideoBean == null || guideVideoBean.getPage() == null || guideVideoBean.getPage().getData() == null || guideVideoBean.getPage().getData().size() <= 0) {
            // An empty page during load-more keeps the rows already shown. An empty first load
            // clears the cached table and switches to the empty view.
            if (isLoadMore) {
                refreshLayout.finishLoadMore(true);
                updateEmptyState(true);
            } else {
                databaseAccessor.cleanOperateGuideVideoTable();
                updateEmptyState(false);
            }

        } else {
            // The version and total rows are stored per user, and only when the response
            // holds data.
            FolderStatePreferences.getInstance().setManualVersion(UrlManager.getUserId(), guideVideoBean.getVersion());
            // The total row count is stored alongside the version, so both describe the same
            // response.
            FolderStatePreferences.getInstance().setManualCount(UrlManager.getUserId(), guideVideoBean.getPage().getTotalRows());
            updateEmptyState(true);
            // Updated on every non-empty response, so later load-more checks use the server's
            // latest page count.
            totalPages = guideVideoBean.getPage().getTotalPages();
            if (isLoadMore) {
                videoList.addAll(guideVideoBean.getPage().getData());
                adapter.setDataList(videoList);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(true);
                isLoadMore = false;
            } else {
                // A first load replaces the list and resets the loaded previews. A load-more (the branch
                // above) appends and keeps them, then clears isLoadMore so the next
                // response is treated as a first load.
                videoList.clear();
                videoList.addAll(guideVideoBean.getPage().getData());
                adapter.setDataList(videoList);
                // Giving the adapter a fresh previews list stops it from keeping previews for rows
                // that were replaced.
                adapter.setLoadedPreviews(new ArrayList<>());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onGuideVideosFailed(Object obj) {
        hideProgressDialog();
        L.i(TAG, "operateGuideFail");
        if (isLoadMore) {
            // Undoes the increment made in onLoadMore. Example: page 2 is shown, load-more sets 3
            // and the request fails, so the page goes back to 2 and the next load-more asks for 3
            // again.
            currentPage--;
            isLoadMore = false;
            refreshLayout.finishLoadMore(false);
        }
        // The content view stays visible whenever videoList exists, even when it is empty; the
        // table is cleared and the empty view shown only when the list is null.
        if (videoList != null) {
            updateEmptyState(true);
        } else {
            databaseAccessor.cleanOperateGuideVideoTable();
            updateEmptyState(false);
        }

    }


    /**
     * true shows the list container; false hides it and shows the empty view with its title and
     * description texts.
     */
    private void updateEmptyState(boolean hasData) {
        if (hasData) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitleText.setText(getString(R.string.empty_folder_text));
            emptyListText.setText(getString(R.string.string_folder_describe_guide));
        }
    }

    @Override
    public void onOptionClick(GuideVideoBean.PageBean.DataBean dataBean, String type) {
        currentVideo = dataBean;
        // "normal" opens the bottom sheet, which is built once and then reused; "fullScreen" opens
        // the dialog fragment for this item. Other types only update currentVideo.
        if ("normal".equals(type)) {
            if (shareSheetDialog == null) {
                shareSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
                if (shareView == null) {
                    initShareView();
                }
                shareSheetDialog.setContentView(shareView);
                shareSheetDialog.setCancelable(true);
            }

            if (shareSheetDialog != null && !shareSheetDialog.isShowing()) {
                shareSheetDialog.show();
            }
        } else if ("fullScreen".equals(type)) {
            VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo();
            videoPlayerInfo.copyFromGuideExtention(dataBean, false);
            showShareDialogFragment(videoPlayerInfo);
        }
    }

    private void initShareView() {
        shareView = android.view.View.inflate(this, R.layout.pop_video_share, null);
        shareView.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        shareView.findViewById(R.id.ll_share_wechat_circle).setOnClickListener(this);
        // The company entry is hidden and gets no listener, so only the two WeChat entries and
        // cancel reach onClick.
        shareView.findViewById(R.id.ll_share_company).setVisibility(View.GONE);
        shareView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The sheet is dismissed before the share starts; cancel only dismisses.
        dismissShareSheet(viewId);

        switch (viewId) {
            case R.id.ll_share_wechat:
                shareGuideVideo("weixin");
                break;
            case R.id.ll_share_wechat_circle:
                shareGuideVideo("weixinCircle");
                break;
            default:
                break;
        }
    }

    private void dismissShareSheet(int viewId) {
        if (viewId == R.id.ll_share_wechat || viewId == R.id.ll_share_wechat_circle || viewId == R.id.btn_share_cancel) {
            // The dialog is not null here, because these views belong to shareView, which is
            // attached only while the dialog is being built.
            shareSheetDialog.dismiss();
        }
    }

    private void shareGuideVideo(final String shareType) {
        final VideoPlayerInfo videoInfo = new VideoPlayerInfo();
        // currentVideo is copied now, so a later click cannot change what this pending share
        // sends.
        videoInfo.copyFromGuideExtention(currentVideo, false);
        // Sharing waits for the bitmap to arrive; if Glide fails to load it, onResourceReady never
        // runs and nothing is shared.
        Glide.with(this).asBitmap().load(currentVideo.getPreviewUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                previewBitmap = resource;
                // The two share types differ only in the boolean passed to shareVideo.
                if ("weixin".equals(shareType)) {
                    WxShareHelper.shareVideo(OperateGuideFolderActivity.this, false, videoInfo, previewBitmap);
                } else if ("weixinCircle".equals(shareType)) {
                    WxShareHelper.shareVideo(OperateGuideFolderActivity.this, true, videoInfo, previewBitmap);
                }
            }

        });

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused whenever the activity is no longer visible.
        JZVideoPlayerStandard.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playing videos are released before the player's static resources are freed.
        if (com.jalrovik.player.VideoPlayerManager.hasPlayingVideo()) {
            JZVideoPlayer.releaseAllVideos();
        }

        JZVideoPlayerStandard.releaseStaticResources();
        if (screenSwitchUtils != null) {
            screenSwitchUtils = null;
        }


    }

    @Override
    public void onBackPressed() {
        L.i(TAG, "onBackPressed: " + isNormalScreen);
        // In full screen the back press goes to the player instead of closing the activity.
        if (!isNormalScreen) {
            JZVideoPlayerStandard.backPress();
        } else {
            finish();
        }
    }

    @Override
    public void showGuideVideos(List<GuideVideoBean.PageBean.DataBean> list) {
        // Only the field is replaced; the adapter still holds the earlier list until setDataList
        // is called again, and later responses modify this new list.
        videoList = list;
    }

    private void showShareDialogFragment(VideoPlayerInfo videoInfo) {
        if (shareDialogFragment == null) {
            shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setVideoInfo(videoInfo);
            shareDialogFragment.setOnShareListener(new ShareDialogFragment.OnShareListener() {
                @Override
                public void shareWx() {
                    shareGuideVideo("weixin");
                    shareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void shareWxCircle() {
                    shareGuideVideo("weixinCircle");
                    shareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void shareToshareFolder() {
                    shareDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void cancelDialog() {
                    shareDialogFragment.dismissAllowingStateLoss();
                }
            });
        }

        // Set on every call, so a reused fragment shows the item that was just clicked.
        shareDialogFragment.setVideoInfo(videoInfo);

        if (!shareDialogFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any fragment already attached under the same tag is removed first, so two share
            // dialogs never stack; showNow then adds the new one at once.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("guideShareDialog");
            if (prev != null) {
                ft.remove(prev).commit();
            }

            shareDialogFragment.showNow(getSupportFragmentManager(), "guideShareDialog");
        }
    }
}
