/*
 * Serializable mutable record of one voucher. Each of its eleven fields is exposed through a plain
 * getter and setter, with no validation or derived values. Unset fields read as null for strings
 * and 0 for numbers.
 */
package com.valvirex.android.net.bean;

import java.io.Serializable;

public class VoucherBean implements Serializable {

    private String detail;
    private String moneyImgUrl;
    private String id;
    private String infoName;
    private String typeItemId;
    /**
     * Held as a long rather than an int. Nothing here attaches a unit or time zone to it, so
     * callers decide how to read it.
     */
    private long endTime;
    private int moneyAmount;
    /**
     * scope, scopeValue and amount share names and types with the fields of
     * TicketsBean.ReceiveLastItemListBean, but nothing here converts between the two classes.
     */
    private String scope;

    private int scopeValue;
    private int typeGrop;
    private int amount;

    public String getMoneyImgUrl() {
        return moneyImgUrl;
    }

    public void setMoneyImgUrl(String moneyImgUrl) {
        this.moneyImgUrl = moneyImgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfoName() {
        return infoName;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public String getTypeItemId() {
        return typeItemId;
    }

    public void setTypeItemId(String typeItemId) {
        this.typeItemId = typeItemId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getScopeValue() {
        return scopeValue;
    }

    public void setScopeValue(int scopeValue) {
        this.scopeValue = scopeValue;
    }

    public int getTypeGrop() {
        return typeGrop;
    }

    public void setTypeGrop(int typeGrop) {
        this.typeGrop = typeGrop;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
