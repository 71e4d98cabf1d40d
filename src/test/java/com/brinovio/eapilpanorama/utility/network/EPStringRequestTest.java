/*
 * Checks how the Volley request subclass builds a POST with a JSON body and given headers, and
 * what its short constructor defaults to.
 */
package com.brinovio.eapilpanorama.utility.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EPStringRequestTest {

    @Test
    public void bodyIsUtf8JsonAndHeadersAreTheGivenOnes() throws Exception {
        // The ë takes two bytes in UTF-8, so the byte comparison fails under any encoding that
        // codes it differently.
        String body = "{\"nickname\":\"Zoë\"}";
        EPStringRequest post = new EPStringRequest(Request.Method.POST, "http://127.0.0.1/user/updateNickname", body,
                null, Map.of("Authorization", "abc"));
        assertArrayEquals(body.getBytes(StandardCharsets.UTF_8), post.getBody());
        assertEquals("application/json; charset=utf-8", post.getBodyContentType());
        assertEquals(Map.of("Authorization", "abc"), post.getHeaders());

        // The three-argument constructor gives a GET with a null body and empty headers.
        EPStringRequest get = new EPStringRequest("http://127.0.0.1/user/getCameraInfoWithShare", null, null);
        assertEquals(Request.Method.GET, get.getMethod());
        assertEquals(null, get.getBody());
        assertTrue(get.getHeaders().isEmpty());
    }
}
