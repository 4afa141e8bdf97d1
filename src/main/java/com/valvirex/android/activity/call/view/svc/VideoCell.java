package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.shared.SDKLayoutInfo;

/**
 * One participant's video cell. The media engine here draws no frames into it, so the cell shows
 * what the layout says of the participant: the name, and whether audio or video is muted.
 */
public class VideoCell extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SDKLayoutInfo layoutInfo;
    private boolean muteAudio;
    private boolean muteVideo;
    private SDKLayoutInfo.MuteReason muteReason;
    private boolean fullScreen;
    private boolean largeScreen;
    private final CellStateView cellStateView;

    public VideoCell(Context context) {
        this(context, null);
    }

    public VideoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        cellStateView = new CellStateView(context);
    }

    public SDKLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(SDKLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
        this.muteAudio = layoutInfo.isAudioMute();
        this.muteVideo = layoutInfo.isVideoMute();
        this.muteReason = layoutInfo.getVideoMuteReason();
        cellStateView.setLayoutVideoState(layoutInfo.getLayoutVideoState());
        invalidate();
    }

    /**
     * The invitation state shown over the cell; the video group lays it out over the cell.
     */
    public CellStateView getCellStateView() {
        return cellStateView;
    }

    /**
     * True when the cell fills its whole video group.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * True for the group's main (largest) cell.
     */
    public boolean isLargeScreen() {
        return largeScreen;
    }

    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
        invalidate();
    }

    public void setMuteVideo(boolean muteVideo, SDKLayoutInfo.MuteReason muteReason) {
        this.muteVideo = muteVideo;
        this.muteReason = muteReason;
        invalidate();
    }

    public void requestRender() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layoutInfo == null) {
            return;
        }
        float line = textPaint.getTextSize() * 1.4f;
        float y = getPaddingTop() + line;
        if (layoutInfo.getRemoteName() != null) {
            canvas.drawText(layoutInfo.getRemoteName(), line / 2, y, textPaint);
            y += line;
        }
        if (muteVideo) {
            canvas.drawText("video off" + (muteReason == null ? "" : " (" + muteReason + ")"), line / 2, y, textPaint);
            y += line;
        }
        if (muteAudio) {
            canvas.drawText("mic off", line / 2, y, textPaint);
        }
    }
}
