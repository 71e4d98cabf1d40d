/*
 * Loads pushed-alarm history from a web backend through three chained requests, and downloads
 * alarm images from a device. startLoadingAlarmHistory stores the device id and time window in
 * mAccountBean and asks for the total count. On success, getHistoryAlarmInfo fetches one page of
 * alarm records and appends them to mAlarmInfos. getHistoryAlarmFiles then fetches file details
 * for that page's alarm ids and passes them to the callback. nextPage repeats the last two steps
 * with the size of mAlarmInfos as the offset. Image download uses a DownloadTask: startLoadImage
 * connects it first, then loadImageWithFileName and stopLoadImage send download-record commands on
 * its channel.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.entry.PushAlarmFile;
import com.jaldezo.gsdk.net.BeanCollections;
import com.jaldezo.gsdk.net.INetCallBack;
import com.jaldezo.gsdk.net.NetRequest;
import com.jaldezo.gsdk.protocol._TLV_V_DownloadRecordRequest;
import com.jaldezo.gsdk.task.DownloadTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LTPushAlarmController {

	/**
	 * Must be set through setBasicUrl first; startLoadingAlarmHistory and nextPage reject a blank
	 * value with Err_Invalid_Parameter.
	 */
	private String basicUrl="";
	
	/**
	 * Most alarms requested per page; each startLoadingAlarmHistory call overwrites it.
	 */
	private int pageSize=10;
	
	/**
	 * Total reported by the count request; getHistoryAlarmInfo stops paging once the number of
	 * loaded alarms reaches it.
	 */
	private int mAllAlarmCount;
	
	public LTPushAlarmControlCallBack callBack;
	
	/**
	 * Device id and time window of the current query, copied into every page request.
	 */
	private BeanCollections.AlarmCountBean mAccountBean;
	
	/**
	 * Alarms received so far; its size is the offset of the next page.
	 */
	private ArrayList<BeanCollections.AlarmInfoBean>  mAlarmInfos=new ArrayList<BeanCollections.AlarmInfoBean>();
	
	public static final String AlarmCountUrl="/GetAlarmCountReq.php";
	
	public static final String AlarmInfoUrl="/GetAlarmInfoReq.php";
	
	public static final String AlarmFileUrl="/DownFileInfoReq.php";
	
	/**
	 * Created on the first startLoadImage call and reused after that; the two image request
	 * methods read its channel.
	 */
	private DownloadTask currentTask;
	
	/**
	 * Key passed with every backend request made by this class.
	 */
	private static final String RC4KEY_ALARM="RC4_KEY_PLACEHOLDER";
	
	private static final String TAG = LTPushAlarmController.class.getName();
	
	/**
	 * Last requested file name, resent by stopLoadImage so the stop command names the same file.
	 */
	private String filename="";
	
	/**
	 * TLV type under which both download commands are sent on the task channel.
	 */
	private static final int TLV_T_DOWNLOAD_RECORD_REQ = 0x152;
	
	private LTPushAlarmController(){};
	
	public static LTPushAlarmController newInstance(){
		return new LTPushAlarmController();
	}
	
	public LTPushAlarmController setTransparentCallback(LTPushAlarmControlCallBack callback){
		this.callBack=callback;
		return this;
	}
	
	
	/**
	 * 后台基础地址
	 */
	public LTPushAlarmController setBasicUrl(String url){
		basicUrl=url;
		return this;
	}
	
	/**
	 * Failures here go to onGetAlarmFileFailed. The pageSize argument is stored as given, with no
	 * range check.
	 */
	public void startLoadingAlarmHistory(String gid,String startTime,String endTime,int pageSize){

		if(gid==null || startTime==null ||endTime==null || basicUrl.trim().equals("")){
			if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
			return;
		}
		this.pageSize=pageSize;
		// Clearing the list restarts the page offset at zero for the new query.
		mAlarmInfos.clear();
		if(mAccountBean==null)mAccountBean=new BeanCollections.AlarmCountBean();
		Log.i(TAG, "on start Loading Alarm History,gid:"+gid+",startTime:"+startTime+",endTime:"+endTime+",pageSize"+pageSize);
		mAccountBean.devId=gid;
		mAccountBean.startTime=startTime;
		mAccountBean.endTime=endTime;
		getHistoryAlarmCount();
	}
	
	/**
	 * Uses the number of alarms already loaded as the offset. Once that number reaches the total,
	 * the callback gets Code_No_More_Alarm_File.
	 */
	public void nextPage(){
		try {
			if(mAlarmInfos==null || basicUrl.trim().equals("")){
				if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
				return;
			}
			int existsize=mAlarmInfos.size();
			getHistoryAlarmInfo(existsize);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * With no callback this returns without any notice. The same callback is handed to the
	 * DownloadTask for its connect and download events.
	 */
	public void startLoadImage(String gid, String DeviceName, String DevicePwd, int aChannel){
		if(callBack==null)return;
		if(!LTController.isSDKVerify()){
			callBack.onConnectDeviceFailed(LTPushAlarmControlCallBack.RESULT_SDK_ILLEGAL);
			return;
		} 
		if (currentTask == null){
			currentTask = DownloadTask.newInstanse();
		}
		currentTask.setCallBack(callBack);
		currentTask.actionStart(gid, DeviceName, DevicePwd, aChannel);
	}
	 
	 
	 
	 /**
	  * Returns -1 when no download task exists, otherwise whatever the task's keepalive returns.
	  */
	 public int keepALive(){
		 return (currentTask != null) ? currentTask.keepalive() : -1;
	 }
	 
	 /**
	  * 请求下载图片
	  */
	 public void  loadImageWithFileName(String filename){
		// Needs startLoadImage to have created currentTask. Command 1 asks for a download. The
		// send result is only logged, and the task is marked as downloading either way.
		this.filename=filename;
		_TLV_V_DownloadRecordRequest req=new _TLV_V_DownloadRecordRequest();
		req.filename=filename;
		//1表示下载图片
		req.command=1;
		//通过协议发送请求
		byte[] data=req.serialize();

		int re=currentTask.getgChannel().sendData(TLV_T_DOWNLOAD_RECORD_REQ, data);
		currentTask.setStartDownLoad(true);
		
		Log.v(TAG, "request download  re ="+re);
	 }
	 
	 /**
	  * 停止下载图片
	  */
	 public void  stopLoadImage(){
		 // Command 2 stops the download of the remembered file. Any exception, such as a missing
		 // task, is caught and logged.
		 try {
			_TLV_V_DownloadRecordRequest req=new _TLV_V_DownloadRecordRequest();
			req.filename=filename;
			//2表示停止下载
			req.command=2;
			//通过协议发送请求
			byte[] data=req.serialize();

			currentTask.getgChannel().sendData(TLV_T_DOWNLOAD_RECORD_REQ, data);
			currentTask.setStartDownLoad(false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
	 }
	
	

	/**
	 * Step one of the chain. A result of 1 reads "count" and requests the first page at offset 0.
	 * Any other result, or a transport failure, reports Err_Get_Count_Failed.
	 */
	private void getHistoryAlarmCount(){
		String url=basicUrl+AlarmCountUrl;
		Log.i(TAG, "on get history alarm count,url:"+url);
		NetRequest.getInstanse().postRequest(mAccountBean, url, new INetCallBack() {
			
			@Override
			public void onSucccessed(int result,JsonObject jsonObject) {
				Log.i(TAG, "on get history alarm count,re:"+result+"result:"+jsonObject.toString());
				try {
					if (result == 1) {
						mAllAlarmCount = jsonObject.get("count").getAsInt();
						getHistoryAlarmInfo(0);
					} else {
						if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Count_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				
			}
			
			@Override
			public void onFailed() {
				try {
					if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Count_Failed);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}, RC4KEY_ALARM);
	}
	
	
	private void getHistoryAlarmInfo(int existAlarmSize){
		// Paging ends when the offset reaches the total. This includes a total of 0, which reports
		// Code_No_More_Alarm_File straight away.
		if(existAlarmSize>=mAllAlarmCount){
			try {
				if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Code_No_More_Alarm_File);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		// Pages are taken from the end of the range. For example, with a count of 25 and pageSize
		// 10: offset 0 gives remain 25, len 10, startIndex 15; offset 10 gives remain 15, len 10,
		// startIndex 5; offset 20 gives remain 5, len 5, startIndex 0; offset 25 stops.
		int remainSize=mAllAlarmCount-existAlarmSize;
		int startIndex=0;
		int len=0;
		if(remainSize>pageSize)len=pageSize;else len=remainSize;
		startIndex=remainSize-len;
		BeanCollections.AlarmInfoRequestBean bean=new BeanCollections.AlarmInfoRequestBean();
		try {
			if(mAccountBean==null){
				if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
				return;
			}
			bean.devId=mAccountBean.devId;
			bean.startTime=mAccountBean.startTime;
			bean.endTime=mAccountBean.endTime;
			bean.startIndex=String.valueOf(startIndex);
			bean.len=String.valueOf(len);
		} catch (Exception e2) {
			Log.e(TAG, e2.toString());
		}
		
		
		String url=basicUrl+AlarmInfoUrl;
		Log.i(TAG, "on get history alarm info,url:"+url);
		NetRequest.getInstanse().postRequest(bean, url, new INetCallBack() {
			
			@Override
			public void onSucccessed(int result,JsonObject jsonObject) {
				try {
					if (result == 1) {
						// Each entry is added to mAlarmInfos before the file request runs, so the
						// next offset grows even if that request fails. alarmId is read both as a
						// string for the bean and as a long for the id list.
						JsonArray jArray = jsonObject.get("alarmInfoList").getAsJsonArray();
						ArrayList<Long> alarmIds=new ArrayList<Long>();
						for (JsonElement element : jArray) {
							JsonObject obj = element.getAsJsonObject();
							BeanCollections.AlarmInfoBean bean=new BeanCollections.AlarmInfoBean();
							bean.alarmId=obj.get("alarmId").getAsString();
							bean.devId=obj.get("devid").getAsString();
							bean.alarmTime=obj.get("alarmTime").getAsString();
							mAlarmInfos.add(bean);
							Long alarmId=obj.get("alarmId").getAsLong();
							alarmIds.add(alarmId);
						}
						getHistoryAlarmFiles(alarmIds);
					} else {
						if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Info_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				
			}
			
			@Override
			public void onFailed() {
				try {
					if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_Info_Failed);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}, RC4KEY_ALARM);
	}
	
	
	/**
	 * Step three. It sends the ids of just this page and turns each returned entry into a
	 * PushAlarmFile.
	 */
	private void getHistoryAlarmFiles(ArrayList<Long> alarmIds){
		if(alarmIds==null){
			try {
				if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Invalid_Parameter);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		BeanCollections.AlarmFileRequestBean bean=new BeanCollections.AlarmFileRequestBean();
		bean.alarmIdList=alarmIds;
		
		String url=basicUrl+AlarmFileUrl;
		Log.i(TAG, "on get history alarm files,url:"+url);
		NetRequest.getInstanse().postRequest(bean, url, new INetCallBack() {
			
			@Override
			public void onSucccessed(int result,JsonObject jsonObject) {
				try {
					if (result == 1) {
						ArrayList<PushAlarmFile> alarmfiles=new ArrayList<PushAlarmFile>();
						JsonArray jArray = jsonObject.get("fileInfoList").getAsJsonArray();
						for (JsonElement element : jArray) {
							JsonObject obj = element.getAsJsonObject();
							String alarmId=obj.get("alarmId").getAsString();
							String file=obj.get("file").getAsString();
							String triggerType=obj.get("triggerType").getAsString();
							int channelNo=obj.get("channelNo").getAsInt();
							String bucket=obj.get("bucket").getAsString();
							String location=obj.get("location").getAsString();
							String addTime=obj.get("addTime").getAsString();
							String devId=obj.get("devId").getAsString();
							String alarmTime=obj.get("alarmTime").getAsString();
							PushAlarmFile bean=new PushAlarmFile(alarmId, file, triggerType, channelNo, bucket, location, addTime,devId,alarmTime);
							alarmfiles.add(bean);
						}
						// The list is empty when fileInfoList is empty; the callback still
						// receives it.
						callBack.onGetAlarmFileSucceed(alarmfiles);
					} else {
						if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_File_Failed);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				
			}
			
			@Override
			public void onFailed() {
				try {
					if(callBack!=null)callBack.onGetAlarmFileFailed(LTPushAlarmControlCallBack.Err_Get_File_Failed);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				
			}
		}, RC4KEY_ALARM);
	}
	
	

	
	/**
	 * Codes passed to onGetAlarmFileFailed. Code_No_More_Alarm_File marks the end of paging rather
	 * than an error, yet it arrives through the same method.
	 */
	public interface LTPushAlarmControlCallBack {
		
		public static final int Code_No_More_Alarm_File=5;
		
		public static final int Err_Invalid_Parameter=0;
		
		public static final int Err_Get_Count_Failed=2;
		
		public static final int Err_Get_Info_Failed=3;
		
		public static final int Err_Get_File_Failed=4;
		
		public static final int Err_Download_File_Failed=6;
		
		/** SDK 未校验 */
		public static final int RESULT_SDK_ILLEGAL = -1;
		
		
		public void onGetAlarmFileFailed(int errcode);
		
		public void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> alarmFiles);
		
		/**
		 * 连接设备成功，请求下载
		 * 
		 */
		public void onConnectDeviceSucceed();
		
		/**
		 * 连接设备失败 
		 * 
		 */
		public void onConnectDeviceFailed(int ret);
		
		/**
		 * 下载结束
		 * 
		 */
		public void onDownloadFinish(ByteBuffer img);
		
		/**
		 * 下载截图过程中发生错误
		 */
		public void onDownloadFailed(int ret);
	}
	
	
	
}
