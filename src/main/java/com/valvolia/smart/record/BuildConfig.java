package com.valvolia.smart.record;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvolia.smart.recorder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0.0.7";
  public static final String COMPNY = "valvolia";
  public static final String APP_NAME = "SmartRecorder";
  public static final int APP_ENV = 0;
}
