package com.valvirex.android.activity.call.widget;

import android.view.View;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallEventHandler;

/**
 * The toolbar's far-end camera control: the FECC button opens and closes the control panel, which
 * holds the direction pad (DirectionPadController drives it) and the zoom buttons. Zoom in sends
 * 201 and zoom out 202 to the listener, next to the pad's 205-214.
 */
public class FeccZoomController {

    private RelativeLayout rootLayout;
    private CallEventHandler actionListener;

    private View feccButton;
    private View padLayout;
    private View zoomLayout;

    private boolean feccButtonVisible;
    private boolean zoomVisible;
    private boolean controlOpen;
    private boolean padVisible = true;

    public FeccZoomController(RelativeLayout rootLayout, CallEventHandler actionListener) {
        this.rootLayout = rootLayout;
        this.actionListener = actionListener;
    }

    public void init() {
        feccButton = rootLayout.findViewById(R.id.fecc_btn);
        padLayout = rootLayout.findViewById(R.id.fecc_pad_layout);
        zoomLayout = rootLayout.findViewById(R.id.fecc_zoom_layout);
        feccButton.setOnClickListener(v -> {
            controlOpen = !controlOpen;
            refresh();
        });
        rootLayout.findViewById(R.id.fecc_zoom_in)
                .setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.FECC_ZOOM_IN, null));
        rootLayout.findViewById(R.id.fecc_zoom_out)
                .setOnClickListener(v -> actionListener.onCallEvent(CallEventHandler.FECC_ZOOM_OUT, null));
        refresh();
    }

    /**
     * The panel shows only while the FECC button does and has been opened; the pad and the zoom
     * buttons each also need their own flag.
     */
    public void refresh() {
        boolean open = feccButtonVisible && controlOpen;
        feccButton.setVisibility(feccButtonVisible ? View.VISIBLE : View.GONE);
        feccButton.setSelected(open);
        padLayout.setVisibility(open && padVisible ? View.VISIBLE : View.GONE);
        zoomLayout.setVisibility(open && zoomVisible ? View.VISIBLE : View.GONE);
    }

    public void setFeccButtonVisible(boolean visible) {
        feccButtonVisible = visible;
        refresh();
    }

    public void setZoomInOutVisible(boolean visible) {
        zoomVisible = visible;
        refresh();
    }

    /**
     * Opens (flag) or closes the panel; isFECC says whether it holds the direction pad.
     */
    public void setFeccZoomState(boolean flag, boolean isFECC) {
        controlOpen = flag;
        padVisible = isFECC;
        refresh();
    }
}
