/*
 * Forwards ranking, praise and weekly-summary requests for a participant to the service from
 * getCallback(), printing any RemoteException and otherwise ignoring it.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

public class CallActionPresenter extends ActivityPresenter {

    public CallActionPresenter(Context context) {
        super(context);
    }

    @Override
    protected void release() {

    }

    /**
     * -1 marks no participant and skips the request. getCallback() is used without a null check,
     * so setCallback must have run first.
     */
    public void requestConferenceRankList(long participantId) {
        if (participantId == -1) {
            return;
        }
        try {
            getCallback().getConferenceRankList(participantId, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void uploadPraise(long participantId, long volume) {
        try {
            // The service method takes the volume before the participant id, which is the reverse
            // of this method's parameter order.
            getCallback().praiseUpload(volume, participantId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestWeekSummary(long participantId) {
        try {
            getCallback().getWeekSummary(participantId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
