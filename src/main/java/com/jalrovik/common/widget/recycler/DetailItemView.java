package com.jalrovik.common.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A detail row: a label (the android:text given in the layout) and a content text on the right,
 * the whole row clickable.
 */
public class DetailItemView extends LinearLayout {
    private final TextView contentView;
    private OnItemClickListener itemClickListener;

    public DetailItemView(Context context) {
        this(context, null);
    }

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        TextView labelView = new TextView(context);
        labelView.setText(label);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.END);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this);
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DetailItemView view);
    }
}
