/*
 * Shows the user's enterprise contacts as a list of sub-departments and members under a header of
 * shortcut rows, or a create-enterprise view when the user has no enterprise. Loading goes through
 * loadContacts, first from onServiceConnected and later from onResume, and ContactPresenter2
 * answers through the ContactView callbacks to fill the adapter, show the department name or offer
 * a refresh button. Scrolling saves the visible range so that, when scrolling stops, the presenter
 * queries those members online, and reaching the end asks it for more members. Service messages
 * arrive through FragmentHandler and reload, refresh or clear the enterprise state. The invite row
 * opens a bottom sheet that shares an invite through WeChat once the login response has been read
 * from the database.
 */
package com.valvirex.android.contact.fragment;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.addmore.EnterpriseContactFragment;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.activity.business.NemosActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.contact.ContactModel;
import com.valvirex.android.contact.ContactPresenter2;
import com.valvirex.android.contact.ContactView;
import com.valvirex.android.contact.activity.AvailableCMRActivity;
import com.valvirex.android.contact.activity.ContactListActivity;
import com.valvirex.android.contact.activity.ContactSearchActivity;
import com.valvirex.android.contact.activity.EnterpriseContactDetailActivity;
import com.valvirex.android.contact.activity.EnterpriseContactGroupActivity;
import com.valvirex.android.contact.adapter.DepartmentContactAdapter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.share.ShareUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IwwapiFactory;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.button.BlueButton;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 我的联系人
 */
