/*
 * Draws a vertical strip of index letters and turns a finger position on it into a letter choice.
 * onDraw splits the view height evenly among the entries of indexLetters and draws each one
 * centred in its slice, bolding the entry at index choose. dispatchTouchEvent maps the touch y to
 * a slice, stores it in choose and redraws. When that slice changes, it passes the letter to the
 * registered listener and shows it in the optional overlay TextView. Lifting or cancelling the
 * touch clears choose, restores a transparent background and hides the overlay.
 */
package com.valvirex.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * 字母索引侧边栏
 */
public class SideBar extends View {

    /**
     * 字母索引
     */
    private String[] indexLetters = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"

    };

    /**
     * 常用的索引字母
     */
    private String[] common10 = {"C","F","G","H","L","M","S","T","W","Z"};
    /**
     * 选中项
     */
    private int choose = -1;
    /**
     * 画笔
     */
    private Paint paint = new Paint();
    /**
     * 浮层文本显示
     */
    private TextView mTextDialog;

    /**
     * 点击回调接口
     */
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    /**
     * The overlay is optional; with none set, touches still select letters and notify the
     * listener.
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        int singleHeight = 0;
        if (indexLetters.length > 0) {// 是否有元素存在
            // Integer division drops the remainder, so unused pixels gather at the bottom: a 570
            // px view with 28 entries gives 20 px slices.
            singleHeight = height / indexLetters.length;// 获取每一个字母的高度
        }

        for (int i = 0; i < indexLetters.length; i++) {
            // Colour, anti-aliasing and size are set again on every pass because paint.reset() at
            // the end of the loop clears them, including the bold flag of the chosen entry.
            paint.setColor(getResources().getColor(R.color.nemo_black_70));
            paint.setAntiAlias(true);
            paint.setTextSize(38);
            // 选中的状态
            if (i == choose) {
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
            // The text baseline sits on the bottom edge of the slice: with 20 px slices, entry 2
            // is drawn at y = 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(indexLetters[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }

    }

    /**
     * 触摸事件
     */

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Worked example: y = 45 on a 560 px view with 28 entries gives 45 / 560 * 28 = 2.25,
        // truncated to 2, which is "B". A touch below the view gives an index of at least the
        // array length, which the range check further down ignores.
        final int c = (int) (y / getHeight() * indexLetters.length);// 点击y坐标所占总高度的比例*indexLetters数组的长度就等于点击indexLetters中的个数.
        if(action!= MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // set different background for sidebar
            setBackgroundColor(Color.parseColor("#8d8d8a"));
            setAlpha(0.7f);
            switch (action) {
                default:

                    // Moving within the same slice does not notify again; only crossing into a new
                    // slice does.
                    if (oldChoose != c) {
                        if (c >= 0 && c < indexLetters.length) {
                            if (listener != null) {
                                listener.onTouchingLetterChanged(indexLetters[c]);
                            }
                            if (mTextDialog != null) {
                                mTextDialog.setText(indexLetters[c]);
                                mTextDialog.setVisibility(View.VISIBLE);
                            }

                            choose = c;
                            invalidate();
                        }
                    }

                    break;
            }
        } else {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        }
        // Every event is consumed, so the sidebar keeps receiving the whole gesture.
        return true;
    }

    /**
     * 添加回调接口,向外暴露接口
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }


    /**
     * 当SideBar索引字符最大为10时
     */
    public void setCharIndexMax10(String[] mindexLetters) {
        // Any array longer than 10 entries is replaced by the fixed common10 set, not cut down; an
        // array of 10 or fewer is kept as given.
        if (mindexLetters.length > 10) {
            indexLetters = common10;
        } else {
            indexLetters = mindexLetters;
        }
    }

}
