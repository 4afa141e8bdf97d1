/*
 * Runs a screen where a user names and creates an enterprise, with typed text searched against
 * existing enterprises through the bound IServiceAidl service. Text typed into the input is
 * debounced and sent as a fuzzy search, and the results come back through showSearchResults to
 * fill a RecyclerView inside a PopupWindow anchored to that input. setCallback loads the profile
 * fields (name, id, phone, email) that submitCreate later sends. showEnterprisePopup must run
 * before searches, results, submission or dialogs, because it sets the input, popup, adapter and
 * activity those paths read. After submitCreate the service reports onCreateSuccess, which fires a
 * chain of follow-up requests, or onCreateFailure, which maps error codes to toasts or a join
 * dialog.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.enterprise.EnterpriseAdapter;
import com.valvirex.android.manager.EnterpriseManager2;
import com.valvirex.android.mvp.view.CloudRoomView;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.google.gson.Gson;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonInputDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import api.service.IServiceAidl;

public class CreateEnterprisePresenter extends ActivityPresenter {

    private static final String TAG = "OpenMeetingSpacePresenter" ;
    /**
     * Latest full text of the input, rewritten on every change. searchRunnable and
     * showSearchResults both read it, so results are labelled with the current text even if it
     * changed after the search was posted.
     */
    private String keyword;
    private ProgressDialog progressDialog;
    private EditText inputEditText;
    private RecyclerView recyclerView;

    private View popupContentView;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread, which must have one; the search debounce is posted here.
     */
    private Handler handler = new Handler();
    private long lastInputTime;
    private Context context;
    private LoginResponse loginResponse;
    private String phone;
    /**
     * Set only when the profile phone contains a dash; otherwise it stays null and phone keeps the
     * whole number.
     */
    private String phoneCountryCode;
    private long adminUserId;
    private String email;
    private String displayName;
    private CloudRoomView view;
    private PopupWindow popupWindow;
    private EnterpriseAdapter adapter;
    private FragmentActivity activity;
    private CloudMeetingRoom meetingRoom;
    private String meetingNumber;
    private String companyName;
    private String enterpriseId;
    /**
     * True after a popup suggestion is picked and only while the input still equals
     * lastSelectedName. It stops new searches and is sent as the nameRegistered flag on create.
     */
    private boolean nameRegistered;
    private String lastSelectedName ;
    /**
     * Set by onCreateSuccess and never cleared in this class. Results that arrive afterwards still
     * refill the adapter, but the popup is dismissed at the end of showSearchResults.
     */
    private boolean finished;
    /**
     * Exact pixel sizes passed to showEnterprisePopup; showSearchResults reuses them to choose the
     * popup height.
     */
    private int screenWidth, screenHeight;
    private String encodedKeyword;
    /**
     * Reads the keyword field when it runs, not when it is posted, so a search uses the text as it
     * is 500 ms after the last qualifying change.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchEnterprise(keyword);
        }
    };

    public CreateEnterprisePresenter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            loginResponse = callback.getLoginResponse();
            meetingRoom = callback.getCloudMeetingRoom();
            if (meetingRoom != null) {
                meetingNumber = meetingRoom.getMeetingNumber();
            }
            if (loginResponse != null && loginResponse.getUserProfile() != null) {
                displayName = loginResponse.getUserProfile().getDisplayName();
                adminUserId = loginResponse.getUserProfile().getId();
                phone = loginResponse.getUserProfile().getCellPhone();
                if (StringUtils.isNotEmpty(phone) && phone.contains("-")) {
                    // Splits at the first dash, so a stored "44-12345" becomes country code "44"
                    // and phone "12345"; a number without a dash is kept whole.
                    phoneCountryCode = phone.substring(0, phone.indexOf("-"));
                    phone = phone.substring(phone.indexOf("-") + 1);
                }
                email = loginResponse.getUserProfile().getEmail();
            }
            // The view is updated here only if attachView has already run; otherwise nothing is pushed.
            if (view != null) {
                view.updateLoginResponse(loginResponse);
                view.updateCloudMeetingRoom(meetingRoom);
            }
        } catch (RemoteException e) {
            // A failed service call leaves the fields not yet read at their previous values and
            // skips the view update.
            e.printStackTrace();
        }
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        // viewRef must hold a CloudRoomView or the cast throws ClassCastException; a cleared
        // reference leaves view null.
        view = (CloudRoomView) viewRef.get();
    }

    @Override
    protected void release() {
        view = null;
    }

    /**
     * Builds the popup, adapter and list but does not show them; the popup first appears in
     * showSearchResults. Each call replaces the popup, adapter and list fields and adds another
     * text watcher to input.
     */
    public void showEnterprisePopup(final EditText input, int widthPixels, int heightPixels,
                                    FragmentActivity fragmentActivity) {
        activity = fragmentActivity;
        inputEditText = input;
        screenWidth = widthPixels;
        screenHeight = heightPixels;
        popupContentView = LayoutInflater.from(context).inflate(R.layout.pop_enterprise_item, null);
        recyclerView = (RecyclerView) popupContentView.findViewById(R.id.recy_enterprise);
        adapter = new EnterpriseAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Popup width is chosen by exact pixel match: 1080x1920 gets 260 dp; 1080x2280, 720x1206
        // and 720x1280 get 255 dp; any other size, such as 1440x2560, gets 285 dp.
        if ((widthPixels == 1080 && heightPixels == 1920)) {
            popupWindow = new PopupWindow(popupContentView, DensityUtil.dpToPx(260), WindowManager.LayoutParams
                    .WRAP_CONTENT, false);
        } else if ((widthPixels == 1080 && heightPixels == 2280) || (widthPixels == 720 && heightPixels == 1206) ||
                (widthPixels == 720 && heightPixels == 1280)) {
            popupWindow = new PopupWindow(popupContentView, DensityUtil.dpToPx(255), WindowManager.LayoutParams
                    .WRAP_CONTENT, false);
        } else {
            popupWindow = new PopupWindow(popupContentView, DensityUtil.dpToPx(285), WindowManager.LayoutParams
                    .WRAP_CONTENT, false);
        }
        // The final constructor argument false makes the popup non-focusable, so the EditText
        // keeps keyboard focus while suggestions are shown.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        bindInputWatcher(input);
        adapter.setOnItemClickListener(new EnterpriseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String name) {
                // These two fields must be set before setText. setText fires onTextChanged with
                // text equal to lastSelectedName, so nameRegistered stays true and no new search
                // is posted for the picked name.
                nameRegistered = true;
                lastSelectedName = name;
                input.setText(name);
                // Moves the cursor to the end of the inserted name so further typing appends to
                // it.
                input.setSelection(input.getText().toString().length());
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void bindInputWatcher(final EditText inputEditText) {
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a registered name can stay registered: any text that differs from the
                // picked name clears the flag. After that, only another popup click sets it again.
                if (nameRegistered) {
                    if (s.toString().equals(lastSelectedName)) {
                        nameRegistered = true;
                    } else {
                        nameRegistered = false;
                    }
                }

                keyword = s.toString();
                // Two or more characters replace any pending search with one due in 500 ms, so
                // typing "abc" quickly sends one search for "abc". Shorter text only hides the
                // popup.
                if (s.length() >= 2) {
                    if (!nameRegistered) {
                        handler.removeCallbacks(searchRunnable);
                        handler.postDelayed(searchRunnable, 500);
                    }
                } else {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records, per user in preferences, the time of the first edit. A stored 0 means
                // no time is recorded, and searchEnterprise writes 0 again once the 12-hour window
                // has passed.
                if (EnterprisePreferences.getInstance().getInputFirstTime(UrlManager.getUserId()) == 0) {
                    lastInputTime = System.currentTimeMillis();
                    EnterprisePreferences.getInstance().setInputFirstTime(UrlManager.getUserId(), lastInputTime);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has already run for this edit, so keyword holds the current text;
                // clearing the field hides the popup.
                if (StringUtils.isEmpty(keyword) && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * isToSurpass acts as a per-user limit flag. When it is set, a search is sent only if at least
     * 12 hours have passed since the recorded first-input time, and sending it resets the request
     * count, the stored time and the flag. Under 12 hours, nothing is sent. When the flag is not
     * set, the search goes out directly.
     */
    private void searchEnterprise(final String keyword) {
        try {
            // URLEncoder turns spaces into "+", which is then replaced by "%20", so "big co" is
            // sent as "big%20co".
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (EnterprisePreferences.getInstance().isToSurpass(UrlManager.getUserId())) {
            long lastInputTime = EnterprisePreferences.getInstance().getInputFirstTime(UrlManager.getUserId());
            long currentInputTime = System.currentTimeMillis();
            // A time recorded 13 hours ago gives 13 and unlocks the search; 11 hours 59 minutes
            // gives 11, and the search is not sent.
            long diff = hoursBetween(lastInputTime, currentInputTime);
            if (diff >= 12) {
                EnterpriseManager2.getInstance().requestCount = 0;
                EnterprisePreferences.getInstance().setInputFirstTime(UrlManager.getUserId(), 0);
                EnterprisePreferences.getInstance().setToSurpass(UrlManager.getUserId(), false);
                requestSearch(encodedKeyword);
            }
        } else {
            requestSearch(encodedKeyword);
        }
    }

    /**
     * The search is only a request; results arrive later through showSearchResults. Without a
     * bound service it does nothing.
     */
    private void requestSearch(String keyword) {
        if (getCallback() != null) {
            try {
                getCallback().enterpriseFuzzyMatch(keyword);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * searchCompanies must be non-null because size() is called on it, and recyclerView must
     * already exist from showEnterprisePopup. Scrolling to position 0 first keeps a fresh result
     * list from opening at an earlier scroll offset.
     */
    public void showSearchResults(List<CompanyResponse> searchCompanies) {
        L.i(TAG, "keywords:" + keyword);
        recyclerView.smoothScrollToPosition(0);
        adapter.setCompanies(searchCompanies);
        adapter.setKeyword(keyword);
        adapter.notifyDataSetChanged();
        if (popupWindow != null && searchCompanies.size() > 0) {
            // More than 6 results cap the height: 220 dp on 1080x1920 or 720x1280, 200 dp on
            // 720x1206, and 250 dp on any other size. Six or fewer results wrap their content.
            if (searchCompanies.size() > 6) {
                if ((screenWidth == 1080 && screenHeight == 1920) || (screenWidth == 720 && screenHeight == 1280)) {
                    popupWindow.setHeight(DensityUtil.dpToPx(220));
                } else if (screenWidth == 720 && screenHeight == 1206) {
                    popupWindow.setHeight(DensityUtil.dpToPx(200));
                } else {
                    popupWindow.setHeight(DensityUtil.dpToPx(250));
                }
            } else {
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            // Placed at the top-end corner of the window that holds inputEditText, offset -15 dp
            // horizontally and 150 dp vertically. It is called for every non-empty result.
            popupWindow.showAtLocation(inputEditText, Gravity.TOP | Gravity.END, DensityUtil.dpToPx(-15), DensityUtil
                    .dpToPx(150));
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        // After a successful create, any late result hides the popup that the lines above may just
        // have shown.
        if (finished) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The analytics event is logged on every call, even when validation fails or no service is
     * bound.
     */
    public void submitCreate() {
        AnalyticsReporter.onEvent(context, "create_enterprise_page_create");
        try {
            if (getCallback() != null) {
                companyName = inputEditText.getText().toString().trim();
                if (StringUtils.isEmpty(companyName)) {
                    ToastHelper.showToast(context, R.string.string_input_company_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                // The trimmed name must be 4 to 64 characters: "abc" or a 65-character name shows
                // the limit tip and sends nothing.
                if (companyName.length() < 4 || companyName.length() > 64) {
                    ToastHelper.showToast(context, R.string.limit_char_tip, Toast.LENGTH_SHORT);
                    return;
                }
                // Shown before the request; onCreateSuccess and onCreateFailure hide it.
                showWaitDialog();
                EnterpriseParams params = new EnterpriseParams();
                params.setName(companyName);
                params.setAdminUserProfileId(adminUserId);
                params.setAdminName(displayName);
                params.setPhone(phone);
                params.setPhoneCountryCode(phoneCountryCode);
                params.setMailbox(email);
                params.setSource("app");
                // True only if the current text is still the exact suggestion picked from the
                // popup.
                if (nameRegistered) {
                    params.setNameRegistered(true);
                } else {
                    params.setNameRegistered(false);
                }
                getCallback().createEnterprise(params);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        L.i(TAG, "PhoneCountryCode: " + phoneCountryCode + ",phone: " + phone);
    }

    public void onCreateSuccess() {
        // Set first so that search results still in flight no longer leave the popup open.
        finished = true;
        hideWaitDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Saves the submitted name under the current user, then reads the enterprise id back from
        // preferences. This class never writes that id; it is passed to the follow-up requests.
        EnterprisePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), companyName);
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        // false keeps the wait dialog hidden for this call; the requests below are sent one after
        // another without waiting for replies.
        requestEpidemicGive(meetingNumber, adminUserId, enterpriseId, false);
        checkBusinessOwnership();
        updateKickedOutPrompt();
        requestEnterpriseConfig();
        requestUnreadCount();
        checkPresetAdmin();
        requestGuideVideoCount();
        fetchEnterpriseDetail();
    }

    /**
     * The bundle carries an isJSON flag and a data string. Only JSON data is parsed into
     * EnterpriseError; non-JSON data or a null parse result falls back to the generic failure
     * toast.
     */
    public void onCreateFailure(Bundle errorMsg) {
        hideWaitDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        boolean isJSONString = errorMsg.getBoolean("isJSON");
        String errorData = errorMsg.getString("data");
        EnterpriseError enterpriseError = null;
        if (isJSONString) {
            enterpriseError = new Gson().fromJson(errorData, EnterpriseError.class);
        }
        if (enterpriseError != null) {
            if (enterpriseError.getErrorCode() == 8002) { // user have enterprise
                ToastHelper.showToast(context, R.string.user_have_enterprise_tip, Toast.LENGTH_SHORT);
            } else if (enterpriseError.getErrorCode() == 1009) { // enterprise have exited
                // For this code, the error message field is passed on as the enterprise id that
                // applyJoin later sends.
                showJoinDialog(enterpriseError.getErrorMsg());
            } else if (enterpriseError.getErrorCode() == 40010) { // enterprise name is not available
                ToastHelper.showToast(context, R.string.enterprise_name_fail, Toast.LENGTH_SHORT);
            } else if (enterpriseError.getErrorCode() == 46001) { // name contain spaces
                ToastHelper.showToast(context, R.string.name_contain_space, Toast.LENGTH_SHORT);
            } else { // enterprise create fail
                ToastHelper.showToast(context, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
            }
        } else { // enterprise create fail
            ToastHelper.showToast(context, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * joinEnterprise only decides whether the wait dialog is shown; the request is sent either way
     * when a service is bound.
     */
    public void requestEpidemicGive(String meetingNumber, long adminUserId, String enterpriseId, boolean joinEnterprise) {
        if (getCallback() != null) {
            try {
                if (joinEnterprise) {
                    showWaitDialog();
                }
                getCallback().epidemicGive(meetingNumber, adminUserId, enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog text includes companyName from the last submit. The primary button sends the
     * typed real name to applyJoin, an empty name shows a tip instead, and the second button does
     * nothing here.
     */
    private void showJoinDialog(final String enterpriseId) {
        final DoubleButtonInputDialog dialog = new DoubleButtonInputDialog.InputBuilder()
                .setTitle(context.getString(R.string.string_enterprise_has_exit))
                .setContent(context.getString(R.string.describe_dialog_join_company_tip, companyName))
                .setPrimaryButtonText(context.getString(R.string.dialog_apply_join))
                .build();
        dialog.setListener(new DoubleButtonInputDialog.OnInputDialogListener() {
            @Override
            public void onSecondButtonClicked(Button button) {
            }

            @Override
            public void onPrimaryButtonClicked(Button button, String name) {
                if (StringUtils.isNotEmpty(name)) {
                    applyJoin(name, enterpriseId);
                } else {
                    ToastHelper.showToast(context, R.string.string_input_realname, Toast.LENGTH_SHORT);
                }
            }
        });
        // Nothing is shown if showEnterprisePopup never set the activity. commitAllowingStateLoss
        // lets the dialog be added even after the activity has saved its state.
        if (activity != null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(dialog, "Exist");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void applyJoin(String realName, String enterpriseId) {
        if (getCallback() != null) {
            try {
                // The wait dialog is hidden again by showPendingTip or onApplyFailure.
                showWaitDialog();
                getCallback().applyJoinEnterprise(enterpriseId, realName, "APP_SEARCH");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void showPendingTip() {
        hideWaitDialog();
        // A fixed literal rather than a string resource, so it is not localized.
        String message = "已提交申请，请在管理员同意你加入企业后再申请开通20方免费云会议室";
        ToastHelper.showToast(context, message, Toast.LENGTH_SHORT);
    }

    public void onApplyFailure(Bundle errorMsg) {
        hideWaitDialog();
        // Same isJSON and data bundle layout as onCreateFailure, parsed here into NC20Response.
        boolean isJSONString = errorMsg.getBoolean("isJSON");
        String errorData = errorMsg.getString("data");
        NC20Response enterpriseError = null;
        if (isJSONString) {
            enterpriseError = new Gson().fromJson(errorData, NC20Response.class);
        }
        if (enterpriseError != null) {
            if (enterpriseError.getErrorCode() == 3064) { // user have enterprise
                ToastHelper.showToast(context, R.string.user_apply_has_exit_company_tip, Toast.LENGTH_SHORT);
            } else if (enterpriseError.getErrorCode() == 3065) { // 用户没有申请记录
                ToastHelper.showToast(context, R.string.user_no_apply_tip, Toast.LENGTH_SHORT);
            } else {
                // 用户申请验证失败
                ToastHelper.showToast(context, R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
            }
        } else {
            // 用户申请验证失败
            ToastHelper.showToast(context, R.string.user_apply_fail_tip, Toast.LENGTH_SHORT);
        }
    }

    private void fetchEnterpriseDetail() {
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        if (getCallback() != null) {
            try {
                getCallback().enterpriseInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkBusinessOwnership() {
        // Re-reads the enterprise id from preferences into the shared field before the call, so
        // the request carries the latest stored value.
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        if (getCallback() != null) {
            try {
                getCallback().isBusinessOwnership(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateKickedOutPrompt() {
        enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager
                .getUserId());
        if (getCallback() != null) {
            try {
                getCallback().updateUserKickedOutPrompt(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestEnterpriseConfig() {
        if (getCallback() != null) {
            try {
                long userId;
                // Prefers the login profile id over UrlManager.getUserId() as the preferences key.
                // The other methods here key by UrlManager.getUserId().
                if (loginResponse != null && loginResponse.getUserProfile() != null) {
                    userId = loginResponse.getUserProfile().getId();
                } else {
                    userId = UrlManager.getUserId();
                }
                String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(userId);
                L.i(TAG, "enterpriseConfigApi :userId :" + userId + "; enterpriseId: " + enterpriseId);
                getCallback().enterpriseConfig(enterpriseId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestGuideVideoCount() {
        if (getCallback() != null) {
            try {
                // Both per-user version numbers come from FolderStatePreferences and are sent
                // together in one service call.
                int manualVersion = FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
                int distributorVersion = FolderStatePreferences.getInstance().getDistributorVersion(UrlManager
                        .getUserId());
                L.i(TAG, "create enterprise manualVersion: " + manualVersion + ",distributorVersion: " + distributorVersion);
                getCallback().guideAndExtensionVideoCount(manualVersion, distributorVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestUnreadCount() {
        if (getCallback() != null) {
            try {
                getCallback().getUnreadCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPresetAdmin() {
        if (getCallback() != null) {
            try {
                // With a login response, an id is sent only if the profile exists. With no login
                // response, UrlManager.getUserId() is sent. A response without a profile sends
                // nothing.
                if (loginResponse != null) {
                    long enterpriseId;
                    if (loginResponse.getUserProfile() != null) {
                        enterpriseId = loginResponse.getUserProfile().getId();
                        getCallback().isPresetAdmin(enterpriseId);
                    }
                } else {
                    getCallback().isPresetAdmin(UrlManager.getUserId());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void showWaitDialog() {
        // The dialog is built once, made non-cancelable and reused. isAdded prevents adding the
        // same fragment twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder().create();
            progressDialog.setCancelable(false);
        }
        if (activity != null && !progressDialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(progressDialog, "CreateEnterprise")
                    .commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        } else {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
        }
    }

    public void hideWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (progressDialog != null) {
            // Dismisses only a visible dialog. dismissAllowingStateLoss avoids an exception if the
            // activity has already saved its state.
            if (progressDialog.isVisible()) {
                progressDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Get the whole hours of the diff between two dates (whole days are counted in)
     *
     * @param start:lastInputTime
     * @param end:currentInputTime
     */
    public long hoursBetween(long start, long end) {
        // Worked example: start and end 30 hours apart give days = 1 and hours = 6, so 30 is
        // returned. The result is the whole hours between them, and it is negative or zero when
        // end is earlier. One day is 86,400,000 ms, which fits in int.
        Date startDate = new Date(start);
        Date endDate = new Date(end);
        long diff = endDate.getTime() - startDate.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        // Because days*24 + hours recombines the split, the result equals diff divided by
        // 3,600,000 truncated toward zero; for example, 90 minutes gives 1.
        return days * 24 + hours;
    }

}
