package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.shared.LayoutVideoState;

/**
 * Over the cell of a participant being invited: "Inviting", or the word to cancel the invitation
 * once the cell was tapped, and "Invitation failed" when it failed. Hidden for a received video.
 */
public class CellStateView extends TextView {

    private LayoutVideoState layoutVideoState;
    private boolean cancelAddother;

    public CellStateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
    }

    public void setLayoutVideoState(LayoutVideoState layoutVideoState) {
        this.layoutVideoState = layoutVideoState;
        if (layoutVideoState != LayoutVideoState.kLayoutStateAddother) {
            cancelAddother = false;
        }
        updateState();
    }

    public void setCancleAddother(boolean cancelAddother) {
        this.cancelAddother = cancelAddother;
        updateState();
    }

    public boolean getCancelAddother() {
        return cancelAddother;
    }

    private void updateState() {
        // it takes a tap only to cancel; till then a tap reaches the cell beneath, which offers that
        setClickable(cancelAddother);
        if (layoutVideoState == LayoutVideoState.kLayoutStateAddother) {
            setText(cancelAddother ? R.string.video_cell_cancel_addother : R.string.video_cell_addother);
            setVisibility(View.VISIBLE);
        } else if (layoutVideoState == LayoutVideoState.kLayoutStateAddotherFailed) {
            setText(R.string.video_cell_addother_failed);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
