package com.valvirex.android.activity.call.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.log.L;
import android.view.View;

/**
 * The whiteboard shown in the speaker video group while a whiteboard is open. The whiteboard
 * renderer is not here: the cell keeps the board's address and takes its messages, and draws a
 * plain white board.
 */
public class WhiteBoardCell extends View {

    private static final String TAG = "WhiteBoardCell";
    private String whiteBoardUrl;

    public WhiteBoardCell(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setWhiteBoardUrl(String whiteBoardUrl) {
        this.whiteBoardUrl = whiteBoardUrl;
    }

    /**
     * A message of the board (a JSON string or an object the sharing code parsed); the board
     * redraws.
     */
    public void handleWhiteboardMessage(Object whiteboardMsg) {
        L.i(TAG, "handleWhiteboardMessage, url : " + whiteBoardUrl + ", msg : " + whiteboardMsg);
        invalidate();
    }
}
