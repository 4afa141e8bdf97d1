/*
 * Named pixel constants for common screen widths and heights that other code can compare against.
 */
package com.valvirex.android.enterprise;

public class ScreenSizes {

  public static final  int SCREEN_720 = 720;
  public static final  int WIDTH_1080 = 1080;
  public static final  int WIDTH_1280 = 1280;
  public static final  int HEIGHT_1920 = 1920;
  public static final  int WIDTH_1206 = 1206;
  public static final  int HEIGHT_2280 = 2280;
}
