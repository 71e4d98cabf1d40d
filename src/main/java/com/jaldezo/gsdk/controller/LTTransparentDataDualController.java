/*
 * Wraps one TransparentDualTask behind a controller for raw and typed data exchange with a device.
 * The caller first registers a callback. startTransformData then checks SDK verification, creates
 * the task if there is none, and hands it that callback. The send methods and keepalive forward to
 * the task only while it exists. stop() disconnects the task and drops it, so the next start
 * builds a fresh one.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentDualTask;

@SuppressWarnings("unused")
public class LTTransparentDataDualController {
    private static final String TAG = LTTransparentDataDualController.class.getName();

    /**
     * Error code given to onTransformDataFailed when LTController.isSDKVerify() returns false.
     */
    private static final int RESULT_SDK_ILLEGAL = -556;
    private LTTransparentDataDualCallback callBack;
    private TransparentDualTask currentTask;

    private LTTransparentDataDualController() {

    }

    /**
     * The constructor is private, so instances come only from this factory, and each instance owns
     * its own task and callback.
     */
    public static LTTransparentDataDualController newInstanse() {
        return new LTTransparentDataDualController();
    }

    /**
     * 数据收发回调
     *
     * @param callback
     */
    public void setTransparentCallback(LTTransparentDataDualCallback callback) {
        this.callBack = callback;
    }

    /**
     * 创建数据透传通道
     *
     * @param gid
     * @param username
     * @param password
     * @param channel
     */
    public int startTransformData(String gid, String username, String password, int channel) {
        int returnCode = -1;
        // Without a callback nothing is started and no failure is reported; the method just
        // returns -1.
        if (callBack != null) {
            if (!LTController.isSDKVerify()) {
                // A failed SDK check is reported only through the callback, and the method still
                // returns -1.
                callBack.onTransformDataFailed(RESULT_SDK_ILLEGAL);
            } else {
                // The task is reused across calls until stop() clears it, so a second start goes
                // to the same task.
                if (currentTask == null) {
                    currentTask = TransparentDualTask.newInstanse();
                }
                returnCode = currentTask.actionStart(gid, username, password, channel, callBack);
            }
        }
        return returnCode;
    }

    /**
     * 发送 数据 （原始）
     *
     * @param sendBytes
     */
    public int sendData(byte[] sendBytes) {
        // Returns -1 when there is no task or when the task throws; the exception is logged, not
        // rethrown.
        int returnCode = -1;
        try {
            if (currentTask != null) {
                returnCode = currentTask.sendData(sendBytes);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return returnCode;
    }

    /**
     * 发送 数据 （TLV 头加 数据）
     *
     * @param ioType
     * @param sendBytes
     */
    public int sendData(int ioType, byte[] sendBytes) {
        int returnCode = -1;
        try {
            if (currentTask != null) {
                returnCode = currentTask.sendData(ioType, sendBytes);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return returnCode;
    }

    /**
     * 发送 数据（透传模式）
     *
     * @param sendBytes
     */
    public int sendManuData(byte[] sendBytes) {
        int returnCode = -1;
        try {
            if (currentTask != null) {
                returnCode = currentTask.sendManuData(sendBytes);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return returnCode;
    }

    /**
     * Does nothing without a task; exceptions from the task's keepalive reach the caller.
     */
    public void keepalive() {
        if (currentTask != null) {
            currentTask.keepalive();
        }
    }

    /**
     * 停止  断开连接
     */
    public void stop() {
        try {
            if (currentTask != null) {
                currentTask.disconnectDev();
                // Clearing the reference makes later sends return -1 and lets the next start
                // create a new task; if disconnectDev throws, the old reference is kept.
                currentTask = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 数据透传回调obj
     */
    public interface LTTransparentDataDualCallback {
        void onAllowSendData();

        void onIOCtrl(int ioType, byte[] data);

        void onIOCtrlByManu(byte[] data);

        void onTransformDataFailed(int errorCode);
    }
}
