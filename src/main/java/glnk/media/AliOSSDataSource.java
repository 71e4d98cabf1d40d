/*
 * Wraps a native data source for a player. Almost every public method forwards directly to a
 * native method. Native events come back through postEventFromNative, which finds the instance
 * through the WeakReference passed to native_setup and posts a Message to EventHandler. The
 * handler runs on the constructing thread's Looper, or on the main Looper if that thread has none.
 * It turns codes 10 and 20 into onDataRate and onEnds calls on the registered listener. start and
 * stop do nothing here, and release frees the native side.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource extends BaseDataSource {
	public static final int REC_H264 = 1;
	public static final int REC_MP4 = 2;
	public static final int REC_Original = 3;

	/**
	 * Event codes sent from native code; EventHandler ignores any other code.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS = 20;

	private long mNativeContext = 0;
	private EventHandler mEventHandler = null;

	private native final void native_setup(Object alioss_this);

	private native final void native_release();

	private native final int native_setPlayerDataSource(long context);

	private native final int native_start();

	private native final void native_stop();

	private native final int native_setPlayDate(String addr);

	private native final int native_startTracking();

	private native final void native_stopTracking();

	private native final int native_setMetaData(String comId, String gId,
			String deviceKey);

	private native final void native_seekTo(int hour, int minute, int second);

	private native final int native_speed(int speed);

	private native final int native_startRecording(String filePath,
			int filterType);

	private native final void native_stopRecording();

	private native final boolean native_isRecording();

	public AliOSSDataSource() {
		Looper looper;
		// The Looper chosen here decides which thread runs the listener callbacks.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		/* Native setup requires a weak reference to our object. */
		native_setup(new WeakReference<AliOSSDataSource>(this));
	}
	  /**@ingroup Player
	    * @param context 与Player关联的指针
	    * @details 设置AliOSS流数据源的播放器关联
	    */
	@Override
	int setPlayerDataSource(long context) {
		return native_setPlayerDataSource(context);
	}
	
	@Override
	int getStreamingType() {
		// Fixed streaming type for this source; other BaseDataSource subclasses return their own
		// value.
		return 2;
	}

	/**@ingroup Player
	    * @param gId		global id
	    * @details 设置AliOSS云空间的索引号
	    */
	public int setMetaData(String comId, String gId, String deviceKey) {
		return native_setMetaData(comId, gId, deviceKey);
	}

	@Override
	public int start() {
		return 0;
	}

	@Override
	public void stop() {
		;
	}

	@Override
	public void release() {
		native_release();
	}

	/**
	 * Only speed reaches native code; group is ignored by this source.
	 */
	@Override
	int speed(int group, int speed) {
		return native_speed(speed);
	}
	 /**@ingroup Player
	    * @details 开启移动追踪
	    */
	public int startTracking() {
		return native_startTracking();
	}
	/**@ingroup Player
	    * @details 关闭移动追踪
	    */
	public void stopTracking() {
		native_stopTracking();
	}
	/**@ingroup Player
	    * @details 开启本地录像
	    */
	public int startRecordVideo(int recorderType, String strPath) {
		// The path is passed first and the recorder type second, the reverse of this method's own
		// parameter order. The type can be REC_H264, REC_MP4 or REC_Original.
		return native_startRecording(strPath, recorderType);
	}
	 /**@ingroup Player
	    * @details 关闭本地录像
	    */
	public void stopRecordVideo() {
		native_stopRecording();
	}
	 /**@ingroup Player
	    * @return bool值，若正在录像，则返回true，否则返回false
	    * @details 获取当前播放的录像状态
	    */
	public boolean isRecording() {
		return native_isRecording();
	}
	/**@ingroup Player
	    * @details seek到指定时间
	    */
	public void seekTo(int hour, int min, int sec) {
		native_seekTo(hour, min, sec);
	}
	/**@ingroup Player
	    * @param fromDate 时间
	    * @details 设置当前播放的日期时间
	    */
	public int setPlayDate(String fromDate) {
		return native_setPlayDate(fromDate);
	}

	/**
	 * Returns early if the source has been collected or no handler exists; otherwise the event is
	 * handled later on the handler's Looper, not on the calling thread.
	 */
	private static void postEventFromNative(Object alioss_ref, int what,
			int arg1, int arg2, Object obj) {
		AliOSSDataSource alioss = (AliOSSDataSource) ((WeakReference) alioss_ref)
				.get();
		if (alioss == null) {
			return;
		}

		if (alioss.mEventHandler != null) {
			Message m = alioss.mEventHandler.obtainMessage(what, arg1, arg2,
					obj);
			alioss.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Static nested class holding a strong reference to the source, so a queued message keeps the
	 * source alive until it is handled.
	 */
	private static class EventHandler extends Handler {
		private AliOSSDataSource mDataSource;

		public EventHandler(AliOSSDataSource alioss, Looper looper) {
			super(looper);
			mDataSource = alioss;
		}

		@Override
		public void handleMessage(Message msg) {

			// The listener is read when each message is handled, so a listener set after an event
			// was posted still receives it; a null listener drops the event.
			switch (msg.what) {
			case ALI_OSS_DATASOURCE_ONDATARATE:
				if ((mDataSource.mAliOSSDataSourceListener != null)) {
					mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
				}
				break;
			case ALI_OSS_DATASOURCE_ONENDS:
				if ((mDataSource.mAliOSSDataSourceListener != null)) {
					mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource,
							msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	public interface AliOSSDataSourceListener {
		public void onEnds(AliOSSDataSource mediaPlayer, int status);

		public void onDataRate(int rate);
	}

	/**
	 * Only one listener is held at a time; each set call replaces the previous one.
	 */
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;

	public void setAliOSSDataSourceListener(AliOSSDataSourceListener l) {
		mAliOSSDataSourceListener = l;
	}

}
