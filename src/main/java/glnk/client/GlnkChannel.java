/*
 * Wraps a DataChannel and forwards each call to it. It converts string credentials to bytes, fills
 * in default minutes and seconds for hour-level searches, and passes successful playback control
 * commands on to an attached GlnkDataSource. The channel is either supplied by the caller, who
 * keeps ownership, or created here together with a JNIDataAdapter tied to a listener, in which
 * case release frees both.
 */
package glnk.client;

import glnk.media.GlnkDataSource;

import java.util.HashMap;

/**
 * Basic channel implementation of gamelink.
 */
public final class GlnkChannel {
	
	private DataChannel mChannel = null;
	private JNIDataAdapter dataAdapter = null;
    /**
     * True only when the listener constructor built the channel; release checks it so a
     * caller-supplied channel is never released here.
     */
    private boolean ownChennel = true;
    /**
     * Null in both constructors until setGlnkSource is called; both control-request methods skip
     * forwarding while it is null.
     */
    private GlnkDataSource source = null;
	
	/**
	 * Keys of the map returned by getDeviceInfo. channelNum maps to an Integer and the rest to
	 * Strings; each falls back to 0 or an empty string when the device JSON cannot be parsed.
	 */
	public static final String KEY_CHANNELS      = "channelNum";
	public static final String KEY_COMID      = "comid";
	public static final String KEY_PRODUCTID    = "productId";
	public static final String KEY_NAME	  = "name";
	public static final String KEY_RESERVE1   = "reserve1";
	public static final String KEY_RESERVE2   = "reserve2";
	
	public GlnkChannel(DataChannel channel) {
		mChannel = channel;
		ownChennel = false;
		source = null;
	}
	
	public GlnkChannel(IDataSourceForJava source) {
		// User 608714 is the only value DataChannel.start accepts; with any other user, start
		// returns -2 without opening the channel.
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		// The adapter is kept in a field so release can free it together with the channel.
		dataAdapter = new JNIDataAdapter(source, mChannel);
		ownChennel = true;
	}
	
	public DataChannel getChannel() {
		return mChannel;
	}
	
	public int setMetaData(String gid, String username, String password,
			int channel, int mediatype, int connectmode) {
		// getBytes uses the platform default charset, and a null string throws
		// NullPointerException before anything reaches the channel.
		return mChannel.setMetaData(gid.getBytes(), username.getBytes(),
				password.getBytes(), channel, mediatype, connectmode);
	}
	
	public int setMetaData(byte[] gid, byte[] username, byte[] password,
			int channel, int mediatype, int connectmode) {
		return mChannel.setMetaData(gid, username, password,
				channel, mediatype, connectmode);
	}

    public int setMetaData2(String host, int port, String username, String password,
        int channel, int mediatype, int connectmode)
    {
        return mChannel.setMetaData2(host, port, username.getBytes(), password.getBytes(), channel, mediatype, connectmode);
    }

	public void setReconnectable(boolean reconn) {
		mChannel.setReconnectable(reconn);
	}
	
	public void setGlnkSource(GlnkDataSource source){
		this.source = source;
	}
	
	public void setModeChangeable(boolean chg) {
		mChannel.setModeChangeable(chg);
	}
	
	public void setAuthMode(int mode) {
		mChannel.setAuthMode(mode);
	}
	
	public int start() {
		// A wrapped channel that was created with a user other than 608714 returns -2 here.
		return mChannel.start();
	}

	public int getPlayBackVersion() {

		return mChannel.getPlayBackVersion();
	}
	
	public void stop() {
		mChannel.stop();
	}

	public HashMap<String, Object> getDeviceInfo() {
		return mChannel.getDeviceInfo();
	}
	
	public void release() {
        // Both fields are nulled afterwards, so an owned wrapper must not be used after release;
        // wrapped channels are left for their owner to release.
        if (ownChennel) {
    		mChannel.release();
    		dataAdapter.release();
    		dataAdapter = null;
    		mChannel = null;
        }
        
	}
	
	public int sendData(byte[] data) {
		return mChannel.sendData(data);
	}

