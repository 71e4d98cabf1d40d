/*
 * Runs one persistent pass-through link to a device over a GlnkChannel. The link stays open so the
 * caller can keep sending messages until it disconnects. actionStart opens the channel and stores
 * the caller's callback. The inner listener receives the channel's events and forwards them to
 * that callback. Authorization success and teardown go through myHandler, so onAllowSendData and
 * disconnectDev run on the handler's thread. The three send methods and keepalive act on whatever
 * channel is open at the time, and return -1 or do nothing once disconnectDev has cleared it.
 */
package com.jaldezo.gsdk.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**透传任务
 * 
 *
 */
public class TransparentDualTask {
	
	private static final String TAG = TransparentTask.class.getName();
	/**
	 * Message codes for myHandler; each listener event is turned into one of these.
	 */
	private static final int ALLOW_SEND_DATA = 0;
	private static final int DISCONNECT = 4;
	
	private DataSourcListener dataSoureListener;
	
	/**
	 * Stored by actionStart and cleared to null by disconnectDev when a channel existed. A
	 * listener event that arrives after teardown then throws inside its try block, and the
	 * exception is only logged.
	 */
	public LTTransparentDataDualController.LTTransparentDataDualCallback callBack;
	private GlnkChannel gChannel = null;
	
	private TransparentDualTask(){
		
	}
	
	public static TransparentDualTask newInstanse(){
		return new TransparentDualTask();
	}

	/**启动连接
	 * @param gid
	 * @param username
	 * @param pwd
	 * @param encrytpMode
	 */
	public int actionStart(String gid, String username, String pwd,int encrytpMode,LTTransparentDataDualController.LTTransparentDataDualCallback callback){
		// The listener is created once and reused by every later start of this task.
		if(dataSoureListener == null)
			dataSoureListener = new DataSourcListener();
		// Each start builds a fresh channel bound to the shared listener; the last one created is
		// the one the send methods use.
		gChannel = new GlnkChannel(dataSoureListener);
		gChannel.setMetaData(gid.getBytes(), username.getBytes(), pwd.getBytes(), encrytpMode, 3,0);
		gChannel.setModeChangeable(false);
		// A non-zero result means the start failed. The channel is torn down at once and the code
		// is returned to the caller.
		int ret = gChannel.start();
		if(ret != 0)
			disconnectDev();
		// The callback is stored after any teardown above, so it stays set even when start failed.
		this.callBack = callback;
		return ret;
	}
	
	/**透传Tlv协议消息
	 * @param tlvType
	 * @param data
	 * @return
	 */
	public int sendData(int tlvType,byte[] data){
		// Returns -1 when no channel is open or the channel call throws; otherwise it returns the
		// channel's own result.
		int result = -1;
		try {
			if(gChannel == null){
				Log.e(TAG, "sendData tlv, Channel is null");
			}else{
				result = gChannel.sendData(tlvType, data);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	} 
	
	/**透传普通协议消息
	 * @param data
	 * @return
	 */
	public int sendData(byte[] data){
		int result = -1;
		try {
			if(gChannel == null){
				Log.e(TAG, "sendData, Channel is null");
			}else{
				result = gChannel.sendData(data);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	/**透传自定义协议消息
	 * @param data
	 * @return
	 */
	public int sendManuData(byte[] data){
		int result = -1;
		try {
			if(gChannel == null){
				Log.e(TAG, "sendManuData, Channel is null");
			}else{
				result = gChannel.sendManuData(data);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	/**发送保活消息
	 * 
	 */
	public synchronized void keepalive(){
		if(gChannel != null)
			gChannel.keepliveReq();
	}
	
	
	class DataSourcListener extends DataSourceListener2 {

		@Override
		public void onPermision(int permission) {
		}
		
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			try {
				if(result == 1){//连接成功
					// Success is posted rather than reported here, so onAllowSendData runs on the
					// handler's thread.
					myHandler.sendEmptyMessage(ALLOW_SEND_DATA);
				}else if(result ==2){
					// Result 2 reports RESULT_ERR_INFO but leaves the channel open.
					callBack.onTransformDataFailed(ResultCode.RESULT_ERR_INFO);
				}else if(result == -10){//-10:登录失败
					// The callback is read before teardown is queued, so it is still a live
					// reference here.
					LTTransparentDataDualController.LTTransparentDataDualCallback cb = callBack;
					myHandler.sendEmptyMessage(DISCONNECT);
					cb.onTransformDataFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
					
				}else{
					LTTransparentDataDualController.LTTransparentDataDualCallback cb = callBack;
					myHandler.sendEmptyMessage(DISCONNECT);
					cb.onTransformDataFailed(result);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.i(TAG, "onDisconnected，errcode = "+errcode);
			try {
				LTTransparentDataDualController.LTTransparentDataDualCallback cb = callBack;
				myHandler.sendEmptyMessage(DISCONNECT);
				//连接断开
				cb.onTransformDataFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
			Log.i(TAG, "onConnected，mode = "+mode + " ip = "+ip + " port = "+port);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			Log.i(TAG, "onIOCtrl type= " + type);
			try {
				// If the callback throws, teardown is queued so the link does not stay open.
				callBack.onIOCtrl(type, data);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				myHandler.sendEmptyMessage(DISCONNECT);
			}
			super.onIOCtrl(type, data);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onIOCtrlByManu(byte[] data) {
			Log.i(TAG, "onIOCtrl data = " + data.length);
			try {
				callBack.onIOCtrlByManu(data);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(DISCONNECT);
				Log.e(TAG, e.toString());
			}
			super.onIOCtrlByManu(data);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case ALLOW_SEND_DATA://发送数据
					
					callBack.onAllowSendData();
					break;
				case DISCONNECT:
					disconnectDev();//断开
					break;
					default:
						break;
				}
				super.handleMessage(msg);
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		};
	};
	
	/**断开连接
	 * 
	 */
	public void disconnectDev(){
		try {
			if(gChannel != null){
				gChannel.stop(); 
				gChannel.release();
				gChannel = null;
				callBack = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**任务执行结果返回码
	 *
	 */
	public static class ResultCode {
		
		/**
		 * The auth results 1, 2 and -10 seen in onAuthorized have the same values as
		 * RESULT_LOGIN_SUCCESS, RESULT_ERR_INFO and RESULT_ERR_LOGIN_FAILED.
		 */
		public static final int RESULT_TASK_UNDONE = -555;
		/**发送结果-任务被取消，任务未完成**/
		public static final int RESULT_SEND_CANCEL = -1;
		/**发送命令失败**/
		public static final int RESULT_SEND_FAILED = 0;
	
		/**登录成功**/
		public static final int RESULT_LOGIN_SUCCESS = 1;
		/**异常错误**/
		public static final int RESULT_ERR_INFO = 2;
		/**连接服务器失败**/
		public static final int RESULT_ERR_CONNECT_FAILED = 3;
		/**登录失败**/
		public static final int RESULT_ERR_LOGIN_FAILED = -10;
		/**超过最大凯连接时间**/
		public static final int RESULT_ERR_TIME_OUT = 4;
	}
	
	
}
