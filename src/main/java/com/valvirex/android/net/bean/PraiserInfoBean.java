package com.valvirex.android.net.bean;

import java.io.Serializable;

public class PraiserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long priserId;

    private String name;

    private String avatar;

    private long praiseTime;

    public Long getPriserId() {
        return priserId;
    }

    public void setPriserId(Long priserId) {
        this.priserId = priserId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPraiseTime(long praiseTime) {
        this.praiseTime = praiseTime;
    }
}
