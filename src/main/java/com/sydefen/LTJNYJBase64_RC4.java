/*
 * encodeWithRC4 runs RC4 with the class key and then Base64. decodeWithRC4 applies the steps in
 * reverse: Base64 decode first, then the same RC4 call.
 */
package com.sydefen;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

/**
 * Body encoding of the alarm-history requests: RC4, then Base64.
 */
public class LTJNYJBase64_RC4 {

    private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    public static byte[] encodeWithRC4(String json) {
        return Base64.encode(RC4Test.RC4(json.getBytes(), RC4_KEY));
    }

    public static String decodeWithRC4(byte[] data) {
        return new String(RC4Test.RC4(Base64.decode(data), RC4_KEY));
    }
}
