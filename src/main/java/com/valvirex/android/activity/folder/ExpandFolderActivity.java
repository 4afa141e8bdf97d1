/*
 * Shows a paged list of guide videos in a two-column grid, first filling it from a local database
 * cache and then from presenter results. Each load-more request increments pageIndex and asks the
 * presenter for that page. Results come back as Messages through ExpandFolderHandler and are
 * routed to the success and failure methods. These methods share pageIndex, totalPages and
 * loadingMore with the load-more listener: a response either appends to or replaces
 * extensionVideoList, or rolls the page back. initData uses views found in initView, so it must
 * run after it.
 */
package com.valvirex.android.activity.folder;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.business.recording.RecordPlayerActivity;
import com.valvirex.android.adapter.ExtensionVideoAdapter;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.presenter.ExtensionFolderPresenter;
import com.valvirex.android.mvp.view.DestroyView;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class ExpandFolderActivity extends JalrovikBaseActivity implements DestroyView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyList;
    private ImageView backButton;
    private TextView titleView;

    private ExtensionVideoAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so appending to or clearing it changes what
     * the grid shows once notifyDataSetChanged runs.
     */
    private List<GuideVideoBean.PageBean.DataBean> extensionVideoList = new ArrayList<>();

    /**
     * Pages are numbered from 1; totalPages stays 0 until the first non-empty success response.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int totalRows;
    private int totalPages;
    /**
     * True only while a load-more request is pending; it tells the result handlers whether to
     * append or replace, and whether to undo the page increment.
     */
    private boolean loadingMore;
    private int version;

    private DatabaseAccessor database = new DatabaseAccessor();
    private ExtensionFolderPresenter presenter;

    private static final String TAG = "ExpandFolderActivity";

    @Override
    public BasePresenter createPresenter() {
        // The typed presenter field is kept alongside mPresenter so the page requests can call
        // loadExtensionPage without a cast.
        mPresenter = new ExtensionFolderPresenter(this);
        presenter = (ExtensionFolderPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    protected void beforeSetContentView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // On API 23+ the light status bar flag turns the status icons dark, so they stay visible
        // on the white bar.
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
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycle_view);
        emptyView = findViewById(R.id.empty_view);
        emptyTitle = findViewById(R.id.empty_title);
        emptyList = findViewById(R.id.empty_list);
        backButton = findViewById(R.id.image_back_close);
        titleView = findViewById(R.id.tv_centet_title);
        titleView.setText(getString(R.string.string_extention_video));
        backButton.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected void initData() {
        //图层数据更改标志位置为默认状态
        FolderStatePreferences.getInstance().setDistributorChanged(UrlManager.getUserId(), false);
        version = FolderStatePreferences.getInstance().getDistributorVersion(UrlManager.getUserId());

        // A null or empty cache shows the progress dialog; a null cache is replaced with an empty
        // list so the adapter and addAll never receive null.
        extensionVideoList = database.getExtentionList();
        if (extensionVideoList != null && extensionVideoList.size() > 0) {
            showContent(true);
        } else {
            showProgressDialog(null);
            if (extensionVideoList == null) {
                extensionVideoList = new ArrayList<>();
            }
        }
        adapter = new ExtensionVideoAdapter(this);
        // The grid uses a span count of 2, giving two videos per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setVideos(extensionVideoList);
        recyclerView.setAdapter(adapter);

        adapter.setVideoClickListener(new ExtensionVideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position, GuideVideoBean.PageBean.DataBean dataBean) {
                VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo();
                // Each tapped item is copied into a VideoPlayerInfo and sent to
                // RecordPlayerActivity via openPlayer.
                videoPlayerInfo.copyFromGuideExtention(dataBean, true);
                openPlayer(ExpandFolderActivity.this, videoPlayerInfo);
            }
        });

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with totalPages 3 and pageIndex 1, pageIndex becomes 2 and page 2 is
                // requested. Before any success, totalPages is 0, so the else branch only ends the
                // load.
                if (pageIndex < totalPages) {
                    loadingMore = true;
                    pageIndex++;
                    presenter.loadExtensionPage(pageIndex, pageSize);
                } else {
                    // The no-more-data footer appears only when pages were ever reported; with
                    // totalPages 0 it stays off.
                    ExpandFolderActivity.this.refreshLayout.setNoMoreData(totalPages > 0);
                    ExpandFolderActivity.this.refreshLayout.finishLoadMore(true);
                }
            }
        });
    }

    @Override
    protected Messenger getMessenger() {
        // A new Messenger wraps a new handler on each call, and messages to it reach this activity
        // through SafeHandler's owner reference.
        return new Messenger(new ExpandFolderHandler(this));
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_videos_list_share_center;
    }

    public static class ExpandFolderHandler extends SafeHandler {
        public ExpandFolderHandler(ExpandFolderActivity obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Object owner, Message msg) {
            dispatchMessage((ExpandFolderActivity) owner, msg);
        }


        public void dispatchMessage(ExpandFolderActivity owner, Message msg) {
            switch (msg.what) {
                // A 5123 message counts as success only when obj is a GuideVideoBean; any other
                // payload is routed to the failure path with null.
                case 5123:
                    if (msg.obj instanceof GuideVideoBean) {
                        owner.onExtensionVideoSuccess((GuideVideoBean) msg.obj);
                    } else {
                        owner.onExtensionVideoFail(null);
                    }
                    break;
                case 5124:
                    owner.onExtensionVideoFail(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Swaps between the list and the empty view; the empty texts are set only when the empty view
     * is shown.
     */
    private void showContent(boolean isShow) {
        if (isShow) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setText(getString(R.string.empty_folder_text));
            emptyList.setText(getString(R.string.string_extention_video_destcirbe));
        }
    }

    private void openPlayer(Context context, VideoPlayerInfo videoInfo) {
        Intent intent = new Intent(context, RecordPlayerActivity.class);
        // The player reads the info under the key "videoPlayerInfo", so both sides must use the
        // same string.
        intent.putExtra("videoPlayerInfo", videoInfo);
        context.startActivity(intent);
    }

    /*数据请求结果*/
    private void onExtensionVideoSuccess(GuideVideoBean bean) {
        hideProgressDialog();
        L.i(TAG, "extensionVideoSuccess");
        // A null bean, page or data list, or an empty one, is treated as empty. On first load,
        // this clears the cached table and shows the empty view.
        if (bean == null || bean.getPage() == null || bean.getPage().getData() == null || bean.getPage().getData().size() <= 0) {
            if (loadingMore) {
                refreshLayout.finishLoadMore(true);
                showContent(true);
            } else {
                database.cleanExtentionTable();
                showContent(false);
            }
        } else {
            // The server version and total row count are saved per user only when data actually
            // arrived.
            FolderStatePreferences.getInstance().setDistributorVersion(UrlManager.getUserId(),bean.getVersion());
            FolderStatePreferences.getInstance().setDistributorDataCount(UrlManager.getUserId(),bean.getPage().getTotalRows());

            showContent(true);
            totalPages = bean.getPage().getTotalPages();
            // When loading more, the new page is appended, and loadingMore is cleared once the
            // footer is finished.
            if (loadingMore) {
                extensionVideoList.addAll(bean.getPage().getData());
                adapter.setVideos(extensionVideoList);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(true);
                loadingMore = false;
            } else {
                // Otherwise the response replaces the whole list, including any entries loaded
                // from the database cache.
                extensionVideoList.clear();
                extensionVideoList.addAll(bean.getPage().getData());
                adapter.setVideos(extensionVideoList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onExtensionVideoFail(Object o) {
        hideProgressDialog();
        L.i(TAG, "extensionVideoFail");
        // A failed load-more undoes its page increment, so the next pull asks for the same page
        // again; for example, a failed request for page 3 returns pageIndex to 2.
        if (loadingMore) {
            refreshLayout.finishLoadMore(false);
            loadingMore = false;
            pageIndex--;
        }
        // Items already on screen stay visible after a failure; only an empty list clears the
        // cache and shows the empty view.
        if (extensionVideoList != null && extensionVideoList.size() > 0) {
            showContent(true);
        } else {
            database.cleanExtentionTable();
            showContent(false);
        }
    }
}
