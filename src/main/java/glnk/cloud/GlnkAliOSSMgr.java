/*
 * Java front of a native cloud-file lister. The constructor hands the callback to native setup,
 * and each public method passes its arguments unchanged to its native counterpart and returns that
 * result.
 */
package glnk.cloud;

/**
 * Lists a device's cloud-stored files; results come back through the AliOSSMgrCb.
 */
public final class GlnkAliOSSMgr {
    private long mNativeContext = 0;

    public GlnkAliOSSMgr(AliOSSMgrCb cb) {
        // The callback is passed as a plain Object; the native side calls onFileListItem and
        // onFileListResp on it.
        native_setup(cb);
    }

    public int requestFileList(String comId, String gid, String fromDate, int count) {
        return native_requestFileList(comId, gid, fromDate, count);
    }

    public int nextList() {
        return native_nextList();
    }

    public void stopFileListReq() {
        native_stopFileListReq();
    }

    public void release() {
        native_release();
    }

    private native final void native_setup(Object cb);
    private native final int native_requestFileList(String comId, String gid, String fromDate, int count);
    private native final int native_nextList();
    private native final void native_stopFileListReq();
    private native final void native_release();
}
