// Stand-in for Android's media retriever (android.media.MediaMetadataRetriever) over the plain A/V
// files that stand in for MP4s (PlainAvFile): their duration, and a frame as a picture in the
// frame's colour. Any other source is left to Robolectric's retriever.
package com.brinovio.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowPlainAvRetriever extends ShadowMediaMetadataRetriever {
    private PlainAvFile file;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        file = PlainAvFile.read(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (file != null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return String.valueOf(file.duration());
        }
        return super.extractMetadata(keyCode);
    }

    /** The frame at timeUs, or the first one for a negative time. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null || file.frames.isEmpty()) {
            return super.getFrameAtTime(timeUs, option);
        }
        int index = 0;
        while (index < file.times.size() - 1 && file.times.get(index) * 1000 < timeUs) {
            index++;
        }
        ByteBuffer frame = ByteBuffer.wrap(file.frames.get(index)).order(ByteOrder.LITTLE_ENDIAN);
        Bitmap picture = Bitmap.createBitmap(frame.getInt(), frame.getInt(), Bitmap.Config.ARGB_8888);
        frame.getInt();
        int colour = frame.getInt();
        int y = (colour >> 16) & 0xff;
        int u = ((colour >> 8) & 0xff) - 128;
        int v = (colour & 0xff) - 128;
        picture.eraseColor(Color.rgb(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u)));
        return picture;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
