// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform). Sharing is a third-party
// service that is not rebuilt: share() completes locally and reports onComplete to the listener,
// posted to the main thread as the real result arrives later (callers set the listener after share).
// lastShare() is what the last share handed over, as the receiving app would get it.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_FILE = 3;
    private static final int ACTION_SHARE = 9;

    /** What the last share handed over, as the other app would receive it. */
    private static ShareParams lastShare;

    private PlatformActionListener listener;

    Platform() {
    }

    public static ShareParams lastShare() {
        return lastShare;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub always reports onComplete; the real platform can also report onError or onCancel.
     */
    public void share(ShareParams params) {
        lastShare = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String imagePath;
        private String filePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getImagePath() {
            return imagePath;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
