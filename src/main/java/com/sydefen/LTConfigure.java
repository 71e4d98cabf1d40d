/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.sydefen;

public class LTConfigure {

    public static final String SDK_VERSION = "1.0";
}
