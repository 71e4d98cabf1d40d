package com.sydefen;

public class LTConstants {

    public static boolean DEBUG_MODE = false;

    /**
     * When set, PushServices pings a public address before it connects.
     */
    public static boolean NEED_PING = false;

    /**
     * This build connects to the one push server of getCustomizePushUrl().
     */
    public static boolean IsVersionV1() {
        // This is a constant true, and nothing here selects another mode.
        return true;
    }

    /**
     * "host:port" of the MQTT push server; a setting, loopback unless ep.push.mqtt.url is given.
     */
    public static String getCustomizePushUrl() {
        return System.getProperty("ep.push.mqtt.url", "127.0.0.1:1883");
    }
}
