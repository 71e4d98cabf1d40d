/*
 * Connects the native callbacks of one DataChannel to an IDataSourceForJava. Native code calls the
 * static postEventFromNative with a weak reference to the adapter. Each event is wrapped in a
 * Message on a Handler bound to the constructing thread's looper, or the main looper.
 * handleMessage then dispatches by numeric code on that looper thread, either straight to the data
 * source or through the private forwarders. release frees the native state, and finalize also
 * calls it.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 底层回调适配
 */
public class JNIDataAdapter {

	private int tellu = 0;

	public JNIDataAdapter(IDataSourceForJava dataSource, DataChannel channel) {
		/*
		 * Native setup requires a weak reference to our object. It's easier to create it here than in C++.
		 */
		Looper looper;
		// The handler prefers the constructing thread's looper, so callbacks run there. A thread
		// without a looper falls back to the main thread. With no looper at all, mEventHandler is
		// null and every posted event is dropped.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		datasource = dataSource;// 转换接口
		// Only a weak reference goes to native code, so native code alone does not keep the
		// adapter reachable. The channel context is read once, here.
		native_setup(new WeakReference<JNIDataAdapter>(this), channel.getChannelContext());
	}

	public final void release() {
		native_release();
	}

	private IDataSourceForJava datasource = null;
	private EventHandler mEventHandler = null;

	/*
	 * JNI data which will be initialized by native code.
	 */
	@SuppressWarnings("unused")
	private long mNativeContext;

	/*
	 * Send a message from native code to mEventHandler.
	 */
	// 函数声明改变需要修改c代码中的类指针函数
	private static void postEventFromNative(Object jnidataadapter_ref, int type, int param1, int param2, Object object) {
		// Events are silently dropped when the reference is null, when the adapter has been
		// collected, or when there is no handler.
		if (jnidataadapter_ref == null) {
			return;
		}
		JNIDataAdapter jnidataadapter = (JNIDataAdapter) ((WeakReference) jnidataadapter_ref).get();
		if (jnidataadapter != null && jnidataadapter.mEventHandler != null) {
			// type becomes msg.what, the two params become arg1 and arg2, and object becomes obj.
			// The event is handled later, on the handler's looper thread, not on the native
			// caller's thread.
			Message m = jnidataadapter.mEventHandler.obtainMessage(type, param1, param2, object);
			jnidataadapter.mEventHandler.sendMessage(m);
		}
	}

	private void onConnected(int mode, String remoteip, int remoteport) {
		datasource.onConnected(mode, remoteip, remoteport);
	}

	private void onModeChanged(int mode, String remoteip, int remoteport) {
		datasource.onModeChanged(mode, remoteip, remoteport);
	}

	private void onDisconnected(int errcode) {
		datasource.onDisconnected(errcode);
	}

	private void onAuthorized(int code) {
		datasource.onAuthorized(code);
	}

	private void onAVStreamFormat(byte[] frame) {
		datasource.onAVStreamFormat(frame);
	}

	private void onVideoData(byte[] data, int frameIndex, int timestamp, boolean iFrame) {
		datasource.onVideoData(data, frameIndex, timestamp, iFrame);
	}

	private void onAudioData(byte[] data, int pTime) {
		datasource.onAudioData(data, pTime);
	}

	private void onIOCtrl(int type, byte[] buf) {
		datasource.onIOCtrl(type, buf);
	}

	private void onTalkingResp(int code, int audiofmt, int audioChannels, int audioSampleRate, int audioBitsPerSample) {
		datasource.onTalkingResp(code, audiofmt, audioChannels, audioSampleRate, audioBitsPerSample);
	}

	private void onVideoDataByManu(byte[] data, byte[] frameInfo, int frameIndex, int timestamp, int isIFrame) {
		datasource.onVideoDataByManu(data, frameInfo, frameIndex, timestamp, isIFrame);
	}

	private void onAudioDataByManu(byte[] data, byte[] audioinfo, int tick) {
		datasource.onAudioDataByManu(data, audioinfo, tick);
	}

	private void onIOCtrlByManu(byte[] buf) {
		datasource.onIOCtrlByManu(buf);
	}

	private void onRemoteFileSearchItem(String fileName, int recordType, int startY, int startMon, int startD, int startH, int startMin, int startS, int startMs, int endY, int endMon, int endD, int endH, int endMin, int endS, int endMs) {
		datasource.onRemoteFileSearchItem(fileName, recordType, startY, startMon, startD, startH, startMin, startS, startMs, endY, endMon, endD, endH, endMin, endS, endMs);
	}

