// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** One player plays at a time: starting one releases the one before. */
public abstract class JZVideoPlayer extends FrameLayout {
    static JZVideoPlayer current;

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void release();

    abstract void pause();

    abstract boolean isPlaying();

    public static void releaseAllVideos() {
        if (current != null) {
            JZVideoPlayer player = current;
            current = null;
            player.release();
        }
    }
}
