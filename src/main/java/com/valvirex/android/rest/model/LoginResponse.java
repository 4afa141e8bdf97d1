package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valvirex.android.model.UIConfigModel;
import java.util.Map;

/**
 * The login reply: the signed-in user, this app's device and the key later requests carry.
 * Saved as one row (id 1) with the server it came from.
 */
@DatabaseTable
public class LoginResponse {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String serverUrl;

    @DatabaseField
    private String securityKey;

    @DatabaseField
    private String callUri;

    @DatabaseField
    private boolean userInEnterprise;

    @DatabaseField
    private String indentity;

    @DatabaseField
    private long enterpriseSecurityConfigTimeMillis;

    @DatabaseField
    private String kickedOutPrompt;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UserProfile userProfile;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UserDevice userDevice;

    private UIConfigModel.AccountStatus accountStatus;

    private Map<String,String> uicustomization;

    private Map<String,String> enterpriseConfig;

    private UIConfigModel.EOPCustomizedConfig EOPCustomizedConfig;

    private UIConfigModel.EntranceListBean entranceList;

    public void setId(long id) {
        this.id = id;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getCallUri() {
        return callUri;
    }

    public boolean getUserInEnterprise() {
        return userInEnterprise;
    }

    public void setUserInEnterprise(boolean userInEnterprise) {
        this.userInEnterprise = userInEnterprise;
    }

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }

    public long getEnterpriseSecurityConfigTimeMillis() {
        return enterpriseSecurityConfigTimeMillis;
    }

    public String getKickedOutPrompt() {
        return kickedOutPrompt;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public UIConfigModel.AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public Map<String,String> getUicustomization() {
        return uicustomization;
    }

    public Map<String,String> getEnterpriseConfig() {
        return enterpriseConfig;
    }

    public UIConfigModel.EOPCustomizedConfig getEOPCustomizedConfig() {
        return EOPCustomizedConfig;
    }

    public UIConfigModel.EntranceListBean getEntranceList() {
        return entranceList;
    }
}
