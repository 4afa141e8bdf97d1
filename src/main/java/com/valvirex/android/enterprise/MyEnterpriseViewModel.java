/*
 * Holds the enterprise and user settings the enterprise screens read. Most methods fill a LiveData
 * from the stored preferences for the current user id and return the value. The matching setters
 * change only the LiveData and never the preferences. Since LiveData.setValue must run on the main
 * thread, every load and set belongs there. Several field names do not match what they hold, so go
 * by the method that writes each one.
 */
package com.valvirex.android.enterprise;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

public class MyEnterpriseViewModel extends ViewModel {
    /**
     * Holds the enterprise name, filled by loadEnterpriseName or setEnterpriseName.
     */
    private MutableLiveData<String> accountName;
    /**
     * Holds the creator value from loadCreator and setCreator.
     */
    private MutableLiveData<String> accountSecret;
    private MutableLiveData<LoginResponse> loginResponse;
    /**
     * Holds the enterprise id from loadEnterpriseId.
     */
    private MutableLiveData<String> authToken;
    /**
     * Holds the admin-check flag, shared by loadAdminCheckData, loadAdminCheck and setAdminCheck.
     */
    private MutableLiveData<Boolean> loggedIn;
    /**
     * Holds the super-admin flag read by isSuperAdmin.
     */
    private MutableLiveData<Boolean> firstLaunch;
    /**
     * Holds the admin flag from isAdmin and setAdmin.
     */
    private MutableLiveData<Boolean> notificationsEnabled;
    /**
     * Holds the verified flag from isVerified.
     */
    private MutableLiveData<Boolean> autoLogin;
    /**
     * Holds the has-company-user flag. It is not keyed by user id.
     */
    private MutableLiveData<Boolean> passwordSet;
    private MutableLiveData<Boolean> sessionValid;
    private MutableLiveData<Boolean> inviteEnabled;
    private MutableLiveData<Boolean> guestMode;
    private MutableLiveData<String> deviceId;
    private MutableLiveData<String> versionName;
    private MutableLiveData<UrlBean> serverUrl;
    private MutableLiveData<String> pendingUrl;
    private MutableLiveData<Boolean> teamModeEnabled;
    private MutableLiveData<String> languageCode;
    private MutableLiveData<Boolean> darkMode;
    /**
     * Holds the audit status. Each call to getAuditStatusData resets it to 0.
     */
    private MutableLiveData<Integer> tabIndex;
    /**
     * Holds the short name from setShortName. Nothing here loads it from storage.
     */
    private MutableLiveData<String> searchKeyword;

    public MyEnterpriseViewModel() {
        accountName = new MutableLiveData<>();
        accountSecret = new MutableLiveData<>();
        loginResponse = new MutableLiveData<>();
        authToken = new MutableLiveData<>();
        loggedIn = new MutableLiveData<>();
        firstLaunch = new MutableLiveData<>();
        notificationsEnabled = new MutableLiveData<>();
        autoLogin = new MutableLiveData<>();
        passwordSet = new MutableLiveData<>();
        sessionValid = new MutableLiveData<>();
        inviteEnabled = new MutableLiveData<>();
        guestMode = new MutableLiveData<>();
        deviceId = new MutableLiveData<>();
        versionName = new MutableLiveData<>();
        serverUrl = new MutableLiveData<>();
        pendingUrl = new MutableLiveData<>();
        teamModeEnabled = new MutableLiveData<>();
        languageCode = new MutableLiveData<>();
        darkMode = new MutableLiveData<>();
        tabIndex = new MutableLiveData<>();
        searchKeyword = new MutableLiveData<>();
    }

    /**
     * Returns the LiveData without loading it, so observers see nothing until loadEnterpriseName
     * or setEnterpriseName runs.
     */
    public MutableLiveData<String> getEnterpriseNameData() {
        return accountName;
    }

    public String loadEnterpriseName() {
        accountName.setValue(EnterprisePreferences.getInstance().getEnterpriseName(UrlManager.getUserId()));
        return accountName.getValue();
    }

    public void setEnterpriseName(String value) {
        accountName.setValue(value);
    }

    public MutableLiveData<String> getCreatorData() {
        return accountSecret;
    }

    public String loadCreator() {
        accountSecret.setValue(EnterprisePreferences.getInstance().getCreator(UrlManager.getUserId()));
        return accountSecret.getValue();
    }

    public void setCreator(String value) {
        accountSecret.setValue(value);
    }

    public LoginResponse getLoginResponse() {
        return loginResponse.getValue();
    }

