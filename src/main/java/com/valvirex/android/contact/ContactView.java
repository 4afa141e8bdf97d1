/*
 * Callbacks the contact presenter drives: the department title, the member list, whether data
 * exists (true when found), and a load-timeout notice.
 */
package com.valvirex.android.contact;

import com.valvirex.android.data.DepartmentsMumber;
import com.jalrovik.app.base.MvpView;

import java.util.List;

public interface ContactView extends MvpView {
    void showDepartmentName(String departmentName);

    void showContacts(List<DepartmentsMumber> contacts);

    void showContactData(boolean isEmpty);

    void onContactLoadTimeout();
}
