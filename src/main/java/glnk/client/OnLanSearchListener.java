/*
 * Receives each device a LAN search finds, as gid with IP or IP and port, and the search's end.
 */
package glnk.client;

public interface OnLanSearchListener {

    void onSearched(String gid, String ip);

    void onSearched2(String gid, String ipAndPort);

    void onSearchFinish();
}
