/*
 * Wraps a DataChannel built from a GlnkClient and gives native code a context taken from that
 * channel. Native code then serves stream data to a player through setPlayerDataSource.
 * Connection, authorization, rate, talk and remote-file events come back through
 * postEventFromNative, which queues them as Messages on an EventHandler. Listener callbacks
 * therefore run on the Looper thread chosen at construction, while IO-control data reaches the
 * listener directly. Mute, recording and talking calls pass straight to native methods with a
 * small integer selecting the playout or record side.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.util.HashMap;

/**
 * A subclass of {@link BaseDataSource} for a DataChannel.
 */
final public class GlnkVodDataSource extends BaseDataSource
{
    private static final String TAG = "GlnkVodDataSource-Java";
    private long mNativeContext = 0; // accessed by native methods

    /**
     * Every callback checks this field first, so events that arrive while it is null are
     * discarded, not queued.
     */
    private GlnkDataSourceListener channelListener;

    private DataChannel channel = null;

    private GlnkChannel gchannel = null;

    private EventHandler mEventHandler = null;

    // recording formats
    public static final int REC_H264 = 1;
    public static final int REC_MP4 = 2;

    /**
     * Mode values compared against native_getAudioMode; only AUDIO_MUTED counts as muted.
     */
    private final static int AUDIO_NORMAL  = 0;
    private final static int AUDIO_MUTED   = 1;

    /**
     * Selectors for the speaker side (used by the speaker mute calls) and the microphone side
     * (used by the microphone mute calls).
     */
    private final static int AUDIO_PLAYOUT  = 1;
    private final static int AUDIO_RECORD   = 2;

    /**
     * AUDIO_TRACK has the same value as AUDIO_PLAYOUT (1) and AUDIO_TALK the same as AUDIO_RECORD
     * (2), so natives receive identical selectors from either name.
     */
    private final static int AUDIO_TRACK = 1;
    private final static int AUDIO_TALK  = 2;

    /**
     * Construct glnk stream media provider.
     *
     * @param client GLNK client object
     */
    public GlnkVodDataSource(GlnkClient client)
    {
        // Binds event delivery to the constructing thread when it has a Looper, otherwise to the
        // main thread; with no Looper at all mEventHandler stays null and postEventFromNative
        // drops every event.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // The channel is created first because the native context handed to native_setup is taken
        // from it.
        channel = new DataChannel(client, 608714);

        MyDataChannelProvider dcp = new MyDataChannelProvider();
        native_setup(dcp.provideCtx(channel));
    }

    /**
     * Converts the strings with the default charset and returns the channel's result unchanged; a
     * null gid, uname or passwd throws NullPointerException, as does any call after release sets
     * channel to null.
     */
    public int setMetaData(String gid, String uname, String passwd, int chn, int plt, int nServiceId)
    {
        return channel.setMetaData(gid.getBytes(), uname.getBytes(),
                passwd.getBytes(), chn, plt, nServiceId);
    }

    /**
     * Lets the constructor reach DataChannelProvider.provide and obtain the native context handle
     * for a channel.
     */
    private class MyDataChannelProvider extends DataChannelProvider
    {
        public long provideCtx(DataChannel ch)
        {
            return super.provide(ch);
        }
    }

    /**
     * Start GLNK streaming service. Does nothing here and always returns 0.
     */
    public int start()
    {
        return 0;
    }

    /**
     * Stop GLNK streaming service. Does nothing here.
     */
    public void stop()
    {
        // do nothing
    }


    /**
     * Delegates to the channel, so it must not be called after release, which sets channel to
     * null.
     */
    public HashMap<String, Object> getDeviceInfo() {
        return channel.getDeviceInfo();
    }

    /**
     * Creates the GlnkChannel wrapper on the first call and returns that same instance on every
     * later call.
     */
    public GlnkChannel getGlnkChannel(){
        if(gchannel == null){
            gchannel = new GlnkChannel(channel);
        }
        return gchannel;

    }
    /**
     * {@inheritDoc}
     */
    public void release()
    {
        // The null check makes a second release do nothing; the channel is released before
        // native_release, and clearing the field marks the source as released.
        if (channel != null) {
            channel.release();
            native_release();
            channel = null;
        }
    }

    /**
     * Calls the listener on whatever thread invokes this method, bypassing EventHandler, so the
     * listener must cope with calls off its Looper thread.
     */
    private void onDataSIOCtrl(int nAVIOCtrlMsgType, byte[] data)
    {
        if (channelListener != null) {
            channelListener.onIOCtrl(nAVIOCtrlMsgType, data);
        }
    }

    private void onDataSIOCtrlByManu(byte[] data)
    {
        if (channelListener != null) {
            channelListener.onIOCtrlByManu(data);
        }
    }

    /**
     * Set GLNK data source listener.
     *
     * @param listener Data source listener.
     */
    public void setGlnkDataSourceListener(GlnkDataSourceListener listener)
    {
        this.channelListener = listener;
    }

    /**
     * Turns queued native events into listener calls on the Looper thread. Each case checks the
     * listener when the message is handled, so a listener set after posting but before handling
     * still receives the event.
     */
    private static class EventHandler extends Handler
    {
        private GlnkVodDataSource mDataSource;

