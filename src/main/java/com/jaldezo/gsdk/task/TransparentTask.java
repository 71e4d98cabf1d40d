/*
 * Sends one stored payload to a device over a GlnkChannel and waits for a single reply, with a
 * one-minute timeout. The caller runs init to store the payload and callback, then calls
 * actionStart. actionStart arms the timeout and opens the channel. When authorization succeeds,
 * sendData sends the payload using the method that matches sendType. A reply from onIOCtrl or
 * onIOCtrlByManu is copied into a Bundle and posted to myHandler. The handler cancels the timeout,
 * passes the reply to the callback, and then closes the channel through a close message queued
 * right after the reply. Failures are reported through onTransformDataFailed, and every failure
 * path queues or runs teardown.
 */
package com.jaldezo.gsdk.task;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTTransparentDataController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**透传任务
 * 
 *
 */
public class TransparentTask {
	
	private static final String TAG = TransparentTask.class.getName();
	/**
	 * What codes for myHandler. TIME_OUT is sent delayed by actionStart; the others are posted by
	 * the listener.
	 */
	private static final int CLOSE_CHANNEL = 4;
	private static final int TIME_OUT = 3; 
	private static final int CALLBACK_DATA1 = 5;
	private static final int CALLBACK_DATA2 = 6;
	
	/**
	 * Payload fields filled by init and read by sendData once authorization succeeds.
	 */
	public byte[] dataArr;
	public int tlvType;
	public SendDataType sendType = SendDataType.TYPE_DATA_DEFAULT;
	

	private DataSourcListener dataSoureListener;
	
	public LTTransparentDataController.LTTransparentDataCallback callBack;
	private GlnkChannel gChannel = null;
	private boolean isLastFinish = true;
	/**
	 * 1*60*1000 = 60000 ms, so the reply must arrive within one minute of actionStart.
	 */
	private static final int time_out_value = 1*60*1000;
	
	private TransparentTask(){
		
	}
	
	public static TransparentTask newInstanse(){
		return new TransparentTask();
	}
	
	/**透传普通协议
	 * @param type TYPE_DATA_DEFAULT
	 * @param dataArr
	 * @param callBack
	 */
	public void init(SendDataType type,final byte[] dataArr,LTTransparentDataController.LTTransparentDataCallback callBack){
		// init must run before actionStart, because the payload goes out as soon as authorization
		// returns 1.
		this.sendType = type;
		this.dataArr = dataArr;
		// tlvType is reset to 0 here; only the TLV overload sets it.
		this.tlvType = 0;
		this.callBack = callBack;
	}
	
	/** 透传TLV协议
	 * @param type TYPE_DATA_TLV
	 * @param dataArr
	 * @param tlvType
	 * @param callBack
	 */
	public void init(SendDataType type,byte[] dataArr,int tlvType,LTTransparentDataController.LTTransparentDataCallback callBack){
		this.sendType = type;
		this.dataArr = dataArr;
		this.tlvType = tlvType;
		this.callBack = callBack;
	}
	
	/**发送保活消息
	 * 
	 */
	public synchronized void keepalive(){
		if(gChannel != null)
			gChannel.keepliveReq();
	}
	
