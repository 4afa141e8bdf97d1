/*
 * Forwards a participant's praise-list request to the service, passing the mic and camera values
 * through unchanged.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;

public class ParticipantPresenter extends ActivityPresenter {

    public ParticipantPresenter(Context context) {
        super(context);
    }

    @Override
    protected void release() {

    }

    public void requestPraiseList(long participantId, int mic, int camera) {
        // -1 marks no participant. getCallback() is not null-checked, so for other ids setCallback
        // must have run first.
        if (participantId == -1) {
            return;
        }
        try {
            getCallback().getPraiseList(participantId, mic, camera);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
