package glnk.client;

/**
 * Every callback defaults to a no-op; subclasses override only the events they need.
 * JNIDataAdapter calls these from its handler or through its private forwarders.
 */
public abstract class IDataSourceForJava implements GlnkDataChannelListener {
	/**
	 * 连接中回调
	 **/
	public void onConnecting() {// IDataSource

	}

	/**
	 * 连接建立回调
	 * 
	 * @param mode
	 *            : 连接方式
	 * @param remoteip
	 *            : IPAddress
	 * @param remoteport
	 *            : Port
	 * 
	 **/
	public void onConnected(int mode, String remoteip, int remoteport) {// IDataSource

	}

	/**
	 * 权限认证通知
	 * 
	 * @param code
	 */
	public void onAuthorized(int code) {// IDataSource

	}

	/**
	 * 连接方式被改变回调
	 * 
	 * @param mode
	 *            : 新的连接方式
	 * @param remoteip
	 *            : IPAddress
	 * @param remoteport
	 *            : Port
	 * 
	 **/
	public void onModeChanged(int mode, String remoteip, int remoteport) {// IDataSource

	}

	/**
	 * 连接断开回调
	 **/
	public void onDisconnected(int errcode) {// IDataSource

	}

	/**
	 * Called with arg1 of message 6.
	 */
	public void onDataRate(int rate) {

	}

	/**
	 * Called for message 7.
	 */
	public void onReConnecting() {

	}

	///////////////////////////////////////////////////////////////////////
	// 音视频数据
	protected void onAVStreamFormat(byte[] frame) {

	}

	/**
	 * Reached through JNIDataAdapter.onVideoData, not through the message switch.
	 */
	protected void onVideoData(byte[] data, int frameIndex, int timestamp, boolean iFrame) {

	}

	protected void onAudioData(byte[] data, int pTime) {

	}

	/**
	 * Called with the type and buffer passed to JNIDataAdapter.onIOCtrl.
	 */
	protected void onIOCtrl(int type, byte[] buf) {

	}

	// 心跳回应
	protected void onKeepliveResp(int code) {

	}

	/**
	 * Declared here but not called from any code shown.
	 */
	protected void onTalkingResp(int code, int audiofmt, int audioChannels, int audioSampleRate, int audioBitsPerSample) {

	}

	protected void onVideoDataByManu(byte[] data, byte[] frameInfo, int frameIndex, int timestamp, int isIFrame) {

	}

	protected void onAudioDataByManu(byte[] data, byte[] audioinfo, int timestamp) {

	}

	protected void onIOCtrlByManu(byte[] buf) {

	}

	// 录像回放
	/**
	 * 录像文件搜索
	 * 
	 * @param nResult
	 * @param nCount
	 */
	protected void onRemoteFileSearchResp(int nResult, int nCount) {

	}

	/**
	 * The variant carrying a file name; onRemoteFileSearchItem2 has the same fields without it.
	 */
	protected void onRemoteFileSearchItem(String fileName, int recordType, int startY, int startMon, int startD, int startH, int startMin, int startS, int startMs, int endY, int endMon, int endD, int endH, int endMin, int endS, int endMs) {

	}

	/**
	 * 录像文件搜索结果项
	 * 
	 * @param recordType
	 * @param startY
	 * @param startMon
	 * @param startD
	 * @param startH
	 * @param startMin
	 * @param startS
	 * @param endY
	 * @param endMon
	 * @param endD
	 * @param endH
	 * @param endMin
	 * @param endS
	 * @param startMs
	 * @param endMs
	 */
	protected void onRemoteFileSearchItem2(int recordType, int startY, int startMon, int startD, int startH, int startMin, int startS, int startMs, 
			int endY, int endMon, int endD, int endH, int endMin, int endS, int endMs) {

	}

	/**
	 * Called for message 42; onRemoteFileSearchResp handles message 41.
	 */
	protected void onRemoteFileSearchResp2(int nResult, int nCount) {

	}

	/**
	 * 录像文件请求接口
	 * 
	 * @param nTotleTime
	 * @param nResult
	 */
	protected void onRemoteFileResp2(int dwReserve, int nResult, int nTotleTime) {

	}

	/**
	 * 远程文件控制
	 * 
	 * @param result
	 * @param ctrlCmd
	 */
	protected void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
	}

	/**
	 * 远程文件控制结束
	 * 
	 * @param reserve
	 */
	public void onEndOfFileCtrl(int reserve) {
	}

	/**
	 * The first argument receives the version held in the high 16 bits of arg1 of message 51, not
	 * a reserve value.
	 */
	protected void onRemoteFileResp(int dwReserve, int nResult, int nTotleTime) {

	}

	protected void onRemoteFileCtrlResp(int result, int ctrlCmd) {

	}

	protected void onRemoteFileEOF() {

	}

	// 设备录像版本
	protected void onDevRecVersion(int nVersion, int nReverse) {

	}

	// 下载相关
	protected void incomingData(byte[] data) {

	}

	/**
	 * Receives arg1 and arg2 of message 64.
	 */
	protected void onDownloadResp(int result, int filesize) {

	}

	protected void onDownloadData(byte[] data) {

	}

	protected void onDownloadDataInfo(int curtotal, int cursize) {

	}

	protected void onDownloadEOF(int finalsize) {

	}

	/// <summary>
	/// 视频码流添加回调
	/// </summary>
	protected void onOpenVideoProcess(int processid) {

	}

	/**
	 * Messages 69, 70 and 71 deliver their value in arg2, not arg1.
	 */
	protected void onVideoFrameRate(int videorate) {

	}

	protected void onAppVideoFrameRate(int resultCode) {

	}

	/**
	 * 转发应答拉流
	 */
	protected void onSwitchStreamResp(byte[] respBuf) {

	}
}
