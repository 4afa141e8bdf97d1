package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * The body of sharing a recording to the enterprise share center, and with whom.
 */
public class ShareFolderContactParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private long favoriteVodId;

    private long author;

    private String displayName;

    private String enterpriseShareCenterId;

    private int shareScope;

    private List<String> users;

    private List<String> groups;

    private List<String> departments;

    private List<String> devices;

    public void setFavoriteVodId(long favoriteVodId) {
        this.favoriteVodId = favoriteVodId;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEnterpriseShareCenterId(String enterpriseShareCenterId) {
        this.enterpriseShareCenterId = enterpriseShareCenterId;
    }

    public void setShareScope(int shareScope) {
        this.shareScope = shareScope;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }
}
