/*
 * Drives SCLibrary to send Wi-Fi credentials and a device PIN so that a device can join the
 * network, and reports the outcome of the request as ErrorCode values. The constructor initializes
 * the library and routes its messages to handleMessage, which accepts them without acting.
 * startConfig checks its input, stops any running session, checks that Wi-Fi is on, writes the
 * timing settings into SCLibrary's static fields, then resets the library, sets the PIN, SSID and
 * password, and starts. stopConfig stops a session, and finalize exits the library.
 */
package com.brinovio.eapilpanorama.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.realtek.simpleconfiglib.SCLibrary;

/**
 * 设备配网类
 */
public class BrinovioWifiConfig implements Handler.Callback {
    private SCLibrary SCLib = new SCLibrary();
    private Context context;

    /**
     * The library is initialized before WifiInit, and the callback is attached last. Handler(this)
     * binds to the constructing thread's Looper, so this object must be created on a thread that
     * has one.
     */
    public BrinovioWifiConfig(Context context) {
        this.context = context;
        this.SCLib.rtk_sc_init();
        this.SCLib.WifiInit(context);
        this.SCLib.TreadMsgHandler = new Handler(this);
    }

    /**
     * netName and devCode must be non-null because trim runs before the emptiness check. netPwk
     * only has to be non-null, so an empty password passes. For example, devCode "  " trims to ""
     * and returns PARAMS_ERROR.
     */
    public ErrorCode startConfig(String netName, String netPwk, String devCode) {

        //参数校验
        if (TextUtils.isEmpty(netName.trim())
                || netPwk == null
                || TextUtils.isEmpty(devCode.trim())) {
            return ErrorCode.PARAMS_ERROR;
        }

        // The previous session is stopped before the Wi-Fi check, so it also stops when
        // WIFI_DISABLED is returned.
        stopConfig();
        //Wi-Fi 状况判断
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return ErrorCode.WIFI_DISABLED;
        }

        /*****************参数设置开始*****************/
        boolean DATA_BROADCAST_BROADCAST_MODE = false;
        //false表示是多播，true表示广播
        this.SCLib.rtk_sc_set_packet_type(DATA_BROADCAST_BROADCAST_MODE);
        //配置的总时间（ms）
        int totalConfigTimeMs = 120000;
        //老模式的配置时间
        int OldModeConfigTimeMs = 0;
        //发送profile的次数设置
        int ProfileSendRounds = 1;
        //发送profile的包间隔时间
        int ProfileSendTimeIntervalMs = 1000;
        //Data包的发送间隔时间
        int PacketSendTimeIntervalMs = 0;
        //每个PACKET的发送次数
        int EachPacketSendCounts = 1;
        // These are static fields on SCLibrary, so they affect every BrinovioWifiConfig instance.
        SCLibrary.TotalConfigTimeMs = totalConfigTimeMs;
        SCLibrary.OldModeConfigTimeMs = OldModeConfigTimeMs;
        SCLibrary.ProfileSendRounds = ProfileSendRounds;
        SCLibrary.ProfileSendTimeIntervalMs = ProfileSendTimeIntervalMs;
        SCLibrary.PacketSendTimeIntervalMs = PacketSendTimeIntervalMs;
        SCLibrary.EachPacketSendCounts = EachPacketSendCounts;
        // One specific device model gets a 10 ms data packet interval instead of 0.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.MODEL.equalsIgnoreCase("G9008")) {
            SCLibrary.PacketSendTimeIntervalMs = 10;
        }

        this.SCLib.rtk_sc_reset();
        this.SCLib.rtk_sc_set_pin(devCode.trim());
        this.SCLib.rtk_sc_set_ssid(netName.trim());
        // The password is trimmed like the other values, so leading or trailing spaces are not
        // sent.
        this.SCLib.rtk_sc_set_password(netPwk.trim());

        this.SCLib.rtk_sc_start("", "");


        // SUCCEED only means that sending was started; whether the device joined is not reported
        // here.
        return ErrorCode.SUCCEED;
    }

    public void stopConfig() {
        this.SCLib.rtk_sc_stop();
    }

    @Override
    public void finalize() {
        this.SCLib.rtk_sc_exit();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning true marks every library message as handled, with no further action.
        return true;
    }

    /**
     * 定义错误码
     */
    public enum ErrorCode {
        SUCCEED(0, "Succed"), PARAMS_ERROR(-1, "Invalid params"), WIFI_DISABLED(-2, "Wifi disabled");

        private int code;
        private String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }
    }
}
