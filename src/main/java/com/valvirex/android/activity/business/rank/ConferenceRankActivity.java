/*
 * Shows a leaderboard with a weekly-summary entry and a praise notification tip, all driven by
 * public ObservableFields bound to the layout. Once the service connects, the code resolves the
 * user id and asks the presenter for the rank list and the week summary. Results arrive as
 * Messages on the handler built in getMessenger. The handler routes them to the dispatch methods,
 * which update the observables and the adapter. A new rank list is diffed against the current one
 * with DiffUtil, and the current list is replaced only after the diff. Praise taps update the
 * current user's duplicate row locally and then upload the praise. Pull-to-refresh is allowed only
 * while the app bar is fully expanded.
 */
package com.valvirex.android.activity.business.rank;

import android.content.Intent;
import android.databinding.ObservableField;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.view.View;
import android.view.WindowManager;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.adapter.ConferenceRankAdapter;
import com.valvirex.android.binding.ConferenceRankBinding;
import com.valvirex.android.mvp.presenter.CallActionPresenter;
import com.valvirex.android.net.bean.ConferenceRankBean;
import com.valvirex.android.net.bean.PraiserInfoBean;
import com.valvirex.android.net.bean.WeekSummaryBean;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.rest.model.NewsModel;
import com.valvirex.android.utils.Formatter;
import com.valvirex.json.JsonHelper;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面
 */


