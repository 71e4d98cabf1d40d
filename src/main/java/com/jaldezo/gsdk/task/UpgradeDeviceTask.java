/*
 * Holds a GlnkChannel open for a device upgrade exchange and reports each step through an
 * ILTCallbackUpgradeTaskCallback. actionStart arms a one-minute timeout and opens the channel. The
 * listener reports connection, IO-control data and disconnects to the callback, and every
 * IO-control message cancels the timeout. sendData writes TLV messages while the link is open, and
 * a failed write tears the link down. Apart from the timeout, which goes through myHandler,
 * teardown runs directly on the thread that delivered the event.
 */
package com.jaldezo.gsdk.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**升级设备任务
 * 
 *
 */
public class UpgradeDeviceTask {
	
	private static final String TAG = TransparentTask.class.getName();
	private static final int TIME_OUT = 3;
	
	/**
	 * Set through setCallBack before actionStart. onAuthorized and onDisconnected call it without
	 * a null check, and only their catch blocks absorb a missing callback.
	 */
	public ILTCallbackUpgradeTaskCallback callBack;
	
	private DataSourcListener dataSoureListener;
	
	private GlnkChannel gChannel = null;
	private boolean isLastFinish = true;
	private static final int time_out_value = 1*60*1000;
	
	private UpgradeDeviceTask(){
		
	}
	
	public static UpgradeDeviceTask newInstanse(){
		return new UpgradeDeviceTask();
	}

    public void setCallBack(ILTCallbackUpgradeTaskCallback callBack) {
        this.callBack = callBack;
    }

	/**
	 * Returns the channel's keepalive result, or -1 when no channel is open.
	 */
	public synchronized int keepalive(){
		int ret = -1;
		if(gChannel != null){
			ret = gChannel.keepliveReq();
		}
		return ret;
	}
	
	/**启动连接
	 * @param gid
	 * @param username
	 * @param pwd
	 * @param encrytpMode
	 */
	public int actionStart(String gid, String username, String pwd,int encrytpMode){
		// Only logged; the start goes ahead even if the previous run has not finished.
		if(!isLastFinish){
			Log.i(TAG, "not finosh...");
		}
		isLastFinish = false;
		// Every start clears any pending timeout and queues a new one.
		myHandler.removeMessages(TIME_OUT);
		myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);
		if(dataSoureListener == null)
			dataSoureListener = new DataSourcListener();
		gChannel = new GlnkChannel(dataSoureListener);
		gChannel.setMetaData(gid.getBytes(), username.getBytes(), pwd.getBytes(), encrytpMode, 3,0);
		gChannel.setModeChangeable(false);
		int ret = gChannel.start();
		Log.i(TAG, "开始连接...");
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
			Log.i(TAG, "onAuthorized，result = "+result);
			try {
				if(result == 1){//连接成功
					// Success is reported but the timeout keeps running. Only an IO-control
					// message or a failure path cancels it.
					callBack.onConnected();
				}else if(result ==2){
					myHandler.removeMessages(TIME_OUT);
				}else if(result == -10){//-10:登录失败
					// Teardown runs directly on this listener thread rather than through
					// myHandler.
					disconnectDev();
					myHandler.removeMessages(TIME_OUT);
					callBack.onDisconnect(result);
				}else{
					// Other auth results close the link without notifying the callback.
					disconnectDev();
					myHandler.removeMessages(TIME_OUT);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
		@Override
		public void onDisconnected(int errcode) {
			Log.e(TAG, "onDisconnected，errcode = "+errcode);
			super.onDisconnected(errcode);
			try {
				//连接断开
				callBack.onDisconnect(errcode);
				myHandler.removeMessages(TIME_OUT);
				disconnectDev();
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
				// The timeout is cancelled and not re-armed, so after the first IO-control message
				// nothing limits how long the link stays open.
				myHandler.removeMessages(TIME_OUT);
				if(callBack != null)
				    callBack.onIoControl(type, data);
				super.onIOCtrl(type, data);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			// Vendor-specific data is only logged; it never reaches the callback and does not
			// cancel the timeout.
			Log.i(TAG, "onIOCtrl data = " + data.length);
			super.onIOCtrlByManu(data);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case TIME_OUT:
					disconnectDev();
					// The closed link is reported as the controller's RESULT_ERR_TIME_OUT (4).
					if(callBack != null)
						callBack.onDisconnect(4);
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

	/**
	 * When no channel is open or the send returns non-zero, the link is torn down and
	 * onSendFailed(8) is reported. A thrown exception is only logged.
	 */
	public void sendData(int tlvType, byte[] dataArr) {
		try {
			if(gChannel == null){
				disconnectDev();
				callBack.onSendFailed(8);
			}else{
				if(gChannel.sendData(tlvType, dataArr) != 0){
					disconnectDev();
					callBack.onSendFailed(8);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Events the upgrade task reports. onDisconnect receives either the channel's error code, the
	 * auth result -10, or 4 on timeout.
	 */
	public interface ILTCallbackUpgradeTaskCallback {
		
		void onConnected();
		
		void onIoControl(int type,byte[] data);
		
		void onDisconnect(int errcode);
		
		void onSendFailed(int errcode);
	}
	
}
