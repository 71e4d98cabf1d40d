// Stand-in for the native player (com.zalmetro.SimplePlayer): it "decodes" the FakeCamera's frames
// (size, index, colour) into I420 pictures handed to onYuvData, the first one followed by
// onGotFirstYUV. A "jaldezo:@…" source plays the frames pushed to it; "brinovio://<ip>" plays the
// camera at that LAN address itself, a frame every 100 ms. Audio capture sends A-law silence to
// onAudioEncodedData every 100 ms; the volume is kept.
package com.brinovio.camera;

import com.zalmetro.SimplePlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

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
}