	private void onRemoteFileSearchItem2(int recordType, int startY, int startMon, int startD, int startH, int startMin, int startS, int startMs, int endY, int endMon, int endD, int endH, int endMin, int endS, int endMs) {
		datasource.onRemoteFileSearchItem2(recordType, startY, startMon, startD, startH, startMin, startS, startMs, endY, endMon, endD, endH, endMin, endS, endMs);
	}

	private void onDownloadData(byte[] data) {
		datasource.onDownloadData(data);
	}

	private void onSwitchStreamResp(byte[] respCode) {
		datasource.onSwitchStreamResp(respCode);
	}

	private void incomingData(byte[] data) {
		datasource.incomingData(data);
	}

	/**
	 * Handler to receive connection state changed status.
	 */
	private static class EventHandler extends Handler {
		private JNIDataAdapter mDataAdapter = null;

		public EventHandler(JNIDataAdapter source, Looper looper) {
			super(looper);
			mDataAdapter = source;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 连接中
				mDataAdapter.datasource.onConnecting();
				break;
			case 2:// 已连接
				// For codes 2 and 4, arg1 is the mode, obj is the remote IP string and arg2 is the
				// port.
				mDataAdapter.onConnected(msg.arg1, (String) msg.obj, msg.arg2);
				break;
			case 3:// 断开
				mDataAdapter.onDisconnected(msg.arg1);
				break;
			case 4:// 连接方式改变
				mDataAdapter.onModeChanged(msg.arg1, (String) msg.obj, msg.arg2);
				break;

			case 5:// 认证结果
				mDataAdapter.onAuthorized(msg.arg1);
				// Code 5 makes two calls: onAuthorized receives arg1, then onPermision receives
				// arg2.
				mDataAdapter.datasource.onPermision(msg.arg2);
				break;

			case 6:// 数据速率
				mDataAdapter.datasource.onDataRate(msg.arg1);
				break;
			case 7:// 重连中
				mDataAdapter.datasource.onReConnecting();
				break;

			case 8:// 心跳回应
				mDataAdapter.datasource.onKeepliveResp(msg.arg1);
				break;
			//录像文件搜索
			case 41:
				mDataAdapter.datasource.onRemoteFileSearchResp(msg.arg1, msg.arg2);
				break;
			case 42:
				mDataAdapter.datasource.onRemoteFileSearchResp2(msg.arg1, msg.arg2);
				break;

			//录像文件请求：arg1高16位为版本，低16位为结果
			case 51:
				// arg1 packs the version in the high 16 bits and the result in the low 16 bits.
				// For arg1 = 0x00020001, the version is 2 and the result is 1. The shift keeps the
				// sign, so a set top bit gives a negative version. The version is passed in the
				// dwReserve position.
				int nResult = 0xFFFF & msg.arg1;
				int nVersion = msg.arg1 >> 16;
				mDataAdapter.datasource.onRemoteFileResp(nVersion, nResult, msg.arg2);
				break;

			case 52:
				mDataAdapter.datasource.onRemoteFileCtrlResp(msg.arg1, msg.arg2);
				break;

			case 53:
				mDataAdapter.datasource.onRemoteFileCtrlResp2(msg.arg1, msg.arg2);
				break;

			case 54:
				mDataAdapter.datasource.onEndOfFileCtrl(msg.arg1);
				break;

			case 59:
				mDataAdapter.datasource.onRemoteFileEOF();
				break;

			case 60:// 设备录像版本
				mDataAdapter.datasource.onDevRecVersion(msg.arg1, msg.arg2);
				break;

			case 64:// 下载应答
				mDataAdapter.datasource.onDownloadResp(msg.arg1, msg.arg2);
				break;

			case 66:// 下载进度
				mDataAdapter.datasource.onDownloadDataInfo(msg.arg1, msg.arg2);
				break;

			case 67:// 下载结束
				mDataAdapter.datasource.onDownloadEOF(msg.arg1);
				break;

			case 69:
				// Codes 69 to 71 take their value from arg2, not arg1.
				mDataAdapter.datasource.onOpenVideoProcess(msg.arg2);
				break;
			case 70:
				mDataAdapter.datasource.onVideoFrameRate(msg.arg2);
				break;
			case 71:
				mDataAdapter.datasource.onAppVideoFrameRate(msg.arg2);
				break;
			// Unknown codes are ignored.
			default:
				break;
			}
		}

	}

	private native void native_setup(Object jnidatasource, long channelContext);

	private native void native_release();

	@Override
	protected void finalize() throws Throwable {
		// The native state is released during finalization too, even when the caller never invoked
		// release.
		release();
		super.finalize();
	}

}
