/*
 * Connects a device data channel to the native media layer and exposes its controls to a
 * GlnkPlayer. The constructor creates a DataChannel, passes the context from DataChannelProvider
 * to native_setup, and binds an EventHandler to a Looper. Native code reports channel events
 * through postEventFromNative, which queues them on that Looper, and EventHandler turns each code
 * into a call on the registered GlnkDataSourceListener. The setMetaData methods store the stream
 * type, which updatePlayType maps to the player's type once both a type and a player are known.
 * Audio, talk, recording, remote-file, seek and speed requests go straight to native methods, and
 * release frees the channel and the native side together.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;

import java.util.HashMap;

public final class GlnkDataSource extends BaseDataSource {

	/**
	 * Mode values for the talk and track channels, written by setTalkFlag and setTrackFlag;
	 * getTalkFlag and getTrackFlag treat only 1 as enabled.
	 */
	private final static int TALK_TRACK_ENABLE = 1;
	private final static int TALK_TRACK_DISABLE = 0;
	
	private final static int AUDIO_NORMAL = 0;
	private final static int AUDIO_MUTED = 1;
	
    /**
     * Native channel numbers for speaker and microphone. They equal AUDIO_TRACK and AUDIO_TALK, so
     * native_getAudioMode and native_setAudioMode receive the same channel argument for playout
     * and track, and for record and talk.
     */
    private final static int AUDIO_PLAYOUT = 1;
    private final static int AUDIO_RECORD = 2;
    
	
	private final static int AUDIO_TALK = 2;
	private final static int AUDIO_TRACK = 1;
	
	/**
	 * Recording formats accepted as the type argument of startRecordVideo and passed on to
	 * native_startRecording.
	 */
	public final static int REC_H264 = 1;
	public final static int REC_MP4 = 2;
	public final static int REC_Original = 3;
	
	private final static String TAG = "GlnkDataSource-Java";
	
    /**
     * Read only by getCamera; no Java code in this class assigns it, so it stays 0 unless native
     * code sets it.
     */
    private long mNativeContext = 0; 
    private DataChannel channel = null;
    private GlnkChannel gchannel = null;
    private GlnkPlayer player = null;
    /**
     * Stream type from the last setMetaData or setMetaData2 call; updatePlayType and GlnkPlayer's
     * pause and resume branch on it.
     */
    private int streamType = 0;
    
	/**
	 * Null only if neither the current thread nor the main thread has a Looper;
	 * postEventFromNative then drops every event.
	 */
	private EventHandler mEventHandler = null;
	
	public GlnkDataSource(GlnkClient client) {
		Looper looper = null;
		
		// Events are delivered on the constructing thread's Looper when it has one, otherwise on
		// the main thread, so listener callbacks run on that thread.
		looper = Looper.myLooper();
		if(looper!=null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			looper = Looper.getMainLooper();
			if(looper!=null) {
				mEventHandler = new EventHandler(this, looper);
			} else {
				mEventHandler = null;
			}
		}
		
		this.channel = new DataChannel(client, 608714);
		MyDataChannelProvider provider = new MyDataChannelProvider();
		// The inner subclass exposes DataChannelProvider.provide, and the context it returns for
		// this channel reaches native code before any other native call.
		this.native_setup(provider.provideCtx(this.channel));
		
	}
	
	/**
	 * Maps streamType 2 to playback and 0 or 1 to real-time; any other value leaves the player
	 * type unchanged. Without a player it does nothing, so setPlayer calls it again and the order
	 * of setPlayer and setMetaData does not matter.
	 */
	private void updatePlayType() {
		if(this.streamType == 2) {
			if(player != null)
			{
				player.setPlayerType(GlnkPlayer.PLAYER_TYPE_PLAY_BACK);
			}
		}
		else if(this.streamType == 1 || this.streamType==0) {
			if(player != null)
			{
				player.setPlayerType(GlnkPlayer.PLAYER_TYPE_REAL);
			}	
		}
	}
    public int setMetaData(String gid, String uname, String passwd, int channelNO, int streamType, int dataType) {
    	this.streamType = streamType;
    	// Null strings become empty before getBytes, which encodes with the platform default
    	// charset.
    	gid = gid==null?"":gid;
    	uname = uname==null?"":uname;
    	passwd = passwd==null?"":passwd;
    	updatePlayType();
    	this.native_setPhoneModel(android.os.Build.MODEL);
    	return channel.setMetaData(gid.getBytes(), uname.getBytes(), passwd.getBytes(), channelNO, streamType, dataType);
    }
    /**
     * Same as the String overload, except that the password bytes are passed on exactly as given,
     * with no null replacement.
     */
    public int setMetaData(String gid, String uname, byte[] passwd, int channelNO, int streamType, int dataType) {
    	this.streamType = streamType;
    	gid = gid==null?"":gid;
    	uname = uname==null?"":uname;
    	updatePlayType();
    	this.native_setPhoneModel(android.os.Build.MODEL);
    	return channel.setMetaData(gid.getBytes(), uname.getBytes(), passwd, channelNO, streamType, dataType);
    }
	public int setMetaData2(String ip, int port, String uname, String passwd, int channelNO, int streamType, int dataType) {
		this.streamType = streamType;
    	uname = uname==null?"":uname;
    	passwd = passwd==null?"":passwd;
    	updatePlayType();
    	this.native_setPhoneModel(android.os.Build.MODEL);
		return channel.setMetaData2(ip, port, uname.getBytes(), passwd.getBytes(), channelNO, streamType, dataType);
	}
	
	public void setYuyanAuth(int nAuth) {
		if(this.player != null) {
			this.player.setYuyanAuth(nAuth);
		}
	}
	
	/**
	 * Byte-array variant of setMetaData2; neither the name nor the password is checked for null
	 * here.
	 */
	public int setMetaData2(String ip, int port, byte[] uname, byte[] passwd, int channelNO, int streamType, int dataType) {
		this.streamType = streamType;
    	updatePlayType();
    	this.native_setPhoneModel(android.os.Build.MODEL);
		return channel.setMetaData2(ip, port, uname, passwd, channelNO, streamType, dataType);
	}
	private native final void native_setPhoneModel(String strModelName);
	private native final void native_setup(long ctx);

	private class MyDataChannelProvider extends DataChannelProvider {
		public long provideCtx(DataChannel channel) {
			return super.provide(channel);
		}
	}
	
	@Override
	int setPlayerDataSource(long ctx) {
		return native_setPlayerDataSource(ctx);
	}
	
	private native final int native_setPlayerDataSource(long ctx);

	@Override
	public int start() {
		return 0;
	}
	@Override
	public void stop() {
		
	}

	@Override
	int getStreamingType() {
		return this.streamType;
	}

	@Override
	public void setPlayer(GlnkPlayer player) {
		this.player = player;
		updatePlayType();
	}
	
	/**
	 * Silently ignored until setPlayer has been called.
	 */
	public void setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue) {
		if(this.player != null) {
			this.player.setCtrlToJni(ctrlCmd, nValue);
		}
	}

	@Override
	boolean isSpeakerMute() {
		return native_getAudioMode(AUDIO_PLAYOUT) == AUDIO_NORMAL;
	}

	@Override
	int setSpeakerMute(boolean enable) {
		return native_setAudioMode(AUDIO_PLAYOUT, enable ? AUDIO_NORMAL : AUDIO_MUTED);
	}

	@Override
	boolean isMicrophoneMute() {
		return native_getAudioMode(AUDIO_RECORD) == AUDIO_NORMAL;
	}

	@Override
	int setMicrophoneMute(boolean enable) {
		return native_setAudioMode(AUDIO_RECORD, enable ? AUDIO_NORMAL : AUDIO_MUTED);
	}

	private native final int native_start();
	private native final void native_stop();
	
	/**
	 * The native argument order is path first, then the REC_H264, REC_MP4 or REC_Original type.
	 */
	public int startRecordVideo(int type, String filePath) {
		return native_startRecording(filePath, type);
	}
	
	public boolean isRecordingVideo() {
		return native_isRecording(AUDIO_PLAYOUT);
	}
	
	public void stopRecordVideo() {
		native_stopRecording(AUDIO_PLAYOUT);
	}
	
	public int startTalking() {
		return native_startTalking(AUDIO_TALK);
	}
	
	public boolean isTalking() {
		return native_isTalking(AUDIO_TALK);
	}
	
	public void stopTalking() {
		native_stopTalking(AUDIO_TALK);
	}
	
	/**
	 * Tracking reuses the talking native calls, told apart only by the channel argument:
	 * AUDIO_TRACK (1) versus AUDIO_TALK (2).
	 */
	public int startTracking() {
		return native_startTalking(AUDIO_TRACK);
	}
	public boolean isTracking() {
		return native_isTalking(AUDIO_TRACK);
	}
	public void stopTracking() {
		native_stopTalking(AUDIO_TRACK);
	}
	
	private native final int native_getAudioMode(int channel);
	private native final int native_setAudioMode(int channel, int mode);
	
    private native final int native_startRecording(String fname, int type/*MP4, H264, or Original*/);
    private native final boolean native_isRecording(int channel);
    private native final void native_stopRecording(int channel);
	
	private native final int native_startTalking(int channel);
	private native final boolean native_isTalking(int channel);
	private native final int native_stopTalking(int channel);
	
	@Override
	public int setTalkFlag(boolean enable) {
		return native_setAudioMode(AUDIO_TALK, enable ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
	}
	@Override
	public int setTrackFlag(boolean enable) {
		return native_setAudioMode(AUDIO_TRACK, enable ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
	}

	@Override
	public boolean getTalkFlag() {
		return native_getAudioMode(AUDIO_TALK) == TALK_TRACK_ENABLE;
	}

	@Override
	public boolean getTrackFlag() {
		return native_getAudioMode(AUDIO_TRACK) == TALK_TRACK_ENABLE;
	}
	
	public int remoteFileRequest(String filename) {
		return native_remoteFileRequest(filename);
	}
	
	private native final int native_remoteFileRequest(String filename);
	
	/**
	 * Each date and time field goes to native code as a separate int, with no checks here.
	 */
	public int remoteFileRequest2(int nStartYear, int nStartMonth, int nStartDay, int nStartHour, int nStartMin, int nStartSec) {
		return native_remoteFileRequest2(nStartYear, nStartMonth, nStartDay, nStartHour, nStartMin, nStartSec);
	}
	private native final int native_remoteFileRequest2(int nStartYear, int nStartMonth, int nStartDay, int nStartHour, int nStartMin, int nStartSec);
	public int getDevRecVersion() {
		return native_getDevRecVersion();
	}
	private native final int native_getDevRecVersion();
	private native final void native_setPlayBackVersion(int version);
	
	/**
	 * Sends 1 to enable and 0 to disable; isSysnEnable reports true only when native code returns
	 * exactly 1.
	 */
	public void setSysnEnable(boolean bEnable) {
		if(bEnable) {
			native_setSynchroSwitch(1);
		} else {
			native_setSynchroSwitch(0);
		}
	}
	
	public boolean isSysnEnable() {
		int nEnable = native_getSynchroSwitch();
		return nEnable == 1;
	}
	private native final int native_getSynchroSwitch();
	private native final void native_setSynchroSwitch(int nSwitch);
	
	public HashMap<String, Object> getDeviceInfo() {
		return this.channel.getDeviceInfo();
	}
	@Override
	void seekTo(int msec) {
		native_seekTo(msec);
	}

	@Override
	int getDuration() {
		return native_getDuration();
	}
	private native final int native_speed(int mode, int value);
	@Override
	public int speed(int localOrRemote, int value) {
		// negative values slow playback down, others speed it up
		if(value<0)
		{
			// The magnitude is passed, so -2 becomes Play_Ctrl_Minus with 2, which
			// GlnkPlayer.setCtrlToJni maps to -2. Magnitudes other than 2 or 4 map to 1 there, and
			// without a player this step is skipped.
			setCtrlToJni(RecPlayCtrl.Play_Ctrl_Minus,value*-1);
		}
		else
		{
			setCtrlToJni(RecPlayCtrl.Play_Ctrl_Plus,value);
		}
		Log.e("java setCtrlToJni","value = "+value);
		// native_speed still receives the original signed value and the caller's local-or-remote
		// mode; GlnkPlayer.speed always passes 1 for that mode.
		return native_speed(localOrRemote, value);
		
		
	}
	
	private native final int native_seekTo(int msec);
	
	private native final int native_getDuration();
	
	public void setTalkVolue(double dVol) {
		native_setTalkVolue(dVol);
	}
	
	public void setTrackVole(double dVol) {
		native_setTrackVolue(dVol);
	}
	
	private native final void native_setTalkVolue(double dVol);
	private native final void native_setTrackVolue(double dVol);
	
	@Override
	public void setTrackType(int nTrackType) {
		// The superclass implementation runs first, and then the native side receives the same
		// value.
		super.setTrackType(nTrackType);
		Log.e(TAG, "native_setTrackType = " + nTrackType);
		native_setTrackType(nTrackType);
	}
	
	private native final void native_setTrackType(int trackType);

	/**
	 * Created on first use and cached, so every call returns the same GlnkChannel, which is given
	 * this source back through setGlnkSource.
	 */
	public GlnkChannel getGlnkChannel() {
		if(gchannel==null) {
			gchannel = new GlnkChannel(this.channel);
			gchannel.setGlnkSource(this);
		}
		return gchannel;
	}
	public long getCamera(){
		return this.mNativeContext;
	}
	@Override
	public void release() {
		if(channel!=null) {
			channel.release();
			native_release();
			channel = null;
		}
	}
	
	private native final void native_release();
	
	/**
	 * Static nested handler holding a strong reference to its data source. It runs on the Looper
	 * chosen in the constructor and maps native event codes to listener calls; code 60 and any
	 * unlisted code are ignored.
	 */
	private static class EventHandler extends Handler {
		private GlnkDataSource mDataSource = null;
		
		public EventHandler(GlnkDataSource ds, Looper looper) {
			super(looper);
			mDataSource = ds;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// arg1 packs two values: the low 16 bits are the result and the bits above them are
			// the version. For example, 0x00030001 gives version 3 and result 1.
			case 51:
				if(mDataSource.channelListener != null) {
					int vers = msg.arg1;
					int result = vers&0xFFFF;
					int version = vers>>16;
					
					mDataSource.channelListener.onRemoteFileResp((int)version, (int)result, msg.arg2);
				}
				break;
			case 54:	//onEndOfFileCtrl(msg.arg1:cmd)
				if(mDataSource.channelListener!=null) {
					mDataSource.channelListener.onEndOfFileCtrl(msg.arg1);
				}
				break;
				
			case 59:	//onRemoteFileEOF
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onRemoteFileEOF();
				}
				break;
				
			case 60:
				break;
				
			case 61:	//onLocalFileOpenResp(msg.arg1:result, msg.arg2:rate)
				if(mDataSource.channelListener!=null) {
					mDataSource.channelListener.onLocalFileOpenResp(msg.arg1, msg.arg2);
				}
				break;
				
			case 62:	//onLocalFilePlayingStamp(dtstamp)
				if(mDataSource.channelListener!=null) {
					mDataSource.channelListener.onLocalFilePlayingStamp(msg.arg1);
				}
				break;
				
			case 63:	//onLocalFileEOF
				if(mDataSource.channelListener!=null) {
					mDataSource.channelListener.onLocalFileEOF();
				}
				break;
				
			case 69:	//onOpenVideoProcess()
				if(mDataSource.channelListener!=null) {
					mDataSource.channelListener.onOpenVideoProcess(msg.arg1);
				}
				break;
				
			// Forwards the value to setYuyanAuth, which reaches the player and its renderer only
			// if a player is set.
			case 68:
				if(mDataSource != null) {
					mDataSource.setYuyanAuth(msg.arg1);
				}
				break;

			case 70:
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onVideoFrameRate(msg.arg1);
				}
				break;
			
			case 71:
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onAppVideoFrameRate(msg.arg1);
				}
				break;
			case 1:	//onConnecting
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onConnecting();
				}
				break;
			case 5: //onAuthorized(msg.arg1:result); onPermision(msg.arg2:permision)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onAuthorized(msg.arg1);
					mDataSource.channelListener.onPermision(msg.arg2);
				}
				break;
			case 2:	//onConnected(msg.arg1:result, msg.obj:ip, msg.arg2:port)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onConnected(msg.arg1, (String) msg.obj, msg.arg2);
				}
				break;
			case 3: //onDisconnected(msg.arg1)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onDisconnected(msg.arg1);
				}
				break;
			case 4:	//onModeChanged(msg.arg1:inet, msg.obj:ip, msg.arg2:port)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onModeChanged(msg.arg1, (String) msg.obj, msg.arg2);
				}
				break;
			case 6:	//onDataRate(msg.arg1:rate)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onDataRate(msg.arg1);
				}
				break;
			case 7:	//onReConnecting
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onReConnecting();
				}
				break;
			case 9:	//onTalkingResp(msg.arg1:result)
				if(mDataSource.channelListener != null) {
					mDataSource.channelListener.onTalkingResp(msg.arg1);
				}
				break;
			}
		}
	}
	
	
	/**
	 * Native code passes this data source itself as ref, not a weak reference as GlnkPlayer does.
	 * The event is queued on mEventHandler, so the listener runs later on that Looper; the event
	 * is dropped if ref is null or there is no handler.
	 */
	private static void postEventFromNative(Object ref, int msg, int arg1, int arg2, Object obj) {
		GlnkDataSource ds = (GlnkDataSource) ref;
		if(ds != null && ds.mEventHandler != null) {
			Message m = ds.mEventHandler.obtainMessage(msg, arg1, arg2, obj);
			ds.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Set by setGlnkDataSourceListener. Every listener call is guarded by a null check, so events
	 * that arrive before a listener is set are lost.
	 */
	private GlnkDataSourceListener channelListener = null;
	
	/**
	 * Not called from Java in this class. Unlike the handler events, it calls the listener
	 * directly on whatever thread invokes it.
	 */
	private void onDataSIOCtrl(int ctrlCmd, byte[] data) {
		if(channelListener != null) {
			channelListener.onIOCtrl(ctrlCmd, data);
		}
	}
	
	private void onDataSIOCtrlByManu(byte[] data) {
		if(channelListener != null) {
			channelListener.onIOCtrlByManu(data);
		}
	}
	
	/**
	 * Replaces any previous listener; passing null stops further callbacks.
	 */
	public void setGlnkDataSourceListener(GlnkDataSourceListener l) {
		channelListener = l;
	}
}
