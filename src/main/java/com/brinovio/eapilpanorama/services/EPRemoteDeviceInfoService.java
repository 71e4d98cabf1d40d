/*
 * Runs a bound Android service that talks to a remote camera through two vendor controllers: one
 * reads the firmware version and drives upgrades, the other sends JSON commands over a transparent
 * data channel. onBind creates both controllers and wires their callbacks. Those callbacks pass
 * results to the single EPDeviceInfoCallback that a client sets after getting the service through
 * EPRemoteDeviceInfoBinder. The upgrade calls act only after start has set isStarted, and start
 * also schedules a repeating keep-alive task. Each command method serializes a command and
 * parameter with Gson and sends it. It then sets isOpen, which the reply callbacks clear after
 * forwarding one result. onUnbind stops whatever is running and drops both controllers.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoMotionDao;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述 远程获取设备信息，升级设备的服务
 */
public class EPRemoteDeviceInfoService extends Service {
    private static final String TAG = EPRemoteDeviceInfoService.class.getName();
    /**
     * Returned by every onBind; its getService hands the client this service instance.
     */
    private final Binder mBinder = new EPRemoteDeviceInfoBinder();
    /**
     * Created in onBind and set to null in onUnbind; while it is null, every upgrade method
     * returns without doing anything.
     */
    private LTUpgradeDeviceController upgradeDeviceController;
    private LTTransparentDataController transparentDataController; // 透传数据库的Controller
    private EPDeviceInfoCallback deviceInfoCallback; // 回调
    /**
     * Set by start and cleared by each stop path. loadDeviceInfo, upgradeDevice, stopUpgradeDevice
     * and sendKeepAlive check it, so they are ignored until a session has been started.
     */
    private boolean isStarted = false; // 是否已经开始查询
    /**
     * Shared by all command methods and created lazily together with fromGson, so fromGson is
     * non-null whenever this is non-null. Each call overwrites both fields before serializing.
     */
    private CameraSettingDao cameraSettingDao = null; // 透传的json转化对象
    private Gson fromGson; // 透传json转化对象的gson
    /**
     * Set after each transparent send. The reply callbacks forward only while it is true and clear
     * it when they stop the controller, so each command reports at most one result.
     */
    private boolean isOpen = false; // 透传是否已打开
    public static final int EP_GET_CAMERA_STATUS = 1; // 获取摄像头状态
    public static final int EP_SET_CAMERA_STATUS = 2; // 设置摄像头状态
    public static final int EP_SET_CAMERA_ICR = 3; // 设置icr
    public static final int EP_SET_TALKING_NOTICE = 4; // 设置对话提醒
    public static final int EP_SET_WATCHING_NOTICE = 5; // 设置侦测提醒
    public static final int EP_SET_SENSITY = 6; // 设置侦测灵敏度
    public static final int EP_DELETE_TF = 17; // 设备格式化
    public static final int EP_DELETE_DEVICE = 18; // 解绑
    /**
     * Created in onBind; the transparent callbacks post controller shutdown through it instead of
     * stopping inside the callback itself.
     */
    private BrinovioWeakHandler handler;
    private Timer deviceTimer;// 定时器
    /**
     * Cancelling this task stops its future runs; start replaces it with a fresh task on a new
     * Timer.
     */
    private DeviceAliveTimerTask deviceLiveTimer;// 定时器 - 保持设备活动

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Controllers are created per bind, so any public method called before onBind sees null
        // controllers and does nothing.
        handler = new BrinovioWeakHandler();
        upgradeDeviceController = LTUpgradeDeviceController.newInstance();
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());
        transparentDataController = LTTransparentDataController.newInstanse();
        transparentDataController.setTransparentCallback(new EPRemoteTransDeviceCallback());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The upgrade session is stopped only if start ran, and the flag is reset so a later
        // rebind starts clean.
        if (isStarted) {
            if (upgradeDeviceController != null) {
                Log.e(TAG, "onUnbind upgradeDeviceController stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
        }

        if (isOpen) {
            if (transparentDataController != null) {
                Log.e(TAG, "onUnbind TransparentDataController stop");
                isOpen = false;
                transparentDataController.stop();
            }
        }

        // Ends the periodic keep-alive so it no longer calls into the controller that is dropped
        // below.
        if (deviceLiveTimer != null) {
            deviceLiveTimer.cancel();
            deviceLiveTimer = null;
        }

        // After this, every public method is a no-op until the next onBind, and in-flight
        // transparent callbacks fail their null check.
        upgradeDeviceController = null;
        transparentDataController = null;
        return super.onUnbind(intent);
    }

    /**
     * Holds one listener, which a new call replaces. Null is allowed because every forwarding site
     * checks for it.
     */
    public void setDeviceInfoCallback(EPDeviceInfoCallback deviceInfoCallback) {
        this.deviceInfoCallback = deviceInfoCallback;
    }


    /**
     * 获取版本信息
     */
    public void loadDeviceInfo() {
        // Ignored unless start has run; the version arrives later through onDeviceInfo.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.loadDeviceInfo();
            }
        }
    }

    /**
     * 删除 TF卡
     *
     * @param deviceId 设备id
     */
    public void deleteTFCard(String deviceId) {
        if (transparentDataController != null) {
            // Lazy creation shared with the other command methods; both objects are reused
            // afterwards.
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            // PAR is set to an empty string so a value left from an earlier command is not sent
            // with this one.
            cameraSettingDao.setCMD("format_sd_card");// 清除TF卡工单
            cameraSettingDao.setPAR("");
            byte[] bytes = fromGson.toJson(cameraSettingDao).getBytes();

            // Unlike the other commands, this sends channel 0 and fixed user and password strings
            // instead of caller-supplied values.
            transparentDataController.startTransformManuData(bytes, deviceId, "admin", "admin", 0);
            Log.e(TAG, "TransparentDataController format sd card");
            isOpen = true;
        }
    }

    /**
     * 关闭 保持设备定时器
     */
    public void closeKeepAlive() {
        // Only the task is cancelled; the upgrade session and isStarted are left as they are.
        if (deviceLiveTimer != null) {
            deviceLiveTimer.cancel();
            deviceLiveTimer = null;
        }
    }

    /**
     * 停止 - 升级（是/否 在完成升级的前提下）
     *
     * @param isSuccess 是否成功完成
     */
    public void stopUpgradeDevice(boolean isSuccess) {
        // On success the session is only stopped. Otherwise the upgrade is aborted first and then
        // the session is stopped. Both paths clear isStarted, so upgrade calls are ignored until
        // start runs again.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                if (isSuccess) {
                    upgradeDeviceController.stop();
                    isStarted = false;
                } else {
                    upgradeDeviceController.stopUpgradeDevice();
                    upgradeDeviceController.stop();
                    isStarted = false;
                }
            }
        }
    }

    /**
     * 解绑设备
     *
     * @param deviceId 设备id
     */
    public void unbindDevice(String deviceId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            // Uses the same fixed channel and user strings as deleteTFCard; the reply comes back
            // through onDeviceResult.
            cameraSettingDao.setCMD("unbind_device");// 解绑设备
            cameraSettingDao.setPAR("");
            byte[] bytes = fromGson.toJson(cameraSettingDao,CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, "admin", "admin", 0);
            isOpen = true;
        }
    }

    /**
     * 开启 升级
     *
     * @param deviceId    设备id
     * @param user        用户名
     * @param pwd         密码
     * @param deviceModel 设备channel
     */
    public void start(String deviceId, String user, String pwd, int deviceModel) {
        // A running session is stopped before restarting, and any old keep-alive task is
        // cancelled, so only the newest task sends keep-alives.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                Log.e(TAG, "upgradeDeviceController start stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
            if (deviceLiveTimer != null) {
                deviceLiveTimer.cancel();
                deviceLiveTimer = null;
            }
            deviceLiveTimer = new DeviceAliveTimerTask();
            deviceTimer = new Timer();
            // The first keep-alive fires 19000 ms after start and then every 19000 ms, on the
            // Timer's background thread.
            deviceTimer.schedule(deviceLiveTimer, 19000, 19000);
            // isStarted is set right after the controller starts. The first timer tick is 19 s
            // later, so sendKeepAlive will normally find the flag set.
            upgradeDeviceController.start(deviceId, user, pwd, deviceModel);
            isStarted = true;
        }
    }

    /**
     * 保持活跃
     */
    private void sendKeepAlive() {
        // Runs on the Timer thread. It does nothing once onUnbind has dropped the controller or a
        // stop path has cleared isStarted.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.sendKeepALive();
            }
        }
    }

    /**
     * 开始升级
     */
    public void upgradeDevice() {
        // Requires a started session; progress and failures come back through
        // EPRemoteDeviceInfoCallback.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.upgradeDevice();
            }
        }
    }

    /**
     * 唤醒设备/进入休眠
     *
     * @param isWake    是否唤醒 true 是
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void setCameraStatus(boolean isWake, String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_camera_status");// 透传命令
            // true sends PAR "wake_up", false sends "sleep"; both go under the same command.
            cameraSettingDao.setPAR(isWake ? "wake_up" : "sleep");// 唤醒
            byte[] bytes = fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }


    /**
     * set_icr 自动 是否打开ICR
     *
     * @param isAuto    (设置时) 是否开启 ICR 自动模式。true：开启,false:关闭(手动)
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void setICR(boolean isAuto, String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_icr");// 透传命令
            // false sends "color" rather than "off", selecting manual color mode.
            cameraSettingDao.setPAR(isAuto ? "auto" : "color");// 是否打开icr
            byte[] bytes = fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }

    /**
     * 对讲提醒
     *
     * @param isOn      是否开启 true : 开启
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void setTalkingNotice(boolean isOn, String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_talking_notice");// 透传命令
            // The parameter is "on" or "off"; the device reply is forwarded unchanged through
            // onDeviceResult.
            cameraSettingDao.setPAR(isOn ? "on" : "off");// 是否打开对讲提醒
            byte[] bytes = fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }

    /**
     * 设备侦测提醒
     *
     * @param isOn      是否开启 true : 开启
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void setWatchingNotice(boolean isOn, String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("set_watching_notice");// 透传命令
            // The same on/off scheme as the talking notice, but sent under the watching-notice
            // command.
            cameraSettingDao.setPAR(isOn ? "on" : "off");// 是否打开侦测提醒
            byte[] bytes = fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }

    /**
     * 停止升级，取消准备工作
     */
    public void stopUpgradeDevice() {
        // Aborts the upgrade but keeps the session and isStarted, unlike stopUpgradeDevice(false),
        // which also stops the session.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                upgradeDeviceController.stopUpgradeDevice();
            }
        }
    }

    /**
     * 侦测
     *
     * @param isOn      是否推送报警 true : 开启
     * @param sensity   灵敏度
     * @param timeBean  时间段类
     * @param area      区域
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void setMotionDetection(boolean isOn, String sensity, JaldeZoDeviceInfoAll.EPDetectPerid timeBean, String area, String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            // cameraSettingDao is created here only so that fromGson exists; this command is
            // serialized from its own JaldeZoMotionDao.
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            JaldeZoMotionDao motionDao = new JaldeZoMotionDao();
            motionDao.setCMD("set_motion_detection");
            // PAR is an inner class of JaldeZoMotionDao, so it must be created through a motionDao
            // instance.
            JaldeZoMotionDao.PAR par = motionDao.new PAR();
            // The flag is sent as the text "true" or "false", not as a JSON boolean.
            par.setPush_alarm(String.valueOf(isOn));
            par.setDetecting_area(area);
            par.setDetecting_period(timeBean);
            par.setSensitivity(sensity);
            motionDao.setPAR(par);
            String toJson = fromGson.toJson(motionDao, JaldeZoMotionDao.class);
            byte[] bytes = toJson.getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }

    /**
     * 获取设备所有相关信息
     *
     * @param deviceId  设备id
     * @param user      用户名
     * @param pwd       密码
     * @param channelId 设备通道
     */
    public void getDeviceInfoAll(String deviceId, String user, String pwd, int channelId) {
        if (transparentDataController != null) {
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            // The device's full status JSON returns as text through onDeviceResult; an empty
            // string there means the transfer failed.
            cameraSettingDao.setCMD("get_all_status");
            cameraSettingDao.setPAR("");
            byte[] bytes = fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes();
            transparentDataController.startTransformManuData(bytes, deviceId, user, pwd, channelId);
            isOpen = true;
        }
    }

    /**
     * 内部类 - 回调
     */
    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback {

        /**
         * Passes the controller's status code to the listener unchanged.
         */
        @Override
        public void onUpgradeStatus(int result) {
            if (deviceInfoCallback != null) {
                deviceInfoCallback.onUpgradeStatus(result);
            }
        }

        @Override
        public void onUpgradeFailed(int result) {
            if (deviceInfoCallback != null) {
                deviceInfoCallback.onUpgradeFailed(result);
            }
        }

        /**
         * Answers loadDeviceInfo with the firmware version bean.
         */
        @Override
        public void onDeviceInfo(FirmwareVersionBean bt) {
            if (deviceInfoCallback != null) {
                deviceInfoCallback.onDeviceInfo(bt);
            }
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse rsp) {
            // A missing response, or a totalSize of zero or less, is reported as
            // onUpgradeFailed(0) instead of progress. For example, totalSize 0 produces a failure
            // call, and totalSize 1024 forwards the response.
            if (rsp != null && rsp.totalSize > 0) {
                if (deviceInfoCallback != null) {
                    deviceInfoCallback.onUpgradeProgress(rsp);
                }
            } else {
                if (deviceInfoCallback != null) {
                    deviceInfoCallback.onUpgradeFailed(0);
                }
            }
        }

    }

    /**
     * 内部类 - 透传数据
     */
    private class EPRemoteTransDeviceCallback implements LTTransparentDataController.LTTransparentDataCallback {
        @Override
        public void onIOCtrl(int code, byte[] bytes) {
            // Only logs; this path forwards nothing to the listener.
            Log.e(TAG, "TransparentDataController onIOCtrl callback");
        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // Replies that arrive after isOpen has been cleared, or after onUnbind, are dropped.
            if (transparentDataController != null && isOpen) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String s1 = new String(bytes);
                if (deviceInfoCallback != null) {
                    deviceInfoCallback.onDeviceResult(s1);
                }
                if (handler != null) {
                    // Stopping the controller and clearing isOpen are posted to run after this
                    // callback returns; until then a second reply could still pass the check
                    // above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                            Log.e(TAG, "TransparentDataController onIOCtrlByManu stop");
                            if (transparentDataController != null) {
                                transparentDataController.stop();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onTransformDataFailed(int opcode) {
            // Failures follow the same one-result rule as replies, using an empty string in place
            // of the reply text.
            if (transparentDataController != null && isOpen) {
                if (deviceInfoCallback != null) {
                    // An empty string is the only failure signal the listener receives; the opcode
                    // is not passed on.
                    deviceInfoCallback.onDeviceResult("");
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                            Log.e(TAG, "TransparentDataController onTransformDataFailed stop");
                            if (transparentDataController != null) {
                                transparentDataController.stop();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 定时器 类
     */
    private class DeviceAliveTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs every 19 s on the Timer thread; sendKeepAlive does the guarding.
            sendKeepAlive();
        }
    }

    /**
     * 用于供其他类调用的 回调接口
     */
    public interface EPDeviceInfoCallback {
        /**
         * Delivered from loadDeviceInfo through the upgrade controller callback.
         */
        void onDeviceInfo(FirmwareVersionBean bt); // 设备版本信息

        void onUpgradeFailed(int result); // 升级失败

        /**
         * This service calls only this overload; the int overload below is not invoked anywhere in
         * this class.
         */
        void onUpgradeProgress(_TLV_V_VersionProgressResponse rsp);  // 升级进度，底层封装

        /**
         * Receives the raw status code from the upgrade controller.
         */
        void onUpgradeStatus(int result);

        /**
         * Holds the reply text of a transparent command, or an empty string when the transfer
         * failed.
         */
        void onDeviceResult(String result);//设备结果

        void onUpgradeProgress(int result); // 升级进度，自定义百分比
    }

    /**
     * 返回对应的Service
     */
    public class EPRemoteDeviceInfoBinder extends Binder {
        /**
         * A client casts the IBinder from onServiceConnected to this class, calls getService, and
         * then registers its listener with setDeviceInfoCallback.
         */
        public EPRemoteDeviceInfoService getService() {
            return EPRemoteDeviceInfoService.this;
        }

    }


}
