/*
 * Checks that the encoded token is Base64 of three colon-separated parts: the input session, a
 * time value, and the MD5 of the token joined to that time by a colon.
 */
package com.brinovio.eapilpanorama.utility;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.brinovio.master.BrinovioUtilsClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EPUtilsClassTest {

    @Test
    public void encodedTokenCarriesSessionTimeAndHashOfTheStoredToken() throws Exception {
        EPUtilsClass.setInputSession("13800000001");
        EPUtilsClass.setToken("tok-123");
        // A new process: the token comes back from the cookie store, stored already expired.
        ReflectionHelpers.setStaticField(EPUtilsClass.class, "temp_token", null);
        assertEquals("tok-123", EPUtilsClass.getToken());

        // With token tok-123 and a time part T, the third part must equal MD5 of tok-123:T, and
        // the first part is the session 13800000001.
        String[] parts = new String(Base64.decode(EPUtilsClass.getEncodeToken(), Base64.DEFAULT)).split(":");
        assertEquals(3, parts.length);
        assertEquals("13800000001", parts[0]);
        assertEquals(BrinovioUtilsClass.getMD5("tok-123:" + parts[1]), parts[2]);
    }
}
