/*
 * Lists the praises the user has received, one page at a time, with load-more. Once the service
 * connects, the code resolves the user id and requests the page after cachedPraiseData's page
 * index, using its page size. Load-more callbacks from the adapter repeat the same request.
 * Results come back as Messages through the handler from getMessenger. Each non-empty page is
 * appended and replaces cachedPraiseData, which moves the next request forward. Errors, or an
 * empty first page, switch the layout to the empty state only while no rows are listed.
 */
package com.valvirex.android.activity.business.rank;

import android.databinding.ObservableField;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.adapter.PraiseReceivedAdapter;
import com.valvirex.android.binding.ReceivedPraiseBinding;
import com.valvirex.android.mvp.presenter.ParticipantPresenter;
import com.valvirex.android.net.bean.PraisersResponse;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.recycle.BaseRecycleAdapter;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  赞我的activity
 */

public class PraiseReceivedActivity extends JalrovikBaseActivity implements BaseRecycleAdapter.OnLoadMoreListener{

    /**
     * New pages are appended in place to this list, which is the one passed to the adapter.
     */
    private List<PraisersResponse.PraiseBean> praiseBeanList = new ArrayList<>();
    private ReceivedPraiseBinding receivedLikeBinding;
    private ParticipantPresenter likeReceivedPresenter;
    private PraiseReceivedAdapter adapter;
    /**
     * Each non-empty page replaces this object, and its page index and size feed the next request.
     */
    private PraisersResponse cachedPraiseData = new PraisersResponse();
    private ProgressDialog loadDialog;
    /**
     * Stays -1 until onServiceConnected sets it from the login profile or from UrlManager.
     */
    private long userId = -1;

    public int PAGE_CONTENT_STATUS = 1;
    public int PAGE_EMPTY_STATUS = 2;
    public ObservableField<Integer> pageStatusObs = new ObservableField<>(PAGE_CONTENT_STATUS);//页面状态

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        // On API 23 and above, the status bar is white with dark icons via the light-status-bar
        // flag. Below that, only the white color is set.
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
        return R.layout.activity_received_parise;
    }

    @Override
    protected void initView() {
        receivedLikeBinding = (ReceivedPraiseBinding) binding;
        receivedLikeBinding.setPraiseActivity(this);

        //toolbar close_iamge
        TextView mToolbarTitle = (TextView) findViewById(R.id.tv_centet_title);
        mToolbarTitle.setText(getString(R.string.str_like_receive_title));

        ImageView image_back_close = (ImageView)findViewById(R.id.image_back_close);
        image_back_close.setOnClickListener( v -> {
            finish();
        });


        adapter = new PraiseReceivedAdapter(this, praiseBeanList);
        // This activity receives the adapter's load-more callbacks, which lead to
        // onLoadMoreListener.
        adapter.setOnLoadMoreListener(4,this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.default_divider_horizontal));
        receivedLikeBinding.recyclerView.addItemDecoration(itemDecoration);
        receivedLikeBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        receivedLikeBinding.recyclerView.setAdapter(adapter);
    }



    @Override
    protected void initData() {
        // The wait dialog stays up until the first page arrives or fails.
        showWaitDialog();
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new PraiseHandler(this));
    }

    private static class PraiseHandler extends SafeHandler<PraiseReceivedActivity> {

        PraiseHandler(PraiseReceivedActivity component) {
            super(component);
        }

        @Override
        public void handleMessage(PraiseReceivedActivity component, Message msg) {
            // Message codes not listed here are ignored.
            switch (msg.what) {
                case 5137:
                    component.dispatchPraiseData((PraisersResponse) msg.obj);
                    break;
                case 5138:
                    component.dispatchLoadError();
                    break;
            }
        }
    }


    @Override
    public BasePresenter createPresenter() {
        mPresenter = new ParticipantPresenter(this);
        likeReceivedPresenter = (ParticipantPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    protected void onServiceConnected(IServiceAidl iServiceAidl) {
        super.onServiceConnected(iServiceAidl);
        try {
            LoginResponse loginResponse = getAIDLService().getLoginResponse();
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile().getId();
            } else {
                userId = UrlManager.getUserId();
            }
            // The first request asks for the page after the cached page index.
            likeReceivedPresenter.requestPraiseList(userId,cachedPraiseData.getPageIndex()+1,cachedPraiseData.getPageSize());

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreListener() {
        // After page 2 has loaded, this requests page 3. Called before any page has arrived, it
        // sends the same request as onServiceConnected.
        likeReceivedPresenter.requestPraiseList(userId,cachedPraiseData.getPageIndex()+1,cachedPraiseData.getPageSize());
    }

    public void clearPraiseList(View view){
    }

    /**
     * 显示加载dialog
     */
    private void showWaitDialog() {
        // The dialog is created once, and it is added only when not already attached.
        if (null == loadDialog) {
            loadDialog = new ProgressDialog.ProgressDialogBuilder().create();
            loadDialog.setCancelable(true);
        }
        // 判断是否已经被添加
        if (loadDialog.isAdded()) {
            return;
        }
        // 防止重复添加
        getSupportFragmentManager().beginTransaction().add(loadDialog, "MessageNews").commitAllowingStateLoss();
    }

    /**
     * 取消 加载dialog
     */
    public void dismissWaitDialog() {
        if (loadDialog == null) {
            return;
        }
        if (loadDialog.isVisible()) {
            loadDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 加载成功
     */
    public void dispatchPraiseData(PraisersResponse mPraisersResponse) {
        dismissWaitDialog();
        // An empty or null page switches to the empty state only when no earlier pages are listed.
        if(mPraisersResponse != null && mPraisersResponse.getData()!= null && mPraisersResponse.getData().size() >0){
            cachedPraiseData = mPraisersResponse;
            praiseBeanList.addAll(cachedPraiseData.getData());

            // With 3 total pages, receiving page 3 tells the adapter there is no more data.
            // Receiving page 2 only ends the loading state, so load-more can fire again.
            if(cachedPraiseData.getTotalPages() ==cachedPraiseData.getPageIndex()){
                adapter.notifyNoMoreData();
            }else{
                adapter.notifyLoadComplete();
            }
        }else if(praiseBeanList.size()==0){
            pageStatusObs.set(PAGE_EMPTY_STATUS);
        }else{
            // An empty page after earlier pages leaves cachedPraiseData unchanged. The next
            // load-more therefore asks for the same page again.
            adapter.notifyLoadComplete();
        }

    }

    /**
     * 加载失败
     */
    public void dispatchLoadError() {
        dismissWaitDialog();
        // Rows already loaded stay visible after an error. The empty state appears only when
        // nothing has loaded.
        if(praiseBeanList.size()==0){
            pageStatusObs.set(PAGE_EMPTY_STATUS);
        }
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {

    }
}
