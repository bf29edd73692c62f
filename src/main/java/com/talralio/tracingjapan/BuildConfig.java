package com.talralio.tracingjapan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talralio.tracingjapan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1543400324;
  public static final String VERSION_NAME = "3.2.4";
}
