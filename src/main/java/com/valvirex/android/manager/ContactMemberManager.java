package com.valvirex.android.manager;

import com.valvirex.android.data.DepartmentsMumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the members of the contact list last shown in a users-first order.
 */
public class ContactMemberManager {

    private static final ContactMemberManager INSTANCE = new ContactMemberManager();

    private final List<DepartmentsMumber> members = new ArrayList<>();

    public static ContactMemberManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateMembers(List<DepartmentsMumber> dms) {
        members.clear();
        members.addAll(dms);
    }
}
