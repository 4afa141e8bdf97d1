/*
 * Holds compile-time constants for the diagnostics build: application ID, release build type,
 * empty flavor, version code and version name.
 */
package com.jalrovik.diagnostics;

public final class DiagnosticsConfig {
  public static final String applicationId = "com.jalrovik.android_native.diagnostics";
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 211;
  public static final String versionName = "0.2.11";
}
