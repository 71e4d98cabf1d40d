/*
 * Starts and stops remote recording searches on a device. start checks SDK verification and
 * obtains a RemoteSearchTask through getInstanse on first use. It then initialises the task with
 * the time range and callback and connects with the device credentials. Results reach
 * LTSearchRemoteCallback from the task. stop removes the task timeout and disconnects but keeps
 * the task for reuse.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.RemoteSearchTask;

import java.util.Calendar;

public class LTSearchRemoteController {

	private RemoteSearchTask currentTask = null;
	private LTSearchRemoteCallback callBack = null;

	/**
	 * sdk未校验
	 */
	private static final int RESULT_SDK_ILLEGAL = -556;

	private static final String TAG = LTSearchRemoteController.class.getName();

	private LTSearchRemoteController() {
	}
	
	public static LTSearchRemoteController newInstanse(){
		return new LTSearchRemoteController();
	}
	
	public LTSearchRemoteController setTransparentCallback(LTSearchRemoteCallback callback){
		callBack=callback;
		return this;
	}
	
	
	public void start(String gid, String DeviceName, String DevicePwd, int aChannel, String startTime, String endTime){
		// The password is masked in the log; the user name is logged as given.
		Log.v("LTSearchRemoteController", "on start,gid:"+gid+"，username："+DeviceName+"，password:***,channel:"+aChannel+",startTime:"+startTime+",endTime:"+endTime);
		if(!LTController.isSDKVerify()){
			if(callBack!=null)callBack.onSearchRemoteFailed(RESULT_SDK_ILLEGAL);
			return;
		}
		// The task is kept across calls and re-initialised on each start with the new range and
		// callback.
		if(currentTask==null)currentTask=RemoteSearchTask.getInstanse();
		currentTask.init(startTime, endTime, callBack);
		currentTask.actionStart(gid, DeviceName, DevicePwd, aChannel);
	}

	
	public void stop(){
		try {
			if(currentTask!=null){
				// currentTask is left set, so a later start reuses the same task.
				currentTask.removeTimeout();
				currentTask.disconnectDev();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	public interface LTSearchRemoteCallback{

		/**
		 * 搜索远程录像时间戳
		 */
        void onSearchRemoteFileResult(int ret, int fileTimeTotal);

        void onSearchRemoteItemResult(int ret, int fileTimeTotal);

        void onRemoteFileSearchItem(int result, Calendar start, Calendar end);

        void onRemoteFilename(String fliename);


        void onSearchRemoteFailed(int ret);

	}
	
	
}
