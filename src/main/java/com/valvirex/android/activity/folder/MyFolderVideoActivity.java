/*
 * Shows the user's folder videos for one cloud meeting room as a two-column grid, loading pages
 * through the presenter and reloading from the first page on each resume. Replies from the remote
 * service arrive as Messages on the handler that getMessenger returns. That handler sends them by
 * their what code to methods that update the shared videos list, the adapter, the persisted folder
 * counts and the local database. An option sheet on each item starts a share, rename or delete
 * call to the service, storing the item in selectedVideo and the channel in shareChannel so the
 * later reply can act on them. The paging fields pageIndex, totalCount and isLoadingMore decide
 * whether a reply adds to the list or replaces it.
 */
package com.valvirex.android.activity.folder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.adapter.MineVideoAdapter;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.manager.VodVideoFileManager;
import com.valvirex.android.mvp.presenter.MeetingRoomVodPresenter;
import com.valvirex.android.mvp.view.ExtensionFolderView;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CmrFolderVideo;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.share.WxShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表页
 */
public class MyFolderVideoActivity extends JalrovikBaseActivity implements MineVideoAdapter.OptionClickListener
        , ExtensionFolderView {


    /**
     * Intent extra key read in initData; while the id is null, neither onResume nor load-more asks
     * for a page.
     */
    public static final String EXTRA_CLOUD_MEETING_ID = "cloudMeetingId";

    private static final String TAG = "MyFolderVideoActivity";
    /**
     * The same object as mPresenter, kept with its concrete type so the presenter's own methods
     * can be called.
     */
    private MeetingRoomVodPresenter presenter;

    private MineVideoAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    private ImageLoader imageLoader;
    private VodFile selectedVideo;
    private BottomSheetDialog shareDialog;
    /**
     * Zero-based page counter; onResume sets it back to zero and each accepted load-more raises it
     * by one.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private InputDialog renameDialog;
    private String newName;
    /**
     * isShareToCenter lets handleShareToCenterSuccess act and is set only by the company option.
     * isLoadingMore tells handleFolderVideos to add the next reply to the list instead of
     * replacing it.
     */
    private boolean isShareToCenter, isLoadingMore;
    private DatabaseAccessor database;
    private String shareChannel;
    /**
     * isRenaming is set when a rename request is sent and cleared once the success toast has been
     * shown.
     */
    private boolean isRenaming, isEditing;
    /**
     * The list the adapter shows; replies change it in place, and markVideoShared replaces it with
     * the presenter's result.
     */
    private List<VodFile> videos;
    private List<VodFile> files;
    private String cloudMeetingId;
    private boolean isFirstLoad;
    /**
     * Public URL from the latest share-URL reply, copied onto the item before the share data is
     * built.
     */
    private String publicUrl;
    private Bitmap thumbnail;
    /**
     * Total from the last non-empty reply; load-more only asks while videos.size() is below it.
     * With 45 videos and pageSize 20, the list holds 20 then 40 and asks again, then at 45 it
     * stops.
     */
    private int totalCount;
    private ImageView backButton;
    private TextView titleView;


    @Override
    public BasePresenter createPresenter() {
        // Both fields point to one presenter, so mPresenter and presenter can be used
        // interchangeably.
        mPresenter = new MeetingRoomVodPresenter(this);
        presenter = (MeetingRoomVodPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        // This screen has no model; the presenter and the service replies supply the data.
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_videos_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that the reply to the page-zero request below replaces the list instead
        // of adding to it.
        isLoadingMore = false;
        // Each resume reloads from page zero when the presenter, the remote service and the room
        // id are all present. The request itself passes the user id and not the room id.
        if (presenter != null && getAIDLService() != null && cloudMeetingId != null) {
            pageIndex = 0;
            presenter.fetchVodPage(UrlManager.getUserId(), 0, pageSize);
        }
    }


    @Override
    protected void updateView() {

    }

    @Override
    protected void beforeSetContentView() {
        // Pans the window instead of resizing it when the rename dialog's keyboard opens, then
        // sets a white status bar with dark icons on newer platforms.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        backButton = findViewById(R.id.image_back_close);
        titleView = findViewById(R.id.tv_centet_title);

        // The title is fixed; it does not depend on the room.
        titleView.setText(getString(R.string.cmr_enterprise_folder));

        //点击返回,关闭页面
        backButton.setOnClickListener(v -> {
            finish();
        });

    }

    @Override
    protected void initData() {

        // Room id that scopes the cached list and the cache deletions in the reply handlers.
        cloudMeetingId = getIntent().getStringExtra(EXTRA_CLOUD_MEETING_ID);
        // Clears this user's changed flag for the folder, since the screen is about to show its
        // data.
        FolderStatePreferences.getInstance().setMyFolderChanged(UrlManager.getUserId(), false);

        database = new DatabaseAccessor();
        imageLoader = ImageLoader.getInstance();
        // Starts from the presenter's cached videos for this room. With none, a progress dialog
        // stays up until handleFolderVideos or handleFolderVideosFail hides it.
        videos = presenter.filterVodsByRoom(cloudMeetingId);
        if (videos != null && videos.size() > 0) {
            updateListVisibility(true);
        } else {
            showProgressDialog("");
            if (videos == null) {
                // Ensures a non-null list so the later size, clear and addAll calls work before
                // any reply arrives.
                videos = new ArrayList<>();
            }
        }
        adapter = new MineVideoAdapter(this);
        adapter.setOptionClickListener(this);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the same list instance that the reply handlers change.
        adapter.setVideos(videos);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new MineVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, VodFile vodFile) {
                selectedVideo = vodFile;
                // A tap plays the video at once; the option button goes through onOptionClick
                // instead.
                VodVideoFileManager.getInstance().startPlayer(MyFolderVideoActivity.this, selectedVideo, null, false);
            }
        });
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // The flag is set before the request so the reply adds to the list. When every
                // item is already loaded, the else branch resets it and closes the footer.
                isLoadingMore = true;
                if (videos.size() < totalCount && isLoadingMore && cloudMeetingId != null) {
                    pageIndex++;
                    presenter.fetchVodPage(UrlManager.getUserId(), pageIndex, pageSize);
                } else {
                    isLoadingMore = false;
                    // The no-more-data footer shows only when the server reported items; with
                    // totalCount 0 the load just finishes.
                    refreshLayout.setNoMoreData(totalCount > 0);
                    refreshLayout.finishLoadMore(true);
                }
            }
        });

    }

    @Override
    protected void release() {

    }

    @Override
    public void onOptionClick(int position, VodFile vodFile) {
        // A new sheet is built on every tap, so each one is bound to the tapped item and position.
        selectedVideo = vodFile;
        showShareDialog(position, vodFile);
        if (shareDialog != null) {
            shareDialog.show();
        }
    }

    /**
     * Also stores the count for this user: videos.size() when there is data, otherwise 0.
     * handleFolderVideos then overwrites it with the server total.
     */
    private void updateListVisibility(boolean hasData) {
        if (hasData) {
            FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), videos.size());
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), 0);
            refreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite its name, this asks the service for the item's public URL. The reply is routed to
     * handleShareUrl, which reads shareChannel to pick the share target.
     */
    private void removeFavorite(VodFile videoItem) {
        if (getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().genVodPublicUrl(
                    videoItem.getFavoriteId(),
                    videoItem.getFileId(),
                    videoItem.getOperator());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new FolderMessageHandler bound to this activity, so service replies
        // reach the methods below.
        return new Messenger(new FolderMessageHandler(this));
    }

    /**
     * Takes one page reply. A non-empty page updates totalCount and either adds to or replaces the
     * list; an empty page is treated differently when loading more than on a fresh load.
     */
    private void handleFolderVideos(CmrFolderVideo video) {
        L.i(TAG, "cmrMyFolderDataSuccess:  " + video);
        hideProgressDialog();
        L.i(TAG, "shareFolderCenterSuccess");

        //有视频
        if (video != null && video.getData() != null && video.getData().getList() != null && video.getData().getList().size() > 0) {

            updateListVisibility(true);
            FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), video.getData().getTotalCount());
            totalCount = video.getData().getTotalCount();

            //加载更多的时候
            if (isLoadingMore) {
                //加上新加载的视频
                videos.addAll(VodVideoFileManager.getInstance().toVodFiles(video));
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(true);
                isLoadingMore = false;
            } else {
                // Clears in place so the adapter and this field keep sharing one list instance.
                videos.clear();
                videos.addAll(VodVideoFileManager.getInstance().toVodFiles(video));
                adapter.setVideos(videos);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page while loading more keeps the items already shown and only closes the
            // footer.
            if (isLoadingMore) {
                //loadmore没有数据,不要删除记录
                refreshLayout.finishLoadMore(true);
                updateListVisibility(true);
            } else {
                //确实没有数据
                database.deleteMyFolderVideo(cloudMeetingId);
                updateListVisibility(false);
            }
        }
    }

    private void handleFolderVideosFail(Object obj) {
        L.i(TAG, "cmrMyFolderDataFail:");
        hideProgressDialog();
        // On failure, items already shown stay; the room's cache is deleted only when nothing is
        // shown.
        if (videos != null && videos.size() > 0) {
            updateListVisibility(true);
        } else {
            database.deleteMyFolderVideo(cloudMeetingId);
            updateListVisibility(false);
        }
    }

    private void handleShareToCenterSuccess() {
        // Acts only after the company option has set isShareToCenter, and the flag is not reset
        // here.
        if (isShareToCenter) {
            ToastHelper.showToast(this, R.string.errcode_success);

            if (selectedVideo != null) {
                markVideoShared(selectedVideo);
            }
            //有新的数据
            FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), true);
            //更新个数
            int count = FolderStatePreferences.getInstance().getShareFolderCount(UrlManager.getUserId());
            // Raises this user's stored share-folder count by one and marks it changed, then tells
            // the main activity's handler.
            FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(), count + 1);

            Message message = Message.obtain();
            message.what = 200;
            message.obj = "shareToCenter";
            MainActivity.getInstance().mainHandler.sendMessage(message);
        }

    }

    private void handleShareFailure() {
        L.i(TAG, "shareFolderFail");
        ToastHelper.showToast(MyFolderVideoActivity.this, R.string.share_failure);
    }

    private void handleOperationResult(Message msg, boolean isShareOperation) {
        if (msg.arg1 == 200) {
            // arg1 200 counts as success. For share operations with a selected item, the shared
            // case lowers the stored share count by one. Both share cases delete the item's share
            // data and reload page zero.
            if (isShareOperation && selectedVideo != null && selectedVideo.isShared()) {
                FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
                int count = FolderStatePreferences.getInstance().getShareFolderCount(UrlManager.getUserId());
                FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(), count - 1);
                database.deleteShareFolderData(selectedVideo);
                if (presenter != null) {
                    presenter.fetchVodPage(UrlManager.getUserId(), 0, pageSize);
                }
            } else if (isShareOperation && selectedVideo != null) {
                database.deleteShareFolderData(selectedVideo);
                if (presenter != null) {
                    presenter.fetchVodPage(UrlManager.getUserId(), 0, pageSize);
                }
            } else {
                // Every non-share success reaches this branch. A copy of the list is rebuilt,
                // giving newName to the item whose file id matches selectedVideo, and the rename
                // toast shows only when isRenaming is set.
                List<VodFile> tempList = new ArrayList<>();
                if (videos != null && videos.size() > 0) { // 需要判断空
                    for (VodFile t : videos) {
                        if (selectedVideo != null && t.getFileId() == selectedVideo.getFileId()) {
                            t.setDisplayName(newName);
                        }
                        tempList.add(t);
                    }
                    adapter.setVideos(tempList);
                    adapter.notifyDataSetChanged();
                }
                if (isRenaming) {
                    isRenaming = false;
                    ToastHelper.showToast(MyFolderVideoActivity.this, R.string.string_rename_success);
                }
            }
        } else {
            // On failure, a RestMessage error code picks the toast: 3902 shows the no-permission
            // text, 1001 the name-change-failed text, and any other code or payload the general
            // failure text.
            Object obj = msg.obj;
            if (obj instanceof RestMessage) {
                int errorCode = ((RestMessage) obj).getErrorCode();
                switch (errorCode) {
                    case 3902:
                        ToastHelper.showToast(MyFolderVideoActivity.this, R.string.no_operation_permission);
                        break;
                    case 1001:
                        ToastHelper.showToast(MyFolderVideoActivity.this, R.string.prompt_for_change_d_name_failed);
                        break;
                    default:
                        ToastHelper.showToast(MyFolderVideoActivity.this, R.string.operation_fail);
                        break;
                }
            } else {
                ToastHelper.showToast(MyFolderVideoActivity.this, R.string.operation_fail);
            }
        }
    }

    /**
     * Sets and saves the shared flag, then replaces videos with the presenter's marked list and
     * rebinds the adapter so the grid shows the change.
     */
    private void markVideoShared(VodFile selectedVideo) {
        if (selectedVideo != null) {
            selectedVideo.setShared(true);
            database.updateVodFile(selectedVideo);
            videos = presenter.markShared(videos, selectedVideo);
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
        }
    }

    private void handleShareUrl(Message msg) {
        Bundle bundle = msg.getData();
        // Stored in publicUrl because shareVideo reads the field again when it builds the share
        // data.
        publicUrl = bundle.getString("publicUrl");
        L.i(TAG, "getShareVideoSuccess: mVideoPublicId: " + publicUrl);

        if (selectedVideo != null) {
            selectedVideo.setPublicID(publicUrl);

            // Only the two chat channels lead to a share; any other shareChannel value just stores
            // the URL.
            if ("weixin".equals(shareChannel)) {
                shareToWechat(selectedVideo);
                markVideoShared(selectedVideo);
            } else if ("weixinCircle".equals(shareChannel)) {
                shareToWechatCircle(selectedVideo);
                markVideoShared(selectedVideo);
            }
        }
    }

    private void showShareDialog(int position, VodFile videoItem) {
        selectedVideo = videoItem;
        // Hides the title text, the first share row and the divider, leaving the chat, company,
        // rename, delete and cancel options.
        shareDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        shareDialog.setCanceledOnTouchOutside(true);
        View popSelectView = View.inflate(this, R.layout.pop_video_share_edit, null);
        shareDialog.setContentView(popSelectView);
        View textAlbum = popSelectView.findViewById(R.id.tv_text);
        textAlbum.setVisibility(View.GONE);
        View lineEdit = popSelectView.findViewById(R.id.ll_share_fist);
        lineEdit.setVisibility(View.GONE);

        View divder = popSelectView.findViewById(R.id.view_line);
        divder.setVisibility(View.GONE);

        View shareWechat = popSelectView.findViewById(R.id.ll_share_wechat);
        // The chat options do not share at once. They record the channel and request the public
        // URL, and the share starts when that reply reaches handleShareUrl.
        shareWechat.setOnClickListener(view -> {
            shareChannel = "weixin";
            removeFavorite(videoItem);
            dismissShareDialog();
        });

        View shareWechatCircle = popSelectView.findViewById(R.id.ll_share_wechat_circle);
        shareWechatCircle.setOnClickListener(view -> {
            shareChannel = "weixinCircle";
            removeFavorite(videoItem);
            dismissShareDialog();
        });

        View shareToCompany = popSelectView.findViewById(R.id.ll_share_company);
        shareToCompany.setOnClickListener(view -> {
            // Set before the request so that the success reply is acted on in
            // handleShareToCenterSuccess.
            isShareToCenter = true;
            shareToCompany(videoItem);
            dismissShareDialog();
        });

        View shareToRename = popSelectView.findViewById(R.id.ll_video_rename);
        shareToRename.setOnClickListener(view -> {
            renameVideo(position, videoItem);
            dismissShareDialog();
        });

        View shareToDelete = popSelectView.findViewById(R.id.ll_video_delete);
        shareToDelete.setOnClickListener(view -> {
            deleteVideo(position, videoItem);
            dismissShareDialog();
        });

        View mCancle = popSelectView.findViewById(R.id.bt_cancle);
        mCancle.setOnClickListener(view -> {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        });
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * 分享到微信
     *
     * @param videoItem
     */
    private void shareToWechat(VodFile videoItem) {
        // The thumbnail loads asynchronously, so the share itself starts later from the image
        // callback in shareVideo.
        shareVideo(videoItem, "weixin");
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * 分享到微信朋友圈
     *
     * @param videoItem
     */
    private void shareToWechatCircle(VodFile videoItem) {
        // Same path as the chat share; only the channel string differs, and startShare turns it
        // into the circle flag.
        shareVideo(videoItem, "weixinCircle");
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * 分享到公司
     *
     * @param videoItem
     */
    private void shareToCompany(VodFile videoItem) {
        // Passes toAll as true, so the request uses scope 0 with no user, group, device or
        // department lists.
        shareFolderVideo(true, videoItem);
    }

    // 分享到公司
    private void shareFolderVideo(boolean toAll, VodFile videoItem) {
        // Sends nothing while the service is missing. The share-center id comes from this user's
        // enterprise preferences, and the reply is routed to handleShareToCenterSuccess or
        // handleShareFailure.
        if (getAIDLService() == null) {
            return;
        }
        try {
            String enterpriseShareCenterId = EnterprisePreferences.getInstance().getEnterpriseShareCenterId(UrlManager.getUserId());
            ShareFolderContactParams shareFolderContactParams = new ShareFolderContactParams();
            shareFolderContactParams.setDisplayName(videoItem.getDisplayName());
            shareFolderContactParams.setAuthor(videoItem.getAuthor());
            shareFolderContactParams.setEnterpriseShareCenterId(enterpriseShareCenterId);

            shareFolderContactParams.setFavoriteVodId(videoItem.getFavoriteId());
            if (toAll) {
                shareFolderContactParams.setShareScope(0);
                shareFolderContactParams.setUsers(null);
                shareFolderContactParams.setGroups(null);
                shareFolderContactParams.setDevices(null);
                shareFolderContactParams.setDepartments(null);
            } else {
                // Scope 1 leaves the target lists as the params object holds them, since none are
                // set here.
                shareFolderContactParams.setShareScope(1);
            }
            getAIDLService().shareFolderContacts(shareFolderContactParams);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重命名
     *
     * @param position
     * @param videoItem
     */
    private void renameVideo(int position, VodFile videoItem) {
        // Opens the input dialog; the rename request itself goes out only from its OK button.
        showRenameDialog(position, videoItem);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * 删除视频
     *
     * @param position
     * @param videoItem
     */
    private void deleteVideo(int position, VodFile videoItem) {
        // Asks the service for the current room and deletes the video under that room's id; with
        // no room nothing is sent. The reply comes back through handleOperationResult.
        if (getAIDLService() != null) {
            try {
                CloudMeetingRoom appConf = getAIDLService().getCloudMeetingRoom();
                if (appConf != null) {
                    getAIDLService().deleteCMRVod(String.valueOf(appConf.getId()), videoItem.getFavoriteId(),
                            videoItem.getFileId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    private void showRenameDialog(final int position, final VodFile videoItem) {
        // The dialog is pre-filled with the current name and cannot be cancelled by touching
        // outside it or pressing back.
        renameDialog = new InputDialog.InputDialogBuilder().setTitle(getString(R.string.vod_list_action_rename)).setInputText(videoItem.getDisplayName())
                .setInputType(InputType.TYPE_CLASS_TEXT).create();
        renameDialog.setCancelable(false);
        renameDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button btnOk, String text) {
                // Names longer than 30 characters are refused with a toast: 31 characters is
                // refused, 30 is accepted.
                if (text.length() > 30) {
                    ToastHelper.showToast(MyFolderVideoActivity.this, R.string.limit_file_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                // Both fields are set before the remote call so that the success reply can apply
                // the new name and show the rename toast.
                isRenaming = true;
                newName = text;
                try {
                    getAIDLService().renameFavorite(videoItem.getFavoriteId(), videoItem.getFileId(), videoItem.getOperator(), text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSecondButtonClicked(Button btnCancel) {
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(renameDialog, "renamevodfile");
        // Allowing state loss keeps the add from throwing if the activity's state has already been
        // saved.
        ft.commitAllowingStateLoss();
    }

    private void shareVideo(VodFile item, String channal) {
        // Nothing is shared when the item has no thumbnail URL.
        if (item.getThumbnailUrl() != null) {
            L.i(TAG, "mVideoPublicId: " + publicUrl);
            final VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo();
            // Copies the latest publicUrl onto the item before VideoPlayerInfo takes its fields
            // from it.
            item.setPublicID(publicUrl);
            videoPlayerInfo.copyFromVoidFile(item);
            // Glide loads the thumbnail as a bitmap; on success or failure the callback stores it
            // in thumbnail and calls startShare, using a bundled default image on failure.
            Glide.with(this)
                    .asBitmap().load(item.getThumbnailUrl()).into(new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object o, @Nullable com.bumptech.glide.request.transition.Transition transition) {
                    // The raw SimpleTarget hands back an Object, so it is cast to Bitmap here.
                    onBitmapReady((Bitmap) o, transition);
                }

                public void onBitmapReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    thumbnail = resource;
                    startShare(channal, videoPlayerInfo);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    thumbnail = BitmapFactory.decodeResource(MyFolderVideoActivity.this.getResources(), R.drawable.image_default_video);
                    startShare(channal, videoPlayerInfo);
                }
            });
        }
    }

    /**
     * The boolean passed to WxShareHelper is false for "weixin" and true for "weixinCircle"; it
     * reads the thumbnail field set by the Glide callback.
     */
    private void startShare(String channal, VideoPlayerInfo videoPlayerInfo) {
        if ("weixin".equals(channal)) {
            WxShareHelper.shareVideo(this, false, videoPlayerInfo, thumbnail);
        } else if ("weixinCircle".equals(channal)) {
            WxShareHelper.shareVideo(this, true, videoPlayerInfo, thumbnail);
        }
    }

    /**
     * Receives the service's replies and sends each one by its what value to a method of the bound
     * activity; unknown values are ignored.
     */
    public static class FolderMessageHandler extends SafeHandler {

        public FolderMessageHandler(MyFolderVideoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object target, Message msg) {
            handle((MyFolderVideoActivity) target, msg);
        }

        public void handle(MyFolderVideoActivity instance, Message msg) {
            switch (msg.what) {
                case 4048:
                case 4604:
                case 4605:
                case 4606:
                    instance.handleOperationResult(msg, false);
                    break;
                case 4050:
                    // A URL reply is used only when arg1 is 200; any other result is dropped with
                    // no message.
                    if (msg.arg1 == 200) {
                        instance.handleShareUrl(msg);
                    }
                    break;
                case 4603:
                    instance.handleOperationResult(msg, true);
                    break;
                case 5129:
                    instance.handleShareToCenterSuccess();
                    break;
                case 5130:
                    instance.handleShareFailure();
                    break;
                case 5161:
                    // A payload of any other type is handled as an empty page, which on a fresh
                    // load deletes the room's cache.
                    if (msg.obj instanceof CmrFolderVideo) {
                        instance.handleFolderVideos((CmrFolderVideo) msg.obj);
                    } else {
                        instance.handleFolderVideos(null);
                    }
                    break;
                case 5162:
                    instance.handleFolderVideosFail(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
