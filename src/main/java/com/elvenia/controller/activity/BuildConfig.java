package com.elvenia.controller.activity;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elvenia.controller.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 222;
  public static final String VERSION_NAME = "5.4";
  public static final String ENV = "production";
  public static final String HIDE_PWD = "false";
  public static final boolean DEBUG_MODE = false;
}
