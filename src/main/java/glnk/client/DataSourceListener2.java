package glnk.client;

/**
 * Data source listener for the gamelink.
 */

public abstract class DataSourceListener2 extends IDataSourceForJava {
	
    /**
     * Unlike DataSourceListener, the auth, data-rate, stream-format, video and audio callbacks
     * here are overridable. incomingData is the one that is final.
     */
    @Override    
	public void onConnecting () {
	}

	/**
	 * Called when channel connected.
	 * @param mode Connected mode.
	 * @param ip IP.
	 * @param port Port.
	 */
    @Override    
	public void onConnected (int mode, String ip, int port) {

	}

	/**
	 * Called when channel connect mode changed.
	 * @param mode Connected mode.
	 * @param ip IP.
	 * @param port Port.
	 */
    @Override    
	public void onModeChanged (int mode, String ip, int port) {
	}

	/**
	 * Called when channel disconnected.
	 */
    @Override    
	public void onDisconnected (int errcode) {
		
	}
    @Override      
	public void onReConnecting() {
			
	}
	
    /**
	 * Called with the authorization result.
	 */
    @Override    
	public void onAuthorized (int authCode) {
		
	}
    
    @Override    
	public void onDataRate(int bytesPersecond) {
			
	}
	/**
	 * Called when outgoing stream format changed.
	 * @param format_mesg Format of streams.
	 */
	@Override	
	public void onAVStreamFormat (byte [] format_mesg) {
		
	}
	
	/**
	 * Called when video packet incoming.
	 * @param pktinfo Video packet.
	 * @param pktLen Frame index.
	 */
	@Override
	public void onVideoData (byte [] pktinfo, int pktLen,int timestamp,boolean iframe) {
		
	}
	
	/**
	 * Called when audio packet incoming.
	 * @param pktinfo Audio packet.
	 * @param timestamp Timestamp.
	 */
	@Override
	public void onAudioData (byte [] pktinfo, int timestamp) {
	}

	@Override	
	public void onIOCtrl(int type, byte [] msg) {
		
	}

	@Override	
	public void onKeepliveResp(int onLine) {
		
	}

	@Override		
	public void onTalkingResp(int talkOK,int audioFmt,int channels,int sampleRate,int bitsPerSample) {
		
	}


	/**
	 * Final and empty, so assistant data never reaches a subclass of this listener.
	 */
	@Override		
	public final void incomingData (byte [] data) {
		
	}

	@Override	
	public void onIOCtrlByManu(byte[] buf){
	}

	@Override	
	public void onRemoteFileSearchResp(int opcode,int size) {

	}
	
	/**
	 * Start and end are passed as separate fields down to milliseconds, after the filename and
	 * record type.
	 */
	@Override	
	public void onRemoteFileSearchItem(String filename,int recordType, int nStartYear, int nStartMonth,int nStartDay, int nStartHour,
			                                                                                   int nStartMin,int nStartSec,int nStartMs,
			                                                                                   int nEndYear,  int nEndMonth,  int nEndDay,  int nEndHour, 
			                                                                                   int nEndMin,   int nEndSec,    int nEndMs)
	{

	}

	@Override	
	protected void onRemoteFileSearchItem2(int recordType, int nStartYear, int nStartMonth,int nStartDay, int nStartHour,
			int nStartMin,int nStartSec,int nStartMs,
			int nEndYear,  int nEndMonth,  int nEndDay,  int nEndHour, 
			int nEndMin,   int nEndSec,    int nEndMs)
	{

	}
	
	/**
	 * The "2" variants and the download, version and stream-switch callbacks below defer to
	 * IDataSourceForJava. Their unnumbered counterparts are empty here.
	 */
	@Override	
	protected void onRemoteFileSearchResp2(int opcode,int size) {
		super.onRemoteFileSearchResp2(opcode, size);
	}

	@Override		
	protected void onRemoteFileResp2(int version,int result, int fileDuration) {
		super.onRemoteFileResp2(version, result, fileDuration);
	}

	@Override		
	protected void onRemoteFileCtrlResp2(int result,int ctrlCmd) 
	{
		super.onRemoteFileCtrlResp2(result, ctrlCmd);
	}
	@Override     
	public void onEndOfFileCtrl(int value) {
		super.onEndOfFileCtrl(value);
	}

	@Override	                               
	public void onRemoteFileResp(int version,int result ,int fileDuration) {

	}
	
	@Override		
	public void onRemoteFileCtrlResp(int result,int ctrlCmd) 
	{

	}
	
	@Override		
    public void onRemoteFileEOF() 
	{

	}
	
	@Override		
	protected void onDevRecVersion(int version,int reverse)
	{
		super.onDevRecVersion(version, reverse);
	}
	
	@Override		
	protected void onDownloadResp(int opCode,int size)
	{
		super.onDownloadResp(opCode, size);
	}
	
	@Override		
	protected void onDownloadData(byte[] data)
	{
		super.onDownloadData(data);
	}
	

    @Override		
	protected void onDownloadDataInfo(int total,int cur)
	{
		super.onDownloadDataInfo(total, cur);
	}
	
    @Override		
	protected void onDownloadEOF(int result)
	{
		super.onDownloadEOF(result);
	}
    
    @Override		
	protected void onSwitchStreamResp(byte[] data)
	{
		super.onSwitchStreamResp(data);
	}
}
