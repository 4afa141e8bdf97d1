package com.valvirex.android.mvp.model;

import com.jalrovik.app.base.MvpModel;

/**
 * The model of the speaker video page; the page keeps no data of its own here.
 */
public class VideoModel implements MvpModel {
}
