/*
 * Shows the enterprise share center's videos in a two-column grid, with paging and a bottom sheet
 * for rename and delete. initData first shows rows cached in DatabaseAccessor, or a progress
 * dialog if none are cached. Load-more asks the presenter for the next page. Results come back as
 * Messages to ShareCenterMessageHandler, which sends each one to a load, delete or rename
 * callback; these update folderList, the adapter and the empty view. Rename and delete go through
 * getAIDLService(). selectedBean, set in onOptionClick, is the item that a later delete or rename
 * result is applied to.
 */
package com.valvirex.android.activity.folder;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.adapter.ShareFolderVideoAdapter;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.presenter.ShareFolderPresenter2;
import com.valvirex.android.mvp.view.WhiteboardView;
import com.valvirex.android.net.bean.ShareFolderCenterBean;
import com.valvirex.android.net.bean.ThirdVideoResponse;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.ShareFolderContactParams;
import com.valvirex.android.rest.model.VodFile;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业共享中心
 *
 */
public class ShareCenterFolderActivity extends JalrovikBaseActivity implements ShareFolderVideoAdapter.OnOptionClickListener, WhiteboardView {

    private static final String TAG = "ShareCenterFolderActivity";
    private RecyclerView recyclerView;

    private ShareFolderVideoAdapter adapter;

    //底部Sheet
    private BottomSheetDialog actionSheet;
    //列表刷新
    private SmartRefreshLayout refreshLayout;

    //加载更多
    private boolean loadingMore, refreshing;

    private String shareFolderKey;
    private String shareFolderToken;

    /**
     * Starts empty and is replaced in initData by the cached list; the adapter receives this same
     * list, and load results change it in place.
     */
    private List<ShareFolderCenterBean.DataBeanX.DataBean> folderList = new ArrayList<>();

    //本地缓存的version
    private int cachedVersion;
    //文件总数
    private int totalCount;

    //分页数据
    private int pageOffset = 0;
    /**
     * Step for paging: pageOffset moves 0, 10, 20… with each load-more and steps back by 10 when a
     * load fails.
     */
    private int pageSize = 10;
    /**
     * Remembers the item whose action sheet was opened; the delete and rename callbacks act on it
     * and assume it is non-null.
     */
    private ShareFolderCenterBean.DataBeanX.DataBean selectedBean;
    private DatabaseAccessor database;
    //空页面
    private ImageView backButton;
    private TextView titleView, emptyTitleView, emptyListView;
    private RelativeLayout emptyView;
    private ShareFolderPresenter2 presenter;

    private InputDialog renameDialog;
    //记录重命名的名称
    private String newName;

    private String pendingKey;

    /**
     * The database accessor is created when the activity object is constructed, so it exists
     * before initData reads the cache.
     */
    public ShareCenterFolderActivity() {
        database = new DatabaseAccessor();
    }

    @Override
    public BasePresenter createPresenter() {
        // Keeps a typed reference to the presenter for fetchSharePage calls, alongside the
        // base-class field.
        mPresenter = new ShareFolderPresenter2(this);
        presenter = (ShareFolderPresenter2) mPresenter;
        return mPresenter;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        // The activity is its own view, as the WhiteboardView it implements.
        return this;
    }

    /**
     * Same status-bar setup as the other folder screen: white bar, dark icons on API 23 and up.
     */
    @Override
    protected void beforeSetContentView() {
        //android 6.0以上修改状态栏为白底黑字
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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
    protected int getLayoutResId() {
        return R.layout.fragment_videos_list_share_center;
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);

        emptyView = findViewById(R.id.empty_view);
        emptyTitleView = findViewById(R.id.empty_title);
        emptyListView = findViewById(R.id.empty_list);

        recyclerView = findViewById(R.id.recycle_view);
        backButton = findViewById(R.id.image_back_close);
        titleView = findViewById(R.id.tv_centet_title);
        titleView.setText(getString(R.string.enterprise_folder));
        backButton.setOnClickListener(view -> {
           finish();
        });
    }