	/**启动连接
	 * @param gid
	 * @param username
	 * @param pwd
	 * @param encrytpMode
	 */
	public int actionStart(String gid, String username, String pwd,int encrytpMode){
		isLastFinish = false;
		// The timeout is armed before connecting, in place of any left from an earlier start. It
		// is cancelled on a delivered reply, auth result 2, a failed send, login failure or
		// disconnect.
		myHandler.removeMessages(TIME_OUT);
		myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);
		if(dataSoureListener == null)
			dataSoureListener = new DataSourcListener();
		gChannel = new GlnkChannel(dataSoureListener);
		gChannel.setMetaData(gid.getBytes(), username.getBytes(), pwd.getBytes(), encrytpMode, 3,0);
		gChannel.setModeChangeable(false);
		int ret = gChannel.start();
		// On a failed start, teardown runs immediately, and the queued timeout later reports the
		// failure.
		if(ret != 0)
			disconnectDev();
		return ret; 
	}
	
	class DataSourcListener extends DataSourceListener2 {

		@Override
		public void onPermision(int permission) {
		}
		
	
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.e(TAG, "onAuthorized，result = "+result);
			try {
				if(result == 1){//连接成功
					// The stored payload is sent only after the link authorizes.
					int ret = sendData();
					if(ret != 0){
						// A failed send closes the channel, cancels the timeout and reports
						// RESULT_SEND_FAILED.
						myHandler.sendEmptyMessage(CLOSE_CHANNEL);
						myHandler.removeMessages(TIME_OUT);
						callBack.onTransformDataFailed(ResultCode.RESULT_SEND_FAILED);
					}
				}else if(result ==2){
					// Result 2 only cancels the timeout. The channel stays open and the callback
					// is not told.
					myHandler.removeMessages(TIME_OUT);
				}else if(result == -10){//-10:登录失败
					myHandler.sendEmptyMessage(CLOSE_CHANNEL);
					myHandler.removeMessages(TIME_OUT);
					callBack.onTransformDataFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
				}else{
					myHandler.sendEmptyMessage(CLOSE_CHANNEL);
					myHandler.removeMessages(TIME_OUT);
					// Any other result is passed to the callback as its raw code.
					callBack.onTransformDataFailed(result);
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
				//连接断开
				callBack.onTransformDataFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
				myHandler.removeMessages(TIME_OUT);
				myHandler.sendEmptyMessage(CLOSE_CHANNEL);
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
			switch(type){
				// these types are ignored
				case 0x31:
				case 0x39:
				case 0x04D6:
					
					break;
				default:
					try {
						// The reply is copied into a Bundle under "type" and "data" and posted, so
						// the callback runs on the handler's thread.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("type", type);
						bundle.putByteArray("data", data);
						msg.setData(bundle);
						msg.what = CALLBACK_DATA2;
						myHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}finally{
						// The close is queued after the data message, and the handler processes
						// messages in order, so the callback gets the reply before teardown.
						// Because it sits in finally, the close is queued even if posting the
						// reply failed.
						myHandler.sendEmptyMessage(CLOSE_CHANNEL);
						super.onIOCtrl(type, data);
					}
					break;
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			Log.i(TAG, "onIOCtrlByManu data = " + data.length);
			try {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", data);
				msg.setData(bundle);
				msg.what = CALLBACK_DATA1;
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}finally{
				myHandler.sendEmptyMessage(CLOSE_CHANNEL);
				super.onIOCtrlByManu(data);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Cases: TIME_OUT and CLOSE_CHANNEL end in disconnectDev, while CALLBACK_DATA1 and
			// CALLBACK_DATA2 unpack a posted reply.
			switch(msg.what)
			{
				case TIME_OUT:
					// A timeout reports RESULT_ERR_TIME_OUT, then closes the channel.
					callBack.onTransformDataFailed(ResultCode.RESULT_ERR_TIME_OUT);
				case CLOSE_CHANNEL:
					disconnectDev();
					break;
				case CALLBACK_DATA1:
					// A delivered reply cancels the pending timeout before reaching the callback.
					myHandler.removeMessages(TIME_OUT);
					Bundle b1 = msg.getData();
					byte[] dataArr = b1.getByteArray("data");
					callBack.onIOCtrlByManu(dataArr);
					break;
				case CALLBACK_DATA2:
					Bundle b2 = msg.getData();
					int type = b2.getInt("type");
					dataArr = b2.getByteArray("data");
					
					myHandler.removeMessages(TIME_OUT);
					
					callBack.onIOCtrl(type, dataArr);
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**断开连接
	 * 
	 */
	public void disconnectDev(){
		try {
			// Normally runs on the handler's thread through CLOSE_CHANNEL or TIME_OUT. A failed
			// actionStart calls it directly instead.
			isLastFinish = true;
			if(gChannel != null){
				gChannel.stop(); 
				gChannel.release();
				gChannel = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**任务执行结果返回码
	 *
	 */
	public static class ResultCode {
		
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
	
	/**移除超时
	 * 
	 */
	public void removeTimeout() {
		// Lets the caller cancel the one-minute timer without closing the channel.
		if(myHandler != null)
			myHandler.removeMessages(TIME_OUT);
	}
	
	private int sendData(){
		// Stays -1 when no channel is open or the channel call throws. onAuthorized treats that -1
		// as a failed send.
		int sendResult = -1;
		if(gChannel == null){
			sendResult = -1;
		}else{
			try {
				switch (sendType) {
				case TYPE_DATA_DEFAULT:
					sendResult = gChannel.sendData(dataArr);
					break;
				case TYPE_DATA_MANU:
					sendResult = gChannel.sendManuData(dataArr);
					break;
				case TYPE_DATA_TLV:
					sendResult = gChannel.sendData(tlvType, dataArr);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return sendResult;
	}
	/**透传协议类型
	 *TYPE_DATA_DEFAULT：普通协议
	 *TYPE_DATA_MANU：自定义协议
	 *TYPE_DATA_TLV:TLV协议
	 */
	public enum SendDataType{
		/**
		 * Selects which channel method sendData uses: plain sendData, sendManuData, or sendData
		 * with tlvType.
		 */
		TYPE_DATA_DEFAULT,
		TYPE_DATA_MANU,
		TYPE_DATA_TLV;
	}
}
