/*
 * Holds a voucher's money amount, an end time, a URL and a preformatted expiry text, and is
 * Serializable for Java serialization. endTime and expiredTimeStr are set separately, and nothing
 * here keeps them consistent.
 */
package com.valvirex.android.net.bean;

import java.io.Serializable;

public class QrVoucher implements Serializable {

    /**
     * An int, with no unit or range defined by this class.
     */
    private int moneyAmount;
    private long endTime;
    private String url;
    private String expiredTimeStr;

    public String getExpiredTimeStr() {
        return expiredTimeStr;
    }

    public void setExpiredTimeStr(String expiredTimeStr) {
        this.expiredTimeStr = expiredTimeStr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
