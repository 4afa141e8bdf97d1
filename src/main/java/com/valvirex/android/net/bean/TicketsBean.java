/*
 * Mutable serializable holder for one ticket entry: a set of fields with getters and setters, plus
 * a list of nested ReceiveLastItemListBean records that each carry a scope, a scope value and an
 * amount. No method computes or checks anything. Each getter returns the field as it was last set.
 * Unset fields keep Java defaults: null for the strings and the list, 0 for the ints, and false
 * for valid.
 */
package com.valvirex.android.net.bean;

import java.io.Serializable;
import java.util.List;

public class TicketsBean implements Serializable {

    private String detail;
    private String moneyImgUrl;
    private String voucherInfoId;
    private int userId;
    private boolean valid;
    private String voucherInfoGroupId;
    private String groupName;
    private String typeId;
    private int moneyAmount;
    private int typeGroup;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getReceiveLastItemList. The field stays null until it is set. For Java serialization
     * of a TicketsBean to succeed, the list implementation passed in must itself be serializable.
     */
    private List<ReceiveLastItemListBean> receiveLastItemList;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMoneyImgUrl() {
        return moneyImgUrl;
    }

    public void setMoneyImgUrl(String moneyImgUrl) {
        this.moneyImgUrl = moneyImgUrl;
    }

    public String getVoucherInfoId() {
        return voucherInfoId;
    }

    public void setVoucherInfoId(String voucherInfoId) {
        this.voucherInfoId = voucherInfoId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getVoucherInfoGroupId() {
        return voucherInfoGroupId;
    }

    public void setVoucherInfoGroupId(String voucherInfoGroupId) {
        this.voucherInfoGroupId = voucherInfoGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public int getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(int typeGroup) {
        this.typeGroup = typeGroup;
    }

    public List<ReceiveLastItemListBean> getReceiveLastItemList() {
        return receiveLastItemList;
    }

    public void setReceiveLastItemList(List<ReceiveLastItemListBean> receiveLastItemList) {
        this.receiveLastItemList = receiveLastItemList;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing TicketsBean. It
     * implements Serializable because the list elements are written along with the outer object,
     * and a non-serializable element would make that write fail with NotSerializableException.
     */
    public static class ReceiveLastItemListBean implements Serializable {

        private String scope;
        private int scopeValue;
        private int amount;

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

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
