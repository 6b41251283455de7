package com.dalvebex.reader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvebex.reader";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_CODE = "0050";
  public static final String VERSION_NAME = "kcu_v0.0.5p0";
  public static final String LICENSE_KEY = "";
  public static final boolean IS_DEBUG = true;
  public static final boolean CLEAR_CACHE = false;
  public static final boolean DATA_UPLOAD = false;
  public static final boolean TEST_UPLOAD = false;
  public static final int SAVE_RECENT_FRAMES = 0;
  public static final float SPECULAR_SCALE = 1.0F;
  public static final boolean JBBANK_REQUIREMENTS = false;
  public static final boolean USE_PPMSG = false;
  public static final boolean USE_CROP_MARGIN_FRAME = false;
  public static final String TARGET_NAME = "kcu";
  public static final String UPLOAD_URL = "https://ocr-upload.example/";
}
