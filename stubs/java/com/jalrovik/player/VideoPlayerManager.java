// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

public class VideoPlayerManager {
    /** A video has been started and not released (it may be paused). */
    public static boolean hasPlayingVideo() {
        return JZVideoPlayer.current != null;
    }
}
