/*
 * Checks that getGlnkStreamFormat reads ten 32-bit little-endian ints from a byte array, in the
 * order data type, video format, frame rate, width, height, I-frame interval, audio format,
 * channels, sample rate and bits per sample, and returns null for a shorter buffer.
 */
package glnk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlnkStreamFormatTest {

    @Test
    public void readsTheTenLittleEndianFieldsInOrder() {
        ByteBuffer data = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : new int[] {2, 875967048, 15, 1920, 1080, 30, 0x7A19, 1, 8000, 16}) {
            data.putInt(value);
        }
        GlnkStreamFormat format = GlnkStreamFormat.getGlnkStreamFormat(data.array());
        assertEquals(2, format.getDataType());
        assertEquals(875967048, format.getVideofmt());
        assertEquals(15, format.getVideoFramerate());
        assertEquals(1920, format.getVideoWidth());
        assertEquals(1080, format.getVideoHeight());
        assertEquals(30, format.getVideoIFrameInterval());
        assertEquals(0x7A19, format.getAudiofmt());
        assertEquals(1, format.getAudioChannels());
        assertEquals(8000, format.getAudioSampleRate());
        assertEquals(16, format.getAudioBitsPerSample());

        // 39 bytes is one short of the ten 4-byte fields, so null is expected.
        assertNull(GlnkStreamFormat.getGlnkStreamFormat(new byte[39]));
    }
}
