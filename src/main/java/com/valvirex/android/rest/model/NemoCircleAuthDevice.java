package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * A device added to or removed from a circle, with the rules the circle grants.
 */
public class NemoCircleAuthDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String displayName;

    private String avatar;

    private String nemoNumber;

    private String adminDisplayName;

    private List<CommunityRules> authorityRules;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public List<CommunityRules> getAuthorityRules() {
        return authorityRules;
    }
}
