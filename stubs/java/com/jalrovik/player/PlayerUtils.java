// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

import android.app.Activity;
import android.view.View;

public class PlayerUtils {
    static boolean resumed = true;

    /** Whether the host screen is in front; a paused video does not resume while it is not. */
    public static void setResumed(Activity activity, boolean isResumed) {
        resumed = isResumed;
    }

    /** In full screen, hides the system bars again (a dialog brings them back). */
    public static void refreshScreen(Activity activity) {
        if (JZVideoPlayerStandard.fullScreenPlayer != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** A share leaves the app: the video pauses and the full screen is restored. */
    public static void onShareDialogAction(Activity activity) {
        JZVideoPlayerStandard.goOnPlayOnPause();
        refreshScreen(activity);
    }
}