	public int sendData(int type, byte[] data) {
		return mChannel.sendData(type,data);
	}

	
	public int sendManuData(byte[] data) {
		return mChannel.sendManuData(data);
	}
	
	public int keepliveReq() {
		return mChannel.keepliveReq();
	}
	
	public int startTalking(){
		// Talk command 1 starts talking and talk command 2 stops it.
		return mChannel.sendTalkCmd(1);
	}
	public int stopTalking(){
		return mChannel.sendTalkCmd(2);
	}
	
	public int sendAudioData(int time_ms, byte[] data) {
		return mChannel.sendAudioData(time_ms, data);
	}
	
	public int sendAudioDataByManu(byte[] frameInfo, byte[] data) {
		return mChannel.sendAudioDataByManu(frameInfo, data);
	}
	
	public int sendPTZCmd(int cmd, int arg) {
		return mChannel.sendPTZCmd(cmd, arg);
	}
	/**
	 * 再生の文件の検索
	 */

	public int searchRemoteFile(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd){
		
		return mChannel.searchRemoteFile(channelmask, recordtype,
				nYearStart, nMonStart, nDayStart, nHourStart, nMinStart, nSecStart, 
				nYearEnd, nMonEnd, nDayEnd, nHourEnd, nMinEnd, nSecEnd);
	}
	
	public int searchRemoteFile(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,
			int nYearEnd,  int nMonEnd,  int nDayEnd , int nHourEnd
			){
		
		// Minutes and seconds are fixed so whole hours are covered: start hour 8 and end hour 10
		// search from 08:00:00 through 10:59:59.
		return mChannel.searchRemoteFile(channelmask, recordtype,
				nYearStart, nMonStart, nDayStart, nHourStart, 0, 0, 
				nYearEnd, nMonEnd, nDayEnd, nHourEnd, 59, 59);
	}
	
	public int searchRemoteFile2(long channelmask, int recordtype,
			int nYearStart,int nMonStart,int nDayStart,int nHourStart,int nMinStart,int nSecStart,
			int nYearEnd,int nMonEnd,int nDayEnd,int nHourEnd,int nMinEnd,int nSecEnd){
		
		return mChannel.searchRemoteFile2(channelmask, recordtype,
				nYearStart, nMonStart, nDayStart, nHourStart, nMinStart, nSecStart, 
				nYearEnd, nMonEnd, nDayEnd, nHourEnd, nMinEnd, nSecEnd);
	}
	/**
	 * リモの文件の情報の取得
	 * @param fileinfo File name.
     */
	public int remoteFileRequest(String fileinfo){
		return  mChannel.remoteFileRequest(fileinfo);
	}

	public int remoteFileRequest2(int nStartYear, int nStartMonth,int nStartDay, int nStartHour,
			int nStartMin,int nStartSec)
	{
		return  mChannel.remoteFileRequest2(nStartYear, nStartMonth,nStartDay, nStartHour,
				nStartMin,nStartSec);
	}
	public int remoteFileCtrlRequest(RecPlayCtrl ctrlCmd, int cmdValue, int reqStartime, int reqEndtime) {
		int ret = mChannel.remoteFileCtrlRequest(ctrlCmd.value(), cmdValue,reqStartime, reqEndtime);
		// The data source is told of the command and its value only when the device request
		// returned 0, so a failed request is never forwarded.
		if ( 0 == ret ){
			if(source!=null) source.setCtrlToJni(ctrlCmd,cmdValue);
		}
		return ret;
	}


	
	public int remoteFileCtrlRequest2(RecPlayCtrl ctrlCmd, int cmdValue, int reqStarDate, int reqStarttime) {
		int ret = mChannel.remoteFileCtrlRequest2(ctrlCmd.value(), cmdValue, reqStarDate, reqStarttime);
		// Same rule as the first control request: the command is forwarded only when the result is
		// 0 and a source has been set.
		if ( 0 == ret ){
			if(source!=null) source.setCtrlToJni(ctrlCmd,cmdValue);
		}
		return ret;
	}
	
	public int switchStream(int channelNum, int type){
		return  mChannel.switchStream(channelNum, type);
	}
}
