package com.valvirex.android.data.ent;

import com.valvirex.android.rest.model.NoPersistentNotificationContent;

/**
 * The push telling the user left an enterprise; its requestContent is an UpdateUserEnterpriseStatus body.
 */
public class DeleteUserEnterpriseStatus extends NoPersistentNotificationContent {

    private static final long serialVersionUID = 1L;
}
