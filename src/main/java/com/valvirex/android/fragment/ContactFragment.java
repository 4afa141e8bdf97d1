/*
 * Shows the enterprise contact tab: a list of departments and members from ContactPresenter, under
 * a header of shortcut rows (own group, available CMR, own Nemos, invite), plus other layouts for
 * loading, no enterprise and an empty-refresh panel. onCreateView builds every view and listener.
 * onResume, onServiceConnected, the refresh button and refreshContact all go through
 * reloadContactData, which asks the presenter to reload. refreshListView, a ContactInterface
 * callback, then chooses the visible layout and pushes the presenter's lists into the adapter.
 * While an enterprise user's data is missing, it retries once a second through a Handler, up to
 * three times.
 */
package com.valvirex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.NemosActivity;
import com.valvirex.android.business.contact.ContactInterface;
import com.valvirex.android.business.contact.ContactPresenter;
import com.valvirex.android.contact.activity.AvailableCMRActivity;
import com.valvirex.android.contact.activity.ContactListActivity;
import com.valvirex.android.contact.activity.ContactSearchActivity;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.contact.activity.EnterpriseContactGroupActivity;
import com.valvirex.android.contact.adapter.DepartmentContactAdapter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.enterprise.CreateEnterpriseActivity;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.LanguageSettings;
import android.utils.ViewUtils;
import com.valvirex.android.view.widget.SideBar;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.util.List;

/**
 * Serves as MainActivity's contact callback (registered in onCreateView), as the presenter's view
 * and as a FragmentCallback.
 */
