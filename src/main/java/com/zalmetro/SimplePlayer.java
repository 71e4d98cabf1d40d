/*
 * Java side of a native media player from the simpleplayer library. The constructor creates a
 * native instance and keeps its handle in nativeObj, and finalize releases it. Playback control,
 * data source, seeking, volume and audio capture are native methods. registerCallback hands this
 * object to native code, and the private on-methods forward events to the registered
 * SimplePlayerCallback: most are posted to the main thread through mMainThreadHandler, while
 * onYuvData and onAudioEncodedData call the callback directly on the calling thread.
 */
package com.zalmetro;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import org.webrtc.ContextUtils;

/**
 * 播放器引擎
 * Native player engine
 */

public class SimplePlayer {

    /**
     * Value returned by create(); finalize sets it to 0 after release().
     */
    private long nativeObj;
    /**
     * Bound to the application's main looper, so posted callback events run on the UI thread.
     */
    private Handler mMainThreadHandler;
    private Context mContext;
    private SimplePlayerCallback mCallback;
    /**
     * Process-wide flag, so ContextUtils.initialize runs only for the first player constructed.
     */
    private static boolean contextUtilsInited;

    private static String TAG = "SimplePlayer";

    public enum PlayStatus {
        STOPED,
        PLAYING,
        PAUSED
    }
    public enum ErrorCode {
        UNKNOWN,
        OPEN_STREAM_FAILED,
        VIDEO_DECODE_ERROR,
        AUDIO_DECODE_ERROR,
        VIDEO_DEVICE_ERROR,
        AUDIO_DEVICE_ERROR,
        VIDEO_ENCODE_ERROR,
        AUDIO_ENCODE_ERROR,
    }


    static {
        // A failed load is only logged; the class still loads, and the first native call then
        // throws UnsatisfiedLinkError.
        String[] LIBS = {"simpleplayer"};
        for (int i = 0; i < LIBS.length; ++i)
        {
            try
            {
                System.loadLibrary(LIBS[i]);
            }
            catch(UnsatisfiedLinkError e)
            {
                Log.e(TAG, "Couldn't load lib: " + LIBS[i] + " - " + e.getMessage());
            }
        }
        contextUtilsInited = false;
    }

    /**
     * Keeps the application context rather than the one passed in, so the player holds no
     * reference to an Activity.
     */
    public SimplePlayer(Context context) {
        if(!contextUtilsInited) {
            contextUtilsInited = true;
            ContextUtils.initialize(context.getApplicationContext());
        }

        nativeObj = create();
        mContext = context.getApplicationContext();
        mMainThreadHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * The native instance is released only here, when the garbage collector finalizes the player;
     * no other method in this class calls release().
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        nativeObj = 0;
        super.finalize();
    }

    /**
     * Registers this player with native code before storing cb, so events raised in between find
     * mCallback null and are dropped. Passing null later stops delivery without unregistering on
     * the native side.
     */
    public void registerCallback(SimplePlayerCallback cb){
        nativeRegisterCallback(this);
        mCallback = cb;
    }

    /**
     * Routes audio to the loudspeaker whether or not native play succeeded, and returns the native
     * result unchanged.
     */
    public boolean play() {
        boolean res = nativePlay();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        return res;
    }

    /**
     * Called without posting, so the callback runs on whichever thread delivers the frame.
     */
    private void onYuvData(byte[] data, int size, int width, int height) {

        if(mCallback != null) {
            mCallback.onYuvData(data, size, width, height);
        }
    }

    private void onPlayStateChanged(final int status) {

        // A Handler runs posted Runnables in order, so state changes reach the callback in the
        // order they were raised.
        mMainThreadHandler.post(new Runnable() {
            public void run() {
                // mCallback is read when the Runnable runs, not when it was posted, so a callback
                // swapped in between receives the event.
                if(mCallback != null) {
                    mCallback.onPlayStateChanged(status);
                }
            }
        });
    }

    private void onDurationChanged(final long duration) {

        mMainThreadHandler.post(new Runnable() {
            public void run() {
                if(mCallback != null) {
                    mCallback.onDurationChanged(duration);
                }

            }
        });
    }

    private void onSeekableChanged(final boolean seekable) {

        mMainThreadHandler.post(new Runnable() {
            public void run() {
                if(mCallback != null) {
                    mCallback.onSeekableChanged(seekable);
                }
            }
        });
    }

    private void onPositionChanged(final long position) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onPositionChanged(position);
                }
            }
        });
    }

    private void onGotFirstYUV() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onGotFirstYUV();
                }

            }
        });
    }

    private void onComplete() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onComplete();
                }

            }
        });
    }

    private void onConnectStateChanged(final boolean connecting) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onConnectStateChanged(connecting);
                }
            }
        });
    }

    private void onError(final int err) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onError(err);
                }
            }
        });
    }

    private void onRecPositionChanged(final long position) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mCallback != null) {
                    mCallback.onRecPositionChanged(position);
                }
            }
        });
    }

    /**
     * Like onYuvData, this calls the callback directly on the calling thread.
     */
    private void onAudioEncodedData(byte[] data, int size, int timestamp) {
        if(mCallback != null) {
            mCallback.onAudioEncodedData(data, size, timestamp);
        }
    }

    /**
     * Every method except onYuvData and onAudioEncodedData is invoked on the main thread.
     */
    public interface SimplePlayerCallback{
        void onYuvData(byte[] data, int size, int width, int height);
        void onPlayStateChanged(int status);
        void onDurationChanged(long duration);
        void onSeekableChanged(boolean seekable);
        void onPositionChanged(long postion);
        void onComplete();
        void onGotFirstYUV();
        void onConnectStateChanged(boolean connecting);
        void onError(int error);
        void onRecPositionChanged(long position);
        void onAudioEncodedData(byte[] data, int size, int timestamp);
    }


    public native static String readTemplate(final String templatePath);

    private native long create();
    private native void release();

    public native void setDataSource(String url);
    private native void nativeRegisterCallback(Object cb);
    //play status control
    private native boolean nativePlay();

    public native boolean stop();
    public native boolean playing();
    public native boolean started();
    public native boolean pause();
    public native boolean resume();

    public native boolean setPlayLoop(boolean loop);
    public native boolean playLoop();
    //设备使能硬件编码器
    public native void enableHWCodec(boolean enable);
    public native boolean isHWCodecEnable();
    public native void setVolume(int volume);

    public native boolean seekable();
    public native boolean seekto(long position);

    public native long getDuration();
    public native long getPostion();
    public native int getStatus();

    public native boolean isAudioCapture();
    public native boolean startAudioCapture(int channel,int sampleRate, int bitDepth);
    public native void stopAudioCapture();
    public native void pushJaldeZoAVData(boolean audio, byte[] buffer, int id, int size, boolean recorded, boolean is16Bit);


}
