package com.tencent.huatuo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.huatuo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huatuo";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.0.30";
}
