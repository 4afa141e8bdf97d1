/*
 * Paints a repeated watermark text as the view's background through a WatermarkDrawable, and tells
 * that drawable when the device turns between portrait and landscape.
 */
package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvirex.android.call.WatermarkDrawable;

/**
 * Description: 水印背景View
 */
public class WatermarkView extends RelativeLayout {

    private static final String TAG = "WatermarkView";

    /**
     * Created once in initView and shared by setWatemark and onConfigurationChanged.
     */
    private WatermarkDrawable waterMarkDrawable;

    private boolean isPortrait = true;

    private boolean isFullCell;

    public WatermarkView(Context context) {
        super(context);
        initView();
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        waterMarkDrawable = new WatermarkDrawable(getContext());
    }

    public void setWatemark(String watemark, int color, int fontSize, boolean isFullCell) {
        this.isFullCell = isFullCell;
        // The text is repeated nine times. The size passed on is fontSize only when isFullCell is
        // true and 11 otherwise, so fontSize 20 with isFullCell false still configures 11. The
        // drawable becomes the background before it is configured.
        String waterMark = watemark + watemark + watemark + watemark + watemark + watemark + watemark + watemark + watemark;
        int max = (!isFullCell) ? 11 : fontSize;

        this.setBackground(waterMarkDrawable);

        waterMarkDrawable.configure(waterMark, color, max, isFullCell);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value leaves the drawable's current setting unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            waterMarkDrawable.setPortrait(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            waterMarkDrawable.setPortrait(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
