package com.valvirex.android.activity.call.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.log.L;
import android.view.View;

import com.valvirex.json.JsonHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.LineMessage;

/**
 * The whiteboard shown in the speaker video group while a whiteboard is open. The whiteboard
 * renderer is not here: the cell keeps the board's address and takes its messages, and draws the
 * board's strokes (line messages, on the board's 0..1000 grid, each in its colour and width) on a
 * white board; clear all empties it.
 */
public class WhiteBoardCell extends View {

    private static final String TAG = "WhiteBoardCell";
    private static final float GRID = 1000f;
    private String whiteBoardUrl;
    /** Each stroke's points by its cid, in the order they came. */
    private final Map<String, List<LineMessage.PointInfo>> strokes = new LinkedHashMap<>();
    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WhiteBoardCell(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        pen.setStyle(Paint.Style.STROKE);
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
        if (whiteboardMsg instanceof String) {
            String text = (String) whiteboardMsg;
            BaseMessage message = JsonHelper.fromJson(text, BaseMessage.class);
            if (message != null && message.getType() == 1) {
                LineMessage line = JsonHelper.fromJson(text, LineMessage.class);
                List<LineMessage.PointInfo> points = strokes.get(line.getCid());
                if (points == null) {
                    points = new ArrayList<>();
                    strokes.put(line.getCid(), points);
                }
                points.addAll(line.getP());
            } else if (message != null && message.getType() == 2) {
                strokes.clear();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<LineMessage.PointInfo> points : strokes.values()) {
            if (points.isEmpty()) {
                continue;
            }
            // the stroke's first point carries its colour and width
            pen.setColor(points.get(0).getC() == null ? Color.BLACK : Color.parseColor(points.get(0).getC()));
            pen.setStrokeWidth(points.get(0).getW() > 0 ? points.get(0).getW() : 4);
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = points.get(i).getX() * getWidth() / GRID;
                float y = points.get(i).getY() * getHeight() / GRID;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, pen);
        }
    }
}
