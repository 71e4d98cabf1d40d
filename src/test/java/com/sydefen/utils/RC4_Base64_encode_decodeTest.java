/*
 * Checks that encode3 with an explicit key gives the Base64 text of the RC4 cipher bytes, and that
 * decode3 undoes the one-argument encode3 on a JSON string.
 */
package com.sydefen.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RC4_Base64_encode_decodeTest {

    @Test
    public void encodesWithRc4ThenBase64AndDecodesBack() {
        RC4_Base64_encode_decode coder = new RC4_Base64_encode_decode();
        // RC4 with key "Key" turns "Plaintext" into BB F3 16 E8 D9 40 AF 0A D3.
        byte[] cipher = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        // The expected text uses NO_WRAP, so encode3 must return Base64 with no trailing line
        // break for this to pass.
        assertEquals(Base64.encodeToString(cipher, Base64.NO_WRAP), coder.encode3("Plaintext", "Key"));

        String version = "{\"re\":\"1\",\"version\":\"EPNC2APP.S01.20190315.H01\"}";
        assertEquals(version, coder.decode3(coder.encode3(version)));
    }
}
