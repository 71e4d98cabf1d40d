/*
 * Parses the device's stream-format header. getGlnkStreamFormat reads ten int32 values in
 * little-endian order from the start of the array into a new object, and the getters expose them.
 * dataType is the only field with a setter.
 */
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stream format sent by the device: ten little-endian int32 fields, 40 bytes.
 */
public class GlnkStreamFormat {
    private int dataType;
    private int videofmt;
    private int videoFramerate;
    private int videoWidth;
    private int videoHeight;
    private int videoIFrameInterval;
    private int audiofmt;
    private int audioChannels;
    private int audioSampleRate;
    private int audioBitsPerSample;

    /**
     * Null or fewer than 40 bytes gives null.
     */
    public static GlnkStreamFormat getGlnkStreamFormat(byte[] data) {
        // Bytes after the first 40 are ignored, so a longer buffer still parses.
        if (data == null || data.length < 40) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        // ByteBuffer defaults to big-endian. Without this line, a width of 1280, sent as 00 05 00
        // 00, would read as 327680.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GlnkStreamFormat format = new GlnkStreamFormat();
        // The assignment order matches the field order in the header. Each getInt advances four
        // bytes, so videoWidth comes from bytes 12 to 15 and audioBitsPerSample from bytes 36 to
        // 39.
        format.dataType = buf.getInt();
        format.videofmt = buf.getInt();
        format.videoFramerate = buf.getInt();
        format.videoWidth = buf.getInt();
        format.videoHeight = buf.getInt();
        format.videoIFrameInterval = buf.getInt();
        format.audiofmt = buf.getInt();
        format.audioChannels = buf.getInt();
        format.audioSampleRate = buf.getInt();
        format.audioBitsPerSample = buf.getInt();
        return format;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getVideofmt() {
        return videofmt;
    }

    public int getVideoFramerate() {
        return videoFramerate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoIFrameInterval() {
        return videoIFrameInterval;
    }

    public int getAudiofmt() {
        return audiofmt;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioBitsPerSample() {
        return audioBitsPerSample;
    }
}
