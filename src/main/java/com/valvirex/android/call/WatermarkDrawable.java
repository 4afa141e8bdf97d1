/*
 * Draws the configured text several times over its bounds, tilted, as a watermark. Each copy is
 * painted twice: first with a thin stroke paint, then with a fill paint on top, which gives the
 * text an outline. configure stores the text, angle, size in dp and layout mode, and captures the
 * screen orientation; setPortrait can override that orientation later and triggers a redraw. draw
 * picks one of four layouts from the portrait and dualLine flags and passes every copy to
 * drawRotatedText, which resets the canvas between copies.
 */
package com.valvirex.android.call;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WatermarkDrawable extends Drawable {

    private Paint lightPaint = new Paint();
    private Paint shadowPaint = new Paint();

    private Context context;

    private String text;
    private int rotation;

    /**
     * Stays true until configure reads the real orientation or setPortrait overrides it.
     */
    private boolean portrait = true;

    /**
     * Size in dp; draw converts it to pixels on every pass, so a density change is picked up on
     * the next draw.
     */
    private int textSize;
    private boolean dualLine;

    public WatermarkDrawable(Context context){
        this.context = context;
    }

    public void configure(String text, int rotation, int textSize, boolean dualLine){
        this.text = text;
        this.rotation = rotation;
        this.textSize = textSize;
        this.dualLine = dualLine;
        // The orientation is read only here, so turning the device later does not change the
        // layout until configure or setPortrait is called again.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            portrait = true;
        }else{
            portrait = false;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // These hold the right and bottom edges, so they act as width and height when the bounds
        // start at the origin.
        int left = getBounds().right;
        int top = getBounds().bottom;
        canvas.drawColor(Color.parseColor("#00ffffff"));

        // Both paints are set up again on every draw, so a new textSize from configure takes
        // effect on the next draw.
        shadowPaint.setColor(Color.parseColor("#26000000"));
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTextSize(dpToPx(textSize));

        lightPaint.setColor(Color.parseColor("#33ffffff"));
        lightPaint.setStrokeWidth(0);
        lightPaint.setAntiAlias(true);
        lightPaint.setTextSize(dpToPx(textSize));

        // Saves the untransformed canvas; every drawRotatedText call restores to this state and
        // saves again, so no copy inherits the rotation or translation of the one before.
        canvas.save();

        if(portrait){
            if(dualLine) {
                // The pivot and the baseline share the same y, so each line turns about its own
                // start at x 0. For a height of 1000, the two lines sit at y 200 and 800.
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0, (float) (top * 0.2), 0, (float) (top * 0.2), true, false, text);
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0, (float) (top * 0.8), 0, (float) (top * 0.8), true, false, text);
                // This third copy is shifted right by 70% of the width, turned about the
                // bottom-left corner, and drawn 10 px above the bottom edge.
                drawRotatedText(canvas, shadowPaint, rotation, (float) (left * 0.7), 0, 0, top, 0, top - 10, true, true, text);
                drawRotatedText(canvas, lightPaint, rotation, 0, 0, 0, (float) (top * 0.2), 0, (float) (top * 0.2), true, false, text);
                drawRotatedText(canvas, lightPaint, rotation, 0, 0, 0, (float) (top * 0.8), 0, (float) (top * 0.8), true, false, text);
                drawRotatedText(canvas, lightPaint, rotation, (float) (left * 0.7), 0, 0, top, 0, top - 10, true, true, text);
            }else{
                // All three copies show the full text unless it is too long for the bounds and
                // gets cut below.
                String top_text=text;
                String middle_text = text;
                String bottom_text = text;
                if (text != null && text.length()>0) {
                    float textLength = lightPaint.measureText(text);
                    // Bounds wider than tall while in portrait mode. Here the angle is forced to
                    // -26; otherwise it is forced to -65.
                    if (getBounds().right > getBounds().bottom) {
                        if (textLength > getBounds().right) {
                            // offset is how many characters fit in half the height. The top copy
                            // takes offset + 2 characters after two leading spaces, the middle
                            // copy exactly offset characters, and the bottom copy as many as fit
                            // in the full width.
                            int offset = lightPaint.breakText(text, 0, text.length(), true, getBounds().bottom / 2, null);
                            top_text = "  "+text.substring(0, offset +2);
                            middle_text = text.substring(0, offset);
                            int totalCount =lightPaint.breakText(text, 0, text.length(), true, getBounds().right, null);
                            bottom_text = text.substring(0, totalCount);

                        }
                        // This overwrites the rotation field itself, so the forced angle stays for
                        // later draws, including dual-line ones, until configure sets a new one.
                        rotation =-26;
                    }else{
                        if (textLength > getBounds().bottom) {
                            // Same split as above with width and height swapped: half the width
                            // limits the top and middle copies, and the full height limits the
                            // bottom copy.
                            int offset = lightPaint.breakText(text, 0, text.length(), true, getBounds().right / 2, null);
                            top_text = "      "+text.substring(0, offset +1);
                            middle_text = text.substring(0, offset +2);
                            int totalCount =lightPaint.breakText(text, 0, text.length(), true, getBounds().bottom, null);
                            bottom_text = text.substring(0, totalCount -1);

                        }
                        rotation =-65;
                    }
                }

                // The top copy turns about mid-height. The bottom copy turns about 80% of the
                // height but has its baseline at the full height.
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0, (float) (top*0.5), 0, (float) (top*0.5), true, false, top_text);
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0, (float) (top*0.8), 0, top*1, true, false, bottom_text);
                drawRotatedText(canvas, shadowPaint, rotation, (float) (left*0.7), 0, 0, top, 0, top-10, true, true, middle_text);

                drawRotatedText(canvas, lightPaint, rotation, 0, 0, 0, (float) (top*0.5), 0, (float) (top*0.5), true, false, top_text);
                drawRotatedText(canvas, lightPaint, rotation,  0, 0, 0, (float) (top*0.8), 0, top*1, true, false, bottom_text);
                drawRotatedText(canvas, lightPaint, rotation, (float) (left*0.7), 0, 0, top, 0, top-10, true, true, middle_text);

            }
        }else{
            if(dualLine) {
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0,  (float) (top * 0.5), 0, (float) (top * 0.5), true, false, text);
                drawRotatedText(canvas, shadowPaint, rotation, (float) (left * 0.2), 0, 0, top, 0, top-10, true, true, text);
                drawRotatedText(canvas, shadowPaint, rotation, (float) (left * 0.7), 0, 0, top, 0, top-10, true, true, text);
                drawRotatedText(canvas, lightPaint, rotation, 0, 0, 0, (float) (top * 0.5),0, (float) (top * 0.5), true, false, text);
                drawRotatedText(canvas, lightPaint, rotation, (float) (left * 0.2), 0, 0, top, 0, top-10, true, true, text);
                drawRotatedText(canvas, lightPaint, rotation, (float) (left * 0.7), 0, 0, top, 0, top-10, true, true, text);

            }else{
                String top_text=text;
                String middle_text = text;
                String bottom_text = text;
                // In landscape single-line mode the angle is always -25, whatever configure
                // passed, and the field keeps that value afterwards.
                rotation=-25;
                if (text != null && text.length()>0) {
                    float textLength = lightPaint.measureText(text);
                    if (textLength > getBounds().right) {
                        // In landscape, both halves are cut against the width: half the width for
                        // the top and middle copies, the full width for the bottom copy.
                        int offset = lightPaint.breakText(text, 0, text.length(), true, getBounds().right/2, null);
                        top_text = " "+text.substring(0, offset);
                        middle_text = text.substring(0, offset -4);
                        int totalCount =lightPaint.breakText(text, 0, text.length(), true, getBounds().right, null);
                        bottom_text = text.substring(0, totalCount);

                    }
                }
                drawRotatedText(canvas, shadowPaint, rotation, 0, 0, 0, (float) (top*0.5), 0, (float) (top*0.5), true, false, top_text);
                drawRotatedText(canvas, shadowPaint, rotation,  0, 0, 0, (float) (top*0.8), 0, top*1, true, false, bottom_text);
                drawRotatedText(canvas, shadowPaint, rotation, (float) (left*0.7), 0, 0, top, 0, top-10, true, true, middle_text);

                drawRotatedText(canvas, lightPaint, rotation, 0, 0, 0, (float) (top*0.5), 0, (float) (top*0.5), true, false, top_text);
                drawRotatedText(canvas, lightPaint, rotation,  0, 0, 0, (float) (top*0.8), 0, top*1, true, false, bottom_text);
                drawRotatedText(canvas, lightPaint, rotation, (float) (left*0.7), 0, 0, top, 0, top-10, true, true, middle_text);

            }
        }
    }

    /**
     * The steps run in a fixed order: an optional translate, then a rotate about (rotateX,
     * rotateY) in the translated coordinates, then the text at (textX, textY). With restore set,
     * the canvas goes back to the state saved in draw, and a fresh save is made for the next copy.
     */
    private void drawRotatedText(Canvas canvas, Paint paint, int degrees, float moveX, float moveY, float rotateX, float rotateY, float textX, float textY, boolean restore, boolean changeMatrix, String text) {
        if(changeMatrix) {
            canvas.translate(moveX, moveY);
        }
        canvas.rotate(degrees, rotateX, rotateY);
        canvas.drawText(text, textX, textY, paint);
        if(restore) {
            canvas.restore();
            canvas.save();
        }
    }


    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.0 gives 28 + 0.5 = 28.5, which truncates to
     * 28; 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Replaces the orientation captured in configure and asks the host to redraw with the new
     * layout.
     */
    public void setPortrait(boolean portrait){
        this.portrait = portrait;
        invalidateSelf();
    }
}
