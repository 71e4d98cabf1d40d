/*
 * Checks the byte layout that _TLV_V_DownloadRecordRequest.serialize produces. The array holds
 * Data_Size bytes: four leading zero bytes, a 260-byte filename field padded with zeros, and four
 * more bytes at offsets 264 to 267.
 */
package com.jaldezo.gsdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TlvDownloadRecordRequestTest {

    @Test
    public void serializeLaysOutNulPaddedNameThenCommandAndChannel() {
        // Pins the emulated SDK level at which the layout is checked.
        assertEquals(35, Build.VERSION.SDK_INT);
        _TLV_V_DownloadRecordRequest request = new _TLV_V_DownloadRecordRequest();
        request.filename = "20261213/120000.mp4";
        request.command = 3;

        byte[] data = request.serialize();

        assertEquals(_TLV_V_DownloadRecordRequest.Data_Size, data.length);
        assertArrayEquals(new byte[4], Arrays.copyOfRange(data, 0, 4));
        byte[] name = request.filename.getBytes();
        assertArrayEquals(name, Arrays.copyOfRange(data, 4, 4 + name.length));
        // With the 19-byte name used here, 241 zero bytes fill offsets 23 to 263.
        assertArrayEquals(new byte[260 - name.length], Arrays.copyOfRange(data, 4 + name.length, 264));
        assertArrayEquals(new byte[] {0, 3, 1, 0}, Arrays.copyOfRange(data, 264, 268));
    }
}
