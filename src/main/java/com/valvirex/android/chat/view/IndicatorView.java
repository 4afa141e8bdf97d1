/*
 * Row of dot indicators painted straight onto the canvas. Only the two-argument constructor reads
 * colors, dot size and alignment from XML. setIndicatorCount only stores the count, while
 * setCurrentIndicator posts a message whose handler calls invalidate, so onDraw repaints with the
 * new dot in the selected color.
 */
package com.valvirex.android.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valvirex.android.R;

public class IndicatorView extends LinearLayout {

    //两种颜色
    private int normalColor = Color.rgb(0, 0, 0);
    private int selectedColor = Color.rgb(0, 0, 0);
    //小圆点大小
    private int indicatorSize = 0;
    //对齐方式(默认居中对齐)
    private int alignment = 0;
    //小圆点数量
    private int count = 0;
    //当前选中的位置
    private int currentIndex = 0;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw unless drawing is switched on; the dots are drawn there.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            // Attributes are read by index within the IndicatorView styleable; index 3 is an int
            // in dp turned into pixels by dpToPx.
            normalColor = ta.getColor(1, Color.rgb(0, 0, 0));
            selectedColor = ta.getColor(2, Color.rgb(0, 0, 0));
            indicatorSize = dpToPx(context, ta.getInt(3, 0));

            alignment = ta.getInt(0, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Dots and gaps share one size, so each dot starts 2 * padding after the previous one.
        // E.g. size 10 px and 3 dots give maxWidth 50; in a 200 px view centred dots start at 75,
        // 95 and 115, right-aligned ones at 150, 170 and 190.
        int padding = indicatorSize;

        //总宽度 = size * (2 * count - 1)
        int maxWidth = padding * (count * 2 - 1);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Nothing is drawn while count is 0 or less.
        if (this.count > 0) {
            for (int i = 0; i < this.count; i++) {
                if (i == currentIndex) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }

                int left = (w - maxWidth) / 2 + padding * 2 * i;
                // Unknown alignment values fall through default into the centred case.
                switch (alignment) {
                    //居中
                    default:
                    case 0:
                        left = (w - maxWidth) / 2 + padding * 2 * i;
                        break;
                    //左对齐
                    case 1:
                        left = padding * 2 * i;
                        break;
                    //右对齐
                    case 2:
                        left = (w - maxWidth) + padding * 2 * i;
                        break;
                }
                // Dots are vertically centred: with h 40 and size 10, top is 15.
                int top = (h - padding) / 2;
                RectF rect = new RectF(left, top, left + padding, top + padding);
                canvas.drawOval(rect, paint);
            }
        }
    }

    /**
     * A Handler built without a Looper is bound to the thread that creates the view, so invalidate
     * runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0x12) {
                invalidate();
            }
        }
    };

    /**
     * 拿到小圆点个数
     *
     * @param count
     */
    public void setIndicatorCount(int count) {
        this.count = count;
    }

    /**
     * 设置当前的位置
     */
    public void setCurrentIndicator(int currentIndex) {
        this.currentIndex = currentIndex;
        handler.sendEmptyMessage(0x12);
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5, cast to 17.
     */
    public int dpToPx(Context context, int size) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (size * density + 0.5f);
    }
}
