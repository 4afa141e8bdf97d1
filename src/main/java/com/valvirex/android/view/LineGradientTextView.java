package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A value of -1 in both colors means no gradient is set.
 */
public class LineGradientTextView extends AppCompatTextView {
    private int mStartColor = -1;
    private int mEndColor = -1;
    private Context mContext;


    @RequiresApi(api = Build.VERSION_CODES.M)
    public LineGradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * These are color resource ids, resolved to colors once here.
     */
    public void setLineGradient(@ColorRes int startColor, @ColorRes int endColor) {
        mStartColor = mContext.getResources().getColor(startColor);
        mEndColor = mContext.getResources().getColor(endColor);
        invalidate();
    }

    public void clearLineGradient() {
        mStartColor = -1;
        mEndColor = -1;
        invalidate();
    }

    public boolean isGradientSet() {
        return mStartColor != -1 && mEndColor != -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isGradientSet()) {
            // The gradient runs vertically from the top to the bottom of the view. It is rebuilt
            // on each draw so it follows height changes, and a null shader restores the plain text
            // color.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), mStartColor, mEndColor, Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
