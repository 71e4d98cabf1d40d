package glnk.client;

import android.util.Log;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel of gamelink.
 */
public final class DataChannel extends GlnkServiceProvider {

	/**
	 * Tag for the first device-info log line only; the other log lines in this file use the
	 * literal "DataChannel".
	 */
	private static final String TAG = "DataChannel-Java";

	//连接过程回调事件ID：

	/*连接中*/
	public static final int CHANNEL_ONCONNECTING = 1;  
	/*连接成功*/

	public static final int CHANNEL_ONCONNECTED = 2; 

	/*断开连接*/
	public static final int CHANNEL_ONDISCONNECTED = 3;
	/*连接模式变化*/
	public static final int CHANNEL_ONMODECHANGED = 4;

	public static final int CHANNEL_ONAUTH = 5;

	public static final int CHANNEL_ONDATARATE = 6;


	public static final int CHANNEL_ONRECONNECTING = 7;

	public static final int CHANNEL_KEEPLIVE = 8;


	public static final int CHANNEL_ONTALK_RESP = 9;

	public static final int CHANNEL_NOP = 0;




	//////////////////////////////////////
	//远程视频文件推送数据回调事件ID
	//////////////////////////////////////
	/*检索文件回应（搜索结果 ）*/
	public static final int VOD_ONSEARCH_RESP = 41;
	/*文件条目2*/
	public static final int VOD_ONSEARCH_RESP2 = 42;
	/*文件请求回应（该文件是否可以推送  ）*/
	public static final int VOD_ONREMOTEFILE_RESP = 51;
	/*请求文件控制回应（是否可以控制 ）*/
	public static final int VOD_ONREMOTEFILE_CTRL_RESP = 52;

	public static final int VOD_ONREMOTEFILE_CTRL_RESP2 = 53;

	public static final int VOD_ONENDOFFILE_CTRL_REQ = 54;

	public static final int VOD_ONSEEK_COMPLETE = 55;


	/*远程文件结束*/
	public static final int VOD_ONREMOTEFILE_EOF = 59;
	/*远程文件检索版本号返回响应*/
	public static final int VOD_GET_DEV_REC_RSP = 60;

	////////////本地回调事件////////////////////////
	public static final int LOCAL_OPENFILE_RESP = 61;

	public static final int LOCAL_PLAYING_RESP = 62;

	public static final int LOCAL_PLAYFILE_END = 63;

	////////////文件下载////////////////////////
	public static final int VOD_DOWNLOAD_RESP = 64;

	public static final int VOD_DOWNLOAD_DATA = 65;

	public static final int VOD_DOWNLOAD_INFO  = 66;

	public static final int VOD_DOWNLOAD_EOF   = 67;


	/******app与 dev*******/
	public static final int VOD_YUYAN_AUTH = 68;

	public static final int VOD_OPEN_VIDEO_PROCESS = 69; //打开视频处理

	public static final int VOD_VEDIO_FRAMTE_DEV = 70; //视频帧设置由dev处理


	public static final int VOD_VEDIO_FRAMTE_APP= 71; //视频帧设置由app处理





	////////////////////////////////////////////////



	/**
	 * Wan connect mode unknow.
	 */
	static final int MODE_UNKNOW = 0;


	/**
	 * Wan connect mode LAN UDP.
	 */
	static final int MODE_LAN_UDP = 2;

	/**
	 * Wan connect mode LAN TCP.
	 */
	static final int MODE_LAN_TCP = 4;
	/**
	 * Wan connect mode same external ip .
	 */
	static final int MODE_SAME_EXTIP = 8; 	                      

	/**
	 * Wan connect mode wlan tcp.
	 */

	static final int MODE_WLAN_TCP = 16;	

	/** 
	 * Wan connect mode wlan udp reverse.
	 */
	static final int MODE_WLAN_RVS = 32;	                     

	/**
	 * Wan connect mode punch udp forward.
	 */
	static final int MODE_PUNCH_FWD = 64; 

	/**
	 * Wan connect mode punch udp reverse.
	 */
	static final int MODE_PUNCH_RVS = 128;

	/**
	 * Wan connect mode G_WAN_TCP_FWD. 
	 */
	static final int MODE_FWD_TCP = 256;
	/**
	 * Wan connect mode G_WAN_UDP_FWD. 
	 */
	static final int MODE_FWD_UDP = 512;
	/**
	 * Wan connect mode G_DS_TCP. 
	 */
	static final int MODE_DS_TCP = 1024;