    public void setLoginResponse(LoginResponse response) {
        loginResponse.setValue(response);
    }

    public String loadEnterpriseId() {
        authToken.setValue(EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()));
        return authToken.getValue();
    }

    /**
     * Reloads the flag and returns the LiveData itself, so callers can observe later setAdminCheck
     * calls.
     */
    public MutableLiveData<Boolean> loadAdminCheckData() {
        loggedIn.setValue(EnterprisePreferences.getInstance().isAdminCheck(UrlManager.getUserId()));
        return loggedIn;
    }

    public boolean loadAdminCheck() {
        loggedIn.setValue(EnterprisePreferences.getInstance().isAdminCheck(UrlManager.getUserId()));
        // The Boolean is unboxed on return, so this relies on the preference call having stored a
        // value.
        return loggedIn.getValue();
    }

    public void setAdminCheck(boolean value) {
        loggedIn.setValue(value);
    }

    public boolean isSuperAdmin() {
        firstLaunch.setValue(UserConfigPreferences.getInstance().isSuperAdmin(UrlManager.getUserId()));
        return firstLaunch.getValue();
    }

    public boolean isAdmin() {
        notificationsEnabled.setValue(EnterprisePreferences.getInstance().isAdmin(UrlManager.getUserId()));
        return notificationsEnabled.getValue();
    }

    public void setAdmin(boolean value) {
        notificationsEnabled.setValue(value);
    }

    public boolean isVerified() {
        autoLogin.setValue(EnterprisePreferences.getInstance().isVerified(UrlManager.getUserId()));
        return autoLogin.getValue();
    }

    public boolean isHasCompanyUser() {
        passwordSet.setValue(UserConfigPreferences.getInstance().isHasCompanyUser());
        return passwordSet.getValue();
    }

    public void setHasCompanyUser(boolean value) {
        passwordSet.setValue(value);
    }

    public boolean isEnterpriseResource() {
        sessionValid.setValue(UserConfigPreferences.getInstance().isEnterpriseResource(UrlManager.getUserId()));
        return sessionValid.getValue();
    }

    public void setEnterpriseResource(boolean value) {
        sessionValid.setValue(value);
    }

    public boolean isExtension() {
        inviteEnabled.setValue(UserConfigPreferences.getInstance().isExtension(UrlManager.getUserId()));
        return inviteEnabled.getValue();
    }

    public void setExtension(boolean value) {
        inviteEnabled.setValue(value);
    }

    public boolean isInProtectList() {
        guestMode.setValue(UserConfigPreferences.getInstance().isInProtectList(UrlManager.getUserId()));
        return guestMode.getValue();
    }

    public void setInProtectList(boolean value) {
        guestMode.setValue(value);
    }

    public String getHost() {
        // Caches the server host from ServerAddress, not a value from the preferences.
        deviceId.setValue(ServerAddress.getHost());
        return deviceId.getValue();
    }

    public UrlBean getServerUrl() {
        serverUrl.setValue(UserConfigPreferences.getInstance().getUrlBean());
        return serverUrl.getValue();
    }

    /**
     * Nothing in this class loads this value. It holds only what setPendingAction stored, and is null
     * before that.
     */
    public String getPendingAction() {
        return pendingUrl.getValue();
    }

    public void setPendingAction(String value) {
        pendingUrl.setValue(value);
    }

    public boolean isUiConfigCached() {
        teamModeEnabled.setValue(UiConfigPreferences.getInstance().isUiConfigCached());
        return teamModeEnabled.getValue();
    }

    public String getEnterpriseOrUnitDisplay() {
        languageCode.setValue(UiConfigPreferences.getInstance().getEnterpriseOrUnitDisplay());
        return languageCode.getValue();
    }

    public boolean isEnterpriseMemberInvitationEnabled() {
        darkMode.setValue(UiConfigPreferences.getInstance().isEnterpriseMemberInvitationEnabled());
        return darkMode.getValue();
    }

    /**
     * Each call overwrites the current audit status with 0 before returning the LiveData, erasing
     * any earlier setAuditStatus value.
     */
    public MutableLiveData<Integer> getAuditStatusData() {
        tabIndex.setValue(0);
        return tabIndex;
    }

    public void setAuditStatus(int value) {
        tabIndex.setValue(value);
    }

    public MutableLiveData<String> getSearchKeywordData() {
        return searchKeyword;
    }

    public String getShortName() {
        return searchKeyword.getValue();
    }

    public void setShortName(String value) {
        searchKeyword.setValue(value);
    }
}
