package com.valvirex.android.activity.call;

import android.os.Bundle;

/**
 * The call screen's command channel as the menu dialogs name it. The commands are the codes of
 * CallEventHandler (4 record, 19 invite, 54 menu closed, ...): the activity hands out its own
 * onCallEvent as this handler, so there is one code table.
 */
public interface CallCommandHandler {

    void handleCommand(int command, Bundle data);
}
