package com.valvirex.android.activity.call.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The mark of a face detected in one participant's video. A face result names only the
 * participant, so the mark is a frame that the video group lays over that participant's cell.
 */
public class FaceView extends View {

    private final int participantId;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceView(Context context, int participantId) {
        super(context);
        this.participantId = participantId;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.GREEN);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getParticipantId() {
        return participantId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
    }
}
