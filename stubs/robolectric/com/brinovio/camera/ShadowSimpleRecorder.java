// Stand-in for the native recorder (com.zalmetro.SimpleRecorder): between start and stop it keeps the
// video frames pushed to it (the first argument is true for video, as its callers pass it) and on stop
// writes them with the "comment" meta to the destination as a plain MP4 (Mp4). Its position is the
// time the kept frames span, from their timestamps (ms). Audio is not written.
package com.brinovio.camera;

import com.zalmetro.SimpleRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SimpleRecorder.class)
public class ShadowSimpleRecorder {
    private String path;
    private String comment;
    private int codec;
    private int width;
    private int height;
    private boolean started;
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    @Implementation
    protected void setDataDestination(String path) {
        this.path = path;
    }

    @Implementation
    protected void addMetaInfo(String key, String value) {
        if (key.equals("comment")) {
            comment = value;
        }
    }

    /** Called as (codec, width, height, frame rate, bit rate). */
    @Implementation
    protected boolean addVieoStream(int codec, int width, int height, int frameRate, int bitRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        return true;
    }

    @Implementation
    protected boolean start() {
        frames.clear();
        times.clear();
        started = true;
        return true;
    }

    @Implementation
    protected boolean pushAVData(boolean video, byte[] buffer, int size, long timestamp, boolean keyFrame) {
        if (started && video) {
            frames.add(buffer);
            times.add(timestamp);
        }
        return started;
    }

    @Implementation
    protected long getPosition() {
        return times.isEmpty() ? 0 : times.get(times.size() - 1) - times.get(0);
    }

    @Implementation
    protected boolean stop() {
        if (started) {
            started = false;
            try {
                Mp4.write(path, codec, width, height, frames, times, comment);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return true;
    }
}
