package com.dalvonor.healthy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalvonor.healthy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dalvonor";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.4.0";
}
