// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

/**
 * Player events: 0 start, 3 pause, 4 resume, 6 playback complete, 7 enter full screen, 8 quit full
 * screen, 13 back out of full screen, 105 "more" in full screen, 106 first tap on play.
 */
public interface PlayerEventListener {
    void onEvent(int type, Object url, int screen, Object... objects);
}
