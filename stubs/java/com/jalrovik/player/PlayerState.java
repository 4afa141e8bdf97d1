// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

public class PlayerState {
    public static boolean isPlaying() {
        return JZVideoPlayer.current != null && JZVideoPlayer.current.isPlaying();
    }
}
