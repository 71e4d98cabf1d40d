/*
 * Callbacks a data source raises, going by their signatures: connection progress with mode, IP and
 * port, disconnects with an error code, auth and permission results, data and frame rates, talk
 * replies, remote and local file playback events, and raw IO control bytes.
 */
package glnk.media;

/**
 * Events of a GlnkDataSource or GlnkVodDataSource.
 */
public interface GlnkDataSourceListener {

    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onDisconnected(int errcode);

    void onModeChanged(int mode, String ip, int port);

    void onAuthorized(int result);

    void onPermision(int permission);

    void onDataRate(int bytesPerSecond);

    void onReConnecting();

    void onTalkingResp(int result);

    void onRemoteFileResp(int version, int result, int totalTime);

    void onEndOfFileCtrl(int cmd);

    void onRemoteFileEOF();

    void onLocalFileOpenResp(int result, int rate);

    void onLocalFilePlayingStamp(int stamp);

    void onLocalFileEOF();

    void onOpenVideoProcess(int processId);

    void onVideoFrameRate(int rate);

    void onAppVideoFrameRate(int result);

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);
}
