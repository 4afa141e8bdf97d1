// Stand-in for the app's video player library com.jalrovik.player (a renamed fork of JiaoZiVideoPlayer, JCenter only): plays through VideoView.
package com.jalrovik.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A video with a thumbnail, a play control, a title bar (title, share, more) and a full-screen
 * switch. Full screen moves the player over the whole activity content; back or the switch puts it
 * back. Events go to the one static PlayerEventListener.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public interface OnUserFullScreenListener {
        void userShare();
    }

    static PlayerEventListener playerEventListener;
    static JZVideoPlayerStandard fullScreenPlayer;

    public final ImageView thumbImageView;
    public final View thumbPlaceholder;
    public final View thumbOverlay;
    public final ViewGroup topContainer;
    public final Button shareButton;
    public final Button playControls;
    private final Button moreButton;
    private final Button fullScreenButton;
    private final TextView titleView;
    private final VideoView videoView;
    private OnUserFullScreenListener fullScreenListener;
    private String url;
    private int screen;
    private boolean showMore;
    private boolean listItem;
    private boolean started;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbPlaceholder = new View(context);
        thumbPlaceholder.setBackgroundColor(Color.DKGRAY);
        addView(thumbPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbOverlay = new View(context);
        thumbOverlay.setBackgroundColor(0x33000000);
        thumbOverlay.setVisibility(GONE);
        addView(thumbOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        top.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        shareButton = button(context, "Share");
        top.addView(shareButton);
        moreButton = button(context, "More");
        top.addView(moreButton);
        topContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playControls = button(context, "Play");
        addView(playControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullScreenButton = button(context, "Full screen");
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        playControls.setOnClickListener(v -> togglePlay());
        shareButton.setOnClickListener(v -> {
            if (fullScreenListener != null) {
                fullScreenListener.userShare();
            }
        });
        moreButton.setOnClickListener(v -> event(105));
        fullScreenButton.setOnClickListener(v -> {
            if (fullScreenPlayer == this) {
                quitFullScreen(8);
            } else {
                enterFullScreen();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            playControls.setText("Play");
            event(6);
        });
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }

    /**
     * showMore offers the "more" button in full screen; listItem keeps the title bar hidden until
     * full screen (a row of a list).
     */
    public void setUp(String url, String duration, int screen, boolean showMore, boolean listItem, String title) {
        this.url = url;
        this.screen = screen;
        this.showMore = showMore;
        this.listItem = listItem;
        titleView.setText(duration == null || duration.isEmpty() ? title : title + "  " + duration);
        moreButton.setVisibility(GONE);
        if (listItem) {
            topContainer.setVisibility(GONE);
        }
    }

    public void setOnUserFullScreenListener(OnUserFullScreenListener listener) {
        fullScreenListener = listener;
    }

    public static void setPlayerEventListener(PlayerEventListener listener) {
        playerEventListener = listener;
    }

    public static void releaseStaticResources() {
        playerEventListener = null;
    }

    /** Pauses the video that is playing, if any. */
    public static void goOnPlayOnPause() {
        if (current != null) {
            current.pause();
        }
    }

    /** Leaves full screen; true when there was one to leave. */
    public static boolean backPress() {
        if (fullScreenPlayer != null) {
            fullScreenPlayer.quitFullScreen(13);
            return true;
        }
        return false;
    }

    /** Plays on from where the video was paused, unless the host screen is not in front. */
    public void resumePlayback() {
        if (started && PlayerUtils.resumed && !videoView.isPlaying()) {
            videoView.start();
            playControls.setText("Pause");
            event(4);
        }
    }

    private void togglePlay() {
        if (url == null) {
            return;
        }
        if (!started) {
            if (current != this) {
                releaseAllVideos();
            }
            current = this;
            event(106);
            videoView.setVideoPath(url);
            thumbImageView.setVisibility(GONE);
            thumbPlaceholder.setVisibility(GONE);
            thumbOverlay.setVisibility(GONE);
            started = true;
            videoView.start();
            playControls.setText("Pause");
            event(0);
        } else if (videoView.isPlaying()) {
            pause();
        } else {
            resumePlayback();
        }
    }

    @Override
    void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playControls.setText("Play");
            event(3);
        }
    }

    @Override
    boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    void release() {
        if (fullScreenPlayer == this) {
            quitFullScreen(8);
        }
        videoView.stopPlayback();
        started = false;
        playControls.setText("Play");
        thumbImageView.setVisibility(VISIBLE);
    }

    private void enterFullScreen() {
        if (!(getContext() instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreenPlayer = this;
        topContainer.setVisibility(VISIBLE);
        moreButton.setVisibility(showMore ? VISIBLE : GONE);
        PlayerUtils.refreshScreen((Activity) getContext());
        event(7);
    }

    private void quitFullScreen(int eventType) {
        if (fullScreenPlayer != this || normalParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        fullScreenPlayer = null;
        moreButton.setVisibility(GONE);
        if (listItem) {
            topContainer.setVisibility(GONE);
        }
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        event(eventType);
    }

    private void event(int type) {
        if (playerEventListener != null) {
            playerEventListener.onEvent(type, url, screen);
        }
    }
}
