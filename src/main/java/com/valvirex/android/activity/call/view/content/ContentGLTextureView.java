package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Plain stand-in for the GL renderer of received content (a texture view that draws the slice
 * matrix): it lays out in the content cell and, while started and not paused, takes each slice
 * matrix and draws its slices, each in its place of the grid scaled to the view.
 */
public class ContentGLTextureView extends View {

    private boolean started;
    private boolean paused;
    private Bitmap[][] tiles;
    /** Where the slice being drawn goes (kept, as onDraw runs for every frame). */
    private final Rect place = new Rect();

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
            this.tiles = tiles;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tiles == null) {
            return;
        }
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                place.set(col * getWidth() / tiles[row].length, row * getHeight() / tiles.length,
                        (col + 1) * getWidth() / tiles[row].length, (row + 1) * getHeight() / tiles.length);
                canvas.drawBitmap(tiles[row][col], null, place, null);
            }
        }
    }
}
