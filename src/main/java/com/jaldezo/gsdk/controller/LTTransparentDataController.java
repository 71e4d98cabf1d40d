/*
 * Sends data to a device through a TransparentTask in one of three modes: TLV-typed, default
 * protocol, or TYPE_DATA_MANU. Each start method does nothing without a callback and reports
 * RESULT_SDK_ILLEGAL when the SDK is unverified. Otherwise it creates the task if needed,
 * initialises it with the mode, data and callback, and connects with the device credentials. stop
 * disconnects and clears the task, so the next send creates a fresh one.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentTask;

public class LTTransparentDataController{
 
	private TransparentTask currentTask = null;
	/**
	 * Must be set before any start method; with it null, every start returns silently.
	 */
	private LTTransparentDataCallback callBack;
	
	private static final String TAG = LTTransparentDataController.class.getName();
	
	private LTTransparentDataController(){}
	
	
	/**
	 * sdk未校验
	 */
	private static final int RESULT_SDK_ILLEGAL = -556;
	
	public static LTTransparentDataController newInstanse(){
		return new LTTransparentDataController();
	}
	
	public void setTransparentCallback(LTTransparentDataCallback callback){
		callBack=callback;
	}
	
	public interface LTTransparentDataCallback{
		public void onTransformDataFailed(int ret);
		
		public void onIOCtrl(int type,byte[] prefix);

        void onIOCtrlByManu(byte[] data);
    }
	

	/**
	 * 按tlv类型传数据到设备
	 */
	public void startTransformData(byte[] data,int dataType,String gid, String DeviceName, String DevicePwd, int aChannel) {
		if(callBack==null)return;
		if(!LTController.isSDKVerify()){
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		} 
		// Reused until stop. init replaces the mode, data and callback on each call.
		if(currentTask==null)currentTask=TransparentTask.newInstanse();
		// dataType is passed only in TLV mode; the other two modes omit it.
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_TLV, data, dataType, callBack);
		currentTask.actionStart(gid, DeviceName, DevicePwd, aChannel);
	}
	
	
	/**
	 * 按默认协议传数据到设备
	 */
	public void startTransformData(byte[] data,String gid, String DeviceName, String DevicePwd, int aChannel) {
		if(callBack==null)return;
		if(!LTController.isSDKVerify()){
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		} 
		if(currentTask==null)currentTask=TransparentTask.newInstanse();
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_DEFAULT, data, callBack);
		currentTask.actionStart(gid, DeviceName, DevicePwd, aChannel);
	}
	
	/**
	 * Same flow as the other two senders, with the TYPE_DATA_MANU mode.
	 */
	public void startTransformManuData(byte[] data,String gid, String DeviceName, String DevicePwd, int aChannel) {
		if(callBack==null)return;
		if(!LTController.isSDKVerify()){
			callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
			return;
		} 
		if(currentTask==null)currentTask=TransparentTask.newInstanse();
		currentTask.init(TransparentTask.SendDataType.TYPE_DATA_MANU, data, callBack);
		currentTask.actionStart(gid, DeviceName, DevicePwd, aChannel);
	}

	/**
	 *  取消透传
	 */
	public void stop(){
		try {
			if(currentTask!=null){
				currentTask.removeTimeout();
				currentTask.disconnectDev();
				// Clearing the field makes the next start method create a new task.
				currentTask = null;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
	
}