public class ContactFragment extends BaseFragment implements MainActivity.ContactFragmentCallback,
        ContactInterface, FragmentCallback {
    private static final String TAG = "contactFragment";

    private DepartmentContactAdapter contactAdapter;

    private TextView siteNameText;
    private EditText searchEditText;

    private SideBar sideBar;
    private ListView contactListView;
    private View headerView;
    private View availableCmrLayout;

    /**
     * 上方显示企业名称的布局（企业联系人,xx企业）
     */
    private View entNameView;
    //nemo联系人
    private View selfNemoLayout;
    //邀请入口布局
    private View inviteLayout;
    //搜索栏下方的分隔布局
    private View lineBg;
    //nemo列表
    private View noContactSelfNemoView;
    //没有联系人显示布局
    private View nullLayout;
    //有企业时显示的布局
    private View hasEnterpriseView;
    //没有企业时显示的视图
    private View emptyEnterpriseView;
    private View emptyEnterpriseTouchView;

    //刷新、隐藏contact
    private LinearLayout emptyContactRefreshView;
    private LinearLayout emptyContactHideView;
    private BlueButton refreshButton;

    private ImageView loadingImage;
    private RelativeLayout loadingLayout;
    private ImageView inviteRedTip;
    private Button createEnterpriseButton;
    private TextView dialogText;
    private Animation loadingAnimation;
    private TextView entNameText;
    private Button inviteButton;

    /**
     * Assigned only in the constructor, so it already exists when onAttach and every later
     * callback run.
     */
    private ContactPresenter presenter;

    /**
     * Counts delayed reloads made by refreshRunnable while enterprise data is missing; reset to 0
     * once data arrives or when the user is not in an enterprise.
     */
    private int refreshCount;
    /**
     * Set by refreshListView from the login profile or from stored preferences; addEnterprise and
     * deleteEnterpris write preferences under this id, so they use whatever the last
     * refreshListView found (0 if it has not run).
     */
    private long userId;
    /**
     * Lets onServiceConnected reload only while the fragment is attached to an activity.
     */
    private boolean isAttached;
    private RelativeLayout selfGroupLayout;
    private LoginResponse loginResponse;
    private MainActivity mainActivity;

    private View enterpriseContactView;
    /**
     * Set true by addEnterprise and cleared by the two insert callbacks and by deleteEnterpris.
     */
    private boolean isAddingEnterprise = false;

    /*邀请方式对话框*/
    private BottomSheetDialog inviteDialog;
    private LinearLayout weixinInviteLayout;
    private TextView cancelText;

    /**
     * IWW，wx API
     */
    private IWXAPI wxApi;
    private IWWAPI weworkApi;


    /**
     * Last window reported by onScroll, read when scrolling stops to query online state for the
     * rows on screen.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Blocks repeated paging requests while the list stays at the bottom; onScroll clears it once
     * the last row is no longer visible.
     */
    private boolean isLoadingMore;

    /**
     * 当前用户的企业id
     */
    private String enterpriseId;

    /**
     * 当前用户是否属于企业
     */
    private boolean isEnterpriseUser;

    /**
     * Bound to the Looper of the thread that constructs the fragment; it runs refreshRunnable.
     */
    private Handler handler = new Handler();

    public ContactFragment() {
        presenter = new ContactPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both layouts are inflated without a parent; headerView later becomes the ListView
        // header, so header widgets are looked up in headerView and the rest in
        // enterpriseContactView.
        enterpriseContactView = inflater.inflate(R.layout.activity_enterprise_contact, null);
        headerView = inflater.inflate(R.layout.contact_frame_header, null);
        availableCmrLayout = headerView.findViewById(R.id.available_cmr_layout);
        inviteRedTip = (ImageView) headerView.findViewById(R.id.invite_redtip);

        hasEnterpriseView = enterpriseContactView.findViewById(R.id.has_enterprise_view);
        emptyContactRefreshView = (LinearLayout) enterpriseContactView.findViewById(R.id.empty_contact_refresh_view);
        emptyContactHideView = (LinearLayout) enterpriseContactView.findViewById(R.id.empty_contact_hide_view);
        refreshButton = (BlueButton) enterpriseContactView.findViewById(R.id.bt_refresh_contact);

        nullLayout = enterpriseContactView.findViewById(R.id.null_layout);
        lineBg = enterpriseContactView.findViewById(R.id.line_bg);
        emptyEnterpriseView = enterpriseContactView.findViewById(R.id.empty_enterprise_view);
        emptyEnterpriseTouchView = enterpriseContactView.findViewById(R.id.empty_enterprise_touch_view);

        searchEditText = (EditText) enterpriseContactView.findViewById(R.id.text_search_keyword);
        inviteLayout = headerView.findViewById(R.id.rela_invite);
        inviteButton = (Button) headerView.findViewById(R.id.bt_jump_to_invite);

        selfNemoLayout = headerView.findViewById(R.id.rela_self_nemo);
        noContactSelfNemoView = enterpriseContactView.findViewById(R.id.no_contact_self_nemo);
        selfGroupLayout = (RelativeLayout) headerView.findViewById(R.id.self_group);

        loadingImage = (ImageView) enterpriseContactView.findViewById(R.id.img_loading);
        loadingLayout = (RelativeLayout) enterpriseContactView.findViewById(R.id.loading_layout);
        createEnterpriseButton = (Button) enterpriseContactView.findViewById(R.id.bt_create_enterprise);

        // Linear interpolation keeps the spinner's rotation speed constant; showLoading and
        // hideLoading later restart or clear this same animation.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);

        loadingImage.startAnimation(loadingAnimation);

        // wxApi is used by the invite dialog only to check whether the app is installed before
        // sharing.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        weworkApi = IwwapiFactory.getInstance().getIwwapi();

        if (selfGroupLayout != null) {
            selfGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EnterpriseContactGroupActivity.class));
                }
            });
        }
        availableCmrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AvailableCMRActivity.class));
            }
        });

        createEnterpriseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.onEvent(getActivity(), "contact_page_create_enterprise");
                Intent intent = new Intent(getActivity(), CreateEnterpriseActivity.class);
                intent.putExtra("page_source", "contact");
                startActivity(intent);
            }
        });
        selfNemoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NemosActivity.class));
            }
        });


        adjustButtonLayout();

        // Both invite entries store the red point as seen for the current user before opening the
        // dialog, so the updateRedTip call that follows hides the tip on the hosts it checks.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.onEvent(getActivity(), "contact_page_invitate_other");
                long userId = NewsMessagePreferences.getInstance().getUserId();
                if(!ContactStatePreferences.getInstance().isShowRedPoint(userId)){
                    ContactStatePreferences.getInstance().setShowRedPoint(userId,true);
                }
                showInviteDialog();
                updateRedTip();
                MainActivity.getInstance().mainHandler.sendEmptyMessage(100);
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.onEvent(getActivity(), "contact_page_invitate_other");
                long userId = NewsMessagePreferences.getInstance().getUserId();
                if(!ContactStatePreferences.getInstance().isShowRedPoint(userId)){
                    ContactStatePreferences.getInstance().setShowRedPoint(userId,true);
                }
                showInviteDialog();
                updateRedTip();
                MainActivity.getInstance().mainHandler.sendEmptyMessage(100);
            }
        });
        noContactSelfNemoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NemosActivity.class));
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // 拦截点击，不向下层传递
        emptyEnterpriseTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContactData();
            }
        });

        sideBar = (SideBar) enterpriseContactView.findViewById(R.id.sidrbar);
        dialogText = (TextView) enterpriseContactView.findViewById(R.id.dialog);
        contactListView = (ListView) enterpriseContactView.findViewById(R.id.sortlist);

        // A divider height of 0 removes the ListView's built-in separators between rows.
        contactListView.setDividerHeight(0);

        // The side bar writes the letter being touched into dialogText.
        sideBar.setTextView(dialogText);
        entNameText = (TextView) headerView.findViewById(R.id.ent_name);
        entNameView = headerView.findViewById(R.id.ent_name_view);
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts every click position by the header count.
        contactListView.addHeaderView(headerView);

        contactListView.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {
            // Click positions count the header rows, so they are subtracted: with one header,
            // tapping the header gives -1 and is ignored, and position 3 maps to adapter item 2.
            int listPosition = position - contactListView.getHeaderViewsCount();
            if (listPosition < 0) {
                return;
            }
            // The adapter's row type decides whether the item is cast to a department bean or a
            // member; any other type is only logged.
            int type = contactAdapter.getItemViewType(listPosition);
            switch (type) {
                case ContactFragment.TYPE_DEPARTMENT:
                    AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) contactAdapter.getItem(listPosition);
                    if(department != null){
                        openDepartment(department);
                    }
                    break;
                case ContactFragment.TYPE_MEMBER:
                    DepartmentsMumber member = (DepartmentsMumber) contactAdapter.getItem(listPosition);
                    openMemberDetail(member);
                    break;
                default:
                    L.i(TAG,"sortListView not handle this type:"+type);
                    break;
            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                L.i("onScrollStateChanged:scrollState:"+scrollState);
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:// 空闲
                        // When scrolling stops, online state is queried for ListView positions
                        // first to first+count, e.g. first 4 and 8 visible gives 4 to 12; these
                        // positions include the header row.
                        presenter.queryContactOnline(firstVisibleItem, firstVisibleItem + visibleItemCount);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalItemCount) {
                // Until the presenter has company data, the window is not recorded and no paging
                // is requested.
                if(presenter ==null||presenter.getCompanyBean()==null){
                    return;
                }
                firstVisibleItem = first;
                visibleItemCount = visibleCount;
                L.i("onScroll：firstVisibleItem：" + first + "    " + "visibleItemCount：" + visibleCount+ "   "+"totalItemCount："+ totalItemCount);
                // True when the last row is on screen, e.g. first 20 + 10 visible == 30 total; the
                // next page is requested once and isLoadingMore suppresses the repeated onScroll
                // calls that follow.
                if (totalItemCount > 0 && (first + visibleCount == totalItemCount)) {
                    if (presenter == null || isLoadingMore) {
                        return;
                    }
                    isLoadingMore = true;
                    presenter.AddDepartmentsMumberList();
                }else {
                    isLoadingMore = false;
                }
            }
        });

        // The adapter is set after addHeaderView; MainActivity.getInstance() must already exist
        // here or the registration fails.
        contactAdapter = new DepartmentContactAdapter(getActivity());
        contactListView.setAdapter(contactAdapter);
        MainActivity.getInstance().setContactFragmentCallback(this);
        // The invite row starts hidden and reloadContactData hides it again on every reload.
        hideInviteLayout();
        initInviteDialog();

        return enterpriseContactView;
    }

    /**
     * Builds the bottom sheet once per view creation. Its Weixin entry shares only when the app is
     * installed and otherwise shows a toast; cancel or a touch outside closes it.
     */
    private void initInviteDialog() {
        inviteDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetTransparentDialog);
        inviteDialog.setCanceledOnTouchOutside(true);
        View diaView = View.inflate(getActivity(), R.layout.dialog_invited_weixin, null);
        weixinInviteLayout = (LinearLayout) diaView.findViewById(R.id.invitation_by_weixin);
        cancelText = (TextView) diaView.findViewById(R.id.tv_cancel);
        inviteDialog.setContentView(diaView);

        weixinInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wxApi.isWXAppInstalled()) {
                    ToastHelper.showToast(getActivity(), getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
                } else {
                    shareInviteToWeixin();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dismiss();
                }
            }
        });
    }

    /**
     * For language "en" the invite button is 100dp wide and the red tip sits 38dp from the right
     * edge; other languages use 72dp and 37dp. Both views must have RelativeLayout parents, or the
     * casts throw.
     */
    private void adjustButtonLayout() {
        if (LanguageSettings.getInstance().getCurrentLanguage(getActivity()).equals("en")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inviteButton
                    .getLayoutParams();
            params.width = DensityUtil.dpToPx(100);
            inviteButton.setLayoutParams(params);

            RelativeLayout.LayoutParams redParams =
                    (RelativeLayout.LayoutParams) inviteRedTip.getLayoutParams();
            redParams.setMargins(0, 0, DensityUtil.dpToPx(38), 0);
            inviteRedTip.setLayoutParams(redParams);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inviteButton
                    .getLayoutParams();
            params.width = DensityUtil.dpToPx(72);
            inviteButton.setLayoutParams(params);

            RelativeLayout.LayoutParams redParams =
                    (RelativeLayout.LayoutParams) inviteRedTip.getLayoutParams();
            redParams.setMargins(0, 0, DensityUtil.dpToPx(37), 0);
            inviteRedTip.setLayoutParams(redParams);
        }
    }

    /**
     * Hands the clicked department bean to ContactListActivity under the extra key
     * "departmentsBean".
     */
    private void openDepartment(AllDepartments.DepartmentsBean department) {
        Intent intent = new Intent(getActivity(), ContactListActivity.class);
        intent.putExtra("departmentsBean", department);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so returning from detail or search screens
        // refreshes the list.
        reloadContactData();
    }

    /**
     * Shows the spinner only when no member list is loaded yet, so a reload with data already on
     * screen runs without covering it.
     */
    public void reloadContactData(){
        L.i(TAG, "reload contact data");
        if(presenter!=null){
            if(presenter.getDepartmentsMumberList() == null || presenter.getDepartmentsMumberList().size() <= 0){
                showLoading();
            }
            presenter.reloadData();
        }
        hideInviteLayout();
    }

    private void hideInviteLayout() {
        if (inviteLayout != null) {
            inviteLayout.setVisibility(View.GONE);
        }
    }

    private void updateRedTip() {
        // Acts only on the two hosts compared here and leaves the tip as it is on any other host.
        // The tip stays visible until the stored flag shows the user has opened the invite dialog.
        if ("meeting.client.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost())) {
            long userid = NewsMessagePreferences.getInstance().getUserId();
            boolean isShow = ContactStatePreferences.getInstance().isShowRedPoint(userid);
            L.i(TAG,"red point is click：" +isShow);
            if(isShow){
                inviteRedTip.setVisibility(View.GONE);
            }else{
                inviteRedTip.setVisibility(View.VISIBLE);
                MainActivity.getInstance().mainHandler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * The cast picks the Parcelable overload of putExtra; the member object must implement
     * Parcelable or the cast throws.
     */
    private void openMemberDetail(DepartmentsMumber item) {
        Intent intent = new Intent(getActivity(), EnterpriseContactDetailActivity.class);
        intent.putExtra("m_enterprise_contact", (Parcelable) item);
        startActivity(intent);
    }

    @Override
    protected void onServiceConnected(IServiceAidl xyService) {
        presenter.setService(xyService);
        if (presenter.getWrappedDevices().size() < 2) {
            selfNemoLayout.setVisibility(View.GONE);
            noContactSelfNemoView.setVisibility(View.GONE);

        } else {
            selfNemoLayout.setVisibility(View.VISIBLE);
            noContactSelfNemoView.setVisibility(View.VISIBLE);
        }
        try {
            loginResponse = xyService.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if(isAttached){
            reloadContactData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Calls hideLoading first so the animation restarts from its start instead of being applied on
     * top of a running one.
     */
    private void showLoading() {
        hideLoading();
        if(loadingImage!=null&&loadingAnimation!=null){
            loadingImage.startAnimation(loadingAnimation);
        }
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    private void hideLoading() {
        if(loadingImage != null){
            loadingImage.clearAnimation();
        }
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compared with DepartmentContactAdapter.getItemViewType in the click handler; other values
     * are only logged.
     */
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_MEMBER = 1;

    /**
     * Each run counts one retry and then reloads; the resulting refreshListView decides whether to
     * queue another.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCount++;
            reloadContactData();
        }
    };

    /**
     * Removing pending callbacks first keeps at most one retry queued, so several refreshListView
     * calls within a second lead to a single reload.
     */
    private void scheduleRefresh(){
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable,1000);
    }

    /**
     * Returns early when not added, since views and resources need an activity. The user comes
     * from the login profile when the service supplied one; otherwise from preferences, where a
     * stored id of 0 leaves isEnterpriseUser and enterpriseId unchanged.
     */
    @Override
    public void refreshListView() {
        L.i(TAG, "refreshListView:contactPresenter=" + presenter);
        if (!isAdded()) {
            L.i(TAG, "this page has not load finished!");
            return;
        }

        if (loginResponse != null) {
            if (loginResponse.getUserProfile() != null) {
                userId = loginResponse.getUserProfile().getId();
                isEnterpriseUser = EnterprisePreferences.getInstance().isUserInEnterprise(userId);
                L.i("contactFragmet:--=" + isEnterpriseUser);
                enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);
                L.i(TAG, "contactFragment is UserInterprise:" + isEnterpriseUser);
            }
        }else{
            userId = NewsMessagePreferences.getInstance().getUserId();
            L.i(TAG,"userId="+userId);
            if(userId != 0){
                isEnterpriseUser = EnterprisePreferences.getInstance().isUserInEnterprise(userId);
                enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);
            }
        }

        boolean hasEnterprise = presenter != null && presenter.isHasEnterprise();
        boolean hasGroup = presenter != null && presenter.isHasGroup();
        L.i(TAG, "refreshListView:hasEnterprise=" + hasEnterprise + "   hasGroup=" + hasGroup);

        if (selfGroupLayout != null) {
            if (hasGroup) {
                selfGroupLayout.setVisibility(View.VISIBLE);
            } else {
                selfGroupLayout.setVisibility(View.GONE);
            }
        }
        boolean hasCmr = this.presenter != null && presenter.isHasAvailableCMR();
        if(availableCmrLayout!=null){
            availableCmrLayout.setVisibility(hasCmr?View.VISIBLE:View.GONE);
        }

        // Three outcomes: an enterprise user with data gets the enterprise list and cancels
        // retries; an enterprise user without data retries after 1s while refreshCount is 0, 1 or
        // 2, and at 3 gets the empty-refresh panel; anyone else gets the empty-enterprise view.
        if(isEnterpriseUser){
            if(hasEnterprise){
                hideLoading();
                refreshCount = 0;
                L.i(TAG,"contact cancel refresh count: "+refreshCount);
                if(refreshRunnable != null){
                    handler.removeCallbacks(refreshRunnable);
                }
                showEnterpriseViews(hasEnterprise, hasGroup);
            }else{
                L.i(TAG,"contact refreshing count: "+refreshCount);
                // 企业数据尚未就绪时最多重试3次
                if(refreshCount < 3){
                    scheduleRefresh();
                }else{
                    hideLoading();
                    if(refreshRunnable != null){
                        handler.removeCallbacks(refreshRunnable);
                    }
                    showEmptyRefresh(hasEnterprise,hasGroup);
                }
            }
        }else{
            refreshCount = 0;
            hideLoading();
            hideEnterpriseViews();
            if(emptyEnterpriseView != null){
                emptyEnterpriseView.setVisibility(View.VISIBLE);
            }
        }

        // The adapter is updated in every branch, even with null lists, and the list then jumps
        // back to the top.
        if (contactAdapter != null) {
            contactAdapter.updateData(presenter == null ? null : presenter.getContacts(),
                    presenter == null ? null : presenter.getDepartmentsMumberList());
        }
        if(contactListView!=null){
            contactListView.setSelection(0);
        }
    }

    /**
     * The side bar is hidden in every layout. nullLayout shows only with a group but no
     * enterprise; refreshListView calls this only with hasEnterprise true, so it stays hidden
     * there.
     */
    private void showEnterpriseViews(boolean hasEnterprise, boolean hasGroup) {
        if (entNameView != null) {
            entNameView.setVisibility(View.VISIBLE);
        }

        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }
        if (hasEnterpriseView != null) {
            hasEnterpriseView.setVisibility(View.VISIBLE);
        }
        if (emptyEnterpriseView != null) {
            emptyEnterpriseView.setVisibility(View.GONE);
        }
        if (nullLayout != null) {
            nullLayout.setVisibility(hasEnterprise || !hasGroup ? View.GONE : View.VISIBLE);
        }
        if (searchEditText != null) {
            searchEditText.setVisibility(View.VISIBLE);
        }
        if (lineBg != null) {
            lineBg.setVisibility(View.VISIBLE);
        }
        if(emptyContactRefreshView!=null){
            emptyContactRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves emptyEnterpriseView to the caller, which shows it right after.
     */
    private void hideEnterpriseViews(){
        if (entNameView != null) {
            entNameView.setVisibility(View.GONE);
        }
        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }
        if (hasEnterpriseView != null) {
            hasEnterpriseView.setVisibility(View.GONE);
        }
        if (searchEditText != null) {
            searchEditText.setVisibility(View.GONE);
        }
        if (lineBg != null) {
            lineBg.setVisibility(View.GONE);
        }
        if(emptyContactRefreshView!=null){
            emptyContactRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Like showEnterpriseViews but also shows the panel whose button calls reloadContactData;
     * called with hasEnterprise false, so nullLayout is visible exactly when the user has a group.
     * lineBg is left as it was.
     */
    private void showEmptyRefresh(boolean hasEnterprise,boolean hasGroup){
        if (entNameView != null) {
            entNameView.setVisibility(View.VISIBLE);
        }
        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }
        if (hasEnterpriseView != null) {
            hasEnterpriseView.setVisibility(View.VISIBLE);
        }
        if (emptyEnterpriseView != null) {
            emptyEnterpriseView.setVisibility(View.GONE);
        }
        if (nullLayout != null) {
            nullLayout.setVisibility(hasEnterprise || !hasGroup ? View.GONE : View.VISIBLE);
        }
        if (searchEditText != null) {
            searchEditText.setVisibility(View.VISIBLE);
        }
        if(emptyContactRefreshView!=null){
            emptyContactRefreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateListData(List<DepartmentsMumber> departmentsMumbers) {
        if (contactAdapter != null)
            contactAdapter.updateData(null, departmentsMumbers);
    }

    @Override
    public void refreshContact() {
        reloadContactData();
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new ContactPresenter.MyselfHandler(presenter));
    }

    @Override
    public void showEntName(String enterpriseName) {
        if (!StringUtils.isEmpty(enterpriseName)) {
            ViewUtils.showText(entNameText, enterpriseName);
        }
    }

    @Override
    public void instertcontactDataToDb() {
        if (loadingImage != null && loadingLayout != null) {
            hideLoading();
            isAddingEnterprise = false;
        }
    }

    @Override
    public void instertContactDataTodbFailed() {
        if (loadingImage != null && loadingLayout != null && hasEnterpriseView != null && emptyEnterpriseView != null) {
            hideLoading();
            hasEnterpriseView.setVisibility(View.GONE);
            emptyEnterpriseView.setVisibility(View.VISIBLE);
            isAddingEnterprise = false;
        }
    }

    @Override
    public void addEnterprise() {
        Log.i(TAG, "BS_ADD_ENTERPRISE:" + loadingAnimation + "  " + isAddingEnterprise);
        isAddingEnterprise = true;
        showLoading();
        EnterprisePreferences.getInstance().setUserInEnterprise(userId, true);
        refreshListView();
    }

    @Override
    public void deleteEnterpris() {
        hideLoading();
        isAddingEnterprise = false;
        EnterprisePreferences.getInstance().setEnterpriseId(userId, "");
        EnterprisePreferences.getInstance().setUserInEnterprise(userId, false);
        refreshListView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        isAttached = true;
        if (presenter != null) {
            presenter.setOnAttached(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
        if (presenter != null) {
            presenter.setOnAttached(false);
        }
    }

    @Override
    public void onPageChanged(int index) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onShareInvite() {
        showInviteDialog();
    }

    private void showInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.show();
        }
    }

    /**
     * Does nothing without a login profile, and the dialog then stays open. The enterprise id and
     * name are read from preferences by profile id, not from the fields.
     */
    private void shareInviteToWeixin() {
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());
            String enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(loginResponse.getUserProfile().getId());
            String displayName = loginResponse.getUserProfile().getDisplayName();
            long userId = loginResponse.getUserProfile().getId();
            String useName;
            // Names longer than five characters are cut to four plus an ellipsis, so "abcdef"
            // becomes "abcd…"; names of five or fewer are used whole.
            if (displayName.length() > 5) {
                useName = displayName.substring(0, 4) + "…";
            } else {
                useName = displayName;
            }
            String desc = getString(R.string.string_invate_click_use, useName);
            long createTime = System.currentTimeMillis();
            ShareUtils.shareJoinEnterpriseMiniProgram(getContext(), desc, "", R.drawable.min_app_bg, enterpriseId, enterpriseName, useName, createTime, useName, userId);
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
        }
    }
}