public class ConferenceRankActivity extends JalrovikBaseActivity implements AppBarLayout.OnOffsetChangedListener,
        SwipeRefreshLayout.OnRefreshListener, ConferenceRankAdapter.OnRankActionListener {

    private static final String TAG = "ConferenceRankActivity";

    /**
     * initData reads this extra as a serialized PraiserInfoBean to show the tip from launch.
     */
    public static final String FLAG_INTENT_PRAISENEWS = "flag_intent_praisenews";
    public static final String FLAG_INTENT_ISCLICKPRAISE = "flag_intent_isClickPraise";
    public static final int RESULT_CODE = 2;//排行榜返回码


    private ConferenceRankBinding rankBinding;
    private ProgressDialog loadDialog;
    private RecyclerView mRankRecycleView;
    private List<ConferenceRankBean> rankBeanList = new ArrayList<>();
    private CallActionPresenter rankPresenter;
    private WeekSummaryBean weekSummaryBean;
    private PraiserInfoBean mPraiserInfoBean;
    private ConferenceRankAdapter adapter;
    /**
     * Stays -1 until onServiceConnected runs. Any praise comparison or request made before that
     * uses -1.
     */
    private long userId = -1;

    /**
     * These fields are public so the layout can read them through setActivity(this).
     */
    public ObservableField<String> weekSummaryStageObs = new ObservableField<>();//上周总结
    public ObservableField<Boolean> newMessageTipObs = new ObservableField<>();//新消息提示
    public ObservableField<String> newMessageAvatarObs = new ObservableField<>();//新消息头像
    public ObservableField<Boolean> weekSummaryEnableObs = new ObservableField<>(false);
    public ObservableField<Integer> placeImgObs = new ObservableField<>(R.drawable.ic_contact_detail_user_capture);//占位图
    /**
     * pageStatusObs holds one of these two values, and the layout compares against them.
     */
    public int PAGE_CONTENT_STATUS = 1;
    public int PAGE_EMPTY_STATUS = 2;
    public ObservableField<Integer> pageStatusObs = new ObservableField<>(PAGE_CONTENT_STATUS);//页面状态

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        // On API 23 and above, content is laid out behind a transparent status bar. Between API 21
        // and 22, the translucent flag is cleared and bar-background drawing is enabled first, so
        // that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_conference;
    }

    @Override
    protected void initView() {
        // This casts the base class binding to this layout's generated type. setActivity gives the
        // layout access to the observables and the click handlers.
        rankBinding = (ConferenceRankBinding) binding;
        rankBinding.setActivity(this);
        rankBinding.toolbar.setTitle(getResources().getString(R.string.str_rank_title));
        //toolbar
        setSupportActionBar(rankBinding.toolbar);

        //swiperefreshlayout
        rankBinding.refreshLayout.setColorSchemeColors(Color.argb(0xff, 0x4f, 0x37, 0xd0));
        // The refresh spinner moves from offset 0 down to 120 during the pull.
        rankBinding.refreshLayout.setProgressViewOffset(true, 0, 120);
        rankBinding.refreshLayout.setOnRefreshListener(this);

        //appbarlayout
        rankBinding.appBar.addOnOffsetChangedListener(this);

        //recyclerview
        mRankRecycleView = rankBinding.recyclerView;
    }

    @Override
    protected void initData() {
        // The wait dialog stays up until the first rank success or failure dismisses it.
        showWaitDialog();
        // The adapter starts with the empty list. After each successful load, setRankList hands it
        // the replacement list.
        adapter = new ConferenceRankAdapter(this, rankBeanList);
        adapter.setOnRankActionListener(this);
        mRankRecycleView.setAdapter(adapter);
        mRankRecycleView.setAnimation(null);
        mRankRecycleView.setLayoutManager(new LinearLayoutManager(ConferenceRankActivity.this));
        //组装赞我的头像
        mPraiserInfoBean = (PraiserInfoBean) getIntent().getSerializableExtra(FLAG_INTENT_PRAISENEWS);
        // A praiser passed in the intent shows the tip and the avatar right away. Otherwise the
        // tip starts hidden.
        if(mPraiserInfoBean != null){
            newMessageTipObs.set(true);
            newMessageAvatarObs.set(mPraiserInfoBean.getAvatar());
        }else {
            newMessageTipObs.set(false);
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a SafeHandler that holds this activity.
        return new Messenger(new ConferenceRankHandler(this));
    }

    private static class ConferenceRankHandler extends SafeHandler<ConferenceRankActivity> {

        ConferenceRankHandler(ConferenceRankActivity component) {
            super(component);
        }

        @Override
        public void handleMessage(ConferenceRankActivity component, Message msg) {
            // Message codes not listed here are ignored.
            switch (msg.what) {
                case 5139:
                    component.dispatchRankSuccess((List<ConferenceRankBean>) msg.obj);
                    break;
                case 5140:
                    component.dispatchRankFail();
                    break;
                case 5147:
                    component.dispatchWeekSummary((WeekSummaryBean) msg.obj);
                    break;
                case 5143:
                    // The praiser bean is built from the JSON extra of the news model. If the
                    // model or the parsed extra is null, a bean with no fields set is passed on.
                    NewsModel newsModel = (NewsModel) msg.obj;
                    PraiserInfoBean praiserInfoBean = new PraiserInfoBean();
                    MessageExtraEntity extaEntity = null;
                    if (newsModel != null) {
                        extaEntity = JsonHelper.fromJson(newsModel.getExtra(), MessageExtraEntity.class);
                    }
                    if (extaEntity != null) {
                        praiserInfoBean.setAvatar(extaEntity.getPraiseAvator());
                        praiserInfoBean.setName(extaEntity.getPraiseName());
                        praiserInfoBean.setPraiseTime(extaEntity.getPraiseTime());
                        praiserInfoBean.setPriserId(extaEntity.getPraiseUserId());
                    }
                    component.PraiseResult(praiserInfoBean);
                    break;
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // mPresenter is the base class field. rankPresenter keeps the same object under its
        // concrete type for the request calls.
        mPresenter = new CallActionPresenter(this);
        rankPresenter = (CallActionPresenter) mPresenter;
        return mPresenter;
    }

    @Override
    protected void onServiceConnected(IServiceAidl iServiceAidl) {
        super.onServiceConnected(iServiceAidl);
        try {
            // The id from the login profile is used when it exists. Otherwise UrlManager's user id
            // is used.
            LoginResponse loginResponse = getAIDLService().getLoginResponse();
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile().getId();
            } else {
                userId = UrlManager.getUserId();
            }
            // Both requests are sent on every service connection.
            rankPresenter.requestConferenceRankList(userId);//接口服务调用
            rankPresenter.requestWeekSummary(userId);//接口服务调用
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void release() {

    }

    @Override
    protected void updateView() {

    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    public void checkWeekSummary(View view){
        // This does nothing until a week summary has arrived.
        if(weekSummaryBean != null){
            Intent intent = new Intent(this,WeekSummaryActivity.class);
            intent.putExtra("flag_intent_bean", weekSummaryBean);
            startActivity(intent);
        }
    }

    public void seeRankPraise(View view) {
        Intent intent = new Intent(this, PraiseReceivedActivity.class);
        startActivity(intent);
        // Opening the received-praise page hides the new-praise tip.
        newMessageTipObs.set(false);
    }

    @Override
    public void onPraise(int position) {
        // Out-of-range positions are ignored entirely. No local change is made and no upload is
        // sent.
        if (position >= 0 && position < rankBeanList.size()) {
            ConferenceRankBean item = rankBeanList.get(position);
            // When the praised row is the current user's, only the first other row with the same
            // userId is updated locally. For example, with own rows at positions 0 and 5, praising
            // position 0 raises the count at position 5 and refreshes that row only.
            if (item.getUserId() == userId) {
                //遍历查找列表中自己的另一条记录
                for (int i = 0; i < rankBeanList.size(); i++) {
                    ConferenceRankBean value = rankBeanList.get(i);
                    if (value.getUserId() == userId && i != position) {
                        value.setPraiseNum(value.getPraiseNum() + 1);
                        value.setPraised(true);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
            // The upload is sent for any valid position, whether or not it is the user's own row.
            rankPresenter.uploadPraise(userId, item.getUserId());
        }
    }

    @Override
    public void checkMinePraise() {
        seeRankPraise(null);
    }

    @Override
    public void onRefresh() {
        // A refresh re-requests only requestConferenceRankList, so the week summary is not reloaded.
        rankPresenter.requestConferenceRankList(userId);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the app bar is fully expanded and negative once it scrolls.
        // This makes pull-to-refresh start only from the top.
        if (verticalOffset >= 0) {
            rankBinding.refreshLayout.setEnabled(true);
        } else {
            rankBinding.refreshLayout.setEnabled(false);
        }
    }

    private void dispatchWeekSummary(WeekSummaryBean weekSummaryBean){
        // The label comes from Formatter with a month-day pattern. The entry is enabled even when
        // the bean is null, and checkWeekSummary then does nothing.
        weekSummaryStageObs.set(Formatter.getLastWeekStage("MM月dd日"));
        weekSummaryEnableObs.set(true);
        this.weekSummaryBean = weekSummaryBean;
    }

    /**
     * 点赞通知
     */
    private void PraiseResult(PraiserInfoBean newsModel) {
        // A praise from the current user, or a null bean, hides the tip instead of showing it.
        if(newsModel != null && newsModel.getPriserId() != userId){
            newMessageTipObs.set(true);
            newMessageAvatarObs.set(newsModel.getAvatar());
        }else {
            newMessageTipObs.set(false);
        }
    }

    /**
     * 排行榜获取失败
     */
    private void dispatchRankFail() {
        dismissWaitDialog();
        // A failure during pull-to-refresh only stops the spinner and keeps the current rows. Any
        // other failure switches the page to the empty state.
        if (rankBinding.refreshLayout.isRefreshing()) {
            rankBinding.refreshLayout.setRefreshing(false);
        } else {
            pageStatusObs.set(PAGE_EMPTY_STATUS);
        }
    }

    /**
     * 排行榜获取成功
     */
    private void dispatchRankSuccess(List<ConferenceRankBean> rankList) {
        dismissWaitDialog();
        // The spinner is stopped before the empty check. So an empty result from a refresh reaches
        // dispatchRankFail with no refresh running, and that shows the empty state.
        if (rankBinding.refreshLayout.isRefreshing()) {
            rankBinding.refreshLayout.setRefreshing(false);
        }
        if (rankList == null || rankList.size() == 0) {
            dispatchRankFail();
            return;
        }
        // A successful non-empty load restores the content state after an earlier empty state.
        if (pageStatusObs.get() != PAGE_CONTENT_STATUS) {
            pageStatusObs.set(PAGE_CONTENT_STATUS);
        }

        // The incoming list is copied, so the diff and the adapter use a list separate from the
        // message payload.
        final List<ConferenceRankBean> diffBeanList = new ArrayList<ConferenceRankBean>(rankList);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return rankBeanList.size();
            }

            @Override
            public int getNewListSize() {
                return diffBeanList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Row 0 always matches row 0 and never matches any other position. Other rows
                // match by userId. So a change of user in the top row shows as a content change
                // rather than a remove and insert.
                if (oldItemPosition == 0 && newItemPosition == 0) {
                    return true;
                } else if (oldItemPosition != 0 && newItemPosition != 0) {
                    return rankBeanList.get(oldItemPosition).getUserId() == diffBeanList.get(newItemPosition).getUserId();
                } else {
                    return false;
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents are equal only if userId, duration, praise count and ranking are equal,
                // and the avatar and name are each equal or both null.
                if (rankBeanList.get(oldItemPosition).getUserId() != diffBeanList.get(newItemPosition).getUserId())
                    return false;
                if (rankBeanList.get(oldItemPosition).getMeetingDuration() != diffBeanList.get(newItemPosition).getMeetingDuration())
                    return false;
                if (rankBeanList.get(oldItemPosition).getPraiseNum() != diffBeanList.get(newItemPosition).getPraiseNum())
                    return false;
                if (rankBeanList.get(oldItemPosition).getRanking() != diffBeanList.get(newItemPosition).getRanking())
                    return false;
                if (rankBeanList.get(oldItemPosition).getAcvtor() != null && diffBeanList.get(newItemPosition).getAcvtor() != null) {
                    if (!rankBeanList.get(oldItemPosition).getAcvtor().equals(diffBeanList.get(newItemPosition).getAcvtor())) {
                        return false;
                    }
                } else {
                    if (rankBeanList.get(oldItemPosition).getAcvtor() != null || diffBeanList.get(newItemPosition).getAcvtor() != null) {
                        return false;
                    }
                }
                if (rankBeanList.get(oldItemPosition).getUserName() != null && diffBeanList.get(newItemPosition).getUserName() != null) {
                    if (!rankBeanList.get(oldItemPosition).getUserName().equals(diffBeanList.get(newItemPosition).getUserName())) {
                        return false;
                    }
                } else {
                    if (rankBeanList.get(oldItemPosition).getUserName() != null || diffBeanList.get(newItemPosition).getUserName() != null) {
                        return false;
                    }
                }
                return true;
            }
        }, true).dispatchUpdatesTo(adapter);

        // The diff callback reads rankBeanList as the old list, so the field must be replaced only
        // after calculateDiff and dispatchUpdatesTo have run.
        rankBeanList = diffBeanList;
        adapter.setRankList(rankBeanList);
    }

    private void showWaitDialog() {
        // One dialog instance is reused. The isAdded check stops it being added twice, and
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if (loadDialog == null) {
            loadDialog = new ProgressDialog.ProgressDialogBuilder().create();
            loadDialog.setCancelable(true);
        }
        if (!loadDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(loadDialog, "MessageNews")
                    .commitAllowingStateLoss();
        }
    }

    public void dismissWaitDialog() {
        if (loadDialog == null) {
            return;
        }
        // Dismissal happens only when the dialog is visible, so calling this with no dialog shown
        // does nothing.
        if (loadDialog.isVisible()) {
            loadDialog.dismissAllowingStateLoss();
        }
    }
}
