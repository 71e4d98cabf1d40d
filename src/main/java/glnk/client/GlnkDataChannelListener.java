package glnk.client;

/**
 * A single callback, which receives only the permission value.
 */
public interface GlnkDataChannelListener {

    /**
     * Permission reported with the authorization result (arg2 of message 5).
     */
    void onPermision(int permission);
}
