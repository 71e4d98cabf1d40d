/*
 * Callbacks for a device's status, push server address, function info, auth result and device
 * list.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {

    void onChanged(String gid, int status);

    void onPushSvrInfo(String gid, String ip, int port);

    void onDevFunInfo(String gid, String info);

    void onStAuthResult(String result);

    void onStDevList(String gid, String vas);
}
