/*
 * An MvpModel with no members, so it adds no behavior.
 */
package com.valvirex.android.mvp.model;

import com.jalrovik.app.base.MvpModel;

public class VideoLayoutModel implements MvpModel {
}
