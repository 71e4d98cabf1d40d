/*
 * Drives a native video player that takes its data from a BaseDataSource and shows it on a
 * VideoRenderer. setDataSource and setDisplay hand the native context to the source and the
 * renderer. start and stop run the renderer, native player and source in a fixed order, and
 * release frees all three. Most audio, seek, mute and speed requests are forwarded to the source,
 * with a fallback value when none is attached. Native events arrive through postEventFromNative
 * via a weak reference and are queued on an EventHandler, which acts on none of them.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.RecPlayCtrl;

import java.lang.ref.WeakReference;

public class GlnkPlayer {
	/**
	 * Values for setPlayerType; GlnkDataSource picks REAL for stream types 0 and 1 and PLAY_BACK
	 * for 2.
	 */
	public static final int PLAYER_TYPE_REAL = 0;
	public static final int PLAYER_TYPE_PLAY_BACK = 1;

	private final static String TAG = "GlnkPlayer-Java";
	
    /**
     * Event codes matched in EventHandler.handleMessage; each is accepted without any action.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    
    private VideoRenderer mRenderer = null;
    private BaseDataSource mSource = null;
    
    /**
     * Kept so that a renderer attached later through setDisplay receives the last value given to
     * setYuyanAuth.
     */
    private int nFishEyeAuth = 0;
    
    private long mNativeContext; // accessed by native methods
    private EventHandler mEventHandler;
  
    public GlnkPlayer() {
    	 
        // Native setup requires a weak reference to our object.
        // It's easier to create it here than in C++.
    	Looper looper;
    	// Events are handled on the creating thread's Looper if it has one, otherwise on the main
    	// Looper. With neither, mEventHandler stays null and postEventFromNative drops events.
    	if ((looper = Looper.myLooper()) != null) {
    		mEventHandler = new EventHandler(this, looper);
    	} else if ((looper = Looper.getMainLooper()) != null) {
    		mEventHandler = new EventHandler(this, looper);
    	} else {
    		mEventHandler = null;
    	}
    	
        native_setup(new WeakReference<GlnkPlayer>(this));
    }
    
    private final native void native_setup(Object mediaplayer_this);
    public native boolean isPlaying();

	// Prepares the player for playback.
    public native void prepare();
       
    /**
     * Only the first renderer is accepted; later calls are ignored while mRenderer is set, and
     * only release clears it. The renderer must be non-null and its lockRenderer must return 1,
     * otherwise a RuntimeException is thrown before it is stored.
     */
    public void setDisplay(VideoRenderer renderer) {
    	if(this.mRenderer==null) {
	    	if(renderer.lockRenderer() != 1) {
	    		throw new RuntimeException("Use a using Renderer.");
	    	}
	    	this.mRenderer = renderer;
	    	this.mRenderer.setPlayerRenderer(this.mNativeContext);
	    	this.mRenderer.setYuyanAuth(this.nFishEyeAuth);
    	}
    }
    
    public VideoRenderer getDisplay() {
    	return this.mRenderer;
    }
    
    /**
     * Any previous source is released first. The new source must be non-null; it receives the
     * native context, then this player (which sets the player type from its stream type), then any
     * track type stored earlier, where -1 means none was stored.
     */
    public void setDataSource(BaseDataSource dataSource) {
    	if(this.mSource != null) {
    		this.mSource.release();
    		this.mSource = null;
    	}
    	this.mSource = dataSource;
    	this.mSource.setPlayerDataSource(this.mNativeContext);
    	this.mSource.setPlayer(this);
    	if(nTrackType != -1)
    		this.mSource.setTrackType(nTrackType);
    }
    
    public BaseDataSource getDataSource() {
    	return this.mSource;
    }
    
    /**
     * Stored so that a source attached later by setDataSource receives it.
     */
    private int nTrackType = -1;
    public void setTrackType(int nTrackType) {
    	this.nTrackType = nTrackType;
    	if(this.mSource != null )
    		this.mSource.setTrackType(nTrackType);
    }
    
    
    /**
     * Starts the renderer, if any, and then the native player.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() throws IllegalStateException {
    	if(this.mRenderer != null) {
    		this.mRenderer.start();
    	}
		_start();
    }
    
    /**
     * Stops the native player, the data source and the renderer,
     * and unlocks the renderer.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void stop() throws IllegalStateException {
        // After the unlock the renderer still stays in mRenderer, so setDisplay keeps ignoring new
        // renderers until release.
        _stop();
        if(this.mSource != null) {
        	this.mSource.stop();
        }
        if(this.mRenderer != null) {
        	this.mRenderer.stop();
        	this.mRenderer.unlockRenderer();
        }
    }
    
    public Bitmap getFrame() {
    	return this.mRenderer!=null?this.mRenderer.getFrame():null;
    }
    
    public int getVideoWidth() {
    	return this.mRenderer!=null?this.mRenderer.getVideoWidth():0;
    }
    public int getVideoHeight() {
    	return this.mRenderer!=null?this.mRenderer.getVideoHeight():0;
    }
    
    /*
     * seek to such position
     */
    public void seekTo(int msec/*0 - duration*/) {
    	if(this.mSource != null) {
    		this.mSource.seekTo(msec);
    	}
    }
    
    /**
     * Gets the current playback position.
     *  
     * @return the current position in milliseconds
     */
    public int getCurrentPosition() {
    	return native_getCurrentPosition();
    }

    public int getDuration() {
    	return this.mSource!=null?this.mSource.getDuration():-1;//milliseconds
    }
    
    /**
     * Without a source, the getters here return false and the setters an error code: 6 from
     * setSpeakerMute and -1 from the others.
     */
    public boolean isSpeakerMute() {
    	return this.mSource!=null?this.mSource.isSpeakerMute():false;
    }
    
    public int setSpeakerMute(boolean mute) {
    	return this.mSource!=null?this.mSource.setSpeakerMute(mute):6;
    }
    
    public boolean isMicrophoneMute() {
    	return this.mSource!=null?this.mSource.isMicrophoneMute():false;
    }
    
    public int setMicrophoneMute(boolean mute) {
    	return this.mSource!=null?this.mSource.setMicrophoneMute(mute):-1;
    }
    
    public int setTalkFlag(boolean enable) {
    	return this.mSource!=null?this.mSource.setTalkFlag(enable):-1;
    }
    
    public int setTrackFlag(boolean enable) {
    	return this.mSource!=null?this.mSource.setTrackFlag(enable):-1;
    }
    
    /**
     * Allowed only for stream types other than 0 and 1, such as playback type 2. With no source or
     * a real-time type it returns -1 without calling native code; resume follows the same rule.
     */
    public int pause() {
    	return this.mSource==null || this.mSource.getStreamingType()==0||this.mSource.getStreamingType()==1?-1:native_pause();
    }
    
    public int resume() {
    	return this.mSource==null || this.mSource.getStreamingType()==0||this.mSource.getStreamingType()==1?-1:native_resume();
    }
    
    /**
     * Always passes 1 as the source's local-or-remote mode.
     */
    public int speed(int value) {
    	return this.mSource==null?-1:this.mSource.speed(1, value);
    }

    /**
     * Releases the native player, the data source and the renderer.
     */
    public void release() {
    	// The native player is released first, then the source and the renderer, each cleared
    	// afterwards, so a repeated call only repeats _release.
    	this._release();
    	if(this.mSource != null) {
    		this.mSource.release();
    		this.mSource = null;
    	}
    	if(this.mRenderer!=null) {
			this.mRenderer.release();
			this.mRenderer = null;
    	}
    }
    private native void _release();
    
    private native void _reset();
    
    private native void _start()
    throws IllegalStateException;
    
    private native void _stop()
    throws IllegalStateException;
    
    private native final int native_pause();
    
    private native final int native_resume();
    
    private native final int native_getCurrentPosition();
       
    private native final  int native_getDuration();
    
    private native final void native_seekTo(int msec);
    
    private native final void native_finalize();
    /**
     * Sets the native file path and then runs the full start, so the renderer is started as well.
     */
    public void LocalFilePlay(String strLocalFilePath)
    {
    	native_setLocalFilePath(strLocalFilePath);
        start();
    }
    private native final void native_setLocalFilePath(String strLocalFilePath);
    /**
     * Runs the full stop sequence and always returns 0.
     */
    public int LocalFileStop() {
		stop();
		return 0;
    	
    }
    /**
     * Unlike seekTo, this goes straight to the native player rather than through the data source.
     */
    public void LocalFileSeekto(int ts) {
    	native_seekTo(ts);//the paremeter is timestamp(os time)
    }
    @Override
    protected void finalize() { 
    	release();
    }

    /**
     * Set the player type
     * @param nPlayerType 0:realtime 1: playback
     */
    public void setPlayerType(int nPlayerType) {
    	native_setPlayerType(nPlayerType);
    }
    
    private native final void native_setPlayerType(int nPlayerType);
    
    /**
     * Only magnitudes 2 and 4 are mapped: Plus keeps the sign, Minus negates it, and any other
     * value or command sends 1. For example, Play_Ctrl_Minus with 4 sends -4, while Play_Ctrl_Plus
     * with 3 sends 1.
     */
    public void setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue) {
    	// map the record playback speed control to the native value
    	int nJniValue = 1;
    	if(ctrlCmd == RecPlayCtrl.Play_Ctrl_Plus) {
    		switch(nValue) {
    		case 4:
    			nJniValue = 4;
    			break;
    		case 2:
    			nJniValue = 2;
    			break;
    		default:
    			break;
    		}
    	} else if((ctrlCmd == RecPlayCtrl.Play_Ctrl_Minus)) {
    		switch(nValue) {
    		case 4:
    			nJniValue = -4;
    			break;
    		case 2:
    			nJniValue = -2;
    			break;
    		default:
    			break;
    		}
    	}
    	native_setCtrlToJni(nJniValue);
    }
    
    private native final void native_setCtrlToJni(int nValue);
    
    private class EventHandler extends Handler {
    	private GlnkPlayer mMediaPlayer;
    	
    	public EventHandler(GlnkPlayer mp, Looper looper) {
    		super(looper);
    		mMediaPlayer = mp;
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		// A zero native context means the native player is gone, so queued events are dropped
    		// with a warning.
    		if(mMediaPlayer.mNativeContext == 0) {
                Log.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
    		switch(msg.what) {
    		case MEDIA_PREPARED:
    			break;
    		case MEDIA_ERROR:
    			break;
    		case MEDIA_BUFFERING_UPDATE:
    			break;
    		case MEDIA_SEEK_COMPLETE:
    			break;
    		case MEDIA_INFO:
    			break;
    		case MEDIA_NOP:
    			break;
    		case MEDIA_PLAYBACK_COMPLETE:
    			break;
    		case MEDIA_SET_VIDEO_SIZE:
    			break;
    		default:
    			Log.e(TAG, "Unknown message type " + msg.what);
    		}
    	}
    }
    
    /**
     * Native code holds only the WeakReference from the constructor. If the player has been
     * collected or has no handler, the event is dropped; otherwise it is queued for EventHandler
     * on its Looper.
     */
    private static void postEventFromNative(Object mediaplayer_ref,
            int what, int arg1, int arg2, Object obj) {
		@SuppressWarnings("unchecked")
		GlnkPlayer mp = (GlnkPlayer) ((WeakReference<GlnkPlayer>) mediaplayer_ref).get();
        if (mp != null && mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }
    /**
     * The value is saved even when no renderer is set, so setDisplay can apply it later.
     */
    public void setYuyanAuth(int nAuth) {
    	if(this.mRenderer != null) {
    		this.mRenderer.setYuyanAuth(nAuth);
    	}
    	this.nFishEyeAuth = nAuth;
    }

    
}