    @Override
    protected void initData() {
        // Opening the screen resets the share-folder-changed flag and reads the cached version for
        // the current user.
        FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
        cachedVersion = FolderStatePreferences.getInstance().getShareCenterVersion(UrlManager.getUserId());
        folderList = database.getShareCenterFolderList();
        // Cached rows are shown at once; with none cached, a progress dialog stays until a load
        // callback hides it, and a null cache becomes an empty list so later size() and addAll
        // calls work.
        if (folderList != null && folderList.size() > 0) {
            setListVisible(true);
        } else {
            showProgressDialog("");
            if (folderList == null) {
                folderList = new ArrayList<>();
            }
        }
        adapter = new ShareFolderVideoAdapter(this);
        adapter.setOnOptionClickListener(this);
        // Two columns per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setVideos(folderList);
        recyclerView.setAdapter(adapter);

        loadingMore = false;
        adapter.setOnItemClickListener(new ShareFolderVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ShareFolderCenterBean.DataBeanX.DataBean bean) {
                // Copies the thumbnail URL into the thumbnail field before the bean is converted
                // into player info.
                bean.setThumbnail(bean.getThumbnailUrl());
                VideoPlayerInfo info = new VideoPlayerInfo();
                info.copyFromShare(bean);
                openPlayer(ShareCenterFolderActivity.this, info);
            }
        });

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadingMore = true;
                // Requests another page only while fewer rows are held than the server total.
                // Example: totalCount 25, 10 rows, so offset 10; at 20 rows, offset 20; at 25 rows
                // no request is sent and the footer is marked as having no more data. With
                // totalCount 0, setNoMoreData(false) is passed instead.
                if (folderList.size() < totalCount && loadingMore) {
                    shareFolderKey = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                    shareFolderToken = EnterprisePreferences.getInstance().getEnterpriseShareCenterId(UrlManager.getUserId());
                    pageOffset += pageSize;
                    // The next page arrives through the message handler, not as a return value.
                    presenter.fetchSharePage("", "time", "desc", pageOffset, pageSize, shareFolderToken);
                } else {
                    loadingMore = false;
                    refreshLayout.setNoMoreData(totalCount > 0);
                    refreshLayout.finishLoadMore(true);
                }
            }
        });

    }


    @Override
    protected Messenger getMessenger() {
        // Wraps the message handler in a Messenger, which is how load, delete and rename results
        // reach this activity.
        return new Messenger(new ShareCenterMessageHandler(this));
    }

    @Override
    public void onOptionClick(int position, ShareFolderCenterBean.DataBeanX.DataBean bean) {
        // Stored before the sheet opens, because rename and delete run asynchronously and their
        // results are matched back to this bean.
        selectedBean = bean;
        showActionSheet(bean);
        if (actionSheet != null) {
            actionSheet.show();
        }
    }

    private void onRenameSuccess(ThirdVideoResponse result) {
        L.i(TAG, "reNameShareVideoSuccess");
        // This local list shadows the field but holds the same bean objects, so the renamed
        // display name appears in both; items are matched by id.
        List<ShareFolderCenterBean.DataBeanX.DataBean> folderList = new ArrayList<>();
        if (this.folderList != null && this.folderList.size() > 0) {
            for (ShareFolderCenterBean.DataBeanX.DataBean dataBean : this.folderList) {
                if (selectedBean.getId().equals(dataBean.getId())) {
                    dataBean.setDisplayName(newName);
                }
                folderList.add(dataBean);
            }
            adapter.setVideos(folderList);
            adapter.notifyDataSetChanged();
        }
        ToastHelper.showToast(this, R.string.string_rename_success);
    }

    private void onRenameFailure(Object obj) {
        L.i(TAG, "reNameShareVideoFail");
        ToastHelper.showToast(this, R.string.string_rename_fail);
    }

    private void onDeleteSuccess(ThirdVideoResponse result) {
        L.i(TAG, "deleteShareFolderSuccess");
        if (this.folderList != null && this.folderList.size() > 0) {
            VodFile file = new VodFile();
            file.setFavoriteId(selectedBean.getFavoriteVodId());
            // Deletes the local database row by favorite VOD id, then removes the first list
            // element that equals selectedBean.
            database.deleteShareFolderData(file);
            this.folderList.remove(selectedBean);
            adapter.setVideos(this.folderList);
            adapter.notifyDataSetChanged();
            // When the last item is deleted, the empty view replaces the list.
            if (folderList != null && folderList.size() <= 0) {
                setListVisible(false);
            }
        } else {
            setListVisible(false);
        }
    }

    private void onDeleteFailure(Object obj) {
        L.i(TAG, "deleteShareFolderFail");
        ToastHelper.showToast(this, R.string.string_delete_fail);
    }

    private void onShareFolderLoaded(ShareFolderCenterBean result) {
        hideProgressDialog();
        L.i(TAG, "shareFolderCenterSuccess");
        // Only a non-empty page counts as data; its version and total count are saved to
        // preferences, and totalCount limits later load-more requests.
        if (result != null && result.getData() != null && result.getData().getData() != null && result.getData().getData().size() > 0) {
            FolderStatePreferences.getInstance().setShareCenterVersion(UrlManager.getUserId(), result.getData().getVersion());
            FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(), result.getData().getCount());
            setListVisible(true);
            totalCount = result.getData().getCount();
            // Load-more appends the page; otherwise the page replaces the list's contents in
            // place, so the adapter keeps the same list reference.
            if (loadingMore) {
                folderList.addAll(result.getData().getData());
                adapter.setVideos(folderList);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(true);
                loadingMore = false;
            } else {
                folderList.clear();
                folderList.addAll(result.getData().getData());
                adapter.setVideos(folderList);
                adapter.notifyDataSetChanged();
            }
        } else if (loadingMore) {
            refreshLayout.finishLoadMore(true);
            setListVisible(true);
        } else {
            // An empty result outside load-more clears the cached table so the next visit starts
            // empty too.
            database.cleanShareCenterFolderTable();
            setListVisible(false);
        }
    }

    private void onShareFolderLoadFailed(Object result) {
        hideProgressDialog();
        L.i(TAG, "shareFolderCenterFail");
        if (loadingMore) {
            // Rolls the offset back so a retry asks for the same page. Example: a failed load at
            // offset 20 resets it to 10, and the next attempt moves back to 20.
            pageOffset -= pageSize;
            loadingMore = false;
            refreshLayout.finishLoadMore(false);
        }
        // A non-null list keeps the list area visible after a failure, even when the list is
        // empty.
        if (folderList != null) {
            setListVisible(true);
        } else {
            database.cleanShareCenterFolderTable();
            setListVisible(false);
        }
    }

    /**
     * Swaps between the list and the empty view; hiding the list also sets the two empty-state
     * hint texts.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            emptyTitleView.setText(getString(R.string.string_share_tip));
            emptyListView.setText(getString(R.string.string_share_action_tip));
        }
    }

    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void renameItem(ShareFolderCenterBean.DataBeanX.DataBean bean) {
        // Renaming needs both a bean and a bound service; otherwise nothing happens.
        if (bean != null && getAIDLService() != null) {
            showRenameDialog(bean);
        }
    }

    private void showRenameDialog(ShareFolderCenterBean.DataBeanX.DataBean bean) {
        renameDialog = new InputDialog.InputDialogBuilder()
                .setTitle(getString(R.string.vod_list_action_rename))
                .setInputText(bean.getDisplayName())
                .setInputType(InputType.TYPE_CLASS_TEXT).create();


        renameDialog.setCancelable(false);
        renameDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String s) {
                // Names longer than 30 characters are rejected with a toast and nothing is sent.
                if (s.length() > 30) {
                    ToastHelper.showToast(ShareCenterFolderActivity.this, R.string.limit_file_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                // Saved before the remote call because onRenameSuccess reads it to update the
                // list.
                newName = s;
                try {
                    ShareFolderContactParams params = new ShareFolderContactParams();
                    params.setDisplayName(s);
                    params.setAuthor(bean.getAuthor());
                    params.setEnterpriseShareCenterId(bean.getEnterpriseShareCenterId());
                    params.setFavoriteVodId(bean.getFavoriteVodId());
                    params.setShareScope(bean.getShareScope());
                    // Only the display name changes; the other fields are copied from the bean,
                    // and devices, departments and groups are sent as null.
                    params.setDevices(null);
                    params.setDepartments(null);
                    params.setGroups(null);
                    getAIDLService().updateShareCenterVideoName(bean.getId(), params);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }

        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(renameDialog, "renamevodfile");

        // Allows the dialog to be added even after the activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void deleteItem(ShareFolderCenterBean.DataBeanX.DataBean bean) {
        if (getAIDLService() != null) {
            try {
                // The outcome arrives later as a handler message; an exception here is only
                // printed.
                getAIDLService().deleteShareCenterFolder(bean.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showActionSheet(ShareFolderCenterBean.DataBeanX.DataBean bean) {
        // A new sheet is built for each call, with its buttons bound to the bean passed in.
        actionSheet = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        actionSheet.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_delete_item, null);
        actionSheet.setContentView(view);
        view.findViewById(R.id.tv_rename).setOnClickListener(view1 -> {
            renameItem(bean);
            actionSheet.dismiss();
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(view1 -> {
            deleteItem(bean);
            actionSheet.dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> {
            actionSheet.dismiss();
        });
    }

    private void openPlayer(Context context, VideoPlayerInfo info) {
        Intent intent = new Intent(context, RecordPlayerActivity.class);
        // The player receives the info under the "videoPlayerInfo" extra key.
        intent.putExtra("videoPlayerInfo", info);
        context.startActivity(intent);
    }

    /**
     * Receives messages through the Messenger from getMessenger and forwards each one to the
     * target activity.
     */
    public static class ShareCenterMessageHandler extends SafeHandler<ShareCenterFolderActivity> {

        public ShareCenterMessageHandler(ShareCenterFolderActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(ShareCenterFolderActivity target, Message message) {
            handleShareCenterMessage(target, message);
        }

        public void handleShareCenterMessage(ShareCenterFolderActivity target, Message message) {
            // Each result kind has a pair of what codes, one for success and one for failure; a
            // success code whose obj is not the expected type is handled as a failure, and unknown
            // codes are ignored.
            switch (message.what) {
                case 5125:
                    if (message.obj instanceof ShareFolderCenterBean) {
                        target.onShareFolderLoaded((ShareFolderCenterBean) message.obj);
                    } else {
                        target.onShareFolderLoadFailed(null);
                    }
                    break;
                case 5126:
                    target.onShareFolderLoadFailed(message.obj);
                    break;
                case 5152:
                    if (message.obj instanceof ThirdVideoResponse) {
                        target.onDeleteSuccess((ThirdVideoResponse) message.obj);
                    } else {
                        target.onDeleteFailure(null);
                    }
                    break;
                case 5151:
                    target.onDeleteFailure(null);
                    break;
                case 5153:
                    if (message.obj instanceof ThirdVideoResponse) {
                        target.onRenameSuccess((ThirdVideoResponse) message.obj);
                    } else {
                        target.onRenameFailure(null);
                    }
                    break;
                case 5154:
                    target.onRenameFailure(null);
                    break;
                default:
                    break;
            }
        }
    }
}
