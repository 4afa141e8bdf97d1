/*
 * Shows an in-call invitation panel where the user picks people, devices and monitor streams, then
 * sends them to the meeting through a CallEventHandler. loadContacts queries the AIDL service for
 * departments, members and groups, inflates the layout, and lets setupViews wire a ViewPager of
 * fragments from AddMoreFragmentAdapter, the search view and the bottom selection grid. Fragments,
 * the search view and IpcFormListManager report picks into the shared selectedModels list, which
 * drives the grid and the confirm button. Confirming resolves missing call URLs through
 * MeetingManager before sendSelectedToCall posts INVITE_PARTICIPANTS. setiServiceAIDL must come
 * before loadContacts, and most data setters dereference the adapter that loadContacts creates.
 */
package com.valvirex.android.activity.call.addmore;

import api.service.IServiceAidl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.utils.ClipboardHelper;
import com.jalrovik.common.util.DensityUtil;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.IpcFormListManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.IpcFormListData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

/**
 * 邀请
 */
public class AddMore extends RelativeLayout implements AddMoreSearchView.CancelConfirmListener,//
        CallEnterpriseContactFragment.SearchCallback, //
        AddMoreCallbacks.ContactSelectionListener, //
        IpcFormListManager.IpcFormListListener {
    /**
     * Durations in milliseconds for the alpha animations built in initAnimations; fading out takes
     * twice as long as fading in.
     */
    public static final int FADE_OUT_DURATION = 300;
    public static final int FADE_IN_DURATION = 150;
    /**
     * Target state set by setVisible; the fade-out listener reads it when the animation ends, so a
     * panel reopened mid-fade is not hidden.
     */
    private boolean visible = false;
    /**
     * Set only at the end of loadContacts, so isLoaded reports whether the layout and adapter
     * exist.
     */
    private boolean loaded = false;
    private Context context;
    private CallEventHandler actionListener;
    private AlphaAnimation fadeOutAnimation, fadeInAnimation;
    private AddMoreFragmentAdapter fragmentAdapter;
    /**
     * Last page index reported by the pager; page 2 is handled as the enterprise page, and page 1
     * is refreshed as the recent list when the panel is shown.
     */
    private int currentPageIndex;
    /**
     * One list object is passed to the grid adapter, the fragments and the invite bundle; entries
     * are added and removed in place.
     */
    private ArrayList<AddMoreDataModel> selectedModels = new ArrayList<AddMoreDataModel>();
    private AddMoreSearchView searchView;
    private LinearLayout addMoreView;
    private Button addMoreButton;
    private AddMoreCallbacks selectedAdapter;
    private RelativeLayout bottomBar;
    private AddMoreTabPageIndicator tabIndicator;
    private ProgressBar progressBar;
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<SDKLayoutInfo>();
    private GridView selectedContactGrid;
    private HorizontalScrollView selectListScrollView;
    private WindowManager windowManager;
    private IServiceAidl aidlService;
    private Toolbar toolbar;
    /**
     * When true, the confirm button only shows a toast, and the adapter is switched via
     * setMultiSelectMode.
     */
    private boolean meetingLocked;
    private List<RosterElement> inCallMembers;
    private LoginResponse loginResponse;

    /**
     * The context is kept for later casts: setupViews needs a JalrovikBaseActivity and
     * onIpcFormChanged needs a JalrovikCallActivity.
     */
    public AddMore(Context context) {
        super(context);
        initAnimations();
        this.context = context;
    }

    public AddMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        this.context = context;
    }

    /**
     * Fade-out keeps its final alpha (fill after), so the panel stays transparent until the end
     * listener clears the animation and sets GONE. Fade-in needs no listener because setVisible
     * makes the view VISIBLE before starting it.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(FADE_IN_DURATION);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(FADE_OUT_DURATION);
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skipped when setVisible(true) ran during the fade, so a reopened panel stays
                // shown. Otherwise the view leaves the layout, and the adapter gets the selection
                // as it stands.
                if (!visible) {
                    clearAnimation();
                    setVisibility(GONE);
                    fragmentAdapter.resetEnterpriseCallStatus(selectedModels);
                }
            }
        });
    }

    /**
     * 加载云上所有联系人信息
     */
    public void loadContacts(boolean isShowSpite) {
        // Rebuilds from scratch: existing children are removed and the layout is inflated again
        // below, so a second call recreates the pager and adapter. Requires aidlService to be set
        // via setiServiceAIDL first.
        removeAllViews();
        List<DepartmentsMumber> mCallMemberList = null;
        List<AllDepartments.DepartmentsBean> bs = null;
        try {
            // Only the first top-level department is used; its child departments and members
            // decide whether contacts exist. A RemoteException here skips the rest of the block,
            // including loginResponse.
            AllDepartments topLevelDepartments = aidlService.getDepartments(0, 0, false);
            AllDepartments.DepartmentsBean depar = null;
            if(null != topLevelDepartments.getDepartments() && !topLevelDepartments.getDepartments().isEmpty()){
              depar = topLevelDepartments.getDepartments().get(0);
            }
            if (null != depar) {
                int id = depar.getId();
                AllDepartments allDepartments = aidlService.getDepartments(1, id, false);
                bs = allDepartments.getDepartments();
                // The member query takes the department id as a string plus the arguments 20 and
                // 0.
                mCallMemberList = aidlService.getDepartmentMembers(String.valueOf(depar.getId()), 20, 0);
            }
            loginResponse = aidlService.getLoginResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        AllDepartments groupAllDepartments = null;
        try {
            // A separate call with the last flag true, of which only the groups list is checked. A
            // failure here leaves circel false without affecting the department result.
            groupAllDepartments = aidlService.getDepartments(0, 0, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        boolean circel = false;
        if (groupAllDepartments != null && groupAllDepartments.getGroups() != null && groupAllDepartments.getGroups().size() > 0) {
            circel = true;
        }
        boolean haveContact = false;
        if ((bs != null && bs.size() > 0) || (mCallMemberList != null && mCallMemberList.size() > 0)) {
            haveContact = true;
        }
        View.inflate(getContext(), R.layout.conversation_add_more, this);
        // True if there are groups, child departments or members; for example, no groups but one
        // member still gives true. The value goes to the adapter and to the bottom-bar rule in
        // setupViews.
        boolean hasContact = circel || haveContact;
        setupViews(hasContact, isShowSpite);
        invalidate();
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setActionListener(CallEventHandler actionListener) {
        this.actionListener = actionListener;
    }

    @SuppressLint("NewApi")
    private void setupViews(boolean hasContact, boolean isShowSpiteBottomView) {
        // Registers this view so that monitor form changes arrive in onIpcFormChanged.
        IpcFormListManager.getInstance().setListener(this);
        // The context must be a JalrovikBaseActivity, because its fragment manager hosts the pager
        // fragments.
        fragmentAdapter = new AddMoreFragmentAdapter(((JalrovikBaseActivity) context).getSupportFragmentManager(), context, hasContact, isShowSpiteBottomView);
        fragmentAdapter.setSelectionListener(this);
        fragmentAdapter.setSearchCallback(this);
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.pager);
        addMoreView = (LinearLayout) this.findViewById(R.id.addmore_view);
        searchView = (AddMoreSearchView) this.findViewById(R.id.rll_search_layout);
        viewPager.setAdapter(fragmentAdapter);
        tabIndicator = (AddMoreTabPageIndicator) this.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPage) {
                // Keeps currentPageIndex and the adapter in step with the visible page, then
                // refreshes that page's fragment with roster, login and selection, so its checked
                // state matches selectedModels.
                currentPageIndex = selectedPage;
                fragmentAdapter.setCurrentPage(selectedPage);
                if (null != bottomBar) {
                    // Both hiding branches reduce to hiding the bar on page 0 when
                    // isShowSpiteBottomView is set, whatever hasContact is; any other page shows
                    // it. For example, page 1 with the flag set shows the bar.
                    if (hasContact && isShowSpiteBottomView && selectedPage == 0) {
                        bottomBar.setVisibility(GONE);
                    } else if (!hasContact && isShowSpiteBottomView && selectedPage == 0) {
                        bottomBar.setVisibility(GONE);
                    } else {
                        bottomBar.setVisibility(VISIBLE);
                    }
                }

                // Page 2 raises ENTERPRISE_PAGE_SELECTED on the call side and pushes the current
                // roster before the page's fragment is refreshed below.
                if (currentPageIndex == 2) {
                    actionListener.onCallEvent(CallEventHandler.ENTERPRISE_PAGE_SELECTED, null);
                    fragmentAdapter.setRosterList(inCallMembers);
                }
                Fragment fragment = fragmentAdapter.getItem(currentPageIndex);
                if (fragment instanceof RecentFragment) {
                    RecentFragment recentFragment = (RecentFragment) fragment;
                    recentFragment.updateMeetingState(inCallMembers, loginResponse);
                    recentFragment.setSelectedModels(selectedModels);
                } else if (fragment instanceof CallEnterpriseContactFragment) {
                    CallEnterpriseContactFragment callEnterpriseContactFragment = (CallEnterpriseContactFragment) fragment;
                    callEnterpriseContactFragment.updateSelectedModels(selectedModels);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        addMoreButton = (Button) this.findViewById(R.id.add_more);
        // Alpha 100 together with disabled marks an empty selection; updateConfirmButton switches
        // between alpha 100 and 250.
        addMoreButton.getBackground().setAlpha(100);
        addMoreButton.setEnabled(false);
        addMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked meeting returns before dismiss, so the panel stays open and the
                // selection is kept.
                if (meetingLocked) {
                    ToastHelper.showToast(getContext(), getContext().getString(R.string.str_meeting_locked));
                    return;
                }
                if (selectedModels.size() > 0) {
                    List<AddMoreDataModel> needResoulse = new ArrayList<>();
                    for(AddMoreDataModel model:selectedModels){
                        // Models needing a lookup are non-monitor ones whose remote URL is empty
                        // or contains "H323"; monitor devices go straight through.
                        if ((StringUtils.isEmpty(model.getRemoteUrl()) || model.getRemoteUrl().contains("H323"))&& !model.isMonitorDevice() ){
                            needResoulse.add(model);
                        }
                    }
                    if (needResoulse.size() > 0) {
                        resolveCallUrls(needResoulse);
                    } else {
                        sendSelectedToCall();
                    }
                }
                // Runs at once, even while resolveCallUrls is still waiting, and also with an
                // empty selection; the later setVisible(false) in sendSelectedToCall then finds
                // the panel already hidden and returns.
                dismiss();
            }
        });
        selectedAdapter = new AddMoreCallbacks();
        bottomBar = (RelativeLayout) this.findViewById(R.id.addmore_btom_bar);
        selectListScrollView = (HorizontalScrollView) this.findViewById(R.id.add_contact_selectList);
        selectedContactGrid = (GridView) this.findViewById(R.id.selected_contact_gridview);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCallEvent(CallEventHandler.CLOSE_ADD_MORE, null);
            }
        });
        selectedContactGrid.setAdapter(selectedAdapter);
        selectedContactGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the bottom grid deselects it: the model is unflagged, its
                // source entry is restored with clearCheckedState, and the chip is dropped from
                // the grid adapter before the button and strip are refreshed.
                if (position >= 0) {
                    AddMoreDataModel addMoreDataModel = ((AddMoreDataModel) selectedAdapter.getItem(position));
                    addMoreDataModel.setSelected(false);
                    fragmentAdapter.clearCheckedState(addMoreDataModel);
                    selectedAdapter.removeItem(position);
                    updateConfirmButton();
                    selectListScrollView.setVisibility(selectedModels.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The search view gets the service only if setiServiceAIDL ran before loadContacts.
        if (aidlService != null) {
            searchView.setAIDlService(aidlService);
        }
        searchView.setCancelAndConfirmAction(this);
        searchView.setContactSelectionListener(this);
        // The initial bottom-bar state matches the page-0 rule in onPageSelected.
        if (isShowSpiteBottomView) {
            bottomBar.setVisibility(GONE);
        } else {
            bottomBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Drops non-monitor models whose remote URL is still empty, so a lookup that failed or found
     * no match removes them from the selection. H323 URLs that were not replaced stay and are
     * sent. If nothing remains, no event is sent and the button is left as it was.
     */
    private void sendSelectedToCall() {
        List<AddMoreDataModel> unresolvedModels = new ArrayList<>();
        for (AddMoreDataModel model : selectedModels) {
            if (StringUtils.isEmpty(model.getRemoteUrl()) && !model.isMonitorDevice()) {
                unresolvedModels.add(model);
            }
        }
        selectedModels.removeAll(unresolvedModels);
        if (selectedModels.size() > 0) {
            Bundle bundle = new Bundle();
            // The shared list itself goes into the bundle under CALL_EVENT_ADDOTHER for the
            // INVITE_PARTICIPANTS handler.
            bundle.putParcelableArrayList("CALL_EVENT_ADDOTHER", selectedModels);
            if (actionListener != null) {
                actionListener.onCallEvent(CallEventHandler.INVITE_PARTICIPANTS, bundle);
            }
            setVisible(false);
            if (addMoreButton != null) addMoreButton.setEnabled(false);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Sends one entry per model, built by ClipboardHelper.encode over the dial number's bytes, and
     * waits asynchronously. Every outcome hides the progress bar, and both error paths still call
     * sendSelectedToCall so that models which already have URLs go out.
     */
    private void resolveCallUrls(List<AddMoreDataModel> models) {
        showProgress();
        List<String> bytes = new ArrayList<>();
        for (AddMoreDataModel model : models) {
            bytes.add(ClipboardHelper.encode(model.getDialNumber().getBytes()));
        }
        MeetingManager.getInstance().getCallUrlInfoList(bytes.toArray(new String[bytes.size()])).subscribe(new SubscriberCallback<Object>("getCallUrlInfos") {
            @Override
            public void onException(Throwable throwable) {
                hideProgress();
                sendSelectedToCall();
            }

            @Override
            public void onHttpError(HttpException exception, String fromMethod, boolean isCircuitOpen) {
                super.onHttpError(exception, fromMethod, isCircuitOpen);
                hideProgress();
                sendSelectedToCall();
            }

            @Override
            public void onNext(Object o, boolean isJson) {
                hideProgress();
                // When isJson is false, the progress bar is hidden but nothing is sent and the
                // selection is kept.
                if (isJson) {
                    // The result object is serialized back to JSON and parsed as an array of
                    // CallUrlInfoRestData entries.
                    JsonArray asJsonArray = new JsonParser().parse(JsonHelper.toJson(o)).getAsJsonArray();
                    L.i("AddMore", "getCallUrlInfos.result : " + asJsonArray);
                    Gson gson = new Gson();
                    for (JsonElement element : asJsonArray) {
                        CallUrlInfoRestData data = gson.fromJson(element, CallUrlInfoRestData.class);
                        // Matching runs over all selected models, not only the ones passed in, and
                        // uses substring containment: a callNumber of "81001" matches a dial
                        // number "1001". Only the first matching model in list order gets the URL.
                        for (AddMoreDataModel model : selectedModels) {
                            if (!StringUtils.isEmpty(data.getCallNumber()) && data.getCallNumber().contains(model.getDialNumber())) {
                                model.setRemoteUrl(data.getCallUrl());
                                break;
                            }
                        }
                    }
                    sendSelectedToCall();
                }

            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the progress bar shows, this view consumes all touches, so no list item or button
        // reacts during the URL lookup.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) return true;
        return super.onInterceptTouchEvent(ev);

    }

    /**
     * Sizes the grid to one 50dp column per chip so that it scrolls horizontally inside the scroll
     * view. With 3 chips at density 2.0, the grid is 300px wide with 100px columns, and the scroll
     * target is the grid's x plus 300. Density comes from windowManager, so setWindowManager must
     * be called first.
     */
    private void refreshSelectedView() {
        selectListScrollView.setVisibility(selectedModels.size() > 0 ? View.VISIBLE : View.GONE);
        int count = selectedAdapter.getCount();
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        float densityRatio = metrics.density;
        int columnWidth = (int) (50 * densityRatio);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams((int) (count * 50 * densityRatio),
                LinearLayout.LayoutParams.MATCH_PARENT);
        selectedContactGrid.setLayoutParams(ps);
        selectedContactGrid.setColumnWidth(columnWidth);
        selectedContactGrid.setNumColumns(count);
        scrollSelectedTo(columnWidth);

    }

    /**
     * Scrolls to factor times the item count past the grid's x, which brings the newest chip at
     * the end into view.
     */
    public void scrollSelectedTo(int factor) {
        if (selectedAdapter.getCount() > 0) {
            selectListScrollView.smoothScrollTo((int) selectedContactGrid.getX() + factor * selectedAdapter.getCount(), selectListScrollView.getScrollY());
        }
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Empties the shared list in place and pushes it to the grid again, then hides the strip and
     * resets the button to its disabled look.
     */
    public void clearSelection() {
        if (selectedModels.size() > 0) {
            selectedModels.clear();
            selectedAdapter.setData(selectedModels);
        }
        selectedAdapter.setData(selectedModels);
        selectListScrollView.setVisibility(selectedModels.size() > 0 ? View.VISIBLE : View.GONE);
        updateConfirmButton();
    }

    /**
     * A repeated call with the same value does nothing, so animations are not restarted. Showing
     * sets VISIBLE and applies the orientation layout before fading in; hiding only starts the
     * fade and leaves GONE to the animation listener.
     */
    public void setVisible(boolean visible) {
        if (this.visible == visible)
            return;
        this.visible = visible;
        if (visible) {
            setVisibility(VISIBLE);
            updateLayoutForOrientation();
        }
        startAnimation(visible ? fadeInAnimation : fadeOutAnimation);
        if (visible) {
            // Only page 1 is refreshed here, and only when that item is a RecentFragment.
            if (currentPageIndex == 1) {
                Fragment fragment = fragmentAdapter.getItem(currentPageIndex);
                if (fragment instanceof RecentFragment) {
                    ((RecentFragment) fragment).updateMeetingState(inCallMembers, loginResponse);
                }
            }

        }
    }

    public void dismiss() {
        setVisible(false);
        // Leaving from page 2 turns monitor mode off in the enterprise fragment.
        if (fragmentAdapter != null && currentPageIndex == 2) {
            Fragment fragment = fragmentAdapter.getItem(currentPageIndex);
            if (fragment instanceof CallEnterpriseContactFragment) {
                CallEnterpriseContactFragment contactFragment = (CallEnterpriseContactFragment) fragment;
                contactFragment.setMonitorEnabled(false);
            }
        }
    }

    /**
     * Landscape docks the panel as a 375dp column on the right and hides the toolbar; portrait
     * fills the parent and shows the toolbar. Other orientation values leave the layout untouched.
     * The cast requires the parent to supply RelativeLayout.LayoutParams.
     */
    public void updateLayoutForOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams p = (LayoutParams) getLayoutParams();
            p.width = DensityUtil.dpToPx(getContext(), 375.0F);
            p.height = LayoutParams.MATCH_PARENT;
            p.addRule(ALIGN_PARENT_RIGHT);
            this.setLayoutParams(p);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p = (LayoutParams) getLayoutParams();
            p.width = LayoutParams.MATCH_PARENT;
            p.height = LayoutParams.MATCH_PARENT;
            p.removeRule(ALIGN_PARENT_RIGHT);
            this.setLayoutParams(p);
        }
    }

    /**
     * This setter and the ones below it forward straight to fragmentAdapter, so loadContacts must
     * have run first.
     */
    public void setNumber2AvatarsMap(Map<String, String> map) {
        fragmentAdapter.setExtraInfo(map);
    }

    public void setEnterpriseContacts(ArrayList<EnterpriseContact> contacts) {
        fragmentAdapter.setEnterpriseContacts(contacts);
    }

    public void setCallRecords(ArrayList<CallRecord> records) {
        // A null list is replaced by an empty one before it reaches the adapter.
        fragmentAdapter.setCallRecords(records == null ? new ArrayList<>() : records);
    }

    public void setDevicesAndCircles(List<WrappedDevice> devices, List<NemoCircle> circles, long myNemoId) {
        fragmentAdapter.setFavoriteData(devices, circles, myNemoId);
    }

    public void setCopyLinkModel(CopyLinkContentModel model) {
        fragmentAdapter.setCopyLinkContent(model);
    }

    /**
     * 列表条目选择
     */
    @Override
    public void selectContact(AddMoreDataModel model) {
        // An existing entry counts as the same pick when its device id is equal and its dial
        // number is non-null. The button is refreshed even when nothing is added.
        boolean isExists = false;
        for (AddMoreDataModel selected : selectedModels) {
            if (selected != null && selected.getDialNumber() != null
                    && selected.getDeviceId() == model.getDeviceId()) {
                isExists = true;
                break;
            }
        }

        if (!isExists) {
            selectedModels.add(model);
            selectedAdapter.setData(selectedModels);
            refreshSelectedView();
            // A selected model leaves the source lists. unSelectContact and grid taps put it back
            // with clearCheckedState.
            fragmentAdapter.markContactChecked(model);
        }
        updateConfirmButton();
    }

    @Override
    public void unSelectContact(AddMoreDataModel model) {
        // Removes the first selected entry with the same device id and a non-null dial number. The
        // break right after the removal ends the loop before the changed list is iterated again.
        for (AddMoreDataModel selected : selectedModels) {
            if (selected != null && selected.getDialNumber() != null
                    && selected.getDeviceId() == model.getDeviceId()) {
                selectedModels.remove(selected);
                selectedAdapter.setData(selectedModels);
                refreshSelectedView();
                fragmentAdapter.clearCheckedState(model);
                break;
            }
        }
        updateConfirmButton();
    }


    /**
     * With 2 selected, the label is call_somebody formatted with 2, at background alpha 250 and
     * enabled. With none, it returns to action_add_more at alpha 100 and disabled.
     */
    private void updateConfirmButton() {
        if (selectedModels.size() > 0) {
            addMoreButton.setText(context.getResources().getString(R.string.call_somebody, selectedModels.size()));
            addMoreButton.getBackground().setAlpha(250);
            addMoreButton.setEnabled(true);
        } else {
            addMoreButton.setText(context.getResources().getString(R.string.action_add_more));
            addMoreButton.getBackground().setAlpha(100);
            addMoreButton.setEnabled(false);
        }
    }

    /**
     * Stored, and forwarded only if the adapter already exists; a value set before loadContacts
     * stays in the field but is not passed on.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        if (fragmentAdapter != null) {
            fragmentAdapter.setLayoutInfo(layoutInfos);
        }
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * A null argument is ignored, so an existing service is never cleared here.
     */
    public void setiServiceAIDL(IServiceAidl iServiceAIDL) {
        if(null != iServiceAIDL){
            aidlService = iServiceAIDL;
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onSearchClick() {
        // Opens the search overlay, focuses its input, and passes the roster and login data so
        // that results can show call state.
        if (searchView != null && addMoreView != null) {
            searchView.setVisibility(VISIBLE);
            searchView.focusSearchInput();
            searchView.setRosterData(inCallMembers, loginResponse);
        }
    }

    @Override
    public void onSearchResult(Object data) {
        if (searchView != null) searchView.updateDevicesState(data);
    }

    @Override
    public void onCancel() {
        if (searchView != null && addMoreView != null) {
            // INVISIBLE rather than GONE keeps the search view's layout space.
            searchView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The lock flag goes to the adapter as multi-select mode and also blocks the confirm button.
     */
    public void setMeetingLocked(boolean meetingLocked) {
        this.meetingLocked = meetingLocked;
        if (fragmentAdapter != null) {
            fragmentAdapter.setMultiSelectMode(meetingLocked);
        }
    }

    /**
     * Stored for later page refreshes and pushed at once, so the adapter must already exist.
     */
    public void setInCallMembers(List<RosterElement> inCallMembers) {
        this.inCallMembers = inCallMembers;
        fragmentAdapter.setRosterList(inCallMembers);
    }

    /**
     * Action 1 adds a monitor model without a duplicate check. Action 2 removes the first model
     * whose form data has the same device ID. Other actions change nothing but still refresh, and
     * the refresh runs on the UI thread of the JalrovikCallActivity context. Monitor models skip
     * the URL lookup and are kept by sendSelectedToCall.
     */
    @Override
    public void onIpcFormChanged(int action, IpcFormListData data) {
        if (data != null) {
            if (action == 1) {//开启
                AddMoreDataModel model = new AddMoreDataModel();
                model.setMonitorDevice(true);
                model.setIpcFormData(data);
                selectedModels.add(model);

            } else if (action == 2) {//关闭
                if (selectedModels != null && selectedModels.size() > 0) {
                    for (AddMoreDataModel dataModel : selectedModels) {
                        if (dataModel.getIpcFormData() != null && dataModel.getIpcFormData().getDeviceID().equals(data.getDeviceID())) {
                            selectedModels.remove(dataModel);
                            break;
                        }
                    }
                }
            }
            ((JalrovikCallActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedAdapter.setData(selectedModels);
                    refreshSelectedView();
                    updateConfirmButton();
                }
            });
        }
    }


}
