package com.valvirex.android.activity.call.addmore;

import com.valvirex.android.rest.model.AddMoreDataModel;

/**
 * A contact list whose check marks are cleared or set from outside.
 */
public interface SelectContactInterface {
    void clearCheckedState(AddMoreDataModel addMoreDataModel);

    void markContactChecked(AddMoreDataModel addMoreDataModel);
}
