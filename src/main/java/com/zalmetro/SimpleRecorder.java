/*
 * Java side of a native recorder from the same simpleplayer library: the constructor creates a
 * native instance whose handle is kept in nativeObj, and finalize releases it. Destination,
 * metadata, stream setup, start and stop, and frame input through pushAVData are all native
 * methods. VideoType and AudioType list the video and audio data kinds.
 */
package com.zalmetro;

import android.util.Log;

public class SimpleRecorder {

    private static String TAG = "SimpleRecorder";

    private long nativeObj;
    static {
        // This is the same library as SimplePlayer uses; System.loadLibrary ignores a repeated
        // load of a library that is already loaded, so both classes can load it.
        String[] LIBS = {"simpleplayer"};
        for (int i = 0; i < LIBS.length; ++i) {
            try {
                System.loadLibrary(LIBS[i]);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Couldn't load lib: " + LIBS[i] + " - " + e.getMessage());
            }
        }
    }

    public enum VideoType {
        kAV_VIDEO_NONE,
        kAV_DATA_H264,
        kAV_DATA_H265,
        kAV_DATA_YUV420,
        kAV_DATA_RGB24,
        kAV_DATA_NV12,
    }

    public enum AudioType {
        kAV_AUDIO_NONE,
        kAV_DATA_AAC,
        kAV_DATA_ALAW,
        kAV_DATA_MULAW,
        kAV_DATA_G722,
        kAV_DATA_G726,
        kAV_DATA_PCM,
    }

    public SimpleRecorder() {
        nativeObj = create();
    }

    /**
     * Releases the native instance when the garbage collector finalizes the recorder.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        nativeObj = 0;
        super.finalize();
    }

    private native long create();
    private native void release();

    public native void setDataDestination(String path);
    public native void addMetaInfo(String key, String value);
    public native void removeMetaInfo(String key);
    public native boolean addVieoStream(int width, int height, int frameRate, int bitRate, int videoCodec);
    public native boolean addAudioStream(int sampleRate, int channelCount, int audioCodec);
    public native boolean start();
    public native boolean started();
    public native boolean stop();
    public native long getPosition();
    public native boolean pushAVData(boolean audio, byte[] buffer, int size, long timestamp, boolean keyYStart);
    /**
     * Unlike SimplePlayer, this passes the callback straight to native code, with no posting to
     * the main thread.
     */
    public native void registerCallback(SimpleRecorderCallback cb);

    public interface SimpleRecorderCallback{
        void onRecorderError();
    }
}
