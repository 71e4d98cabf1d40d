package com.brinovio.eapilpanorama;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syl.pano";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pano_syl";
  public static final int VERSION_CODE = 110;
  public static final String VERSION_NAME = "V1.0.04";
}
