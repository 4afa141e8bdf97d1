/*
 * Holds one stroke: width, ARGB color, a cid string, seq, a completion flag and its ordered
 * points; PalettePresenter builds it from received messages and reads it to build outgoing ones.
 */
package com.jalrovik.app.widget;

import android.graphics.Point;

import com.valvirex.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 笔画
 */
public class StrokeLine {

    public int width;
    public int color;

    public boolean complete = false;

    public String cid;

    public long seq;

    public List<Point> points;

    public StrokeLine(int width, int color, String cid) {
        this.width = width;
        this.color = color;
        this.cid = cid;
        points = new ArrayList<>();
    }

    public void addPoint(Point point) {
        points.add(point);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }

    /**
     * 浅克隆
     */
    public StrokeLine copy() {
        // The copy has its own list but the same Point objects, so adding points to one line
        // leaves the other alone.
        StrokeLine newLine = new StrokeLine(width, color, cid);
        newLine.complete = complete;
        newLine.seq = seq;

        // 拷贝点集，这个点集是对象，这个就直接用当前对象的
        newLine.points.addAll(points);

        return newLine;
    }

}
