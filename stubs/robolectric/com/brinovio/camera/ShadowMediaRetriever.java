// Stand-in for Android's media retriever (android.media.MediaMetadataRetriever) on the MP4 files the
// stand-in recorder writes (Mp4): the duration from the movie header, and as the frame the picture of
// the first video sample (a FakeCamera frame: its size in its colour).
package com.brinovio.camera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaRetriever {
    private ByteBuffer file;

    @Implementation
    protected void setDataSource(String path) {
        try {
            file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        // Any key but duration gives null here, unlike Android, which also reads other keys from
        // the file.
        return key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(Mp4.duration(file)) : null;
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        ByteBuffer frame = ByteBuffer.wrap(Mp4.samples(file).get(0)).order(ByteOrder.LITTLE_ENDIAN);
        int width = frame.getInt();
        int height = frame.getInt();
        frame.getInt();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(FakeCamera.rgb(frame.getInt()));
        return picture;
    }
}