public class JalrovikContactFragment extends JalrovikBaseFragment implements View.OnClickListener,
        MainActivity.ContactFragmentCallback, ContactView {

  /**
   * View types compared with adapter.getItemViewType in the item click listener; any other value
   * is only logged.
   */
  private static final int TYPE_DEPARTMENT = 0;
  private static final int TYPE_MEMBER = 1;

  private static final String TAG = "JalrovikContactFragment";
  private Animation rotateAnimation;
  private RelativeLayout loadingLayout;
  private ImageView loadingImage;
  private RelativeLayout createEnterpriseView;
  private ListView contactList;
  private ButtonStyle createEnterpriseButton;
  private View headerView;
  private RelativeLayout entNameView;
  private TextView entNameText;
  private Button inviteButton;
  private View inviteView;
  private View videoMonitorView;
  private View selfNemoView;
  private RelativeLayout selfGroupView;
  private View availableCmrView;
  private EditText searchEditText;
  private View lineBg;
  private LinearLayout emptyContactRefreshView;
  private BlueButton refreshContactButton;
  private UrlBean urlBean;
  private ContactPresenter2 presenter2;
  /**
   * Last range reported by onScroll, in ListView positions including header rows; read when
   * scrolling goes idle.
   */
  private int firstVisibleItem;
  private int visibleItemCount;
  /**
   * Latch that lets loadMoreMembers fire once per arrival at the end of the list; it is cleared as
   * soon as the last row is no longer reached.
   */
  private boolean isLastVisible;
  private DepartmentContactAdapter adapter;
  /**
   * Both values are re-read from EnterprisePreferences on every loadContacts call, and the list is
   * shown only when the id is non-empty and the flag is true.
   */
  private String enterpriseToken;
  private boolean hasEnterpriseUser;
  /**
   * Set true in initView and false after the first load in onServiceConnected, so onResume does
   * not start a second load before the service is connected.
   */
  private boolean isFirstLoad;
  private BottomSheetDialog inviteDialog;
  private IWXAPI wxApi;
  private IWWAPI weworkApi;
  private LoginResponse loginResponse;
  private ImageView inviteRedTip;
  /**
   * Last results of hasGroups and hasMeetingRooms, written in showContactData when they set the
   * header row visibility.
   */
  private boolean selfGroupVisible;
  private boolean availableCmrVisible;
  private DatabaseAccessor databaseAccessor;

  @Override
  public MvpModel createModel() {
    return new ContactModel();
  }

  /**
   * Keeps the presenter in presenter2 with its concrete type, because the fragment calls
   * ContactPresenter2 methods that the base type lacks.
   */
  @Override
  public BasePresenter createPresenter() {
    presenter = new ContactPresenter2(getActivity());
    presenter2 = (ContactPresenter2) presenter;
    return presenter;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflated with a null parent, so the root's layout parameters from XML are not applied until
    // the view is attached.
    View view = inflater.inflate(R.layout.fragment_enterprise_contact, null);
    loadingImage = (ImageView) view.findViewById(R.id.img_loading);
    loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
    createEnterpriseView = (RelativeLayout) view.findViewById(R.id.create_enterprise_view);
    contactList = (ListView) view.findViewById(R.id.contact_list);
    createEnterpriseButton = (ButtonStyle) view.findViewById(R.id.bt_create_enterprise);
    searchEditText = (EditText) view.findViewById(R.id.text_search_keyword);
    lineBg = view.findViewById(R.id.line_bg);
    emptyContactRefreshView = (LinearLayout) view.findViewById(R.id.empty_contact_refresh_view);
    refreshContactButton = (BlueButton) view.findViewById(R.id.bt_refresh_contact);

    // The header rows live in their own layout and are only attached to the list in initView
    // through addHeaderView.
    headerView = inflater.inflate(R.layout.contact_frame_header, null);
    entNameView = (RelativeLayout) headerView.findViewById(R.id.ent_name_view);
    entNameText = (TextView) headerView.findViewById(R.id.ent_name);
    inviteButton = (Button) headerView.findViewById(R.id.bt_jump_to_invite);
    inviteRedTip = (ImageView) headerView.findViewById(R.id.invite_redtip);
    inviteView = headerView.findViewById(R.id.rela_invite);
    videoMonitorView = headerView.findViewById(R.id.rela_video_monitor);
    selfNemoView = headerView.findViewById(R.id.rela_self_nemo);
    selfGroupView = (RelativeLayout) headerView.findViewById(R.id.self_group);
    availableCmrView = headerView.findViewById(R.id.available_cmr_layout);
    createEnterpriseButton.setVisibility(View.GONE);
    return view;
  }

  @Override
  protected void initView(View rootView) {
    super.initView(rootView);
    rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
    LinearInterpolator lir = new LinearInterpolator();
    rotateAnimation.setInterpolator(lir);
    // The spinner animation starts here even while the loading layout may be hidden; showLoading
    // and hideLoading later restart and clear it.
    loadingImage.startAnimation(rotateAnimation);
    UiConfigPreferences uiConfigPreferences = UiConfigPreferences.getInstance();
    boolean monitorEnabled = uiConfigPreferences.isMonitorEnabled();
    videoMonitorView.setVisibility(monitorEnabled ? View.VISIBLE : View.GONE);
    inviteButton.setOnClickListener(this);
    selfGroupView.setOnClickListener(this);
    availableCmrView.setOnClickListener(this);
    searchEditText.setOnClickListener(this);
    createEnterpriseButton.setOnClickListener(this);
    refreshContactButton.setOnClickListener(this);
    selfNemoView.setOnClickListener(this);
    videoMonitorView.setOnClickListener(this);
    // Registers this fragment with MainActivity, which can then call onShareInvite.
    MainActivity.getInstance().setContactFragmentCallback(this);
    isFirstLoad = true;
    databaseAccessor = new DatabaseAccessor();
    wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
    weworkApi = IwwapiFactory.getInstance().getIwwapi();
    hideInviteView();

    // Adding the header before setAdapter keeps the header in the list's position count, which the
    // click and scroll offsets rely on.
    contactList.addHeaderView(headerView);
    initInviteDialog();
    contactList.setOnItemClickListener((parent, view, position, id) -> {
      // ListView positions include header rows, so the header count is subtracted to get an
      // adapter index; with one header, position 3 maps to index 2, and a tap on the header gives
      // a negative value and is ignored.
      int sectionedPosition = position - contactList.getHeaderViewsCount();
      if (sectionedPosition < 0) {
        return;
      }
      int type = adapter.getItemViewType(sectionedPosition);
      switch (type) {
        case TYPE_DEPARTMENT:
          AllDepartments.DepartmentsBean departmentsBean = (AllDepartments.DepartmentsBean)
                  adapter
                          .getItem(sectionedPosition);
          if (departmentsBean != null) {
            openDepartment(departmentsBean);
          }
          break;
        case TYPE_MEMBER:
          // The member is passed on without a null check, unlike the department branch above.
          DepartmentsMumber member = (DepartmentsMumber) adapter.getItem(sectionedPosition);
          openMember(member);
          break;
        default:
          L.i(TAG, "contactList not handle this type:" + type);
          break;
      }
    });
    contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        L.i(TAG, "onScrollStateChanged:scrollState:" + scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          // This uses the range saved by the last onScroll call. Those values are ListView
          // positions, so the header rows, and the department rows unless the sort rule lists
          // members first (as the adapter does), are subtracted to get member indexes. Until a
          // department is loaded, the values stay at whatever was last saved.
          int offset = EnterpriseContactFragment.memberRowOffset(contactList, presenter2.getSubDepartments());
          presenter2.queryVisibleContactOnline(Math.max(0, firstVisibleItem - offset),
                  firstVisibleItem + visibleItemCount - offset);
        }
      }

      @Override
      public void onScroll(AbsListView view,
                           int firstVisibleItem,
                           int visibleItemCount,
                           int totalItemCount) {
        // Until the presenter has a current department, the range is not saved and load-more is
        // not attempted.
        if (presenter2 == null || presenter2.getCurrentDepartment() == null) {
          return;
        }
        JalrovikContactFragment.this.firstVisibleItem = firstVisibleItem;
        JalrovikContactFragment.this.visibleItemCount = visibleItemCount;
        L.i(TAG, "onScroll：firstVisibleItem：" + firstVisibleItem
            + "，visibleItemCount：" + visibleItemCount
            + "，totalItemCount：" + totalItemCount
            + "，isLastVisible：" + isLastVisible);
        // Example: firstVisibleItem 10 and visibleItemCount 8 with 18 rows means the last row is
        // on screen, so loadMoreMembers is called once and the latch stops further calls until the
        // user scrolls away.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
          if (presenter2 != null && !isLastVisible) {
            isLastVisible = true;
            presenter2.loadMoreMembers();
          }
        } else {
          isLastVisible = false;
        }
      }
    });
    contactList.setDividerHeight(0);
    adapter = new DepartmentContactAdapter(getActivity());
    contactList.setAdapter(adapter);
  }

  @Override
  protected void onServiceConnected(IServiceAidl service) {
    super.onServiceConnected(service);
    urlBean = UserConfigPreferences.getInstance().getUrlBean();
    // Both database reads run on the io scheduler and deliver on the main thread, so their
    // callbacks can touch views; loginResponse stays null until the first one delivers.
    queryLoginResponse().subscribe(response -> loginResponse = response,
        error -> L.i(TAG, "queryLoginResponse got an error: " + error.getMessage()));
    // The own-devices row is shown only when two or more devices are stored; an error leaves its
    // visibility unchanged.
    queryDevicesList().subscribe(devicesList -> {
      if (devicesList.size() < 2) {
        selfNemoView.setVisibility(View.GONE);
      } else {
        selfNemoView.setVisibility(View.VISIBLE);
      }
    }, error -> {
      L.i(TAG, "queryDevicesListData got an error: " + error.getMessage());
    });
    // The first load passes true; later loads from onResume pass false, and the flag goes to
    // presenter2.setLoadRequested.
    loadContacts(true);
    isFirstLoad = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped on the first resume, since that load happens once the service connects.
    if (!isFirstLoad) {
      loadContacts(false);
    }
  }

  /**
   * Emits the single login response from DatabaseAccessor and completes; nothing runs until a
   * caller subscribes.
   */
  Observable<LoginResponse> queryLoginResponse() {
    return Observable.create((ObservableOnSubscribe<LoginResponse>) e -> {
      LoginResponse response = databaseAccessor.getLoginResponse();
      e.onNext(response);
      e.onComplete();
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  Observable<List<WrappedDevice>> queryDevicesList() {
    return Observable.create((ObservableOnSubscribe<List<WrappedDevice>>) e -> {
      List<WrappedDevice> response = databaseAccessor.getWrappedDevices();
      e.onNext(response);
      e.onComplete();
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * True when the presenter already holds at least one sub-department or at least one member; used
   * to avoid showing the spinner over cached contacts.
   */
  private boolean hasContacts() {
    return presenter2 != null && (presenter2.getSubDepartments() != null
        && presenter2.getSubDepartments().size() > 0 || presenter2.getAllMembers() != null
        && presenter2.getAllMembers().size() > 0);
  }

  /**
   * Returns at once if the fragment is not attached, because the views and preferences reads below
   * need an attached fragment.
   */
  public void loadContacts(boolean isOpenedAfterDestroy) {
    if (!isAdded()) {
      return;
    }
    // Membership and enterprise id are keyed by the current user id from UrlManager, so a user
    // switch is picked up on the next load.
    hasEnterpriseUser =
        EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
    enterpriseToken = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
    if (contactList != null) {
      // Jumps back to the top so the saved scroll range and the load-more latch start from the
      // first rows again.
      contactList.setSelection(0);
    }
    if (presenter2 != null) {
      presenter2.setLoadRequested(isOpenedAfterDestroy);
    }
    if (StringUtils.isNotEmpty(enterpriseToken) && hasEnterpriseUser) {
      showContent(true);
      // The spinner appears only when nothing is cached; otherwise the old list stays visible
      // while the presenter reloads.
      if (!hasContacts()) {
        showLoading();
      }
      presenter2.loadContacts();
    } else {
      showContent(false);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Passes visibility on to the presenter; showLoading reads the same hint through
    // getUserVisibleHint.
    if (presenter2 != null) {
      presenter2.setVisibleToUser(isVisibleToUser);
    }
  }

  /**
   * true shows the list, search field and divider and hides the create-enterprise view; false does
   * the reverse.
   */
  private void showContent(boolean isShow) {
    createEnterpriseView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    contactList.setVisibility(isShow ? View.VISIBLE : View.GONE);
    searchEditText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    lineBg.setVisibility(!isShow ? View.GONE : View.VISIBLE);
  }

  @Override
  public void showDepartmentName(String departmentName) {
    // An empty or missing name hides the whole name row instead of showing blank text.
    if (!StringUtils.isEmpty(departmentName)) {
      entNameView.setVisibility(View.VISIBLE);
      entNameText.setText(departmentName);
    } else {
      entNameView.setVisibility(View.GONE);
    }
  }

  /**
   * When called with true it hides the spinner and refresh button, sets the group and meeting-room
   * rows from the presenter and refills the adapter; with false it does nothing unless the contact
   * API has responded.
   */
  @Override
  public void showContactData(boolean isEmpty) {
    if (isEmpty) {
      hideLoading();
      if (adapter != null && presenter2 != null) {
        if (emptyContactRefreshView != null) {
          emptyContactRefreshView.setVisibility(View.GONE);
        }
        selfGroupVisible = presenter2.hasGroups();
        availableCmrVisible = presenter2.hasMeetingRooms();
        selfGroupView.setVisibility(selfGroupVisible ? View.VISIBLE : View.GONE);
        availableCmrView.setVisibility(availableCmrVisible ? View.VISIBLE : View.GONE);
        adapter.updateData(presenter2.getSubDepartments(), presenter2.getAllMembers());
      }
    } else {
      if (presenter2 != null && presenter2.isContactApiResponded()) {
        onContactLoadTimeout();
      }
    }
  }

  /**
   * Keeps the presenter's current sub-departments and replaces only the member rows with the list
   * given.
   */
  @Override
  public void showContacts(List<DepartmentsMumber> members) {
    if (adapter != null && presenter2 != null) {
      adapter.updateData(presenter2.getSubDepartments(), members);
    }
  }

  /**
   * This is also reached from showContactData(false) once the API has responded. In that case the
   * refresh button is offered instead of the spinner.
   */
  @Override
  public void onContactLoadTimeout() {
    hideLoading();
    emptyContactRefreshView.setVisibility(View.VISIBLE);
  }

  /**
   * Each call builds a new Messenger around a new FragmentHandler bound to this fragment.
   */
  @Override
  protected Messenger getMessenger() {
    return new Messenger(new FragmentHandler(this));
  }

  /**
   * SafeHandler hands each message to handleMessage together with the target fragment.
   */
  public static class FragmentHandler extends SafeHandler<JalrovikContactFragment> {

    public FragmentHandler(JalrovikContactFragment target) {
      super(target);
    }

    @Override
    public void handleMessage(JalrovikContactFragment target, Message msg) {
      // Codes 5020, 5019 and 5184 lead to onUserAdded, onUserRemoved and refreshContact; any other
      // code is ignored.
      switch (msg.what) {
        case 5020:
          target.onUserAdded();
          break;
        case 5019:
          target.onUserRemoved();
          break;
        case 5184:
          target.refreshContact();
          break;
        default:
          break;
      }
    }
  }

  private void refreshContact() {
    Log.i(TAG, "refreshContact");
    if (presenter2 != null) {
      presenter2.refreshContacts();
    }
  }

  private void onUserAdded() {
    L.i(TAG, "addUserToCompany");
    loadContacts(true);
  }

  /**
   * Clears the enterprise id in both preference stores and the membership flag, so any later
   * loadContacts also shows the create-enterprise view.
   */
  private void onUserRemoved() {
    L.i(TAG, "deleteUserFromCompany:");
    ContactStatePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(), "");
    EnterprisePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(), "");
    EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), false);
    showContent(false);
  }

  private void openDepartment(AllDepartments.DepartmentsBean bean) {
    Intent intent = new Intent(getActivity(), ContactListActivity.class);
    intent.putExtra("departmentsBean", bean);
    startActivity(intent);
  }

  private void openMember(DepartmentsMumber member) {
    Intent intent = new Intent(getActivity(), EnterpriseContactDetailActivity.class);
    intent.putExtra("m_enterprise_contact", (Parcelable) member);
    startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_jump_to_invite:
        onInviteClick();
        break;
      case R.id.text_search_keyword:
        Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
        getActivity().startActivity(intent);
        break;
      case R.id.bt_create_enterprise:
        // The URL bean is re-read from preferences before use; when it is null the click does
        // nothing.
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        if (urlBean != null) {
          intent = new Intent(getActivity(), WebPageActivity.class);
          intent.putExtra("webpageactivity.key.url", urlBean.getCreateEntpIndex());
          startActivity(intent);
        }
        break;
      case R.id.bt_refresh_contact:
        loadContacts(true);
        break;
      case R.id.rela_self_nemo:
        startActivity(new Intent(getActivity(), NemosActivity.class));
        break;
      case R.id.rela_video_monitor:
        // The IPC way is stored before the monitor page opens, even when the URL bean then turns
        // out to be null.
        UserConfigPreferences.getInstance().setIpcWay("fromAddress");
        urlBean = UserConfigPreferences.getInstance().getUrlBean();
        if (urlBean != null) {
          intent = new Intent(getActivity(), WebPageActivity.class);
          intent.putExtra("webpageactivity.key.url", urlBean.getMonitorIndex());
          startActivity(intent);
        }
        break;
      case R.id.self_group:
        startActivity(new Intent(getActivity(), EnterpriseContactGroupActivity.class));
        break;
      case R.id.available_cmr_layout:
        startActivity(new Intent(getActivity(), AvailableCMRActivity.class));
        break;
      default:
        break;
    }
  }

  private void onInviteClick() {
    AnalyticsReporter.onEvent(getActivity(), "contact_page_invitate_other");
    // Marks the red point as seen for this user before checkRedPoint runs, so the check below
    // hides the red tip.
    if (!ContactStatePreferences.getInstance().isShowRedPoint(UrlManager.getUserId())) {
      ContactStatePreferences.getInstance().setShowRedPoint(UrlManager.getUserId(),
          true);
    }
    showInviteDialog();
    checkRedPoint();
    // Sends message 100 to MainActivity's handler after the dialog opens.
    MainActivity.getInstance().mainHandler.sendEmptyMessage(100);
  }

  private void checkRedPoint() {
    // Only runs when the server host equals one of two fixed names; for other hosts the red tip is
    // left as it is.
    if ("meeting.customer.example".equals(ServerAddress.getHost())
        || "testqa".equals(ServerAddress.getHost())) {
      long userId = NewsMessagePreferences.getInstance().getUserId();
      boolean clicked = ContactStatePreferences.getInstance().isShowRedPoint(userId);
      L.i(TAG, "red point is click：".concat(String.valueOf(clicked)));
      if (clicked) {
        inviteRedTip.setVisibility(View.GONE);
      } else {
        inviteRedTip.setVisibility(View.VISIBLE);
        MainActivity.getInstance().mainHandler.sendEmptyMessage(100);
      }
    }
  }

  private void hideInviteView() {
    if (inviteView != null) {
      inviteView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    L.i(TAG, "onDestroyView");
  }

  private void showInviteDialog() {
    // The dialog is built in initView, so this does nothing if called before then.
    if (inviteDialog != null) {
      inviteDialog.show();
    }
  }

  /**
   * Builds the bottom sheet once; tapping outside closes it, and its two rows either share an
   * invite or dismiss it.
   */
  private void initInviteDialog() {
    inviteDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetTransparentDialog);
    inviteDialog.setCanceledOnTouchOutside(true);
    View views = View.inflate(getActivity(), R.layout.dialog_invited_weixin, null);
    LinearLayout inviateWeixin = (LinearLayout) views.findViewById(R.id.invitation_by_weixin);
    TextView cancel = (TextView) views.findViewById(R.id.tv_cancel);
    inviteDialog.setContentView(views);
    inviateWeixin.setOnClickListener(view -> {
      // Without WeChat installed a toast is shown and no share is attempted.
      if (!wxApi.isWXAppInstalled()) {
        ToastHelper.showToast(getActivity(), getString(R.string.vod_share_no_weixin),
            Toast.LENGTH_SHORT);
        return;
      }
      shareInvite();
    });
    cancel.setOnClickListener(view -> {
      if (inviteDialog != null && inviteDialog.isShowing()) {
        inviteDialog.dismiss();
      }
    });
  }

  private void shareInvite() {
    // Nothing is shared until the login response has been loaded from the database, and the dialog
    // stays open in that case.
    if (loginResponse != null && loginResponse.getUserProfile() != null) {
      String id = EnterprisePreferences.getInstance()
          .getEnterpriseId(loginResponse.getUserProfile().getId());
      String name = EnterprisePreferences.getInstance()
          .getEnterpriseName(loginResponse.getUserProfile().getId());
      String displayName = loginResponse.getUserProfile().getDisplayName();
      long userId = loginResponse.getUserProfile().getId();
      // Names longer than five characters keep their first four followed by an ellipsis, so a
      // nine-letter name becomes four letters plus the ellipsis, while a five-letter name stays
      // whole.
      if (displayName.length() > 5) {
        displayName = displayName.substring(0, 4).concat("…");
      }
      String thumbTitle = getString(R.string.string_invate_click_use, displayName);
      long now = System.currentTimeMillis();
      ShareUtils.shareJoinEnterpriseMiniProgram(getContext(), thumbTitle, "", R.drawable.min_app_bg, id, name,
              displayName, now, displayName, userId);
      if (inviteDialog != null && inviteDialog.isShowing()) {
        inviteDialog.dismiss();
      }
    }
  }

  /**
   * Called by MainActivity through ContactFragmentCallback and runs the same share as the dialog's
   * WeChat row.
   */
  @Override
  public void onShareInvite() {
    shareInvite();
  }

  private void showLoading() {
    // Clearing first restarts the animation from the beginning and leaves the spinner hidden if
    // the fragment is not visible to the user.
    hideLoading();
    if (!getUserVisibleHint()) {
      return;
    }
    if (loadingImage != null && rotateAnimation != null) {
      loadingImage.startAnimation(rotateAnimation);
    }
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Safe to call before the views exist, since each view is checked for null.
   */
  private void hideLoading() {
    if (loadingImage != null) {
      loadingImage.clearAnimation();
    }
    if (loadingLayout != null) {
      loadingLayout.setVisibility(View.GONE);
    }
  }

  /**
   * The fragment is its own ContactView, so the presenter's callbacks land on the methods above.
   */
  @Override
  public MvpView createView() {
    return this;
  }

}
