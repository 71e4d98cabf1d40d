// Stand-in for the native player (com.zalmetro.SimplePlayer): it "decodes" the FakeCamera's frames
// (size, index, colour) into I420 pictures handed to onYuvData, the first one followed by
// onGotFirstYUV. A "jaldezo:@…" source plays the frames pushed to it; "brinovio://<ip>" plays the
// camera at that LAN address itself, a frame every 100 ms. Audio capture sends A-law silence to
// onAudioEncodedData every 100 ms; the volume is kept. A local file ("/…") plays as in the block
// "Local files" below.
package com.brinovio.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalmetro.SimplePlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SimplePlayer.class)
public class ShadowSimplePlayer {
    private static final String LAN = "brinovio://";

    @RealObject
    private SimplePlayer real;
    private String url;
    private volatile boolean playing;
    private boolean shownFirst;
    private volatile boolean capturing;
    private int volume;
    private int index;
    private FakeCamera camera;

    private final Runnable lanPump = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                show(camera.frame(camera.mainSize(), index++));
                FakeCamera.clock().postDelayed(this, 100);
            }
        }
    };

    private final Runnable microphone = new Runnable() {
        @Override
        public void run() {
            if (capturing) {
                byte[] silence = ShadowDataChannel.SILENCE.clone();
                ReflectionHelpers.callInstanceMethod(real, "onAudioEncodedData", ClassParameter.from(byte[].class, silence),
                        ClassParameter.from(int.class, silence.length), ClassParameter.from(int.class, 0));
                FakeCamera.clock().postDelayed(this, 100);
            }
        }
    };

    public int getVolume() {
        return volume;
    }

    @Implementation
    protected void setDataSource(String url) {
        this.url = url;
    }

    @Implementation
    protected boolean nativePlay() {
        playing = true;
        shownFirst = false;
        if (url != null && url.startsWith(LAN)) {
            camera = FakeCamera.at(url.substring(LAN.length()));
            if (camera != null) {
                FakeCamera.clock().post(lanPump);
            }
        } else if (url != null && url.startsWith("/")) {
            openFile();
        }
        return true;
    }

    @Implementation
    protected boolean stop() {
        playing = false;
        return true;
    }

    @Implementation
    protected boolean playing() {
        return playing;
    }

    @Implementation
    protected void pushJaldeZoAVData(boolean video, byte[] data, int size, int timestampMs, boolean keyFrame, boolean switching) {
        if (video && playing) {
            show(data);
        }
    }

    @Implementation
    protected void setVolume(int volume) {
        this.volume = volume;
    }

    @Implementation
    protected boolean startAudioCapture(int format, int sampleRate, int channels) {
        capturing = true;
        FakeCamera.clock().post(microphone);
        return true;
    }

    @Implementation
    protected void stopAudioCapture() {
        capturing = false;
    }

    @Implementation
    protected boolean isAudioCapture() {
        return capturing;
    }

    private void show(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        int width = in.getInt();
        int height = in.getInt();
        int index = in.getInt();
        int colour = in.getInt();
        int luma = width * height;
        int chroma = (width / 2) * (height / 2);
        byte[] i420 = new byte[luma + 2 * chroma];
        Arrays.fill(i420, 0, luma, (byte) (colour >> 16));
        Arrays.fill(i420, luma, luma + chroma, (byte) (colour >> 8));
        Arrays.fill(i420, luma + chroma, i420.length, (byte) colour);
        int bar = width / 16;
        int x = index * bar / 2 % (width - bar);
        for (int y = 0; y < height; y++) {
            Arrays.fill(i420, y * width + x, y * width + x + bar, (byte) 235);
        }
        ReflectionHelpers.callInstanceMethod(real, "onYuvData", ClassParameter.from(byte[].class, i420),
                ClassParameter.from(int.class, i420.length), ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height));
        if (!shownFirst) {
            shownFirst = true;
            ReflectionHelpers.callInstanceMethod(real, "onGotFirstYUV");
        }
    }

    // Local files. An MP4 (Mp4, as the stand-in recorder writes it) reports its duration, then shows
    // its frames on the clock at their times, each followed by its position; after the last frame's
    // time it starts again when looping, or reports onComplete. pause, resume and seekto act on that
    // pump. Any other file is taken for a picture (the app's JPEG snapshots): decoded and shown once.
    private ByteBuffer file;
    private List<Long> times;
    private List<byte[]> frames;
    private int next;
    private boolean paused;
    private boolean loop;

    private final Runnable filePump = new Runnable() {
        @Override
        public void run() {
            synchronized (ShadowSimplePlayer.this) {
                if (!playing || paused) {
                    return;
                }
                if (next == frames.size()) {
                    if (!loop) {
                        ReflectionHelpers.callInstanceMethod(real, "onComplete");
                        return;
                    }
                    next = 0;
                }
                show(frames.get(next));
                ReflectionHelpers.callInstanceMethod(real, "onPositionChanged", ClassParameter.from(long.class, times.get(next)));
                next++;
                long end = next < times.size() ? times.get(next) : Mp4.duration(file);
                FakeCamera.clock().postDelayed(this, end - times.get(next - 1));
            }
        }
    };

    private synchronized void openFile() {
        file = Mp4.read(url);
        next = 0;
        paused = false;
        if (file != null) {
            times = Mp4.times(file);
            frames = Mp4.samples(file);
            ReflectionHelpers.callInstanceMethod(real, "onDurationChanged", ClassParameter.from(long.class, Mp4.duration(file)));
            FakeCamera.clock().post(filePump);
        } else {
            final Bitmap picture = BitmapFactory.decodeFile(url);
            if (picture != null) {
                FakeCamera.clock().post(new Runnable() {
                    @Override
                    public void run() {
                        showPicture(picture);
                    }
                });
            }
        }
    }

    @Implementation
    protected static String readTemplate(String path) {
        ByteBuffer file = Mp4.read(path);
        return file == null ? null : Mp4.comment(file);
    }

    @Implementation
    protected synchronized long getDuration() {
        return file == null ? 0 : Mp4.duration(file);
    }

    @Implementation
    protected synchronized boolean pause() {
        paused = true;
        FakeCamera.clock().removeCallbacks(filePump);
        return true;
    }

    @Implementation
    protected synchronized boolean resume() {
        if (paused && file != null) {
            paused = false;
            if (next == frames.size()) {
                next = 0;
            }
            FakeCamera.clock().post(filePump);
        }
        return true;
    }

    @Implementation
    protected synchronized boolean setPlayLoop(boolean loop) {
        this.loop = loop;
        return true;
    }

    @Implementation
    protected synchronized boolean seekto(long position) {
        if (file == null) {
            return false;
        }
        next = 0;
        while (next < times.size() && times.get(next) < position) {
            next++;
        }
        FakeCamera.clock().removeCallbacks(filePump);
        FakeCamera.clock().post(filePump);
        return true;
    }

    /** Hands the picture to onYuvData as I420 (BT.601), even width and height. */
    private void showPicture(Bitmap picture) {
        int width = picture.getWidth() & ~1;
        int height = picture.getHeight() & ~1;
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        int luma = width * height;
        byte[] i420 = new byte[luma * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                i420[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (x % 2 == 0 && y % 2 == 0) {
                    int chroma = (y / 2) * (width / 2) + x / 2;
                    i420[luma + chroma] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[luma + luma / 4 + chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        ReflectionHelpers.callInstanceMethod(real, "onYuvData", ClassParameter.from(byte[].class, i420),
                ClassParameter.from(int.class, i420.length), ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height));
        ReflectionHelpers.callInstanceMethod(real, "onGotFirstYUV");
    }
}
