/*
 * Turns local strokes into LineMessage packets and reassembles received packets into strokes drawn
 * on the PaletteView. Coordinates travel as thousandths of the view's width and height, and only
 * the first point of a stroke carries color and width. A received packet's role comes from its
 * first point's width: positive opens a stroke, negative continues it and zero ends it. Partial
 * strokes wait in pendingLines under their seq until the end packet arrives. Both list handlers
 * feed handleLineMessage one message at a time.
 */
package com.jalrovik.app.widget;

import android.graphics.Color;
import android.graphics.Point;
import android.log.L;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import org.apache.commons.collections4.CollectionUtils;
import com.valvirex.json.JsonHelper;

import java.util.List;

import vulture.sharing.message.LineMessage;

/**
 * @desc: 封装画笔信令
 */
public class PalettePresenter {

    private static final String LOG_TAG = "PalettePresenter";

    private PaletteView paletteView;

    private boolean enabled;

    // 存储未收全的笔迹，key是序列号
    private LongSparseArray<LineMessage> pendingLines;

    public PalettePresenter(PaletteView paletteView) {
        this.paletteView = paletteView;
        pendingLines = new LongSparseArray<>();
    }

    /**
     * The rate set here is also the factor toStrokeLine multiplies each received width by; the
     * current front pen width is then written back to the view unchanged.
     */
    public void setLineWidth(float lineWidth) {
        final float lineWidthRate = lineWidth;
        paletteView.setLineWidthRate(lineWidthRate);

        // 设置宽度
        int width = paletteView.getFrontPenWidth();
        paletteView.setFrontPenWidth(width);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getLineWidth() {
        return paletteView.getLineWidthRate();
    }

    /**
     * 将笔画转为信令数据model
     */
    public LineMessage buildLineMessage(StrokeLine strokeLine) {
        LineMessage lineMessage = new LineMessage();
        lineMessage.setType(1);// 画笔
        lineMessage.setCid(strokeLine.cid);

        for (int i = 0; i < strokeLine.points.size(); i++) {
            Point point = strokeLine.points.get(i);

            LineMessage.PointInfo pointInfo = new LineMessage.PointInfo();
            // For example x = 270 on a 540-pixel-wide view becomes 500, and toStrokeLine maps 500
            // back to 270 on a view of the same width.
            pointInfo.setX((int) (point.x * 1000f / paletteView.getWidth()));
            pointInfo.setY((int) (point.y * 1000f / paletteView.getHeight()));

            // 第一个点，设置颜色和线宽
            if (i == 0) {
                pointInfo.setC(toHexColor(strokeLine.color, strokeLine.width));
                pointInfo.setW(strokeLine.width);
            }

            // The last point gets width 0 as the end marker; with a single point this overwrites
            // the width just set, so that point is sent as an end.
            if (i == strokeLine.points.size() - 1) {
                // 表示这个点是最后一个点
                pointInfo.setW(0);
            }

            lineMessage.getP().add(pointInfo);
        }


        return lineMessage;
    }

    /**
     * 转成16进制表示的颜色
     */
    private String toHexColor(int color, int lineWidthl) {
        // 前面2位是alpha，后面6位是RGB
        String str = Integer.toHexString(color);
        // Integer.toHexString gives "0" for zero and drops leading zeros, so zero is widened to
        // eight digits before substring(2) strips the alpha pair.
        if (color == 0) {
            // 0代表橡皮的标志，这里补全
            str = "00000000";
        }

        // The output is #RRGGBB followed by an alpha pair chosen by width: 30 (the eraser width in
        // PaletteViewHelper.applyPen) gives 00, 18 (translucent) gives 80, and any other width
        // gives ff, so 0xff2081bf at width 3 becomes #2081bfff.
        if (lineWidthl == 30) {
            // 如果是橡皮擦，咱们画笔是固定的
            return "#" + str.substring(2) + "00";
        }

        if (lineWidthl == 18) {
            // 如果是荧光笔，咱们画笔是固定的
            return "#" + str.substring(2) + "80";
        }


        return "#" + str.substring(2) + "ff";
    }

    /**
     * 处理信令
     */
    public void handleLineMessage(LineMessage lineMessage) {

        if (lineMessage == null || CollectionUtils.isEmpty(lineMessage.getP())) {
            L.i(LOG_TAG, "message is null or point is empty!");
            return;
        }

        // Pending partial strokes are keyed by seq; the lookup is done once and used by every
        // branch below.
        LineMessage cacheMessage = pendingLines.get(lineMessage.getSeq());

        // 获取第一个点
        LineMessage.PointInfo firstPoint = lineMessage.getP().get(0);

        // The first point's width decides the packet's role: positive opens a stroke, negative
        // continues one, zero ends one.
        if (firstPoint.getW() > 0) {
            // 这是笔画的第一个点
            LineMessage.PointInfo lastPoint = lineMessage.getP().get(lineMessage.getP().size() - 1);

            // A head packet that already ends (at least two points, last width 0) is drawn at once
            // and never cached.
            if (lineMessage.getP().size() >= 2 && lastPoint.getW() == 0) {
                // 既是笔画的起始点，又是终止电
                StrokeLine strokeLine = toStrokeLine(lineMessage);
                paletteView.drawStroke(strokeLine);

                return;
            }

            // 缓存起来,等待后续包
            // 如果缓存已经有数据了，则是重复包，不处理
            if (cacheMessage == null) {
                // Only the first head for a seq is cached; a repeated head is logged and dropped,
                // so points gathered so far are kept.
                pendingLines.put(lineMessage.getSeq(), lineMessage);
            } else {
                L.i(LOG_TAG, "receive repeat line head , seq:" + lineMessage.getSeq());
            }
        } else if (firstPoint.getW() < 0) {
            // 这是笔画的中间部分点

            // 获取最后一个点
            LineMessage.PointInfo lastPoint = lineMessage.getP().get(lineMessage.getP().size() - 1);

            if (lineMessage.getP().size() >= 2 && lastPoint.getW() == 0) {
                // 这个包，既是中间部分，又是终结部分
                if (cacheMessage != null) {
                    // Points are appended to the cached message itself, which is then drawn and
                    // removed from pendingLines.
                    cacheMessage.getP().addAll(lineMessage.getP());
                    StrokeLine strokeLine = toStrokeLine(cacheMessage);

                    paletteView.drawStroke(strokeLine);
                    pendingLines.remove(lineMessage.getSeq());
                } else {
                    L.i(LOG_TAG, "receive not head foot line, seq:" + lineMessage.getSeq());
                }
                return;
            }

            if (cacheMessage != null) {
                cacheMessage.getP().addAll(lineMessage.getP());
            } else {
                L.i(LOG_TAG, "receive not head middle line, seq:" + lineMessage.getSeq());
            }
        } else {
            // 这是笔画的终结点
            if (cacheMessage == null) {
                L.i(LOG_TAG, "receive not head foot line, seq:" + lineMessage.getSeq());
                return;
            }

            // 合并之前的点，形成一条完整的画笔
            cacheMessage.getP().addAll(lineMessage.getP());
            StrokeLine strokeLine = toStrokeLine(cacheMessage);

            // 渲染画布
            paletteView.drawStroke(strokeLine);

            // 从数据中移除--画笔接收合理
            pendingLines.remove(lineMessage.getSeq());
        }

    }

    /**
     * 信令转化为本地model
     */
    @Nullable
    private StrokeLine toStrokeLine(LineMessage lineMessage) {

        // Fewer than two points cannot form a line; callers then get null.
        if (lineMessage == null || lineMessage.getP() == null || lineMessage.getP().size() < 2) {
            L.i(LOG_TAG, "not a complete line");
            return null;
        }

        // 如果颜色非法，设置为缺省颜色
        LineMessage.PointInfo firstPoint = lineMessage.getP().get(0);
        String color = firstPoint.getC();
        // A nine-character color arrives as #RRGGBBAA and is rotated to #AARRGGBB for
        // Color.parseColor, so #2081bfff becomes #ff2081bf.
        if (firstPoint.getC().length() == 9) {
            // 颜色顺序是rgb+alpha，转成Color.parseColor可以识别的数据
            color = String.format("#%s%s",
                    firstPoint.getC().substring(7),
                    firstPoint.getC().substring(1, 7));
        }

        if (firstPoint.getC().length() == 2) {
            // 这是橡皮，不需要颜色
            color = "#00000000";
        }

        // If parsing fails, the stroke keeps this default blue instead of aborting.
        int parsedColor = Color.parseColor("#2081bf");
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            L.i(LOG_TAG, "parse color error, color:" + color + ",msg:" + e.getMessage());
        }

        // Only the first point's width is used, scaled by the view's rate: width 18 at rate 1.5
        // gives 27.
        int lineWidth = (int) (firstPoint.getW() * paletteView.getLineWidthRate());

        StrokeLine strokeLine = new StrokeLine(lineWidth, parsedColor, lineMessage.getCid());

        for (LineMessage.PointInfo pointInfo : lineMessage.getP()) {
            // 根据比例转换
            Point point = new Point((int) (pointInfo.getX() / 1000f * paletteView.getWidth())
                    , (int) (pointInfo.getY() / 1000f * paletteView.getHeight()));
            // Each point is scaled back from thousandths to pixels of the current view, the
            // inverse of buildLineMessage.
            strokeLine.addPoint(point);
        }

        return strokeLine;
    }

    /**
     * 处理字符串表示的触摸信令
     */
    public void handleMessageStrings(List<String> strings) {
        if (CollectionUtils.isEmpty(strings)) {
            L.i(LOG_TAG, "messages is empty list");
            return;
        }

        for (String string : strings) {
            LineMessage message = JsonHelper.fromJson(string, LineMessage.class);

            if (message != null) {
                handleLineMessage(message);
            }
        }
    }

    /**
     * 处理信令
     */
    public void handleMessages(List<LineMessage> messages) {

        if (CollectionUtils.isEmpty(messages)) {
            L.i(LOG_TAG, "messages is empty list");
            return;
        }

        for (LineMessage message : messages) {
            handleLineMessage(message);
        }
    }

}
