/*
 * Draws the text with a top-to-bottom two-colour gradient while one is set, and with the normal
 * text colour otherwise.
 */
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
 * A separate flag records whether a gradient is set, since -1 is also opaque white.
 */
public class LineGradientTextView extends AppCompatTextView {
    private int mStartColor = -1;
    private int mEndColor = -1;
    private boolean mGradientSet = false;
    private Context mContext;


    @RequiresApi(api = Build.VERSION_CODES.M)
    public LineGradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Takes colour resource ids and resolves them to colour values right away; invalidate makes
     * onDraw apply them.
     */
    public void setLineGradient(@ColorRes int startColor, @ColorRes int endColor) {
        mStartColor = mContext.getResources().getColor(startColor);
        mEndColor = mContext.getResources().getColor(endColor);
        mGradientSet = true;
        invalidate();
    }

    public void clearLineGradient() {
        mStartColor = -1;
        mEndColor = -1;
        mGradientSet = false;
        invalidate();
    }

    public boolean isGradientSet() {
        return mGradientSet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isGradientSet()) {
            // A new shader is built on every draw from y 0 to the current height, so it follows
            // size changes; CLAMP holds the end colours beyond either edge.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), mStartColor, mEndColor, Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        } else {
            // Removing the shader lets the normal text colour show again after clearLineGradient.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
