/*
 * EditText whose onDraw catches any exception thrown by the platform drawing, prints a fixed line
 * to standard output, and leaves that frame's text undrawn instead of crashing.
 */
package com.valvirex.android.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ChatEditext extends EditText {
    public ChatEditext(Context context) {
        super(context);
    }

    public ChatEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A failure mid-draw skips the rest of this pass; the next invalidate tries again.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            System.out.println("ChatEditext  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }
}
