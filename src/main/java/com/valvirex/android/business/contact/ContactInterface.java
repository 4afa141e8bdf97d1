/*
 * Callbacks that ContactPresenter invokes to push contact results and events to its view, such as
 * the enterprise name and the member list.
 */
package com.valvirex.android.business.contact;

import com.valvirex.android.data.DepartmentsMumber;

import java.util.List;

public interface ContactInterface {

    void instertContactDataTodbFailed();

    void instertcontactDataToDb();

    void showEntName(String name);

    void addEnterprise();

    void deleteEnterpris();

    void refreshContact();

    void updateListData(List<DepartmentsMumber> departmentsMumberList);

    void refreshListView();
}
