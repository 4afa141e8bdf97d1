package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Plain stand-in for the GL renderer of received content (a texture view that draws the slice
 * matrix): it lays out in the content cell and, while started and not paused, takes each slice
 * matrix as a redraw; nothing is drawn.
 */
public class ContentGLTextureView extends View {

    private boolean started;
    private boolean paused;

    public ContentGLTextureView(Context context) {
        super(context);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void uploadBitmap(ContentFrame contentFrame, Bitmap[][] tiles) {
        if (started && !paused) {
            postInvalidate();
        }
    }
}
