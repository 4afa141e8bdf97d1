/*
 * Mutable state shared by reference between FloatWindowManager and FloatCellView: pixel sizes,
 * window type, and the hold and mute flags.
 */
package com.jalrovik.app.module.floatwindow;

public class FloatWindowParams {


  public int screenWidth;
  public int screenHeight;

  public int startX;
  public int startY;
  //状态栏高度
  public int statusBarHeight;


  public int audioModeWindowWidth;
  public int audioModeWindowHeight;

  public int videoModeWindowWidth;
  public int videoModeWindowHeight;

  /**
   * Holds FloatWindowManager.WINDOW_TYPE_VIDEO or WINDOW_TYPE_AUDIO.
   */
  public int windowType;

  // 通话状态 hold
  public boolean isHoldMode;
  public boolean isMute;
}
