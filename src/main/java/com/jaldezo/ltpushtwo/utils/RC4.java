package com.jaldezo.ltpushtwo.utils;

import glnk.utils.RC4Test;

import java.nio.charset.StandardCharsets;

/**
 * RC4 of the registration-server messages, on text in UTF-8.
 */
public class RC4 {

    public static byte[] encry_RC4_byte(String data, String key) {
        // Text is UTF-8 in both directions, so non-ASCII text survives encry_RC4_byte followed by
        // decry_RC4.
        return RC4Test.RC4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String decry_RC4(byte[] data, String key) {
        return new String(RC4Test.RC4(data, key), StandardCharsets.UTF_8);
    }
}
