package com.nordedex.tw.radio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nordedex.tw.radio";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.55";
  public static final int VERSION_CODE = 55;
}
