package com.valvirex.android.db.po;

/**
 * A member of an enterprise department, found by its member id.
 */
public class ContactNumber {
    private String memberId;

    public String getMemberId() {
        return memberId;
    }
}
