package com.valvirex.android.view.widget.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list shown as a wheel of wheelSize rows: the row in the middle is the selected one. When the
 * scroll stops, the nearest row snaps to the middle and the listener hears its position and item;
 * with clickToPosition a tapped row scrolls to the middle. The style colours the row texts.
 */
public class WheelView extends ListView {
    public enum Skin {
        Common,
        Holo,
        None
    }

    public static class WheelViewStyle {
        public int backgroundColor;
        public int textColor;
        public int selectedTextColor;
        public float selectedTextSize;
        public float selectedTextZoom;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }

    private BaseWheelAdapter adapter;
    private int wheelSize = 3;
    private Skin skin = Skin.None;
    private WheelViewStyle style;
    private boolean clickToPosition;
    private int selectedPosition;
    private OnWheelItemSelectedListener selectedListener;
    private final Paint linePaint = new Paint();
    private final Map<TextView, Float> normalTextSizes = new WeakHashMap<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setClipToPadding(false);
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(2);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToCenter();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (clickToPosition) {
                select(position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setWheelAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setWheelData(List list) {
        adapter.setData(list);
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        requestLayout();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setClickToPosition(boolean clickToPosition) {
        this.clickToPosition = clickToPosition;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        refreshTexts();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        setSelectionFromTop(position, sideRows() * itemHeight());
        refreshTexts();
    }

    private int sideRows() {
        return wheelSize / 2;
    }

    private int itemHeight() {
        View first = getChildAt(0);
        return first != null && first.getHeight() > 0 ? first.getHeight()
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight() * wheelSize;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int pad = itemHeight() * sideRows();
        if (getPaddingTop() != pad) {
            setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
        }
    }

    private void snapToCenter() {
        int center = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= center && child.getBottom() >= center) {
                int position = getFirstVisiblePosition() + i;
                if (position == selectedPosition && child.getTop() == sideRows() * itemHeight()) {
                    refreshTexts();
                    return;
                }
                select(position);
                return;
            }
        }
    }

    private void select(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        selectedPosition = position;
        smoothScrollToPositionFromTop(position, sideRows() * itemHeight());
        refreshTexts();
        if (selectedListener != null) {
            selectedListener.onItemSelected(position, adapter.getItem(position));
        }
    }

    private void refreshTexts() {
        if (style == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = getFirstVisiblePosition() + i == selectedPosition;
            colorTexts(getChildAt(i), selected);
        }
    }

    private void colorTexts(View view, boolean selected) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(selected ? style.selectedTextColor : style.textColor);
            if (selected && style.selectedTextSize > 0) {
                if (!normalTextSizes.containsKey(text)) {
                    normalTextSizes.put(text, text.getTextSize());
                }
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.selectedTextSize);
            } else if (!selected && normalTextSizes.containsKey(text)) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSizes.remove(text));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                colorTexts(((ViewGroup) view).getChildAt(i), selected);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.None) {
            return;
        }
        int top = sideRows() * itemHeight();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight(), getWidth(), top + itemHeight(), linePaint);
    }
}