	/**
	 * Starts at 0 and no Java code in this class assigns it; getChannelContext returns whatever it
	 * holds.
	 */
	private long mNativeContext = 0;
	/**
	 * start() returns -2 unless this equals 608714; the GlnkChannel(IDataSourceForJava)
	 * constructor always passes that value.
	 */
	private int mUser = 0;


	public DataChannel(GlnkClient client,int user) {
		mUser = user;
		// The channel is handed over as a WeakReference, so holding that reference does not by
		// itself keep this object reachable.
		native_setup(new WeakReference(this), 
				provide(user, client.getGlnkService()));
	}

	/**
	 * Get native context of channel.
	 * @return Channel context.
	 */
	long getChannelContext() {
		return mNativeContext;
	}


	/**
	 * Set channel metadata with uid.<br>
	 * メタデータ設定
	 * @param gid: Gamelink id.<BR>
	 * GID
	 * @param username: User name of authorized.<BR>
	 * ユーザー名
	 * @param password: Password of authorized.<BR>
	 * パスワード
	 * @param channel: Channel index.<BR>
	 * チャンネル
	 * @param mediatype: Stream type to require.<BR>
	 * リクエストタイプ
	 * @param connectmode: Data type to require.
	 * @return Result of native setup.
	 */
	public int setMetaData(byte[] gid, byte[] username, byte[] password,
			int channel, int mediatype, int connectmode) {
		return native_setMetaData(gid, username, password, 
				channel, mediatype, connectmode);
	}

	public int setMetaData2(String host, int port, byte[] username, byte[] password,
			int channel, int mediatype, int connectmode) {
		return native_setMetaData2(host, port, username, password, 
				channel, mediatype, connectmode);
	}

	/**
	 * Set connectting mode.<br>
	 * @param mode Connecting mode 1..9, mapped to one of the MODE_XXX values;
	 * any other value means MODE_UNKNOW.
	 */
	public void setConnectMode(int mode) {
		// Each MODE_ value is a single bit (powers of two from 2 to 1024); any input outside 1..9,
		// including 0 and negatives, sends MODE_UNKNOW (0). Example: 5 sends MODE_PUNCH_FWD (64).
		int peer_mode = MODE_UNKNOW;
		switch (mode) {
		case 1:
			peer_mode = MODE_LAN_UDP;
			break;
		case 2:
			peer_mode = MODE_LAN_TCP;
			break;
		// Input 3 sends MODE_SAME_EXTIP, input 4 sends MODE_WLAN_TCP, and no input sends
		// MODE_WLAN_RVS.
		case 3:
			peer_mode = MODE_SAME_EXTIP;
			break;
		case 4:
			peer_mode = MODE_WLAN_TCP;
			break;
		case 5:
			peer_mode = MODE_PUNCH_FWD;
			break;
		case 6:
			peer_mode = MODE_PUNCH_RVS;
			break;
		case 7:
			peer_mode = MODE_FWD_TCP;
			break;
		case 8:
			peer_mode = MODE_FWD_UDP;
			break;
		case 9:
			peer_mode = MODE_DS_TCP;
			break;
		default:
			peer_mode = MODE_UNKNOW;
			break;
		}
		native_setConnectMode(peer_mode);
	}

	/**
	 * Set channel to be reconnected or not when the peer-to-peer connection lost.<br>
	 * 自動再接続の設定
	 * @param reconn true to reconnect, false to donot reconnect.
	 */
	public void setReconnectable(boolean reconn) {
		native_setReconnectable(reconn);
	}

	/**
	 * Set channel to be mode changeable or not when the peer-to-peer connection lost.<br>
	 * モードの切り替えの設定　bool true に切り替え可、false　切り替え不可
	 * @param chg true to change, false to donot change.
	 */
	public void setModeChangeable(boolean chg) {
		native_setModeChangeable(chg);
	}
	/**
	 * Set channel auth mode.
	 * 認証の設定
	 * @param mode Auth mode.
	 */
	public void setAuthMode(int mode) {
		native_setAuthMode(mode);
	}

	/**
	 * Open the channel and authorized. <br>
	 * @return Process result of begin; -2 if the channel was not created for the media user.
	 */
	public int start() {
		// Only a channel created with user 608714 can start; for any other user the native start
		// is never reached.
		if ( 608714 != mUser )
			return -2;
		return native_start();
	}


	/**
	 * Get playback version.
	 */
	public int getPlayBackVersion() {
		return native_getPlayBackVerRsp();
	}

	/**
	 * Close the channel and unauthorized.
	 * 閉じる
	 */
	public void stop() {
		native_stop();
	}

