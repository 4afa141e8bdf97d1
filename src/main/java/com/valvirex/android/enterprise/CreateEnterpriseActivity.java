/*
 * Runs a screen that creates a new enterprise (or unit), or renames the user's current one, and
 * offers company-name suggestions while the user types. initViews reads the intent extras and
 * picks the mode, the wording and the pre-filled name. A debounced text watcher sends fuzzy-match
 * searches to the AIDL service. The service answers with Messages that reach
 * CreateEnterpriseHandler through getMessenger(), and the handler routes each code to a success or
 * failure method. Create and rename only go out after onViewAndServiceReady has set serviceReady
 * and filled the admin profile fields. A successful create stores the name, fires a batch of
 * service refresh calls, and then changes the UI according to the fromSource extra.
 */
package com.valvirex.android.enterprise;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.actions.QrCodeCaptureActivity;
import com.valvirex.android.activity.login.InviteMsgActivity;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.manager.EnterpriseManager2;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NC20Response;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.rest.model.contact.EnterpriseError;
import com.valvirex.android.share.ShareUtils;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.FilterEmojiTextWatcher;
import com.google.gson.Gson;
import com.jalrovik.analytics.AnalyticsReporter;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.widget.button.ButtonStyle;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.common.widget.dialog.ProgressDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single onClick(View) handles every view that initViews registers with `this`, switching on the
 * view id. The back button is the one exception: it uses its own lambda.
 */
