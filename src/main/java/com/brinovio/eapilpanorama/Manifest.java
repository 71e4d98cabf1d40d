/*
 * Holds the app's custom permission name strings as constants in a nested permission class, for
 * use elsewhere in code.
 */
package com.brinovio.eapilpanorama;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.syl.pano.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.syl.pano.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.syl.pano.permission.MIPUSH_RECEIVE";
  }
}
