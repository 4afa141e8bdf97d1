package com.valvirex.android.rest.model;

import java.io.Serializable;

public class NemoCircleOptRestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long nemoId;

    private long memberId;

    private String memberType;

    private CommunityRules[] rules;

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public CommunityRules[] getRules() {
        return rules;
    }

    public void setRules(CommunityRules[] rules) {
        this.rules = rules;
    }
}
