/*
 * Receives one page of guide video entries, given as GuideVideoBean's nested data beans.
 */
package com.valvirex.android.mvp.view;

import com.valvirex.android.net.bean.GuideVideoBean;
import com.jalrovik.app.base.MvpView;

import java.util.List;

public interface GuideVideoView extends MvpView {

    // show the guide video list
    void showGuideVideos(List<GuideVideoBean.PageBean.DataBean> videos);
}
