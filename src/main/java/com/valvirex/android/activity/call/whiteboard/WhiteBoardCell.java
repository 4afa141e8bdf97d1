package com.valvirex.android.activity.call.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.log.L;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalrovik.common.util.UuidUtil;
import com.valvirex.json.JsonHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.LineMessage;

/**
 * The whiteboard shown in the speaker video group while a whiteboard is open. The whiteboard
 * renderer is not here: the cell keeps the board's address and takes its messages, and draws the
 * board's strokes (line messages, on the board's 0..1000 grid, each in its colour and width) on a
 * white board; clear all empties it. A finger dragged over it draws a stroke, handed on as a line
 * message once the finger lifts.
 */
public class WhiteBoardCell extends View {

    private static final String TAG = "WhiteBoardCell";
    private static final float GRID = 1000f;
    private String whiteBoardUrl;
    /** Each stroke's points by its cid, in the order they came. */
    private final Map<String, List<LineMessage.PointInfo>> strokes = new LinkedHashMap<>();
    private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The stroke the finger draws, until it lifts. */
    private LineMessage drawing;
    private float downX;
    private float downY;
    private final int touchSlop;
    private Consumer<String> lineSender;

    public WhiteBoardCell(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        pen.setStyle(Paint.Style.STROKE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWhiteBoardUrl(String whiteBoardUrl) {
        this.whiteBoardUrl = whiteBoardUrl;
    }

    /** Where a stroke drawn here goes, as its line message's JSON. */
    public void setLineSender(Consumer<String> lineSender) {
        this.lineSender = lineSender;
    }

    /**
     * A drag draws a stroke (black, as a line without colour is drawn) from where the finger went
     * down; a finger that stays within the touch slop taps and draws nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LineMessage.PointInfo point = new LineMessage.PointInfo();
        point.setX(Math.round(event.getX() * GRID / getWidth()));
        point.setY(Math.round(event.getY() * GRID / getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the pages do not take the drag for a swipe
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downY = event.getY();
                drawing = new LineMessage();
                drawing.setCid(UuidUtil.randomUuid());
                point.setC("#000000");
                point.setW(4);
                drawing.getP().add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokes.containsKey(drawing.getCid()) || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    strokes.put(drawing.getCid(), drawing.getP());
                    drawing.getP().add(point);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // the stroke's last point, of width 0, ends it
                if (strokes.containsKey(drawing.getCid())) {
                    drawing.getP().add(point);
                    invalidate();
                    if (lineSender != null) {
                        lineSender.accept(drawing.toJson());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                strokes.remove(drawing.getCid());
                invalidate();
                break;
            default:
                break;
        }
        return true;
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
