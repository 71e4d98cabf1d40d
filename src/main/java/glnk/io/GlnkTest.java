/*
 * Wraps a native network test bound to the native service context of the client's GlnkService.
 * start runs it for one gid, arriveAt is polled per step, and stop and release end it; each public
 * method forwards straight to its native method.
 */
package glnk.io;

import glnk.client.GlnkClient;

/**
 * Native network test of one device. arriveAt(step) returns "result:text" once that step is
 * done, null before.
 */
public final class GlnkTest {
    private long mNativeContext = 0;

    public GlnkTest(GlnkClient client) {
        native_setup(client.getGlnkService().getGlnkServiceL());
    }

    public int start(String gid) {
        return native_start(gid);
    }

    public void stop() {
        native_stop();
    }

    public void release() {
        native_release();
    }

    public String arriveAt(int step) {
        return native_arriveAt(step);
    }

    private native final void native_setup(long service);
    private native final int native_start(String gid);
    private native final void native_stop();
    private native final void native_release();
    private native final String native_arriveAt(int step);
}
