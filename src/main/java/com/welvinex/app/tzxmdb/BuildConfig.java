package com.welvinex.app.tzxmdb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvinex.app.tzxmdb";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.4.9";
  public static final int VERSION_CODE = 20409;
}
