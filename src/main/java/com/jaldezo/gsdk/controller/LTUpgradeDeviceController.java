/*
 * Drives a device firmware upgrade over an UpgradeDeviceTask. start() creates the task, installs
 * an adapter that turns task events into LTCallbackUpgradeDeviceCallback calls, and opens the
 * channel. loadDeviceInfo, upgradeDevice and stopUpgradeDevice each send one TLV request. The
 * device's replies come back through onIoControl, which decodes them by response type. The request
 * methods report RESULT_ERR_DEVICE_NOTCONNECT through the callback when start() has not run, so
 * setCallBack should be called first. Errors are logged rather than thrown.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_StopUpdateResponse;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.jaldezo.gsdk.protocol._TLV_V_VersionRequest;
import com.jaldezo.gsdk.protocol._TLV_V_VersionResponse;
import com.jaldezo.gsdk.task.UpgradeDeviceTask;

/**
 * 设备升级
 */
public class LTUpgradeDeviceController {
    /**
     * Type codes come in request/response pairs, and each reply type is its request plus one, e.g.
     * 0x01D5 is answered by 0x01D6 and 0x04CA by 0x04CB.
     */
    public static final int TLV_T_VERSION_FIRMWARE_REQ = 0x01D5;    // 请求获取设备最新版本        0x01D5
    public static final int TLV_T_VERSION_FIRMWARE_RSP = 0x01D6;   // 返回获取设备最新版本     0x01D6
    public static final int TLV_T_UPDATE_FIRMWARE_REQ = 0x04C4;    // 升级指令                 0x04C4
    public static final int TLV_T_UPDATE_FIRMWARE_RSP = 0x04C5;   // 升级进度                    0x04C5
    public static final int TLV_T_STOP_UPDATE_FIRMWARE_REQ = 0x04CA;   //   取消升级                0x04CA
    public static final int TLV_T_STOP_UPDATE_FIRMWARE_RSP = 0x04CB;    //   取消升级返回     0x04CB
    private static final String TAG = LTUpgradeDeviceController.class.getName();
    private LTCallbackUpgradeDeviceCallback callBack;
    private UpgradeDeviceTask currentTask;

    private LTUpgradeDeviceController() {
    }

    public static LTUpgradeDeviceController newInstance() {
        return new LTUpgradeDeviceController();
    }