        public EventHandler(GlnkVodDataSource source, Looper looper)
        {
            super(looper);
            mDataSource = source;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Codes: 1 connecting, 2 connected, 3 disconnected, 4 mode changed, 5 authorization
            // and permission, 6 data rate, 7 reconnecting, 9 talking response, 51 remote file
            // response, 59 remote file end; any other code, such as 8, is ignored.
            switch(msg.what) {
                case 1:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onConnecting();
                    }
                    break;
                case 2:
                    if (mDataSource.channelListener != null) {
                        // obj must be a String or this cast throws ClassCastException on the
                        // Looper thread.
                        mDataSource.channelListener.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
                    }
                    break;
                case 3:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onDisconnected(msg.arg1);
                    }
                    break;
                case 4:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
                    }
                    break;
                case 5:
                    if (mDataSource.channelListener != null) {
                        // One message carries two results: arg1 goes to onAuthorized and arg2 to
                        // onPermision.
                        mDataSource.channelListener.onAuthorized(msg.arg1);
                        mDataSource.channelListener.onPermision(msg.arg2);
                    }
                    break;
                case 6:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onDataRate(msg.arg1);
                    }
                    break;
                case 7:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onReConnecting();
                    }
                    break;
                case 9:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onTalkingResp(msg.arg1);
                    }
                    break;
                case 51:
                    if (mDataSource.channelListener != null) {
                        // arg1 packs the version in the high 16 bits and the result in the low 16 bits
                        int vers = msg.arg1;
                        // Example: arg1 0x00020005 gives result 5 and version 2; the shift is
                        // signed, so a set top bit yields a negative version.
                        int result = (int)(vers & 0xFFFF);
                        int version = (int)(vers >> 16);
                        mDataSource.channelListener.onRemoteFileResp(version, result, msg.arg2);
                    }
                    break;
                case 59:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onRemoteFileEOF();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    int getStreamingType() // Reserved
    {
        // Returns a fixed -1 regardless of state.
        return -1;
    }

    private final native void native_setup(long ctx);
    /**
     * {@inheritDoc}
     */
    int setPlayerDataSource(long playerContext)
    {
        return native_setPlayerDataSource(playerContext);
    }

    private final native int native_setPlayerDataSource(long playerContext);
    private final native int native_start();
    private final native void native_stop();
    private final native void native_release();


    boolean isSpeakerMute()
    {
        // True only when native code reports exactly AUDIO_MUTED; any other value, including an
        // error code, reads as not muted.
        return (native_getAudioMode(AUDIO_PLAYOUT) == AUDIO_MUTED);
    }

    int setSpeakerMute(boolean bMute)
    {
        // Maps true to AUDIO_MUTED and false to AUDIO_NORMAL for the playout side and returns the
        // native status.
        return native_setAudioMode(AUDIO_PLAYOUT, bMute ? AUDIO_MUTED : AUDIO_NORMAL);
    }

    boolean isMicrophoneMute()
    {
        return (native_getAudioMode(AUDIO_RECORD) == AUDIO_MUTED);
    }

    int setMicrophoneMute(boolean bMute)
    {
        return native_setAudioMode(AUDIO_RECORD, bMute ? AUDIO_MUTED : AUDIO_NORMAL);
    }


    /**
     * Passes the file name first and the format second, the order native_startRecording declares;
     * type is not checked here against REC_H264 or REC_MP4.
     */
    public int startRecordVideo(int type, String szFileName)
    {
        return native_startRecording(szFileName, type);
    }

    public boolean isRecordingVideo()
    {
        // Querying and stopping use selector AUDIO_TRACK (1), while starting takes no selector.
        return native_isRecording(AUDIO_TRACK);
    }

    public void stopRecordVideo()
    {
        native_stopRecording(AUDIO_TRACK);
    }

    /**
     * Talking uses the record selector (2) and tracking the playout selector (1) on the same
     * native talk calls.
     */
    public int startTalking()
    {
        return native_startTalking(AUDIO_RECORD);
    }

    public boolean isTalking()
    {
        return native_isTalking(AUDIO_RECORD);
    }

    public void stopTalking()
    {
        native_stopTalking(AUDIO_RECORD);
    }

    public int startTracking()
    {
        return native_startTalking(AUDIO_PLAYOUT);
    }

    public boolean isTracking()
    {
        return native_isTalking(AUDIO_PLAYOUT);
    }

    public void stopTracking()
    {
        native_stopTalking(AUDIO_PLAYOUT);
    }

    public int remoteFileRequest(String strReq)
    {
        return native_remoteFileRequest(strReq);
    }

    private native boolean native_isRecording(int bTrack);
    private native int native_setAudioMode(int biTrack, int nMode);
    private native int native_getAudioMode(int biTrack);
    private native int native_startRecording(String szFileName, int type);
    private native void native_stopRecording(int bTrack);
    private native int native_startTalking(int bTrack);
    private native boolean native_isTalking(int bTrack);
    private native int native_stopTalking(int bTrack);
    private native int native_remoteFileRequest(String strReq);

    /**
     * The event is queued, not handled inline, so the listener runs later on the handler's Looper
     * thread in posting order; a null source or missing handler drops it.
     */
    private static void postEventFromNative(Object glnk_ref,
                                            int what, int arg1, int arg2, Object obj)
    {
        GlnkVodDataSource source = (GlnkVodDataSource)glnk_ref;
        if (source == null) {
            return;
        }

        if (source.mEventHandler != null) {
            Message m = source.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            source.mEventHandler.sendMessage(m);
        }
    }
}
