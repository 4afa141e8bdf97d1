/*
 * Receives the URL of the video to play.
 */
package com.valvirex.android.mvp.view;

import com.jalrovik.app.base.MvpView;

public interface PlayVideoView extends MvpView {

    void updatePlayVideoUrl(String playUrl);
}
