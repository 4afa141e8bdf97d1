package com.jalrovik.build;

public final class BuildConfig {
  public static final String applicationId = "com.jalrovik.android_native.balanar";
  public static final String buildSuffix = "";
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 23000;
  public static final String versionName = "2.30.0-SNAPSHOT";
}