    public void setCallBack(LTCallbackUpgradeDeviceCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 开始升级，建立SDK通道
     *
     * @param deviceid
     * @param cmdUserName
     * @param cmdPasswd
     * @param channel
     */
    public void start(String deviceid, String cmdUserName, String cmdPasswd, int channel) {
        // The password is masked in the log; the device id, username and channel are written as
        // given.
        Log.v(TAG, "on start connection," + "gid:" + deviceid + ",username:" + cmdUserName + ",password:***" + ",channel:" + channel);
        try {
            // The task and its callback adapter are created once; a repeated start() reuses them
            // and calls actionStart again.
            if (currentTask == null) {
                currentTask = UpgradeDeviceTask.newInstanse();
                setUpgradeTaskCallback();
            }
            currentTask.actionStart(deviceid, cmdUserName, cmdPasswd, channel);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Returns -1 and reports not-connected when there is no task; otherwise it returns whatever
     * the task's keepalive returns.
     */
    public int sendKeepALive() {
        Log.v(TAG, "on sendKeepALive...");
        int returnCode = -1;
        try {
        	if(currentTask==null)
        	{
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return returnCode;
        	}
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        // Still needed because, when callBack is null, the call above throws, is caught, and
        // control falls through to here with no task.
        if (currentTask == null) {
            return returnCode;
        }
        return currentTask.keepalive();
    }

    /**
     * 加载设备信息
     */
    public void loadDeviceInfo() {
        Log.v(TAG, "on loadDeviceInfo...");
        try {
            if (currentTask == null) {
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
            } else {
                // The reply comes back as TLV_T_VERSION_FIRMWARE_RSP and is decoded in onIoControl
                // below.
                byte[] senddata = _TLV_V_VersionRequest.packetDataByte(0);
                currentTask.sendData(TLV_T_VERSION_FIRMWARE_REQ, senddata);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 发送升级指令
     */
    public void upgradeDevice() {
        Log.v(TAG, "on upgradeDevice...");
        try {
            if (currentTask == null) {
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
            } else {
                // The upgrade and stop requests carry a single zero byte as payload; "\0" encodes
                // to one 0x00 byte.
                String cmdStr = "\0";
                byte[] senddata = cmdStr.getBytes();
                // Progress replies arrive as TLV_T_UPDATE_FIRMWARE_RSP and are passed on to
                // onUpgradeProgress.
                currentTask.sendData(TLV_T_UPDATE_FIRMWARE_REQ, senddata);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 停止升级
     */
    public void stopUpgradeDevice() {
        try {
            if (currentTask == null) {
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
            } else {
                String cmdStr = "\0";
                byte[] senddata = cmdStr.getBytes();
                currentTask.sendData(TLV_T_STOP_UPDATE_FIRMWARE_REQ, senddata);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 停止，断开连接
     */
    public void stop() {
        try {
            if (currentTask == null) {
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
            } else {
                // currentTask is not cleared here, so later calls still go to this disconnected
                // task instead of reporting not-connected.
                currentTask.disconnectDev();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 决定返回给上层数据
     */
    private void setUpgradeTaskCallback() {
        // Called from start() right after the task is created, so currentTask is non-null on that
        // path.
        try {
            if (currentTask == null) {
                callBack.onUpgradeFailed(ResultCode.RESULT_ERR_DEVICE_NOTCONNECT);
                return;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        // The adapter reads callBack at the time of each event, so a callback set after start() is
        // still used.
        currentTask.setCallBack(new UpgradeDeviceTask.ILTCallbackUpgradeTaskCallback() {
            public void onSendFailed(int error) {
                try {
                    if (callBack != null)
                        callBack.onUpgradeFailed(error);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            // A disconnect error code is passed on as a status, not as a failure.
            public void onDisconnect(int error) {
                try {
                    if (callBack != null)
                        callBack.onUpgradeStatus(error);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            // A successful connection is reported as status ResultCode.loadDeviceInfo (0x435A).
            public void onConnected() {
                try {
                    if (callBack != null)
                        callBack.onUpgradeStatus(ResultCode.loadDeviceInfo);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            public void onIoControl(int type, byte[] data) {
                if (callBack != null) {
                    Log.i(TAG, "onIoControl 返回的数据：" + new String(data));
                    // Only the three response types are handled; any other type is logged and
                    // ignored.
                    switch (type) {
                        case TLV_T_VERSION_FIRMWARE_RSP:
                            try {
                                // VersionBuf is read as a JSON string, trimmed (String.trim also
                                // strips trailing NUL padding), parsed by Gson, and passed on in
                                // its encoded form from getEncryptionBody. A parse failure, or a
                                // null bean from empty input, ends in the catch and reports
                                // Code_upgradeDevice_error_data.
                                _TLV_V_VersionResponse result = new _TLV_V_VersionResponse(data);
                                String VersionJson = new String(result.VersionBuf);
                                Gson gson = new Gson();
                                FirmwareVersionBean mFirmwareVersionBean = gson.fromJson(VersionJson.trim(), FirmwareVersionBean.class);

                                callBack.onDeviceInfo(mFirmwareVersionBean.getEncryptionBody());

                            } catch (Exception ex) {
                                callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                                ex.printStackTrace();
                            }
                            break;
                        case TLV_T_UPDATE_FIRMWARE_RSP:
                            try {
                                _TLV_V_VersionProgressResponse result = new _TLV_V_VersionProgressResponse(data);
                                callBack.onUpgradeProgress(result);
                            } catch (Exception ex) {
                                callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                                ex.printStackTrace();
                            }
                            break;
                        case TLV_T_STOP_UPDATE_FIRMWARE_RSP:
                            try {
                                _TLV_V_StopUpdateResponse versionstr = new _TLV_V_StopUpdateResponse(data);
                                // A result of 1 means the stop was accepted and is reported as
                                // status stopUpgradeDevice; any other value is reported as a
                                // failure.
                                if (versionstr.result == 1) {
                                    callBack.onUpgradeStatus(ResultCode.stopUpgradeDevice);
                                } else {
                                    callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                                }
                            } catch (Exception ex) {
                                callBack.onUpgradeFailed(ResultCode.Code_upgradeDevice_error_data);
                                ex.printStackTrace();
                            }
                            break;
                    }
                }

            }
        });
    }

    /**
     * onDeviceInfo receives the bean after getEncryptionBody, with each field encoded, not the raw
     * values from the device.
     */
    public interface LTCallbackUpgradeDeviceCallback {
        public void onDeviceInfo(FirmwareVersionBean firmwareVersion);

        public void onUpgradeProgress(_TLV_V_VersionProgressResponse upgradeProgress);

        public void onUpgradeStatus(int status);

        public void onUpgradeFailed(int error);
    }

    /**
     * The public codes are the error and result values; the private ones (0x435A to 0x435E) can be
     * used only inside this file and reach callers as plain ints through onUpgradeStatus and
     * onUpgradeFailed.
     */
    public static class ResultCode {

        public final static int RESULT_SEND_CANCEL = -1;
        public final static int RESULT_LOGIN_SUCCESS = 1;
        public final static int RESULT_ERR_LOGIN_FAILED = -10;
        public final static int RESULT_ERR_DEVICE_NOTCONNECT = -2;
        public final static int RESULT_ERR_INFO = 2;
        public final static int RESULT_ERR_CONNECT_FAILED = 3;
        public final static int RESULT_ERR_TIME_OUT = 4;
        public final static int RESULT_SEND_FAILED = 8;
        private static final int RESULT_SDK_ILLEGAL = -556;
        private static final int loadDeviceInfo = 0x435A;
        private static final int upgradeDevice = 0x435B;
        private static final int stopUpgradeDevice = 0x435C;
        private static final int Code_upgradeDevice_error_data = 0x435E;
    }
}
