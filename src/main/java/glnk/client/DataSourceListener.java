package glnk.client;

/**
 * Data source listener for the gamelink.
 * GLINKのデータのリスナ
 */

public abstract class DataSourceListener extends IDataSourceForJava {



	/**
	 * Only the non-final callbacks can be overridden in a subclass. onAuthorized, onDataRate,
	 * onAVStreamFormat, onVideoData, onAudioData and onIOCtrlByManu are final and empty here.
	 */
	public void onConnecting () {
	}

	/**
	 * Called when channel connected.
	 * @param mode Connected mode.
	 * @param ip IP.
	 * @param port Port.
	 */
	public void onConnected (int mode, String ip, int port) {

	}

	/**
	 * Called when channel connect mode changed.
	 * 接続モードが変化する
	 * @param mode Connected mode.
	 * @param ip IP.
	 * @param port Port.
	 */
	public void onModeChanged (int mode, String ip, int port) {
	}

	/**
	 * Called when channel disconnected.
	 * @param errcode Error code.
	 */
	public void onDisconnected (int errcode) {

	}

	public void onReConnecting() {

	}

	/**
	 * Called when received assistant data.
	 * 補佐データが受信した
	 */
	public void incomingData (byte [] data) {
		
	}

	/**
	 * Called with the authorization result.
	 */
	public final void onAuthorized (int authCode) {

	}
	public final void onDataRate(int bytesPersecond) {
	}

	/**
	 * Called when outgoing stream format changed.
	 */
	public final void onAVStreamFormat (byte [] format_mesg) {

	}

	/**
	 * Called when video packet incoming.
	 */
	public final void onVideoData (byte [] pkt, int pkt_len, int timestamp, boolean isIframe) {

	}

	/**
	 * Called when audio packet incoming.
	 */
	public final void onAudioData (byte [] pkt, int timestamp) {
	}

	/**
	 * Unlike the empty callbacks in this class, the two manu callbacks defer to
	 * IDataSourceForJava.
	 */
	protected void onVideoDataByManu(byte [] pkt, byte []manu, int pkt_len, int timestamp, int isIframe) {
		super.onVideoDataByManu(pkt, manu, pkt_len, timestamp, isIframe);
	}
	
	protected void onAudioDataByManu(byte[] pkt, byte[] manu, int timestamp){
		super.onAudioDataByManu(pkt, manu, timestamp);
	}

	public final void onIOCtrlByManu(byte[] manu) {
	}
}
