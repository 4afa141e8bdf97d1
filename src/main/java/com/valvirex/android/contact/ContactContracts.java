/*
 * Groups two empty contract interfaces for the contact screen; each only inherits its base type.
 */
package com.valvirex.android.contact;

import com.valvirex.android.activity.base.BaseMarker;
import com.valvirex.android.activity.base.BasePresenter;

public interface ContactContracts {

    interface ContactViewContract extends BasePresenter {

    }


    interface ContactPresenterContract extends BaseMarker {

    }
}