	/**
	 * Get device infomations.<br>
	 * @return Device infomations.
	 */
	public HashMap<String, Object> getDeviceInfo() {
		// The map always ends up holding the six keys below, whatever the parse outcome. The keys
		// match the KEY_ constants in GlnkChannel.
		HashMap<String, Object> devMap = new HashMap<String, Object>(2);

		int channels = 0;

		String comid = "";
		String productId = "";
		String name = "";
		String reserve1 = "";
		String reserve2 = "";
		String json = native_getDeviceInfo();
		Log.e(TAG,"dev info = " + json);
		JSONObject jsonObject;  
		// Fields are read in order, so a failure keeps the values read before it and leaves the
		// rest at their defaults. Example: a missing "name" keeps channels, comid and productId,
		// but name, reserve1 and reserve2 stay "". A non-numeric channelNum leaves every field at
		// its default, because it is read first.
		try {  
			jsonObject = new JSONObject(json);  
			// getString accepts both a JSON number and a quoted number here, since org.json
			// converts the value to text before parseInt.
			channels = Integer.parseInt(jsonObject.getString("channelNum")); 
			comid = jsonObject.getString("comid"); 
			productId = jsonObject.getString("productId"); 
			name = jsonObject.getString("name"); 
			reserve1 = jsonObject.getString("reserve1"); 
			reserve2 = jsonObject.getString("reserve2");
			Log.e("DataChannel","channels = " + channels );
		} catch (NumberFormatException e) {  
			Log.e("DataChannel", "NumberFormatException ");
			e.printStackTrace();  
		}  catch (JSONException e) {  
			Log.e("DataChannel", "JSONException ");
			e.printStackTrace();  
		}

		// Stored as an Integer; the other five values are Strings.
		devMap.put("channelNum", channels);  

		devMap.put("comid", comid);  
		devMap.put("productId", productId);  
		devMap.put("name", name);  
		devMap.put("reserve1", reserve1);  
		devMap.put("reserve2", reserve2);  
		return devMap;
	}


	/**
	 * Send PTZ command to the device. <br>
	 * PTZ命令を送信
	 * @param cmd One of PTZ command codes.<br>
	 * コード
	 * @param param Parameter relatived by command code.<br>
	 * パラメータ
	 * @return Result for handle the command.
	 */
	public int sendPTZCmd(int cmd, int param) {
		return native_sendPTZCmd(cmd, param);
	}

	/**
	 * 対話命令の送信
	 * @param param Talk command.
	 * @return Result.
	 */
	public int sendTalkCmd(int param){
		return native_sendTalkCmd(param);
	}
	/**
	 * Send an assistant data to device.<br>
	 * 補佐データを送信
	 * @param data Assistant data.
	 * @return Result.
	 */
	public int sendData(byte[] data) {
		return native_sendData(data);
	}

	/**
	 * The typed overload goes to a separate native entry point, not to the one used by
	 * sendData(byte[]).
	 */
	public int sendData(int type,byte[] data) {
		return native_sendData2(type,data);
	}

	/**
	 * 発射ハートビート
	 * @return Result.結果
	 */
	public int keepliveReq() {
		return native_sendAliveReq();
	}
	/**
	 * Send manu data to device.
	 * @param data Manu data.
	 * @return Result.
	 */
	public int sendManuData(byte[] data) {
		return native_sendManuData(data);
	}
	/**
	 * Send audio data to device. <br>
	 * 対話データの送信
	 * @param time_ms Timestamp in milliseconds.
	 * @param data Audio data.
	 * @return Result.
	 */
	public int sendAudioData(int time_ms, byte[] data) {
		return native_sendAudioData(time_ms, data);
	}
	/**
	 * Send manu audio to device. <br> 
	 * @param frameInfo Frame info.
	 * @param data Audio data.
	 * @return Result.
	 */
	public int sendAudioDataByManu(byte[] frameInfo, byte[] data) {
		return native_sendAudioDataByManu(frameInfo, data);
	}

