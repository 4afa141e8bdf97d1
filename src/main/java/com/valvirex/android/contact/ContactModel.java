/*
 * Declares fields for a context, a service callback, the contact API manager, the login response,
 * a keyword, a database accessor and a count. It has no methods, constructors or initializers.
 */
package com.valvirex.android.contact;

import android.content.Context;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.contact.api.ContactApiManager;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.app.base.MvpModel;

import api.service.IServiceAidl;

public class ContactModel implements MvpModel {
    private final static String TAG = "JalrovikContactModel";
    private Context context;
    private IServiceAidl contactViewContract;
    private ContactApiManager contactApi;
    private LoginResponse loginResponse;
    private String currentKeyword;
    private DatabaseAccessor databaseAccessor;
    private int contactCount;


}
