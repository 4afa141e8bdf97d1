package com.valvirex.android.activity.call.addmore;

import com.valvirex.android.rest.model.AddMoreDataModel;

/**
 * Callbacks of the add-more (invite) contact pickers.
 */
public class AddMoreCallbacks {

    /**
     * Told each time a contact is checked or unchecked in a picker view.
     */
    public interface ContactSelectionListener {
        void selectContact(AddMoreDataModel addMoreDataModel);

        void unSelectContact(AddMoreDataModel addMoreDataModel);
    }
}