	/**
	 * 再生の文件の検索
	 * @param channelmask : 按位保存 0 表示全部通道，否则根据channelmask按位的选择(int64)
	 * @param recordtype  :  各类录像要求具体项数值的位的和(int32 )
	 * @param nYearStart :请求的起始年
	 * @param nMonStart :请求的起始月
	 * @param nDayStart :请求的起始天
	 * @param nHourStart :请求的起始时
	 * @param nMinStart :请求的起始分
	 * @param nSecStart ：请求的起始秒
	 * @param nYearEnd :请求的结束年
	 * @param nMonEnd:请求的结束月
	 * @param nDayEnd :请求的结束天
	 * @param nHourEnd :请求的结束时
	 * @param nMinEnd :请求的结束分
	 * @param nSecEnd ：请求的结束秒
	 * @return Result.
	 */
	public int searchRemoteFile(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd)
	{
		// All fourteen fields pass through unchanged. Range checks and date validity are left to
		// the native side.
		return native_searchRemoteFile(channelmask,recordtype,
				nYearStart,nMonStart,nDayStart,nHourStart,nMinStart,nSecStart,
				nYearEnd,nMonEnd,nDayEnd,nHourEnd,nMinEnd,nSecEnd);
	}

	public int searchRemoteFile2(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd)
	{
		return native_searchRemoteFile2(channelmask,recordtype,
				nYearStart,nMonStart,nDayStart,nHourStart,nMinStart,nSecStart,
				nYearEnd,nMonEnd,nDayEnd,nHourEnd,nMinEnd,nSecEnd);
	}


	/**
	 * リモの文件の情報の取得
	 * @param fileinfo File name.
	 * @return Result.
	 */
	public int remoteFileRequest(String fileinfo)
	{
		return native_remoteFileRequest(fileinfo);
	}

	public int remoteFileRequest2(int nStartYear, int nStartMonth,int nStartDay, int nStartHour,
			int nStartMin,int nStartSec)
	{
		return native_remoteFileRequest2( nStartYear,  nStartMonth, nStartDay, nStartHour,
				nStartMin, nStartSec);
	}

	/**
	 * リモの文件の制御
	 * @param ctrlcmd  : RecPlayCtrl
	 * @return Result.
	 */
	public int remoteFileCtrlRequest(int ctrlcmd,int datavalue,int reqStartime,int reqEndtime)
	{
		return native_remoteFileCtrlRequest(ctrlcmd,datavalue,reqStartime, reqEndtime);
	}

	public int remoteFileCtrlRequest2(int ctrlcmd,int datavalue,int reqDate,int reqTime)
	{
		return native_remoteFileCtrlRequest2(ctrlcmd,datavalue,reqDate, reqTime);
	}

	/**
	 * Direct pass-through; no Java-side check that channel or rate is in range.
	 */
	public int switchStream(int channel,int rate) {
		return native_switchStream(channel, rate);
	}

	/**
	 * Release the native channel.
	 */
	public void release() {
		// This is also reached from finalize(), so native_release can run both from an explicit
		// call and from finalization of the same object.
		native_release();
	}

	@Override
	protected void finalize() throws Throwable {
		// super.finalize() runs before release(); if it throws, release() is skipped.
		super.finalize();
		release();
	}

	private final native void native_setup(Object dobj, long service);
	private final native String native_getDeviceInfo();
	private final native int native_start();
	private final native void native_stop();
	private final native void native_release();
	private final native int native_setMetaData(byte[] gid,
			byte[] username, byte[] password, int channel, int mediatype, int connect_mode);
	private final native int native_setMetaData2(String host, int port,
			byte[] username, byte[] password, int channel, int mediatype, int connect_mode);
	private final native void native_setConnectMode(int mode);
	private final native void native_setReconnectable(boolean reconn);
	private final native void native_setModeChangeable(boolean chg);
	private final native int native_sendPTZCmd(int cmd, int arg);
	private final native int native_sendTalkCmd(int arg);
	private final native int native_sendData(byte[] data);
	private final native int native_sendData2(int type, byte[] data);
	private final native int native_sendAliveReq();
	private final native int native_sendManuData(byte[] data);
	private final native int native_sendAudioData(int time_ms, byte[] data);
	private final native int native_sendAudioDataByManu(byte[] frameInfo, byte[] data);
	private final native void native_setAuthMode(int mode);
	private final native int native_getPlayBackVerRsp();
	private final native int native_searchRemoteFile(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd);
	private final native int native_remoteFileRequest(String vodtype);
	private final native int native_remoteFileCtrlRequest(int ctrlcmd,int datavalue, int reqStartime,int reqEndtime);

	private final native int native_searchRemoteFile2(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd);
	private final native int native_remoteFileRequest2(int nStartYear, int nStartMonth,int nStartDay, int nStartHour,
			int nStartMin,int nStartSec);
	private final native int native_remoteFileCtrlRequest2(int ctrlcmd,int datavalue, int reqDate,int reqTime);
	private final native int native_switchStream(int channelNum, int nStreamType);

}
