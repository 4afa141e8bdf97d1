/*
 * Shows the signed-in user's enterprise or unit details and runs enterprise operations through a
 * bound service: renaming, changing the short name, switching admin approval for joins, quitting
 * and deregistering. Requests go out as IServiceAidl calls made once onServiceConnected has run or
 * when the user acts. Results come back as Messages through the Messenger from getMessenger, and
 * ActivityMessageHandler sends each one by its what code to an on...Success, on...Fail or
 * on...Result method. The view model holds the role flags, the loaded names and the pending
 * bottom-sheet action, which the "more" click sets and the confirm dialog reads later. Each result
 * also updates the per-user preferences keyed by UrlManager.getUserId().
 */
package com.valvirex.android.enterprise;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.binding.MyEnterpriseBinding;
import com.valvirex.android.bean.EnterpriseInfo;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.utils.CheckUtil;
import com.google.gson.Gson;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import java.util.Locale;

import api.service.IServiceAidl;

/**
 * Every tappable row, plus both rows of the bottom sheet, is handled by the single onClick switch
 * below, which tells them apart by view id.
 */
public class MyEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String TAG = "MyEnterpriseActivity";

    /**
     * Built once by initBottomSheet during onCreate. The null check in the more-row click covers a
     * click that arrives before that.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * The only action row of the bottom sheet. Its text is rewritten each time the sheet opens, so
     * it always matches the pending action chosen at that moment.
     */
    private TextView operateText;

    /**
     * Created lazily by showWaitDialog and then reused, so at most one progress dialog instance
     * exists for this screen.
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced each time showAlterNameDialog runs. Only the latest rename dialog is held here.
     */
    private InputDialog inputDialog;

    /**
     * Used by the quit and logout failure handlers to parse JSON error bodies into
     * EnterpriseError.
     */
    private Gson gson;

    /**
     * Created on first request by getMessenger and reused, so every reply goes to the same handler
     * instance.
     */
    private Messenger messenger;

    private MyEnterpriseBinding binding;
    private MyEnterpriseViewModel viewModel;

    /**
     * The text the user submitted is kept here until the success callback, which writes it into
     * the view model. The success messages carry only a RestResponse, not the new name.
     */
    private String pendingShortName;
    private String pendingEnterpriseName;

    /**
     * setStatusBarColor needs API 21, hence the annotation. On API 23 and later the light status
     * bar flag is also set, so the system icons draw dark on the white bar. Older versions only
     * get the colour change.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        // The binding must exist and hold the view model before setupListeners runs, because
        // setupListeners reads both. setLifecycleOwner lets LiveData bound in the layout update
        // the views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_enterprise);
        viewModel = ViewModelProviders.of(this).get(MyEnterpriseViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);
        gson = new Gson();
        // Also observes the audit status and builds the bottom sheet, so those exist from onCreate
        // on.
        setupListeners();
    }

    private void setupListeners() {
        // Clicks on the short-name row are routed here for every user. onClick then ignores them
        // unless the user is a super admin.
        binding.checkSwitch.setOnClickListener(this);
        binding.moreLayout.setOnClickListener(this);
        binding.certificateText.setOnClickListener(this);
        binding.backCloseImage.setOnClickListener(this);
        binding.shortNameLayout.setOnClickListener(this);
        binding.nameLayout.setOnClickListener(this);
        binding.mergeLayout.setOnClickListener(this);

        // Title choice: config cached and display "enterprise" gives enterprise titles, cached and
        // "unit" gives unit titles, cached with any other value leaves the layout's own text, and
        // no cached config falls back to enterprise titles.
        if (viewModel.isUiConfigCached()) {
            if ("enterprise".equals(viewModel.getEnterpriseOrUnitDisplay())) {
                updateTitles(true);
            } else {
                if ("unit".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                    updateTitles(false);
                }
            }
        } else {
            updateTitles(true);
        }

        // Only for English does the certificate link get an 18 dp top margin. Every other language
        // keeps the layout's margin.
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.equals("en")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.certificateText
                    .getLayoutParams();
            params.topMargin = DensityUtil.dpToPx(18.0F);
            binding.certificateText.setLayoutParams(params);
        }

        // One specific enterprise id gets a different management-console address in this text
        // view. Every other id, or an empty id, gets the default one.
        if (StringUtils.isNotEmpty(viewModel.loadEnterpriseId()) && viewModel.loadEnterpriseId()
                .equals("ff80808163a476b10163ba8d21ea07a5")) {
            binding.managementPlatformText.setText("https://meeting.customer-b.example/console");
        } else {
            binding.managementPlatformText.setText("https://console-main.example/console");
        }

        // With no cached UI config the invitation row is shown. Otherwise the member-invitation
        // flag decides. refreshInfo later overrides this for non-admins.
        if (viewModel.isUiConfigCached()) {
            if (viewModel.isEnterpriseMemberInvitationEnabled()) {
                binding.adminCheckLayout.setVisibility(View.VISIBLE);
            } else {
                binding.adminCheckLayout.setVisibility(View.GONE);
            }
        } else {
            binding.adminCheckLayout.setVisibility(View.VISIBLE);
        }
        // Each new audit status value from the view model is passed to updateActionsByStatus,
        // which recomputes which name and certificate rows are editable or visible.
        viewModel.getAuditStatusData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                onStatusChanged(integer);
            }

            public void onStatusChanged(@Nullable Integer status) {
                updateActionsByStatus(status);
            }
        });

        // Must run before any click on the more row or the sheet rows, since onClick uses
        // bottomSheetDialog and operateText.
        initBottomSheet();
    }

    /**
     * Swaps every title and label between enterprise wording and unit wording. The same five views
     * are set in both branches, so a second call fully overrides the first.
     */
    private void updateTitles(boolean isEnterprise) {
        if (isEnterprise) {
            binding.centerTitleText.setText(getString(R.string.my_enterprise));
            binding.myEnterpriseText.setText(getString(R.string.str_enterprise_abbreviation));
            binding.mergeEnterpriseText.setText(R.string.string_merge_other_enterprise_tip);
            binding.enterpriseTipText.setText(getString(R.string.enterprise_name));
            binding.certificateTipText.setText(getString(R.string.str_enterprise_cetifice));
        } else {
            binding.centerTitleText.setText(getString(R.string.string_my_unit));
            binding.myEnterpriseText.setText(getString(R.string.str_unit_abbreviation));
            binding.mergeEnterpriseText.setText(R.string.string_merge_other_unit_tip);
            binding.enterpriseTipText.setText(getString(R.string.unit_name));
            binding.certificateTipText.setText(getString(R.string.str_unit_cetifice));
        }
    }

    /**
     * setLoginResponse runs first because the merge URL built in onClick reads the security key
     * from the stored login response. The four service calls that follow only start requests.
     * Their results are handled by the message methods further down, not here.
     */
    @Override protected void onServiceConnected(IServiceAidl aidl) {
        super.onServiceConnected(aidl);

        try {
            viewModel.setLoginResponse(aidl.getLoginResponse());
            aidl.enterpriseMerge();
            aidl.isBusinessOwnership(viewModel.loadEnterpriseId());
            aidl.isEnterprisePay(viewModel.loadEnterpriseId());
            aidl.enterpriseInfo();
            // The more row is hidden only when the user is a super admin and at least one of the
            // five blocking flags is set. Non-admins always see it, so they can quit.
            if (viewModel.isSuperAdmin()) {
                if (viewModel.isVerified() || viewModel.isHasCompanyUser() || viewModel.isExtension() || viewModel.isEnterpriseResource()
                        || viewModel.isInProtectList()) {
                    binding.moreLayout.setVisibility(View.GONE);
                } else {
                    binding.moreLayout.setVisibility(View.VISIBLE);
                }
            } else {
                binding.moreLayout.setVisibility(View.VISIBLE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Sits outside the try block, so the header, admin rows and switch are refreshed even when
        // a remote call above threw.
        refreshInfo();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * The service gets this Messenger to post replies. All replies end up in
     * ActivityMessageHandler.handleMessage for this activity.
     */
    @Override public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new ActivityMessageHandler(this));
        }
        return messenger;
    }

    /**
     * Fills the header from stored values. Example: a creator name of 20 characters shows its
     * first 16 characters followed by "···". A name of 16 characters or fewer, or an empty one, is
     * shown unchanged.
     */
    private void refreshInfo() {
        if (!StringUtils.isEmpty(viewModel.loadCreator()) && viewModel.loadCreator().length() > 16) {
            binding.hintText.setText(viewModel.loadCreator().substring(0, 16) + "···");
        } else {
            binding.hintText.setText(viewModel.loadCreator());
        }
        binding.statusText.setText(viewModel.loadEnterpriseName());
        // Admin-only rows. The cloud row appears only when the current server host is one of two
        // fixed host names, and the invitation row follows the same cached-config rule as in
        // setupListeners. Non-admins get both rows hidden.
        if (viewModel.isAdmin()) {
            binding.cloudLayout.setVisibility("meeting.customer-a.example".equals(ServerAddress.getHost()) || "testqa"
                    .equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
            if (viewModel.isUiConfigCached()) {
                if (viewModel.isEnterpriseMemberInvitationEnabled()) {
                    binding.adminCheckLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.adminCheckLayout.setVisibility(View.GONE);
                }
            } else {
                binding.adminCheckLayout.setVisibility(View.VISIBLE);
            }
        } else {
            binding.cloudLayout.setVisibility(View.GONE);
            binding.adminCheckLayout.setVisibility(View.GONE);
        }
        // Syncs the approval switch with the stored admin-check value after the header refresh.
        refreshCheckSwitch();
    }

    /**
     * Sends the enterprise id and the new approval state to the service. When no service is bound
     * nothing is sent, and the switch keeps the state the user gave it.
     */
    private void updateAdminCheck(String text, boolean linkStatus) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().adminIsCheck(text, linkStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_switch:
                // The switch's checked state is read after the click, so the state it now shows is
                // sent as the new approval setting.
                if (binding.checkSwitch.isChecked()) {
                    updateAdminCheck(viewModel.loadEnterpriseId(), true);
                } else {
                    updateAdminCheck(viewModel.loadEnterpriseId(), false);
                }
                break;
            case R.id.image_back_close:
                finish();
                break;
            case R.id.linear_merge:
                if (viewModel.getServerUrl() != null) {
                    // The merge page URL is the server's combination URL plus the security key,
                    // the host and a fixed zh_CN locale, whatever the device language. When no
                    // server URL is loaded, the click does nothing.
                    String url = viewModel.getServerUrl()
                            .getAppCombinationUrl() + "?securityKey=" + viewModel.getLoginResponse()
                            .getSecurityKey() + "&host=" + viewModel.getHost() + "&locale=" + "zh_CN";
                    Intent intent = new Intent(this, WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", url);
                    startActivity(intent);
                }
                break;
            case R.id.rela_more:
                // Returns from onClick rather than breaking, so nothing else in the switch runs.
                if (null == bottomSheetDialog) {
                    return;
                }
                L.i(TAG,
                        "isSuperAdmin：" + viewModel.isSuperAdmin() + ",isHasUser: " + viewModel.isHasCompanyUser() + ",isCrmReport: "
                                + viewModel.isVerified() + ",isExtension: " + viewModel.isExtension() + ",isPayResource: "
                                + viewModel.isEnterpriseResource() + ",isInProtectList: " + viewModel.isInProtectList());

                // This is the same rule as in onServiceConnected. With isSuperAdmin set and none
                // of the other flags, the sheet offers "logout". If any flag is set, the entry is
                // hidden and the sheet still opens. Without isSuperAdmin, it offers "quit".
                if (viewModel.isSuperAdmin()) {
                    if (!viewModel.isHasCompanyUser() && !viewModel.isVerified()
                            && !viewModel.isExtension() && !viewModel.isEnterpriseResource()
                            && !viewModel.isInProtectList()) {
                        // If the cached display value is neither "enterprise" nor "unit", the row
                        // keeps whatever text it had before, but the pending action is still set
                        // to logout.
                        if (UiConfigPreferences.getInstance().isUiConfigCached()) {
                            if ("enterprise".equals(
                                    UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                                operateText.setText(getString(R.string.send_logout_enterprise));
                            } else if ("unit".equals(
                                    UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                                operateText.setText(getString(R.string.send_logout_unit));
                            }
                        } else {
                            operateText.setText(getString(R.string.send_logout_enterprise));
                        }
                        // Read later by showLogoutDialog and by its confirm button, so this value
                        // decides which request is sent.
                        viewModel.setPendingAction("logout");
                    } else {
                        // This branch sets no pending action, so the value from any earlier click
                        // stays in the view model.
                        binding.moreLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (UiConfigPreferences.getInstance().isUiConfigCached()) {
                        if ("enterprise".equals(
                                UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                            operateText.setText(getString(R.string.send_drop_out_enterprise));
                        } else if ("unit".equals(
                                UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                            operateText.setText(getString(R.string.send_drop_out_unit));
                        }
                    } else {
                        operateText.setText(getString(R.string.send_drop_out_enterprise));
                    }
                    // Non-admins always get the quit action, so the sheet's confirm path sends a
                    // quit request for them.
                    viewModel.setPendingAction("quit");
                }
                bottomSheetDialog.show();
                break;

            case R.id.rela_name:
                // No role check here. Whether this row responds is controlled by the enabled and
                // clickable flags set in updateActionsByStatus.
                showAlterNameDialog("alterEnterpriseName");
                break;

            case R.id.rela_short_name:
                // Only isSuperAdmin users may rename the short name. For others, the click does
                // nothing.
                if (viewModel.isSuperAdmin()) {
                    showAlterNameDialog("alterShortName");
                }
                break;

            case R.id.tv_certifice:
                // Opens the server's enterprise certification page in the web view screen. Without
                // a loaded server URL the click does nothing.
                if (viewModel.getServerUrl() != null) {
                    Intent intent = new Intent(this, WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", viewModel.getServerUrl().getCreateEntpAuth());
                    startActivity(intent);
                }
                break;

            case R.id.tv_enterprise_cancel:
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                break;

            // The confirm dialog is shown first and the sheet closed after it. The pending action
            // is already stored, so closing the sheet loses nothing.
            case R.id.tv_operate_enterprise:
                showLogoutDialog();
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds a two-button confirm dialog whose texts depend on the pending action. If the action
     * is neither "logout" nor "quit", the dialog is built without a title, content or primary
     * label.
     */
    private void showLogoutDialog() {
        DoubleButtonDialog.Builder builder = new DoubleButtonDialog.Builder();
        builder.setSureButtonBg(R.drawable.bg_red_style_button);
        if ("logout".equals(viewModel.getPendingAction())) {
            builder.setTitle(getString(R.string.send_logout_enterprise));
            builder.setContent(getString(R.string.confirm_logout_content));
            builder.setPrimaryButton(getString(R.string.string_logout_button));
        } else if ("quit".equals(viewModel.getPendingAction())) {
            builder.setTitle(getString(R.string.send_drop_out_enterprise));
            builder.setContent(getString(R.string.confirm_quit_content));
            builder.setPrimaryButton(getString(R.string.button_text_exit_fullscreen));
        }
        DoubleButtonDialog dialog = builder.build();
        dialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override public void onPrimaryButtonClicked(Button btn) {
                showWaitDialog();
                // The pending action is read again at click time. With any other value the wait
                // dialog is shown but no request is sent.
                if ("logout".equals(viewModel.getPendingAction())) {
                    logoutEnterprise();
                } else if ("quit".equals(viewModel.getPendingAction())) {
                    quitEnterprise();
                }
            }

            @Override public void onSecondButtonClicked(Button btn) {

            }
        });
        // commitAllowingStateLoss avoids an exception when the activity state has already been
        // saved, but in that case the dialog may not survive a restore.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "Exist");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The analytics event is sent before the service check, so it is recorded even when no request
     * goes out.
     */
    private void logoutEnterprise() {
        AnalyticsReporter.onEvent(this, "enterprise_writeoff");
        if (getAIDLService() != null) {
            try {
                getAIDLService().logoutEnterprise(viewModel.loadEnterpriseId());
            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException is posted to the root view's queue and handled like a
                // delivered failure. With a null bundle, onLogoutEnterpriseFail takes only its
                // throwable branch and shows the generic failure toast.
                binding.getRoot().post(() -> onLogoutEnterpriseFail(null, e));
            }
        }
    }

    /**
     * Works like logoutEnterprise but sends the quit request. The service method name
     * quiteEnterprise is used as it stands.
     */
    private void quitEnterprise() {
        AnalyticsReporter.onEvent(this, "enterprise_exit");
        if (getAIDLService() != null) {
            try {
                getAIDLService().quiteEnterprise(viewModel.loadEnterpriseId());
            } catch (RemoteException e) {
                e.printStackTrace();
                // Handled the same way as in logoutEnterprise: posted to the UI thread and shown
                // as the generic quit failure.
                binding.getRoot().post(() -> onQuitEnterpriseFail(null, e));
            }
        }
    }

    /**
     * The sheet can be dismissed by touching outside it. Its two rows are wired to this activity's
     * onClick by the ids tv_operate_enterprise and tv_enterprise_cancel.
     */
    private void initBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this,
                R.style.BottomSheetTransparentDialog);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_enterprise, null);
        bottomSheetDialog.setContentView(view);
        operateText = view.findViewById(R.id.tv_operate_enterprise);
        operateText.setOnClickListener(this);
        view.findViewById(R.id.tv_enterprise_cancel).setOnClickListener(this);
    }

    @Override protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    /**
     * Only a non-null, successful response commits pendingEnterpriseName to the view model and to
     * the per-user preferences. A null or unsuccessful response shows the failure toast and leaves
     * the old name.
     */
    private void onAlterEnterpriseNameSuccess(RestResponse response) {
        dismissWaitDialog();
        if (response != null && response.isSuccess()) {
            viewModel.setEnterpriseName(pendingEnterpriseName);
            EnterprisePreferences.getInstance()
                    .setEnterpriseName(UrlManager.getUserId(), pendingEnterpriseName);
            ToastHelper.showToast(this, R.string.alter_success_enterprise, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.showToast(this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The bundle carries an isJSON flag and a data string. The data is parsed into EnterpriseError
     * only when isJSON is true. Three error codes get their own messages, and every other code, or
     * unparsed data, gets the generic failure toast.
     */
    private void onAlterEnterpriseNameFail(Bundle bundle, Throwable throwable) {
        dismissWaitDialog();
        if (bundle != null) {
            boolean b = bundle.getBoolean("isJSON");
            String data = bundle.getString("data");
            L.i(TAG, "alterEnterpriseFail: " + data);
            EnterpriseError enterpriseError = null;
            if (b) {
                enterpriseError = new Gson().fromJson(data, EnterpriseError.class);
            }
            if (enterpriseError != null) {
                if (enterpriseError.getErrorCode() == 46001) {
                    ToastHelper.showToast(this, R.string.name_contain_space, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 46002) {
                    ToastHelper.showToast(this, R.string.name_already_exit, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 46003) {
                    //该名称为样例名称，不能使用
                    ToastHelper.showToast(this, R.string.string_sample_name_tip, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
            }
        }

        // The message handler passes either a bundle or a throwable, never both, so only one of
        // the two branches shows a toast.
        if (throwable != null) {
            L.i(TAG, "alterEnterpriseFail: " + throwable.getMessage());
            ToastHelper.showToast(this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A response that is not a success only closes the wait dialog, with no toast and no change to
     * the short name.
     */
    private void onAlterShortNameSuccess(RestResponse response) {
        L.i(TAG, "alterShortNameSuccess: " + response);
        dismissWaitDialog();
        if (response != null && response.isSuccess()) {
            viewModel.setShortName(pendingShortName);
            ToastHelper.showToast(this, R.string.string_rename_success, Toast.LENGTH_SHORT);
        }
    }

    /**
     * obj is only logged. It is null when the handler received a success code whose payload was
     * not a RestResponse.
     */
    private void onAlterShortNameFail(Object obj) {
        L.i(TAG, "alterShortNameFail: " + obj);
        dismissWaitDialog();
        ToastHelper.showToast(this, R.string.string_rename_fail, Toast.LENGTH_SHORT);
    }

    //通过这个接口判断是否为管理员
    private void onEnterpriseInfoLoaded(EnterpriseInfo enterpriseInfo) {
        // A null info is ignored. The super-admin result is applied first, so the arrow visibility
        // uses the current flags before the names are updated. Each later value goes both to the
        // preferences for the current user and to the view model.
        if (enterpriseInfo != null) {
            onSuperAdminResult(enterpriseInfo.isSuperAdmin());
            viewModel.setShortName(enterpriseInfo.getShortName());
            viewModel.setAuditStatus(enterpriseInfo.getAuditStatus());
            EnterprisePreferences.getInstance()
                    .setEnterpriseName(UrlManager.getUserId(), enterpriseInfo.getEnterpriseName());
            viewModel.setEnterpriseName(enterpriseInfo.getEnterpriseName());
            EnterprisePreferences.getInstance()
                    .setCreator(UrlManager.getUserId(), enterpriseInfo.getAdminName());
            viewModel.setCreator(enterpriseInfo.getAdminName());
            // The apply-to-join flag is stored as the string "true" or "false", while the view
            // model gets the boolean.
            EnterprisePreferences.getInstance()
                    .setAdminCheck(UrlManager.getUserId(), String.valueOf(enterpriseInfo.isApplyToJoin()));
            viewModel.setAdminCheck(enterpriseInfo.isApplyToJoin());
        }
    }

    /**
     * Only logs the failure. All views keep the values they already had.
     */
    private void onEnterpriseInfoFail(Object obj) {
        L.i(TAG, "enterpriseInfoFail: " + obj);
    }

    /**
     * When isVerified is set, the name and certificate rows are locked or hidden whatever the
     * status is. Status values other than 1 to 5 leave the current row states untouched.
     */
    private void updateActionsByStatus(int status) {
        // The verified check runs before the status switch, so the status value is not consulted
        // at all for verified enterprises.
        if (this.viewModel.isVerified()) {
            binding.nameLayout.setEnabled(false);
            binding.nameLayout.setClickable(false);
            binding.certificateLayout.setVisibility(View.GONE);
            binding.verifiedText.setVisibility(View.GONE);
            binding.lineView.setVisibility(View.GONE);
            return;
        }

        switch (status) {
            case 1:
                if (this.viewModel.isSuperAdmin()) {
                    binding.lineView.setVisibility(View.VISIBLE);
                    // isVerified is always false here because of the early return above, so only
                    // isExtension decides whether a super admin may rename.
                    if (!this.viewModel.isVerified() && !this.viewModel.isExtension()) {
                        binding.alterEnterpriseImage.setVisibility(View.VISIBLE);
                        binding.nameLayout.setEnabled(true);
                        binding.nameLayout.setClickable(true);
                    } else {
                        binding.nameLayout.setEnabled(false);
                        binding.nameLayout.setClickable(false);
                        binding.alterEnterpriseImage.setVisibility(View.GONE);
                    }
                    binding.certificateLayout.setVisibility(View.VISIBLE);
                    binding.certificateText.setVisibility(View.VISIBLE);
                } else {
                    binding.nameLayout.setEnabled(false);
                    binding.nameLayout.setClickable(false);
                    binding.alterEnterpriseImage.setVisibility(View.GONE);
                    binding.certificateLayout.setVisibility(View.GONE);
                    binding.certificateText.setVisibility(View.GONE);
                }
                // In status 1 the verified label is hidden for every role.
                binding.verifiedText.setVisibility(View.GONE);
                break;

            // The name row is always locked here. The certificate rows are shown only with
            // isSuperAdmin, and are otherwise left as they were.
            case 2:
            case 3:
            case 4:
                binding.nameLayout.setEnabled(false);
                binding.nameLayout.setClickable(false);
                if (this.viewModel.isSuperAdmin()) {
                    binding.lineView.setVisibility(View.VISIBLE);
                    binding.certificateLayout.setVisibility(View.VISIBLE);
                    binding.certificateText.setVisibility(View.VISIBLE);
                    binding.verifiedText.setVisibility(View.GONE);
                }
                break;

            case 5:
                // Status 5 locks the name, hides the certificate row and shows the verified label
                // for every role, super admin or not.
                binding.nameLayout.setEnabled(false);
                binding.nameLayout.setClickable(false);
                binding.lineView.setVisibility(View.VISIBLE);
                binding.certificateLayout.setVisibility(View.GONE);
                binding.verifiedText.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Does not inspect obj. Any success message clears the stored enterprise id to an empty
     * string, marks the user as outside the enterprise and closes the screen.
     */
    private void onQuitEnterpriseSuccess(Object obj) {
        dismissWaitDialog();
        L.i(TAG, "userExistEnterpriseSuccess: " + obj);
        EnterprisePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(), "");
        EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), false);
        ToastHelper.showToast(this, R.string.quit_enterprise_success, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Same bundle format as the rename failure. Error code 3101 gets the user_is_superadmin
     * message, and any other code, non-JSON data or a throwable gets quit_enterprise_fail.
     */
    private void onQuitEnterpriseFail(Bundle bundle, Throwable throwable) {
        dismissWaitDialog();
        if (bundle != null) {
            boolean b = bundle.getBoolean("isJSON");
            String data = bundle.getString("data");
            L.i(TAG, "userQuitEnterpriseFail: " + data);
            EnterpriseError enterpriseError = null;
            if (b) {
                enterpriseError = gson.fromJson(data, EnterpriseError.class);
            }
            if (enterpriseError != null) {
                if (enterpriseError.getErrorCode() == 3101) {
                    ToastHelper.showToast(this, R.string.user_is_superadmin, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(this, R.string.quit_enterprise_fail, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(this, R.string.quit_enterprise_fail, Toast.LENGTH_SHORT);
            }
        }

        if (throwable != null) {
            L.i(TAG, "userQuitEnterpriseFail: " + throwable.getMessage());
            ToastHelper.showToast(this, R.string.quit_enterprise_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Unlike quit success, this checks the payload. Only a RestResponse whose isSuccess is true
     * clears the membership and closes the screen. Anything else shows the logout failure toast
     * and the screen stays open.
     */
    private void onLogoutEnterpriseSuccess(Object obj) {
        L.i(TAG, "logoutEnterpriseSuccess: " + obj);
        dismissWaitDialog();
        if (obj instanceof RestResponse) {
            RestResponse restResponse = (RestResponse) obj;
            if (restResponse.isSuccess()) {
                EnterprisePreferences.getInstance().setEnterpriseId(UrlManager.getUserId(), "");
                EnterprisePreferences.getInstance().setUserInEnterprise(UrlManager.getUserId(), false);
                ToastHelper.showToast(this, R.string.logout_enterprise_success_tip, Toast.LENGTH_SHORT);
                finish();
            } else {
                ToastHelper.showToast(this, R.string.logout_enterprise_fail_tip, Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(this, R.string.logout_enterprise_fail_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Seven server error codes each map to their own message resource. Any other code, a non-JSON
     * body or a throwable falls back to logout_enterprise_fail_tip.
     */
    private void onLogoutEnterpriseFail(Bundle bundle, Throwable throwable) {
        dismissWaitDialog();
        if (bundle != null) {
            boolean b = bundle.getBoolean("isJSON");
            String data = bundle.getString("data");
            L.i(TAG, "logoutEnterpriseFail: " + data);
            EnterpriseError enterpriseError = null;
            if (b) {
                enterpriseError = gson.fromJson(data, EnterpriseError.class);
            }
            if (enterpriseError != null) {
                if (enterpriseError.getErrorCode() == 12001) {
                    ToastHelper.showToast(this, R.string.enterprise_no_exist, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 2016) {
                    ToastHelper.showToast(this, R.string.enterprise_from_crm, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 48007) {
                    ToastHelper.showToast(this, R.string.not_match_user_enterprise, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 43001) {
                    ToastHelper.showToast(this, R.string.user_isnot_superadmin, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 2014) {
                    ToastHelper.showToast(this, R.string.enterprise_has_pay_resource, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 2015) {
                    ToastHelper.showToast(this, R.string.enterprise_has_extension, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 2017) {
                    ToastHelper.showToast(this, R.string.enterprise_has_other_user, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(this, R.string.logout_enterprise_fail_tip, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(this, R.string.logout_enterprise_fail_tip, Toast.LENGTH_SHORT);
            }
        }

        if (throwable != null) {
            L.i(TAG, "logoutEnterpriseFail: " + throwable.getMessage());
            ToastHelper.showToast(this, R.string.logout_enterprise_fail_tip, Toast.LENGTH_SHORT);
        }
    }

    private void onEnterprisePayResult(Object obj) {
        // Boolean.parseBoolean is true only for "true", ignoring case. For example "TRUE" stores
        // true, while "1" or "yes" stores false.
        boolean isSuccess = Boolean.parseBoolean(obj.toString());
        L.i(TAG, "isEnterprisePaySuccess :" + isSuccess);
        UserConfigPreferences.getInstance().setEnterpriseResource(UrlManager.getUserId(), isSuccess);
    }

    /**
     * A failed query is stored as false, so this screen's later checks treat the enterprise as
     * having no paid resource.
     */
    private void onEnterprisePayFail(Object obj) {
        L.i(TAG, "isEnterprisePayFail");
        UserConfigPreferences.getInstance().setEnterpriseResource(UrlManager.getUserId(), false);
    }

    private void onExtensionResult(Object obj) {
        // Same parsing rule as the pay result: only the text "true", ignoring case, counts as
        // true.
        boolean isSuccess = Boolean.parseBoolean(obj.toString());
        L.i(TAG, "isExtensionSuccess :" + isSuccess);
        UserConfigPreferences.getInstance().setExtension(UrlManager.getUserId(), isSuccess);
    }

    /**
     * A failed query stores false for the extension flag of the current user.
     */
    private void onExtensionFail(Object obj) {
        L.i(TAG, "isExtensionFail");
        UserConfigPreferences.getInstance().setExtension(UrlManager.getUserId(), false);
    }

    private void onSuperAdminResult(boolean isSuperAdmin) {
        L.i(TAG, "superAdminSuccess :" + isSuperAdmin);
        // The preference is written before the view checks, so later reads of the stored
        // super-admin flag see this result.
        UserConfigPreferences.getInstance().setSuperAdmin(UrlManager.getUserId(), isSuperAdmin);
        // With isVerified or isExtension set, the arrow stays hidden even for a super admin.
        if (viewModel.isVerified() || viewModel.isExtension()) {
            binding.rightImage.setVisibility(View.GONE);
        } else {
            if (isSuperAdmin) {
                binding.rightImage.setVisibility(View.VISIBLE);
                // Sets the listener again for the short-name row. It was already registered in
                // setupListeners, so this changes nothing when the same listener is in place.
                binding.shortNameLayout.setOnClickListener(this);
            } else {
                binding.rightImage.setVisibility(View.GONE);
            }
        }
    }

    private void onMergePrivilegeResult(RestResponse restResponse) {
        // A null response or null data leaves the merge row as it is. With merge privilege the row
        // is shown only on the same two fixed hosts as the cloud row, otherwise it is hidden.
        if (restResponse != null && null != restResponse.getData()) {
            boolean mergePrivilege = restResponse.getData().isMergePrivilege();

            if (mergePrivilege) {
                binding.mergeLayout.setVisibility("meeting.customer-a.example".equals(ServerAddress.getHost()) || "testqa"
                        .equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
            } else {
                binding.mergeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bundle is not read. Any message with this code hides the merge row.
     */
    private void hideMergeEntry(Bundle data) {
        binding.mergeLayout.setVisibility(View.GONE);
    }

    /**
     * Mirrors the stored admin-check value onto the switch. Setting it from code does not send an
     * update, because only a click reaches updateAdminCheck.
     */
    private void refreshCheckSwitch() {
        if (viewModel.loadAdminCheck()) {
            binding.checkSwitch.setChecked(true);
        } else {
            binding.checkSwitch.setChecked(false);
        }
    }

    /**
     * The bundle is ignored. The switch is re-read from the stored value.
     */
    private void onCheckSwitchRefresh(Bundle data) {
        refreshCheckSwitch();
    }

    /**
     * Receives the service replies for the activity it was created with, and calls back into that
     * activity's private result methods.
     */
    private static final class ActivityMessageHandler extends SafeHandler<MyEnterpriseActivity> {

        private ActivityMessageHandler(MyEnterpriseActivity ref) {
            super(ref);
        }

        @Override public void handleMessage(MyEnterpriseActivity ref, Message msg) {
            // Messages that arrive while this screen is not in the foreground are dropped, not
            // queued, so their results are never applied to the views.
            if (!CheckUtil.isForeground(ref, ref.getLocalClassName())) {
                return;
            }
            // Each what code goes to exactly one method. Codes not listed here are ignored.
            if (msg.what == 5052) {
                ref.onPlaceholder();
            } else if (msg.what == 5053) {
                ref.onCheckSwitchRefresh(((Bundle) msg.obj));
            } else if (msg.what == 5061) {
                // A payload that is not a RestResponse is passed as null, which leaves the merge
                // row unchanged.
                if (msg.obj instanceof RestResponse) {
                    ref.onMergePrivilegeResult((RestResponse) msg.obj);
                } else {
                    ref.onMergePrivilegeResult(null);
                }
            } else if (msg.what == 5062) {
                ref.hideMergeEntry(((Bundle) msg.obj));
            } else if (msg.what == 5108) {
                ref.onExtensionResult(msg.obj);
            } else if (msg.what == 5109) {
                ref.onExtensionFail(msg.obj);
            } else if (msg.what == 5110) {
                ref.onEnterprisePayResult(msg.obj);
            } else if (msg.what == 5111) {
                ref.onEnterprisePayFail(msg.obj);
            } else if (msg.what == 5112) {
                ref.onLogoutEnterpriseSuccess(msg.obj);
            } else if (msg.what == 5113) {
                // A failure payload that is neither a Bundle nor a Throwable is ignored.
                if (msg.obj instanceof Bundle) {
                    ref.onLogoutEnterpriseFail(((Bundle) msg.obj), null);
                } else if (msg.obj instanceof Throwable) {
                    ref.onLogoutEnterpriseFail(null, (Throwable) msg.obj);
                }
            } else if (msg.what == 5114) {
                ref.onQuitEnterpriseSuccess(msg.obj);
            } else if (msg.what == 5115) {
                if (msg.obj instanceof Bundle) {
                    ref.onQuitEnterpriseFail((Bundle) msg.obj, null);
                } else if (msg.obj instanceof Throwable) {
                    ref.onQuitEnterpriseFail(null, (Throwable) msg.obj);
                }
            } else if (msg.what == 5188) {
                // Only an EnterpriseInfo payload is applied. Anything else under this code is
                // ignored.
                if (msg.obj instanceof EnterpriseInfo) {
                    ref.onEnterpriseInfoLoaded((EnterpriseInfo) msg.obj);
                }
            } else if (msg.what == 5189) {
                ref.onEnterpriseInfoFail(msg.obj);
            } else if (msg.what == 5190) {
                if (msg.obj instanceof RestResponse) {
                    ref.onAlterShortNameSuccess((RestResponse) msg.obj);
                } else {
                    // A success code without a RestResponse is treated as a failure, so the user
                    // sees the rename-failed toast.
                    ref.onAlterShortNameFail(null);
                }
            } else if (msg.what == 5191) {
                ref.onAlterShortNameFail(msg.obj);
            } else if (msg.what == 5081) {
                if (msg.obj instanceof RestResponse) {
                    ref.onAlterEnterpriseNameSuccess((RestResponse) msg.obj);
                } else {
                    // Passing null makes the success handler show the failure toast.
                    ref.onAlterEnterpriseNameSuccess(null);
                }
            } else if (msg.what == 5082) {
                if (msg.obj instanceof Bundle) {
                    ref.onAlterEnterpriseNameFail((Bundle) msg.obj, null);
                } else if (msg.obj instanceof Throwable) {
                    ref.onAlterEnterpriseNameFail(null, (Throwable) msg.obj);
                }
            }
        }
    }

    /**
     * Builds either the short-name or the full-name input dialog, depending on action. The hint
     * and empty-input texts start with enterprise wording and switch to unit wording only when the
     * UI config is cached and the display is "unit".
     */
    private void showAlterNameDialog(String action) {
        InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder();
        String shortNameTip = getString(R.string.string_input_short_name);
        String enterpriseNameTip = getString(R.string.string_alter_enterprise_name);
        String enterpriseNameHint = getString(R.string.string_input_company_name_tip);
        String emptyMessage = getString(R.string.string_short_name_not_empty);
        String enterPriseEmptyMessage = getString(R.string.enterprise_name_empty_tip);
        if (viewModel.isUiConfigCached()) {
            // This branch assigns the same enterprise strings that were set as defaults above, so
            // a cached "enterprise" setting gives the same texts as no cached config.
            if ("enterprise".equals(viewModel.getEnterpriseOrUnitDisplay())) {
                shortNameTip = getString(R.string.string_input_short_name);
                enterpriseNameTip = getString(R.string.string_alter_enterprise_name);
                enterpriseNameHint = getString(R.string.string_input_company_name_tip);
                emptyMessage = getString(R.string.string_short_name_not_empty);
                enterPriseEmptyMessage = getString(R.string.enterprise_name_empty_tip);
            } else {
                if ("unit".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())) {
                    shortNameTip = getString(R.string.string_input_unit_short_name);
                    enterpriseNameTip = getString(R.string.string_alter_unit_name);
                    enterpriseNameHint = getString(R.string.string_input_unit_name);
                    emptyMessage = getString(R.string.string_short_unit_name_not_empty);
                    enterPriseEmptyMessage = getString(R.string.unit_name_empty_tip);
                }
            }
        }
        // The short-name dialog is prefilled with the text currently shown in enterpriseNameText,
        // and its title comes from a fixed string, not from the unit-aware tip. The full-name
        // dialog is prefilled from the view model. Both cap input at 30 characters and block
        // emoji.
        if (action.equals("alterShortName")) {
            inputDialog = builder.setInputText(binding.enterpriseNameText.getText()
                    .toString())
                    .setTitle(getString(R.string.prompt_for_change_d_name_title))
                    .setHint(shortNameTip)
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setEmojiBlocked(true)
                    .setMaxLength(30).create();
        } else if (action.equals("alterEnterpriseName")) {
            inputDialog = builder.setInputText(viewModel.loadEnterpriseName())
                    .setTitle(enterpriseNameTip)
                    .setHint(enterpriseNameHint)
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setEmojiBlocked(true)
                    .setMaxLength(30).create();
        }
        // Final copies for use in the listener below
        String shortNameMsg = emptyMessage;
        String enterPriseMsg = enterPriseEmptyMessage;
        // The listener captures action, so the same check selects which validation and request run
        // when the user confirms.
        inputDialog.setListener(new InputDialog.EmptyInputDialogListener() {

            @Override public void onPrimaryButtonClicked(Button btn, String msg) {
                if (action.equals("alterShortName")) {
                    // The pending value is stored before validation. Empty input shows the
                    // matching message and sends no request.
                    pendingShortName = msg;
                    if (StringUtils.isEmpty(pendingShortName)) {
                        ToastHelper.showToast(MyEnterpriseActivity.this, shortNameMsg);
                        return;
                    }
                    alterShortName(msg);
                } else if (action.equals("alterEnterpriseName")) {
                    pendingEnterpriseName = msg;
                    if (StringUtils.isEmpty(pendingEnterpriseName)) {
                        ToastHelper.showToast(MyEnterpriseActivity.this, enterPriseMsg);
                        return;
                    }
                    // The checks run in order (empty, all digits, length), so the first one that
                    // fails decides the message. For example "12" gets the all-number message, not
                    // the length message.
                    if (isAllNumber(msg)) {
                        ToastHelper.showToast(MyEnterpriseActivity.this, R.string.str_not_all_number,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // Allowed length is 4 to 64 characters inclusive. For example "abc" is
                    // rejected and "abcd" passes.
                    if (pendingEnterpriseName.length() < 4 || pendingEnterpriseName.length() > 64) {
                        ToastHelper.showToast(MyEnterpriseActivity.this, R.string.limit_char_tip,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    alterEnterpriseName(msg);
                }
            }

            @Override public void onSecondButtonClicked(Button btn) {

            }
        });
        // Not cancelable, so back or an outside touch does not close it. Only its buttons do.
        inputDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(inputDialog, "ChangeShortName");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the wait dialog before the remote call. The short-name reply, or its failure,
     * dismisses the dialog through the message handlers.
     */
    private void alterShortName(String shortName) {
        if (getAIDLService() != null && getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().alterEnterpriseShortName(shortName);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Sends the enterprise id together with the new name. The reply is handled by
     * onAlterEnterpriseNameSuccess or onAlterEnterpriseNameFail.
     */
    private void alterEnterpriseName(String name) {
        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().alterEnterpriseName(viewModel.loadEnterpriseId(), name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * matches tests the whole string: one or more digits, an optional dot, then any digits. For
     * example "2024", "3.14" and "5." are true, while ".5", "12a" and "" are false.
     */
    public boolean isAllNumber(String name) {
        return name.matches("\\d+\\.{0,1}\\d*");
    }

    /**
     * The isAdded check keeps repeated calls from adding the same dialog fragment twice while a
     * request is running.
     */
    private void showWaitDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder().create();
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(progressDialog, TAG)
                    .commitAllowingStateLoss();
            L.i(TAG, "show wait dialog");
        }
    }

    /**
     * Dismisses only when the dialog is currently visible, so calling it with no dialog open does
     * nothing.
     */
    public void dismissWaitDialog() {
        L.i(TAG, "dismiss wait dialog");
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Target of one message code. Receiving that message changes nothing on this screen.
     */
    private void onPlaceholder() {
        // no-op
    }

}
