package com.valvirex.android.db.po;

/**
 * Kinds of enterprise contact: a person or a device (nemo).
 */
public class EnterpriseContactType {
    public static final int CONTACT_USER = 0;
    public static final int CONTACT_NEMO = 1;
}
