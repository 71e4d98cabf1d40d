package com.brinovio.eapilpanorama.utility;

import com.brinovio.eapilpanorama.BuildConfig;

/**
 * Server address, SDK keys, build-flavour switches and the enums shared by the screens.
 */
public class EPConstantValue {
    /**
     * Account server root; the system property ep.base.url points it elsewhere.
     */
    public static final String EP_BASE_URL = System.getProperty("ep.base.url", "http://127.0.0.1:8090");
    public static final String EP_CHECK_VERSION_ID = "YOUR_CHECK_VERSION_ID";
    public static final String EP_RENDER_APPKEY = "YOUR_RENDER_APPKEY";
    public static final String JALDEZO_SDK_KEY = "YOUR_JALDEZO_SDK_KEY";
    public static final String JPUSH_KEY = "YOUR_JPUSH_KEY";
    public static final String SHARE_SDK_KEY = "YOUR_SHARE_SDK_KEY";
    public static final String SHARE_SDK_SECRET = "YOUR_SHARE_SDK_SECRET";

    /**
     * Seconds of history on the time ruler (36 h); the playback screen doubles it and resets it.
     */
    public static int EP_HIS_LONG = 129600;
    /**
     * Hours of history searched on the SD card; changed together with EP_HIS_LONG.
     */
    public static int EP_HIS_TIME = 36;

    public static boolean isBrinovioApp() {
        // FLAVOR is the Gradle product flavour name. The match is exact, so a renamed flavour
        // makes every check false.
        return "pano_brinovio".equals(BuildConfig.FLAVOR);
    }

    public static boolean isPublicApp() {
        return "pano_public".equals(BuildConfig.FLAVOR);
    }

    public static boolean isOpsseeApp() {
        return "pano_opssee".equals(BuildConfig.FLAVOR);
    }

    public static boolean isSoldierApp() {
        return "pano_soldier".equals(BuildConfig.FLAVOR);
    }

    public static boolean isSYLApp() {
        return "pano_syl".equals(BuildConfig.FLAVOR);
    }

    /**
     * Camera model; the ordinal is handed to the renderer.
     */
    public enum DeviceInfoType {
        /**
         * The order is the ordinal handed to the renderer; reordering changes what the renderer
         * receives.
         */
        EPNC1, EPNC2
    }

    /**
     * Live stream resolution.
     */
    public enum DeviceRes {
        High, Low, Chao
    }

    /**
     * Local or remote picture or video, for the player title.
     */
    public enum VideoType {
        LOCALIMG, LOCALVIDEO, REMOTEIMG, REMOTEVIDEO
    }

    /**
     * Help page sections.
     */
    public enum DeviceType {
        CONTENT, PANO, PANOC, PANOC_CONNECT, PANOC_FUNCTION, PANOC_TF, PANOC_SHARE, PANOC_SHARE_OTHER
    }

    /**
     * Help questions.
     */
    public enum QuestType {
        PANOC_ADD_DEVICE, PANOC_ADD_QR, PANOC_ADD_QR_VOICE, PANOC_ADD_SOUND_WAVE, PANOC_SOUND_WAVE,
        PANOC_CONNECT_FAILED, PANOC_WIFI_ERROR, PANOC_OFFINE, PANOC_LIGHT, PANOC_DEIVCE_DELETE,
        PANOC_DEIVCE_RESET, PANOC_DEVICE_AUTO_CAL, PANOC_DEVICE_SHARE, PANOC_MOTION_NOTIFY,
        PANOC_VIDEO_DOWNLOAD, PANOC_VIDEO_KA, PANOC_VIDEO_RECORD, PANOC_TF_ENCRYPT, PANOC_TF_UN_ENCRYPT,
        PANOC_TF_OVER_TOP, PANOC_TF_SAVE_NONE, PANOC_SHARE_AUTO_CHANGE, PANOC_SHARE_CODE_ERROR,
        PANOC_SHARE_CODE_STOP, PANOC_SHARE_CODE_USED, PANOC_SHARE_KADUN, PANOC_SHARE_PING,
        PANOC_SHARE_SWITCH
    }

    /**
     * Talk-back audio codec; the ordinal is the player's audio type (none, AAC, A-law, mu-law).
     */
    public enum EP_WAVE_FORMAT {
        /**
         * The order must stay as it is, because the ordinal is the player's audio type. The
         * numbers in brackets are the camera's codes.
         */
        EP_WAVE_NONE(-1), EP_WAVE_AAC(0x7A26), EP_WAVE_ALAW(0x7A19), EP_WAVE_MULAW(0x7A25);

        private final int audioFmt;

        EP_WAVE_FORMAT(int audioFmt) {
            this.audioFmt = audioFmt;
        }

        /**
         * Maps the camera's audio format code; unknown codes give EP_WAVE_NONE.
         */
        public static EP_WAVE_FORMAT getValue(int audioFmt) {
            // A linear search; -1 also finds EP_WAVE_NONE.
            for (EP_WAVE_FORMAT format : values()) {
                if (format.audioFmt == audioFmt) {
                    return format;
                }
            }
            // Never null: unknown codes give EP_WAVE_NONE.
            return EP_WAVE_NONE;
        }
    }
}
