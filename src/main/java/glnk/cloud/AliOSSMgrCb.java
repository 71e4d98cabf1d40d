package glnk.cloud;

/**
 * Callbacks of GlnkAliOSSMgr; native code calls them on the object given to the manager.
 */
public class AliOSSMgrCb {

    /**
     * The bodies are empty, so a subclass overrides only the callbacks it needs.
     */
    public void onFileListItem(String fileName, int fileSize) {
    }

    public void onFileListResp(int err, int count, String msg) {
    }
}