public class CreateEnterpriseActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String LOG_TAG = "createEnterprise";

    public static final String intentFrom = "flag_intent_from";//跳转页面来源

    public static final String intentTypeGroup = "flag_intent_typeGroup";

    public static final String intentNc20 = "flag_intent_nc20";

    public static final String intentTickets = "flag_intent_tickets";

    public static final String intentWeb = "flag_intent_web";

    public static final String intentRenameEnterpriseName = "flag_intent_rename_enterprise_name";//名称

    /**
     * Used as a value of the intentFrom extra, not as a key. When it is the source, a successful
     * create returns RESULT_OK to the caller and closes this screen.
     */
    public static final String intentScanSign = "flat_intent_scan_sign";

    public static final String intentEnterpriseName = "flag_intent_enterprise_name";//名称

    /**
     * These NC20 extras are read once in initViews. The device id is later passed to
     * bindNc20Device. A non-empty device type replaces the default "nc20" source value in
     * createEnterprise.
     */
    public static final String intentNc20DeviceId = "flag_intent_NC20DevieId";

    public static final String intentNc20DisplayName = "flag_intent_NC20DisplayName";

    public static final String intentNc20DeviceType = "flag_intent_NC20DeviceType";//NC20TYPE

    /**
     * Holds the intentFrom extra, or null when the extra is absent. Every branch on it first
     * checks emptiness through StringUtils. onDestroy resets it to "".
     */
    private String fromSource;

    private int typeGroup;

    private String enterpriseName;

    /**
     * Only the exact value "flag_intent_guide" changes the back, skip and invite behaviour. Any
     * other non-empty value makes those paths do nothing.
     */
    private String guideFrom;

    private String nc20DeviceId;

    private String nc20DisplayName;

    private String nc20DeviceType;//nc20注册的类型

    /**
     * Starts empty. onMessage replaces it when message 4072 carries a List. goToNextPage opens the
     * invite list when it is non-empty and the main screen otherwise.
     */
    private List<FriendReqData> inviteFriends = new ArrayList<>();

    /**
     * Created lazily once and reused. Its isAdded() state also decides whether
     * CreateEnterpriseHandler still processes non-suggestion messages while the activity is in the
     * background.
     */
    private ProgressDialog waitDialog;


    /**
     * adminName, adminUserId, phone, email and phoneCountryCode stay at their defaults (null or 0)
     * until onViewAndServiceReady copies them from the login profile. createEnterprise sends them
     * as they are.
     */
    private String adminName;

    private long adminUserId;

    private String phone;

    private String email;

    private String phoneCountryCode;

    /**
     * Built on first use by getMessenger(), so repeated calls share one Messenger and one handler.
     */
    private Messenger messenger;
    private Context context;
    private EnterpriseAdapter adapter;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    /**
     * The latest field text, written on every change. searchRunnable reads it when it fires, so
     * each search uses the text at the end of the 500 ms delay, not the text from when the search
     * was scheduled.
     */
    private String keyword;
    private long lastInputTime;
    /**
     * Bound to the looper of the thread that constructs the activity. It is used only to delay and
     * cancel searchRunnable.
     */
    private Handler handler = new Handler();
    private NC20Response.AttachedResource attachedResource;

    /**
     * Set in onViewAndServiceReady even when the service passed in is null. Until then, taps on
     * the create button are ignored without feedback.
     */
    private boolean serviceReady;

    /**
     * The exact pixel size recorded here chooses the popup width in initPopup and the capped popup
     * height in showSuggestions.
     */
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    private String encodedName;
    /**
     * Set to true when a suggestion is picked. It stays true only while the field text still
     * equals selectedSuggestion. createEnterprise sends it as the nameRegistered flag.
     */
    private boolean nameFromSuggestion;
    private String selectedSuggestion;

    private ImageView clearButton;
    private TextView myEnterpriseText;
    private LoginResponse loginResponse;



    /**
     * The window's status-bar colour is set before super.onCreate and setContentView. On API 23
     * and above, the light-status-bar flag switches the icons to dark so they stay visible on
     * white. The older branch only clears translucency and sets the colour, because
     * setStatusBarColor needs API 21, as the annotation states.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {

        /**
         * 设置白色状态栏
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_enterprise);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. The order inside matters too: initPopup and the watchers use nameEdit and
     * clearButton, so those are assigned first.
     */
    private void initViews() {
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        context = this;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        titleText = findViewById(R.id.tv_centet_title);
        backButton = findViewById(R.id.image_back_close);
        industryLayout = findViewById(R.id.rela_industry);
        industryLayout.setOnClickListener(this);
        regionLayout = findViewById(R.id.rela_region);
        regionLayout.setOnClickListener(this);
        createEnterpriseLayout = findViewById(R.id.linear_create_enterprise);
        successLayout = findViewById(R.id.liner_enterprise_success);
        joinNameText = findViewById(R.id.tv_join_enterprise_name);
        shareJoinButton = findViewById(R.id.bt_share_join_enterprise);
        shareJoinButton.setOnClickListener(this);
        createButton = findViewById(R.id.bt_create_enterprise);
        createButton.setOnClickListener(this);
        nameEdit = findViewById(R.id.et_enterprise_name);
        nameEdit.setOnClickListener(this);
        tipText = findViewById(R.id.tv_nc20_enterprise);
        myEnterpriseText = findViewById(R.id.my_enterprise_text);
        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        skipText = findViewById(R.id.tv_skip);
        skipText.setVisibility(View.GONE);
        skipText.setOnClickListener(this);
        inviteButton = findViewById(R.id.bt_invitate_meeting);
        inviteButton.setOnClickListener(this);

        fromSource = getIntent().getStringExtra(intentFrom);
        // typeGroup defaults to 1 when the extra is missing. enterpriseName taken from the extra
        // can be overwritten later: by the stored name in rename mode, by the profile display name
        // in onViewAndServiceReady, and by the trimmed field text when the user creates or
        // renames.
        typeGroup = getIntent().getIntExtra(intentTypeGroup,1);
        guideFrom = getIntent().getStringExtra("flag_intent_guide_from");
        nc20DeviceId = getIntent().getStringExtra(intentNc20DeviceId);
        nc20DisplayName = getIntent().getStringExtra(intentNc20DisplayName);
        nc20DeviceType = getIntent().getStringExtra(intentNc20DeviceType);
        enterpriseName = getIntent().getStringExtra(intentEnterpriseName);
        tipText.setVisibility(View.VISIBLE);
        nameEdit.setHint(getString(R.string.string_use_release_name));
        nameEdit.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));

        // When isUiConfigCached() is true and getEnterpriseOrUnitDisplay() is neither "enterprise" nor "unit", isEnterprise keeps its
        // default false and the label keeps its layout text.
        if (UiConfigPreferences.getInstance().isUiConfigCached()) {
            if ("enterprise".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())){
                isEnterprise=true;
                myEnterpriseText.setText(R.string.enterprise_name);
            }else if ("unit".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())){
                isEnterprise=false;
                myEnterpriseText.setText(R.string.unit_name);
            }
        }else {
            isEnterprise=true;
            myEnterpriseText.setText(R.string.enterprise_name);
        }

        // Rename mode shows the input block and hides the creation tip, and the button then
        // submits a change. Every other source hides the input block and shows the tip instead.
        if (StringUtils.isNotEmpty(fromSource) && fromSource.equals(intentRenameEnterpriseName)) {
            createEnterpriseLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.linear_create_enterprise_tip).setVisibility(View.GONE);
            createButton.setText(getString(R.string.commit_apply_tip));
            if (isEnterprise){
                titleText.setText(R.string.string_alter_enterprise_name);
            }else {
                titleText.setText(R.string.string_alter_unit_name);
            }
        } else {
            if (isEnterprise){
                titleText.setText(R.string.create_companys);
            }else {
                titleText.setText(R.string.create_unit_string);
            }
            findViewById(R.id.linear_create_enterprise_tip).setVisibility(View.VISIBLE);
            createEnterpriseLayout.setVisibility(View.GONE);
            createButton.setText(getString(R.string.create));
        }

        // Only rename mode and web mode pre-fill the field. Rename mode reads the name stored for
        // the current user and puts the cursor at its end. Web mode uses the name from the intent
        // extra.
        if(!StringUtils.isEmpty(fromSource)){
            if(fromSource.equals(intentNc20)){
                tipText.setText(getString(R.string.nc_big_screen_enterprise_tips));
            }
            else if (fromSource.equals(intentTickets)){
                tipText.setText(getString(R.string.string_tickets_company_tip));
            }
            else if (fromSource.equals(intentRenameEnterpriseName)){
                if (isEnterprise){
                    tipText.setText(getString(R.string.string_gongshang_name));
                }else {
                    tipText.setText(getString(R.string.string_gongshang_unit_name));
                }
                //修改名称页面
                enterpriseName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());
                nameEdit.setText(enterpriseName);
                nameEdit.setCursorVisible(true);
                nameEdit.setSelection(nameEdit.getText().toString().length());
            }
            else if(fromSource.equals(intentWeb)){//官网
                nameEdit.setText(enterpriseName);
                nameEdit.setCursorVisible(true);
            }
        }
        else {
            if (isEnterprise){
                tipText.setText(getString(R.string.string_gongshang_name));
            }else {
                tipText.setText(getString(R.string.string_gongshang_unit_name));
            }

        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Attaches the suggestion watcher here, before the emoji-filter watcher below. TextView
        // notifies watchers in the order they were added.
        initPopup();
        //返回
        backButton.setOnClickListener(view -> {
            hideInputMethod();
            if(!StringUtils.isEmpty(guideFrom)){
                if(guideFrom.equals("flag_intent_guide")) {
                    goToNextPage();
                }
            }else {
                finish();
            }
        });

        // All three overrides only delegate to super, so this watcher behaves exactly like
        // FilterEmojiTextWatcher.
        nameEdit.addTextChangedListener(new FilterEmojiTextWatcher(this) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        // page_source may be absent, in which case the analytics event is sent with a null value.
        pageSource = getIntent().getStringExtra("page_source");
        AnalyticsReporter.onEventWithValue(this, "create_enterprise_page_in", "page_source", pageSource);

    }

    /**
     * The suggestion popup width depends on the exact screen size. 1080x1920 gets 260dp.
     * 1080x2280, 720x1206 and 720x1280 get 255dp. Every other size gets 285dp. The popup is
     * created non-focusable, so nameEdit keeps keyboard focus while the list is open.
     */
    private void initPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_enterprise_item, null);
        recyclerView = view.findViewById(R.id.recy_enterprise);
        adapter = new EnterpriseAdapter(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (screenWidth == 1080 && screenHeight == 1920) {
            popupWindow = new PopupWindow(view, DensityUtil.dpToPx(260.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } else if ((screenWidth == 1080 && screenHeight == 2280) || (screenWidth == 720 && screenHeight == 1206) || (screenWidth == 720 && screenHeight == 1280)) {
            popupWindow = new PopupWindow(view, DensityUtil.dpToPx(255.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } else {
            popupWindow = new PopupWindow(view, DensityUtil.dpToPx(285.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        addNameWatcher();
        // Both flags are set before setText because setText runs onTextChanged synchronously.
        // Seeing the text equal selectedSuggestion, that callback keeps nameFromSuggestion true
        // and does not schedule another search for the name just picked.
        adapter.setOnItemClickListener(new EnterpriseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String item) {
                nameFromSuggestion = true;
                selectedSuggestion = item;
                nameEdit.setText(item);
                nameEdit.setSelection(nameEdit.getText().toString().length());
                clearButton.setVisibility(View.VISIBLE);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Records the first-input time, keeps nameFromSuggestion in step with the text, and debounces
     * searches. Any text of two or more characters that was not picked from the list leads to one
     * search, 500 ms after the last change.
     */
    private void addNameWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // getInputFirstTime() returning 0 means no first-input time is stored yet. The time is written
                // once, on the first edit, and is reset to 0 by searchEnterprise. adminUserId is 0
                // until onViewAndServiceReady runs.
                long input = EnterprisePreferences.getInstance().getInputFirstTime(adminUserId);
                if (input == 0) {
                    lastInputTime = System.currentTimeMillis();
                    EnterprisePreferences.getInstance().setInputFirstTime(adminUserId, lastInputTime);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the text drifts from the picked suggestion, the flag drops to false and
                // stays false until another pick. For example, picking "Acme Ltd" and then typing
                // "x" gives "Acme Ltdx", which clears the flag and schedules a search.
                if (nameFromSuggestion) {
                    if (s.toString().equals(selectedSuggestion)) {
                        nameFromSuggestion = true;
                    } else {
                        nameFromSuggestion = false;
                    }
                }
                keyword = s.toString();
                // Each qualifying change removes the pending runnable and posts a new one. Five
                // quick keystrokes therefore produce one search, 500 ms after the last of them.
                // Text shorter than two characters only closes a visible popup.
                if (s.length() >= 2) {
                    if (!nameFromSuggestion) {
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
            public void afterTextChanged(Editable s) {
                // keyword was already updated in onTextChanged, so clearing the field closes a
                // visible popup here.
                if (StringUtils.isEmpty(keyword) && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Reads the keyword field at run time, not a value captured when it was posted.
     */
    private Runnable searchRunnable = () -> searchEnterprise(keyword);

    /**
     * URLEncoder turns spaces into '+', and the replace step changes each '+' into %20. For
     * example, "A B" is sent as "A%20B". A literal '+' in the input is already encoded as %2B
     * before the replace, so it is not affected. If encoding threw, encodedName would keep its
     * previous value.
     */
    private void searchEnterprise(String name) {

        try {
            encodedName = URLEncoder.encode(name, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // While isToSurpass() is true for this admin, a search goes out only if 12 or more hours
        // have passed since the first input. That call resets the request count, the first-input time and the flag first.
        // Otherwise the search is skipped and no suggestion message follows.
        boolean needToLimitRequest = EnterprisePreferences.getInstance().isToSurpass(adminUserId);
        if (needToLimitRequest) {
            long firstInputTime = EnterprisePreferences.getInstance().getInputFirstTime(adminUserId);
            long now = System.currentTimeMillis();
            // Integer division drops the partial hour. A gap of 11 h 59 min gives 11, so no search
            // goes out. A gap of 12 h 0 min gives 12, which resets the limits and searches.
            long hours = (now - firstInputTime) / (1000 * 60 * 60);
            if (hours >= 12) {
                EnterpriseManager2.getInstance().requestCount = 0;
                EnterprisePreferences.getInstance().setInputFirstTime(UrlManager.getUserId(), 0L);
                EnterprisePreferences.getInstance().setToSurpass(UrlManager.getUserId(), false);
                requestEnterpriseSearch(encodedName);
            }

        } else {
            requestEnterpriseSearch(encodedName);
        }

    }

    /**
     * The reply comes back through CreateEnterpriseHandler: 5046 shows suggestions and 5047 hides
     * the popup. When getAIDLService() returns null, nothing is sent and the popup stays as it
     * was.
     */
    private void requestEnterpriseSearch(String encodedName) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().enterpriseFuzzyMatch(encodedName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Only the NC20 source with wechatShared true leaves this screen on restart. The return ends
     * the method before anything else could run.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if(StringUtils.isNotEmpty(fromSource)){
            if (fromSource.equals(intentNc20) && wechatShared){
                startMainWithNc20();
                return;
            }
        }
    }

    /**
     * Hands the NC20 source, the current time and the flag to MainActivity, then finishes so this
     * screen is not left on the back stack.
     */
    private void startMainWithNc20() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("flag_intent_from", intentNc20);
        i.putExtra("flag_intent_weixin_share_time", System.currentTimeMillis());
        i.putExtra("flag_intent_click_weixin", wechatShared);
        startActivity(i);
        finish();
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while a create, rename or bind is pending. The
     * isAdded() check stops a second tap from adding the same fragment twice.
     * commitAllowingStateLoss lets it be shown even after the activity's state has been saved.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog.ProgressDialogBuilder().create();
            waitDialog.setCancelable(false);
        }
        if (!waitDialog.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(waitDialog, "CreateEnterprise")
                    .commitAllowingStateLoss();
            L.i(LOG_TAG, "show wait dialog");
        }
    }

    /**
     * Does nothing unless the dialog is visible. A dialog that was added but is not yet visible
     * stays up.
     */
    public void dismissWaitDialog() {
        L.i(LOG_TAG, "dismiss wait dialog");
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Messenger getMessenger() {
        if (messenger == null)
            messenger = new Messenger(new CreateEnterpriseHandler(this));
        return messenger;
    }

    /**
     * SafeHandler is given the activity at construction and passes it back as an Object to
     * handleMessage, which casts it before dispatching.
     */
    private static final class CreateEnterpriseHandler extends SafeHandler {
        private CreateEnterpriseHandler(CreateEnterpriseActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Object activity, Message msg) {
            dispatchMessage((CreateEnterpriseActivity) activity, msg);
        }

        /**
         * Messages that arrive while this activity is not in the foreground are dropped, not
         * queued (every screen gets the service's replies), except while its wait dialog waits
         * for its own create, rename or bind; suggestions are dropped then too.
         */
        public void dispatchMessage(final CreateEnterpriseActivity activity, Message msg) {
            if (!CheckUtil.isForeground(activity, activity.getLocalClassName())
                    && (5046 == msg.what || 5047 == msg.what
                    || activity.waitDialog == null || !activity.waitDialog.isAdded())) {
                return;
            }

            // Each code goes to exactly one method. For 5044 and 5045, a payload that is not an
            // NC20Response is passed on as null, and the callees handle null. For 5082, a payload
            // that is neither a Bundle nor a Throwable matches no branch, so the wait dialog stays
            // up.
            if (5035 == msg.what) {
                //创建成功
                activity.onCreateSuccess();
            } else if (5037 == msg.what) {
                activity.onCreateFailed((Bundle) msg.obj);
            }
            else if (5044 == msg.what) {
                //绑定NC20成功
                if (msg.obj instanceof NC20Response) {
                    activity.onNc20Attached((NC20Response) msg.obj);
                } else {
                    activity.onNc20Attached(null);
                }
            } else if (5045 == msg.what) {
                //绑定NC20失败
                if (msg.obj instanceof NC20Response) {
                    activity.onNc20Failed((NC20Response) msg.obj);
                } else {
                    activity.onNc20Failed(null);
                }

            }
            else if (5046 == msg.what) {
                //搜索公司名称成功

                    activity.showSuggestions((List<CompanyResponse>) msg.obj);


            } else if (5047 == msg.what) {

                activity.dismissPopup();

            }
            else if(5081 == msg.what){//修改成功
                if (msg.obj instanceof RestResponse){
                    activity.onAlterSuccess((RestResponse)msg.obj);
                }else {
                    activity.onAlterSuccess(null);
                }

            }else if(5082 == msg.what){//修改失败
                if(msg.obj instanceof Bundle){
                    activity.onAlterFailed((Bundle)msg.obj,null);
                }else if (msg.obj instanceof Throwable){
                    activity.onAlterFailed(null,(Throwable)msg.obj);
                }

            }
        }
    }

    /**
     * The base class handles the message first. Only code 4072 with a List payload is used, and
     * its elements are treated as FriendReqData through an unchecked cast.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (4072 == msg.what) {
            //邀请结束
            if (msg.obj instanceof List) {
                this.inviteFriends = (List<FriendReqData>) msg.obj;
            }
        }
    }

    /**
     * Copies the login profile into the fields that create, share and bind use. The display name
     * also replaces enterpriseName. A phone number with a dash is split at the first dash, so
     * "44-12345" gives the country code "44" and the phone "12345". Without a dash,
     * phoneCountryCode stays null and the whole value is kept as the phone.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAidl aidlService) {
        super.onViewAndServiceReady(aidlService);
        serviceReady = true;
        if (aidlService != null) {
            try {
                loginResponse = aidlService.getLoginResponse();
                enterpriseName = loginResponse.getUserProfile().getDisplayName();
                if(!StringUtils.isEmpty(fromSource) && fromSource.equals(intentTickets)){
                    nameEdit.setHint(getString(R.string.string_use_release_name));
                    nameEdit.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                }
                else{
                    nameEdit.setHint(getString(R.string.string_use_release_name));
                    nameEdit.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                }
                adminName = loginResponse.getUserProfile().getDisplayName();

                adminUserId = loginResponse.getUserProfile().getId();
                phone = loginResponse.getUserProfile().getCellPhone();
                if (StringUtils.isNotEmpty(phone) && phone.contains("-")) {
                    phoneCountryCode = phone.substring(0, phone.indexOf("-"));
                    phone = phone.substring(phone.indexOf("-") + 1);
                }
                email = loginResponse.getUserProfile().getEmail();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_close:
                finish();
                break;

            case R.id.bt_confirm:
                finish();
                break;

            // Any open popup is closed first. Then nothing else happens until the service is
            // ready. Rename mode validates and asks for confirmation; other modes create.
            case R.id.bt_create_enterprise:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (serviceReady) {
                    // Checks run in order on the trimmed text: it must not be empty, its length
                    // must be between 4 and 64 UTF-16 chars inclusive, and it must differ from the
                    // stored name. For example, "Ab" has length 2 and shows the length toast. The
                    // service call happens only when the confirmation dialog's primary button is
                    // pressed.
                    if(StringUtils.isNotEmpty(fromSource) && fromSource.equals(intentRenameEnterpriseName)){
                            String enterpriseName = nameEdit.getText().toString().trim();
                            String storedName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());

                            if (StringUtils.isEmpty(enterpriseName)) {
                                ToastHelper.showToast(this, R.string.string_input_company_name_tip, Toast.LENGTH_SHORT);
                                return;
                            }
                            if (enterpriseName.length() < 4 || enterpriseName.length() > 64) {
                                ToastHelper.showToast(this, R.string.limit_char_tip, Toast.LENGTH_SHORT);
                                return;
                            }
                            if (StringUtils.isNotEmpty(enterpriseName) && StringUtils.isNotEmpty(storedName)) {
                                if(enterpriseName.equals(storedName)){
                                    ToastHelper.showToast(this, R.string.string_sample_name_tip, Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            this.enterpriseName = enterpriseName;
                            showRenameDialog();

                    }
                    else{
                        createEnterprise();
                    }
                }
                break;
            // The clear button appears when the field is tapped, and stays visible even if the
            // field is empty.
            case R.id.et_enterprise_name:
                clearButton.setVisibility(View.VISIBLE);
                nameEdit.setCursorVisible(true);
                nameEdit.requestFocus();
                nameEdit.setHintTextColor(getResources().getColor(R.color.color_option_item_input_hint_text));
                break;
            // finish() runs immediately after shareInvitation starts sharing, so the screen closes
            // whether or not sharing completes.
            case R.id.bt_share_join_enterprise:
                AnalyticsReporter.onEvent(this, "create_enterprise_finish_share");
                shareInvitation();
                finish();
                break;
            // Setting empty text fires the watchers. Length 0 is below 2, so any visible popup is
            // closed and no search is scheduled.
            case R.id.iv_clear:
                nameEdit.setText("");
                break;
            case R.id.tv_skip:
                goToNextPage();
                break;
            // With the guide flag, the flag is passed on to InvitationActivity. Any other
            // non-empty guide value opens nothing, and only the field is cleared.
            case R.id.bt_invitate_meeting:
                if(!StringUtils.isEmpty(guideFrom)){
                    if(guideFrom.equals("flag_intent_guide")) {
                        Intent intent = new Intent(this, InvitationActivity.class);
                        intent.putExtra("flag_intent_guide_from", guideFrom);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    startActivity(new Intent(this, InvitationActivity.class));
                    finish();
                }
                nameEdit.setText("");
                break;

            default:
                L.i(LOG_TAG, "not handle event:" + view.getId());
                break;
        }
    }

    /**
     * Uses the same empty and 4–64 length checks as rename, but with no same-name check. The wait
     * dialog goes up before the call, and the result comes back as 5035 or 5037. When
     * getAIDLService() is null, nothing is sent and no toast is shown.
     */
    private void createEnterprise() {
        AnalyticsReporter.onEvent(this, "create_enterprise_page_create");
        try {
            if (getAIDLService() != null) {
                enterpriseName = nameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(enterpriseName)) {
                    ToastHelper.showToast(this, R.string.string_input_company_name_tip, Toast.LENGTH_SHORT);
                    return;
                }
                if (enterpriseName.length() < 4 || enterpriseName.length() > 64) {
                    ToastHelper.showToast(this, R.string.limit_char_tip, Toast.LENGTH_SHORT);
                    return;
                }

                showWaitDialog();
                EnterpriseParams enterpriseParams = new EnterpriseParams();
                enterpriseParams.setName(enterpriseName);
                enterpriseParams.setAdminUserProfileId(adminUserId);
                enterpriseParams.setAdminName(adminName);
                enterpriseParams.setPhone(phone);
                enterpriseParams.setPhoneCountryCode(phoneCountryCode);
                enterpriseParams.setMailbox(email);
                // The source is the NC20 device type when one was given, "nc20" for the NC20
                // source without a type, and "app" in every other case, including when no source
                // is set.
                if(!StringUtils.isEmpty(fromSource)){
                    if(fromSource.equals(intentNc20)){
                        //来源nc20
                        if (StringUtils.isEmpty(nc20DeviceType)) {
                            enterpriseParams.setSource("nc20");
                        } else {
                            L.i("scan code device type" + nc20DeviceType);
                            enterpriseParams.setSource(nc20DeviceType);
                        }
                    }
                    else{
                        //来源app
                        enterpriseParams.setSource("app");
                    }
                }
                else{
                    enterpriseParams.setSource("app");
                }

                // Tells the service whether the name was taken unchanged from a suggestion.
                if (nameFromSuggestion) {
                    enterpriseParams.setNameRegistered(true);
                } else {
                    enterpriseParams.setNameRegistered(false);
                }
                getAIDLService().createEnterprise(enterpriseParams);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        L.i(LOG_TAG, "PhoneCountryCode: " + phoneCountryCode + ",phone: " + phone);
    }


    /**
     * Runs only with a login profile. An admin name longer than 5 chars is cut to its first 4 plus
     * an ellipsis. For example, "abcdefg" becomes "abcd…", while a 5-char name is kept whole. The
     * truncated name fills several share fields, and the enterprise id stored for the admin is
     * passed as sessionId.
     */
    private void shareInvitation() {
        //分享加入公司邀请
        if (loginResponse != null && loginResponse.getUserProfile() != null) {
            String sessionId = EnterprisePreferences.getInstance().getEnterpriseId(loginResponse.getUserProfile().getId());


            String shareName;
            String adminNames = adminName;
            if (adminNames.length()>5){
                String temp = adminNames.substring(0,4);
                adminNames=temp+"…";
            }
            shareName=adminNames;

            long adminId = loginResponse.getUserProfile().getId();
            long timeStamps = System.currentTimeMillis();

            ShareUtils.shareJoinEnterpriseMiniProgram(this, getString(R.string.string_invate_click_use, shareName), "", R.drawable.min_app_bg, sessionId, enterpriseName, shareName, timeStamps, shareName, adminId);
        }
    }

    /**
     * The list comes from message 4072. Without one, the list is empty and the main screen opens.
     */
    public void goToNextPage() {
        int inviteCount = inviteFriends.size();
        L.i("onSyncInviteFriendResult:inviteCount="+inviteCount+"  friendReqs:"+inviteFriends);
        if (inviteCount > 0) {
            openInviteList(inviteFriends);
        } else {
            goMainActivity();
        }
    }

    /**
     * Copies each invite into a UserProfile, putting the message id into the extend field. The
     * cast to ArrayList holds because the list is built as one. The screen finishes after starting
     * the invite screen.
     */
    private void openInviteList(List<FriendReqData> friendReqs) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        List<UserProfile> userProfiles = new ArrayList<>();
        for (FriendReqData friendReq : friendReqs) {
            UserProfile userProfile = new UserProfile();
            userProfile.setId(friendReq.getId());
            userProfile.setCellPhone(friendReq.getCellPhone());
            userProfile.setDisplayName(friendReq.getDisplayName());
            userProfile.setProfilePicture(friendReq.getProfilePicture());
            userProfile.setExtend(friendReq.getMsgId());
            userProfiles.add(userProfile);
        }
        intent.putParcelableArrayListExtra("invitation_list", (ArrayList<UserProfile>) userProfiles);
        startActivity(intent);
        finish();
    }

    /**
     * Clearing these fields stops later callbacks on this instance from following the NC20 or
     * guide branches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fromSource = "";
        guideFrom = "";
    }

    /**
     * super.onBackPressed runs first. After that, with the guide flag, goToNextPage starts the
     * next screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!StringUtils.isEmpty(guideFrom)){
            if(guideFrom.equals("flag_intent_guide")) {
                goToNextPage();
            }
        }else {
            finish();
        }

    }


    /**
     * The new name is written to preferences only when the response is non-null and isSuccess() is
     * true. The screen closes and the success toast shows for every 5081 message.
     */
    private void onAlterSuccess(RestResponse restResponse){
        dismissWaitDialog();
        if (restResponse!=null && restResponse.isSuccess()){
            EnterprisePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(),enterpriseName);
        }
        finish();
        ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.alter_success_enterprise, Toast.LENGTH_SHORT);

    }


    /**
     * A Bundle carries the "isJSON" flag and the "data" text. Only JSON data is parsed into an
     * EnterpriseError. Codes 46001, 46002 and 46003 map to their own toasts, and anything else
     * gets the generic failure toast. A Throwable also gets the generic toast. The screen stays
     * open so the user can edit and try again.
     */
    private void onAlterFailed(Bundle bundle,Throwable throwable){
        dismissWaitDialog();
        EnterpriseError enterpriseError = null;
        String msg = null;
        if (bundle!=null){
            boolean isJson = bundle.getBoolean("isJSON");
            msg = bundle.getString("data");
            L.i(LOG_TAG,"alterEnterpriseFail: "+msg);
            if (isJson) {
                enterpriseError = new Gson().fromJson(msg, EnterpriseError.class);

            }
            if (enterpriseError != null) {
                if (enterpriseError.getErrorCode() == 46001) {
                    //包含空格
                    ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.name_contain_space, Toast.LENGTH_SHORT);
                } else if (enterpriseError.getErrorCode() == 46002) {//存在
                    // 存在
                    ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.name_already_exit, Toast.LENGTH_SHORT);

                } else if (enterpriseError.getErrorCode() == 46003) {
                    ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.string_sample_name_tip, Toast.LENGTH_SHORT);
                }
                else {
                    ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
            }
        }
        if (throwable!=null){

            L.i(LOG_TAG,"alterEnterpriseFail: "+throwable.getMessage());
            ToastHelper.showToast(CreateEnterpriseActivity.this, R.string.alter_fail_enterprise, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The list is scrolled to the top and refilled on every reply. With more than 6 companies, the
     * height is capped so the list scrolls: 220dp on 1080x1920 or 720x1280, 200dp on 720x1206, and
     * 250dp elsewhere. With 6 or fewer, the popup wraps its content. An empty list closes the
     * popup.
     */
    private void showSuggestions(List<CompanyResponse> companyList) {
        L.i("createEnterprise", "keywords:" + keyword);
        recyclerView.smoothScrollToPosition(0);
        adapter.setCompanies(companyList);
        adapter.setKeyword(keyword);
        adapter.notifyDataSetChanged();
        if (popupWindow != null && companyList.size() > 0) {
            if (companyList.size() > 6) {
                if ((screenWidth == 1080 && screenHeight == 1920) || (screenWidth == 720 && screenHeight == 1280)) {
                    popupWindow.setHeight(DensityUtil.dpToPx(220.0f));
                } else if (screenWidth == 720 && screenHeight == 1206) {
                    popupWindow.setHeight(DensityUtil.dpToPx(200.0f));
                } else {
                    popupWindow.setHeight(DensityUtil.dpToPx(250.0f));
                }

            } else {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            popupWindow.showAsDropDown(nameEdit, 0, DensityUtil.dpToPx(3.0f));
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // After a successful create, popupDisabled is true, so a suggestion reply that arrives
        // late is closed again right after showAsDropDown.
        if (popupDisabled && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Copies the bound device's number, count and limit time into fields, but only when the
     * response carries an attached resource.
     */
    private void onNc20Attached(NC20Response nc20Response) {
        dismissWaitDialog();
        attachedResource = nc20Response != null ? nc20Response.getAttachedResource() : null;
        if (attachedResource != null) {
            deviceNumber = attachedResource.getNumber();
            deviceCount = attachedResource.getCount();
            deviceLimitTime = attachedResource.getLimitTime();
        }
        if(!StringUtils.isEmpty(guideFrom)){
            if(guideFrom.equals("flag_intent_guide")) {
            }
        }


    }

    /**
     * Codes 4109 and 700 get their own toasts, and every other code gets the generic NC20 failure
     * toast. A null response only removes the wait dialog.
     */
    private void onNc20Failed(NC20Response nc20Response) {
        dismissWaitDialog();
        if (nc20Response != null) {
            int errorCode = nc20Response.getErrorCode();
            switch (errorCode) {

                case 4109:
                    ToastHelper.showToast(this, R.string.nc20_device_exist_enterprise, Toast.LENGTH_SHORT);
                    break;

                case 700:
                    ToastHelper.showToast(this, R.string.server_inner_error, Toast.LENGTH_SHORT);
                    break;

                default:
                    ToastHelper.showToast(this, R.string.add_nc20_failed, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * popupDisabled is set first so that suggestion replies arriving later never reopen the popup.
     * The new name is stored before the refresh calls, which are all fire-and-forget.
     * updateUiAfterCreate runs last and may finish the activity.
     */
    private void onCreateSuccess(){
        popupDisabled = true;
        dismissWaitDialog();
        //创建成功
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        EnterprisePreferences.getInstance().setEnterpriseName(UrlManager.getUserId(), enterpriseName);
        syncEnterpriseInfo();
        updateUserKickedOutPrompt();
        requestAggregationClient();
        requestUnreadCount();
        checkPresetAdmin();
        syncVersions();
        checkBusinessOwnership();

        updateUiAfterCreate();
    }

    /**
     * The tickets source hides both layouts. It opens the enterprise page and finishes only when
     * both the voucher entrance and the URL bean exist; otherwise the screen stays with nothing
     * shown. Other sources set the buttons per source, and rename mode gets no button changes.
     */
    private void updateUiAfterCreate() {
        if(!StringUtils.isEmpty(fromSource) && fromSource.equals(intentTickets)){
            createEnterpriseLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);

            UIConfigModel.EntranceListBean.EntranceBean entranceModel = UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
            UrlBean urlBean=UserConfigPreferences.getInstance().getUrlBean();
            if (entranceModel!=null && urlBean!=null){
                L.i(LOG_TAG,"isGiftPermission :"+entranceModel.getVoucherGiftPermission()+ "EntranceModel :"+entranceModel+",urlBean: "+urlBean);
                String voucherUrl = urlBean.getAppVoucherUrl()+"?securityKey="+loginResponse.getSecurityKey()+"&userId="+loginResponse.getUserProfile().getId()+
                        "&userName="+adminName+"&walletLevel=0&present="+entranceModel.getVoucherGiftPermission();
                ContactManager.getInstance().openEnterprisePage(CreateEnterpriseActivity.this);
                finish();

            }



        }
        else {
            createEnterpriseLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);

            if(!StringUtils.isEmpty(fromSource)) {
                // The NC20 source shows invite and skip and hides share. It then asks right away
                // whether to bind the device to the new enterprise.
                if (fromSource.equals(intentNc20)){
                    inviteButton.setVisibility(View.VISIBLE);
                    shareJoinButton.setVisibility(View.GONE);
                    skipText.setVisibility(View.VISIBLE);
                    joinNameText.setText(getString(R.string.guide_cloud_start_meeting_tips));
                    showBindNc20Dialog();

                }else if (fromSource.equals(intentScanSign)){
                    // The result Intent names QrCodeCaptureActivity as its component. The caller
                    // only receives RESULT_OK with it.
                    setResult(RESULT_OK, new Intent(this, QrCodeCaptureActivity.class));
                    finish();
                }
                else if (fromSource.equals(intentWeb)) {
                    // The join text and the share button are visible only when
                    // ServerAddress.getHost() matches one of two fixed host strings, and hidden on
                    // every other host.
                    joinNameText.setVisibility("portal.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
                    //官网
                    String joinName =  getString(R.string.enterprise_share_add, enterpriseName);
                    joinNameText.setText(joinName);
                    inviteButton.setVisibility(View.GONE);
                    shareJoinButton.setVisibility("portal.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
                    skipText.setVisibility(View.GONE);
                }
            }else {
                joinNameText.setVisibility("portal.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
                //分享
                String joinName = getString(R.string.enterprise_share_add, enterpriseName);
                joinNameText.setText(joinName);
                inviteButton.setVisibility(View.GONE);
                shareJoinButton.setVisibility("portal.customer.example".equals(ServerAddress.getHost()) || "testqa".equals(ServerAddress.getHost()) ? View.VISIBLE : View.GONE);
                skipText.setVisibility(View.GONE);

            }

            // The success toast shows for every source except NC20, including scan-sign, which has
            // already called finish().
            if(!StringUtils.isEmpty(fromSource)) {
                if (fromSource.equals(intentNc20)){
                }
                else {
                    ToastHelper.showToast(this, R.string.enterprise_create_success_tip, Toast.LENGTH_SHORT);
                }
            }

            else {
                ToastHelper.showToast(this, R.string.enterprise_create_success_tip, Toast.LENGTH_SHORT);
            }

        }



    }

    /**
     * A Bundle payload is required here, because getBoolean is called on it directly. Code 8002
     * shows a toast and leaves the screen open with both layouts hidden. Code 1009 offers to join
     * the existing enterprise. Every other code, and any non-JSON data, shows a toast and finishes
     * with RESULT_CANCELED.
     */
    private void onCreateFailed(Bundle bundle){
        EnterpriseError enterpriseError = null;
        dismissWaitDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        createEnterpriseLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);

        boolean isJson = bundle.getBoolean("isJSON");
        String msg = bundle.getString("data");
        if (isJson) {
            enterpriseError = new Gson().fromJson(msg, EnterpriseError.class);

        }
        if (enterpriseError != null) {
            if (enterpriseError.getErrorCode() == 8002) {//用户已创建公司
                //用户已创建公司
                ToastHelper.showToast(this, R.string.user_have_enterprise_tip, Toast.LENGTH_SHORT);
            }else if (enterpriseError.getErrorCode() == 1009) {//企业名称已经存在
                // The error message text is passed as the enterprise id. It ends up as the
                // "flag_intent_enterpriseId" extra of the join request.
                showApplyJoinDialog(enterpriseError.getErrorMsg());
            }

            else if (enterpriseError.getErrorCode() == 40010) {
                ToastHelper.showToast(this, R.string.enterprise_name_fail, Toast.LENGTH_SHORT);
                finishWithResult();
            } else if (enterpriseError.getErrorCode() == 46001) {
                //包含空格
                ToastHelper.showToast(this, R.string.name_contain_space, Toast.LENGTH_SHORT);
                finishWithResult();
            }
            else {
                ToastHelper.showToast(this, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
                finishWithResult();
            }
        } else {
            ToastHelper.showToast(this, R.string.enterprise_create_failed_tip, Toast.LENGTH_SHORT);
            finishWithResult();
        }
    }


    /**
     * msg stays null when isUiConfigCached() is true and getEnterpriseOrUnitDisplay() is neither "enterprise" nor "unit". The dialog is
     * then built with null content. Confirming renames to the trimmed field text.
     */
    private void showRenameDialog(){
        // newName is captured when the dialog is built. Editing the field while the dialog is open
        // does not change the name that confirmation sends.
        String storedName = EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId());
        String newName = nameEdit.getText().toString().trim();
        String msg = null;
       if (UiConfigPreferences.getInstance().isUiConfigCached()) {
           if ("enterprise".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())){
               msg = getString(R.string.string_sure_rename_enterprise,storedName,newName);
           }else if ("unit".equals(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay())){
               msg = getString(R.string.string_sure_rename_unit,storedName,newName);
           }else {
               msg=null;
           }
       }else {
             msg = getString(R.string.string_sure_rename_enterprise,storedName,newName);
       }



         // The rename, bind and apply-join dialogs are all added under the tag "Exist", each with
         // commitAllowingStateLoss. The secondary button has no action of its own.
         DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_alert_title))
                .setContent(msg).build();
        doubleButtonDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                renameEnterprise(newName);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.add(doubleButtonDialog, "Exist");
        tran.commitAllowingStateLoss();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The enterprise id stored for the current user goes into the sessionId field, and the reply
     * arrives as 5081 or 5082. The wait dialog is shown only when the service exists.
     */
    private void renameEnterprise(String name) {
        sessionId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

        if (getAIDLService() != null) {
            try {
                showWaitDialog();
                getAIDLService().alterEnterpriseName(sessionId, name);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-cancelable, so the user must pick a button. Confirming shows the wait dialog and then
     * binds, using the enterprise id stored for adminUserId.
     */
    private void showBindNc20Dialog(){
        String msg = getString(R.string.bind_nc20_terminal_enterprise, enterpriseName);
        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.dialog_add_terminal_title))
                .setContent(msg).build();
        doubleButtonDialog.setCancelable(false);
        doubleButtonDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                   showWaitDialog();
                   String sessionId = EnterprisePreferences.getInstance().getEnterpriseId(adminUserId);
                   bindNc20Device(nc20DeviceId,sessionId);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.add(doubleButtonDialog, "Exist");
        tran.commitAllowingStateLoss();
    }

    /**
     * bindNC20DeviceToEnterprise carries the bind request. Its outcome arrives as message 5044 or 5045.
     */
    private void bindNc20Device(String deviceId,String sessionId) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().bindNC20DeviceToEnterprise(deviceId, sessionId);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

    /**
     * The sessionId parameter comes from the 1009 error message. Confirming opens
     * ApplyToJoinEnterpriseActivity with the guide value, that id and the entered name, and then
     * closes this screen.
     */
    private void showApplyJoinDialog(String sessionId){
        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder()
                .setTitle(getString(R.string.string_enterprise_has_exit))
                .setContent(getString(R.string.describe_dialog_apply_join_tip,enterpriseName))
                .setPrimaryButton(getString(R.string.dialog_apply_join)).build();
        doubleButtonDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
            @Override
            public void onPrimaryButtonClicked(Button button) {

                Intent intent = new Intent(CreateEnterpriseActivity.this, ApplyToJoinEnterpriseActivity.class);
                intent.putExtra("flag_intent_from",guideFrom);
                intent.putExtra("flag_intent_enterpriseId",sessionId);
                intent.putExtra("flag_intent_enterpriseName",enterpriseName);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });

        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.add(doubleButtonDialog, "Exist");
        tran.commitAllowingStateLoss();
    }

    /**
     * Refreshes the sessionId field from preferences, although enterpriseInfo() itself takes no
     * argument.
     */
    private void syncEnterpriseInfo() {
        sessionId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

        if (getAIDLService() != null) {
            try {

                getAIDLService().enterpriseInfo();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The enterprise id is read from preferences again on each call, not cached from earlier
     * reads.
     */
    private void checkBusinessOwnership() {
        sessionId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

        if (getAIDLService() != null) {
            try {

                getAIDLService().isBusinessOwnership(sessionId);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other refresh calls, this is fire-and-forget. A RemoteException is only printed.
     */
    private void updateUserKickedOutPrompt() {
        sessionId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());

        if (getAIDLService() != null) {
            try {

                getAIDLService().updateUserKickedOutPrompt(sessionId);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current user id, that user's stored enterprise id and the scope "all".
     */
    private void requestAggregationClient() {
        if (getAIDLService() != null) {

            String sessionId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            try {

                getAIDLService().aggregationClienApi(UrlManager.getUserId(), sessionId, "all");

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the manual and distributor versions stored for the current user, and logs both first.
     */
    private void syncVersions() {
        if (getAIDLService() != null) {
            try {
                int manualVersion = FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
                int distributorVersion = FolderStatePreferences.getInstance().getDistributorVersion(UrlManager.getUserId());
                L.i(LOG_TAG, "create enterprise manualVersion: " + manualVersion + ",distributorVersion: " + distributorVersion);
                getAIDLService().guideAndExtensionVideoCount(manualVersion, distributorVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestUnreadCount() {
        if (getAIDLService() != null) {
            try {
                getAIDLService().getUnreadCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses the login profile id when a login response exists. Falls back to UrlManager.getUserId()
     * only when loginResponse is null. A login response without a profile sends nothing.
     */
    private void checkPresetAdmin() {
        if (getAIDLService() != null) {
            try {
                if (loginResponse!=null){
                    if (loginResponse.getUserProfile()!=null){
                        long loginId = loginResponse.getUserProfile().getId();
                        getAIDLService().isPresetAdmin(loginId);
                    }
                }else {
                    getAIDLService().isPresetAdmin(UrlManager.getUserId());
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * These view references are all assigned in initViews and are null before it runs.
     */
    private EditText nameEdit;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout industryLayout;
    private RelativeLayout regionLayout;
    private ButtonStyle createButton;
    private LinearLayout createEnterpriseLayout;
    private LinearLayout successLayout;
    private TextView joinNameText;
    private ButtonStyle shareJoinButton;
    private TextView tipText;
    private ButtonStyle inviteButton;
    private TextView skipText;

    /**
     * Read by onRestart and passed to MainActivity by startMainWithNc20.
     */
    private boolean wechatShared;
    /**
     * Set to true in onCreateSuccess. showSuggestions checks it to keep the popup closed from then
     * on.
     */
    private boolean popupDisabled;
    /**
     * Holds the enterprise id most recently read from preferences by the rename or refresh
     * methods.
     */
    private String sessionId;
    /**
     * Chooses between the enterprise and unit strings for the title, label and tip.
     */
    private boolean isEnterprise;

    // 只返回去掉整天后剩余的小时数
    public long hoursBetween(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        long diff = endDate.getTime() - startDate.getTime();
        // Example: a gap of 30 h gives days = 1, and hours = (30 h − 24 h) / 1 h = 6, so the
        // method returns 6, not 30.
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

        return hours;
    }

    /**
     * Set from the "page_source" extra at the end of initViews and sent with the page-entry
     * analytics event.
     */
    private String pageSource;

    /**
     * Every failure path in onCreateFailed except 8002 and 1009 returns RESULT_CANCELED to the
     * caller and closes the screen.
     */
    private void finishWithResult(){
        setResult(RESULT_CANCELED, new Intent(this, QrCodeCaptureActivity.class));
        finish();
    }

    /**
     * Filled only by onNc20Attached from the attached resource. They stay null otherwise.
     */
    private String deviceNumber;
    private String deviceCount;
    private String deviceLimitTime;
}
