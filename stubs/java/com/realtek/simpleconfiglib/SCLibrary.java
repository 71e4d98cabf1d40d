// Stand-in for the Realtek SimpleConfig library (com.realtek.simpleconfiglib.SCLibrary), which sends
// Wi-Fi credentials to a camera in the lengths of UDP packets. That radio side is a device and is not
// rebuilt: this keeps the settings it is given and sends nothing. The caller drops every message on
// TreadMsgHandler, so none is sent; a camera stand-in answers the app over UDP 4942 instead.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.os.Handler;

public class SCLibrary {
    public static int TotalConfigTimeMs;
    public static int OldModeConfigTimeMs;
    public static int ProfileSendRounds;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;

    public Handler TreadMsgHandler;

    private boolean broadcast;
    private String pin;
    private String ssid;
    private String password;

    public void rtk_sc_init() {
    }

    public void WifiInit(Context context) {
    }

    public void rtk_sc_set_packet_type(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void rtk_sc_reset() {
        pin = null;
        ssid = null;
        password = null;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_start(String a, String b) {
    }

    public void rtk_sc_stop() {
    }

    public void rtk_sc_exit() {
    }
}
