/*
 * Bound Android service that drives a camera SDK for live viewing, two-way audio, recorded-file
 * search and playback, resolution and wake-up commands, device status queries and firmware
 * upgrade. Clients bind, call getService on the returned binder, register one EPLiveVideoCallback
 * and then call the public methods; results from the SDK callbacks are forwarded to that listener
 * when it is set. onBind creates the handler, the result lists and most controllers, so the other
 * methods depend on it having run. onUnbind stops whatever the boolean flags mark as active.
 * Callbacks post controller stop calls to RemoteHandler, and playback requests travel from an
 * executor task to that handler as messages carrying a Calendar.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.callback.EPLiveVideoCallback;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTSearchRemoteController;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTUpgradeDeviceController;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.zalmetro.SimplePlayer;

import glnk.client.GlnkStreamFormat;
import glnk.client.GlnkSwitchRespFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.master.utils.EPPriorityExecutor;

/**
 * @fileName: EPRemoteSearchService
 * @fileDesc:回放请求
 */
public class EPRemoteSearchService extends Service {

    private static final String TAG = EPRemoteSearchService.class.getName();

    /**
     * Single binder instance returned by every onBind call.
     */
    private final IBinder mBinder = new EPRemoteSearchBinder();
    /**
     * 主线程的handler
     */
    private RemoteHandler remoteHandler;
    /**
     * 检索对象
     */
    private LTSearchRemoteController remotrController = null;
    /**
     * 透传对象
     */
    private LTTransparentDataController resTransparentDataController = null;
    /**
     * 唤醒摄像机
     */
    private LTTransparentDataController transparentDataController = null;
    /**
     * 开启摄像头
     */
    private LTDataSourceController dataSourceController = null;
    /**
     * 设备升级
     */
    private LTUpgradeDeviceController upgradeDeviceController = null;
    /**
     * 检索结果
     */
    private List<JaldeZoHisDao> jaldeZoNormalHisDao;
    /**
     * 移动回放
     */
    private List<JaldeZoHisDao> jaldeZoMotionHisDao;
    /**
     * 是否连上设备,开始对讲前检查
     */
    private boolean isConnected = false;
    //-------------------------平台参数-----------
    /**
     * 检索结束的时间
     */
    private Date beginDate;
    /**
     * 是否正在对讲
     */
    private boolean isTalked = false;
    /**
     * 检索是否开始
     */
    private boolean isSearchStarted = false;
    /**
     * Parses search end times in the yyyy-MM-dd HH:mm:ss form that searchRemote documents, using
     * the device's default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    //--------------------------实时回调-----------
    private EPLiveVideoCallback liveCallbackInterface;
    //---------------------------播放历史-------
    /**
     * 回放
     */
    private static final int EP_HIS_PLAY_TIME = 1;
    /**
     * 精录
     */
    private static final int EP_HIS_PLAY_AFTER_RECORD = 2;
    /**
     * seek时间
     */
    private static final int EP_HIS_PLAY_SEEK = 3;
    /**
     * 是否处于回放状态
     */
    private boolean isPlayHis = false;
    /**
     * Playback target saved by playRemoteHis and read later by RemoteHandler when it starts
     * playback.
     */
    private String hisGid;
    private String hisUsername;
    private String hisPwd;
    private int hisChannel;
    /**
     * 是否开始
     */
    private boolean isStarted = false;
    /**
     * 检索结果数量
     */
    private int count = 0;
    /**
     * 升级固件设备存活定时器
     */
    private DeviceAliveTimerTask deviceLiveTimer;

    /**
     * 设置分辨率
     */
    private boolean isSetRes;
    /**
     * 设置Json对象
     */
    private Gson formatGson;
    /**
     * Public flag that is true while a wake-up request from setCameraStatus waits for its reply or
     * failure.
     */
    public boolean isSetStatus = false;
    /**
     * 设置Json对象
     */
    private Gson fromGson;
    /**
     * True while transparentDataController has an open wake-up request; the reply callbacks and
     * onUnbind use it to decide whether to stop that controller.
     */
    public boolean isOpenController = false;
    /**
     * 是否打开过直播
     */
    public boolean isStartPlay = false;

    /**
     * Creates the per-binding state: Gson, the two result lists, the handler, and the search,
     * wake-up, status-query and upgrade controllers, each with its callback. The live controller
     * and the resolution controller are not built here; play and setConfiguration create them on
     * demand. remoteHandler is created on the main thread, where onBind runs.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        formatGson = new Gson();
        jaldeZoNormalHisDao = new ArrayList<>();
        jaldeZoMotionHisDao = new ArrayList<>();
        remoteHandler = new RemoteHandler(this);
        remotrController = LTSearchRemoteController.newInstanse();
        remotrController.setTransparentCallback(new SearchRemoteCallBack());
        transparentDataController = LTTransparentDataController.newInstanse();
        transparentDataController.setTransparentCallback(new TransparentDataCallback());

        dataController = LTTransparentDataController.newInstanse();
        dataController.setTransparentCallback(new DataCallBack());

        //--------------------设备升级-----------
        upgradeDeviceController = LTUpgradeDeviceController.newInstance();
        upgradeDeviceController.setCallBack(new EPRemoteDeviceInfoCallback());
        return mBinder;
    }

    /**
     * Relays firmware-upgrade events from the upgrade controller to the listener; events that
     * arrive while no listener is set are dropped.
     */
    private class EPRemoteDeviceInfoCallback implements LTUpgradeDeviceController.LTCallbackUpgradeDeviceCallback {

        @Override
        public void onUpgradeStatus(int status) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onUpgradeStatus(status);
        }

        @Override
        public void onUpgradeFailed(int errorCode) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onUpgradeFailed(errorCode);
        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean firmwareVersionBean) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onDeviceInfo(firmwareVersionBean);
            Log.e("tag", "firmwareVersionBean--->" + firmwareVersionBean.toString());

        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse tlv_v_versionProgressResponse) {
            // A null progress report, or one whose totalSize is zero or negative, reaches the
            // listener as a failure with error code 0 rather than as progress.
            if (tlv_v_versionProgressResponse != null && tlv_v_versionProgressResponse.totalSize > 0) {
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onUpgradeProgress(tlv_v_versionProgressResponse);
            } else {
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onUpgradeFailed(0);
            }
        }
    }


    /**
     * Each controller is stopped only if its flag marks it active, and the flag is cleared first.
     * The live, search and resolution controllers are also set to null, so play and
     * setConfiguration build fresh ones and onBind supplies a new search controller. The
     * keep-alive task is cancelled before upgradeDeviceController is dropped, and the listener is
     * cleared so late callbacks reach no one.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (dataSourceController != null && isStartPlay) {
            isStartPlay = false;
            Log.e(TAG, "onUnbind dataSourceController stop");
            dataSourceController.stop();
            dataSourceController = null;
        }

        if (transparentDataController != null && isOpenController) {
            isOpenController = false;
            Log.e(TAG, "onUnbind transparentDataController stop");
            transparentDataController.stop();
        }
        if (remotrController != null && isSearchStarted) {
            Log.e(TAG, "onUnbind remotrController stop");
            isSearchStarted = false;
            remotrController.stop();
            remotrController = null;
        }
        if (resTransparentDataController != null && isSetRes) {
            isSetRes = false;
            resTransparentDataController.stop();
            resTransparentDataController = null;
        }
        if (isStarted && upgradeDeviceController != null) {
            Log.e(TAG, "onUnbind upgradeDeviceController stop");
            upgradeDeviceController.stop();
            isStarted = false;
        }
        cancelKeepAlive();
        upgradeDeviceController = null;
        // The result lists are emptied but count is left as it is; clearLocalHisVideo resets both.
        jaldeZoMotionHisDao.clear();
        jaldeZoNormalHisDao.clear();
        liveCallbackInterface = null;

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Only logs; all teardown happens in onUnbind.
        Log.e(TAG, "destory remote service");
        super.onDestroy();
    }


    /**
     * 加载设备信息
     */
    public void loadDeviceInfo() {
        // Requires a session opened by start; the answer arrives later through onDeviceInfo on the
        // upgrade callback.
        if (upgradeDeviceController != null && isStarted)
            upgradeDeviceController.loadDeviceInfo();
    }

    /**
     * 清空本地的检索结果
     */
    public void clearLocalHisVideo() {
        // count must be zeroed together with the lists, because the search callback adds each
        // reported total to it. Leftover items or totals from an earlier search would make the
        // completion check compare against the wrong numbers.
        if (jaldeZoMotionHisDao != null) {
            jaldeZoMotionHisDao.clear();
        }
        if (jaldeZoNormalHisDao != null) {
            jaldeZoNormalHisDao.clear();
        }
        count = 0;
    }

    /**
     * 开启升级的通道
     *
     * @param gid      gid
     * @param username user
     * @param password pwd
     * @param channel  通道
     */
    public void start(String gid, String username, String password, int channel) {
        // Any earlier upgrade session and keep-alive task are stopped first, so one session and
        // one timer task are active at a time. Nothing happens once onUnbind has cleared the
        // controller.
        if (upgradeDeviceController != null) {
            if (isStarted) {
                Log.e(TAG, "upgradeDeviceController start stop");
                upgradeDeviceController.stop();
                isStarted = false;
            }
            cancelKeepAlive();

            deviceLiveTimer = new DeviceAliveTimerTask();
            Timer deviceTimer = new Timer();
            // The first keep-alive runs after 19 seconds and then every 19 seconds (19 * 1000 ms)
            // on the Timer's own thread, until the task is cancelled.
            deviceTimer.schedule(deviceLiveTimer, 19 * 1000, 19 * 1000);

            upgradeDeviceController.start(gid, username, password, channel);
            // isStarted gates loadDeviceInfo, upgradeDevice, stopUpgradeDevice and sendKeepAlive.
            isStarted = true;
        }
    }

    /**
     * 取消升级固件设备存活定时器
     */
    public void cancelKeepAlive() {
        // Cancelling the TimerTask stops its future runs; the Timer object is not kept, so the
        // task reference is the only handle.
        if (deviceLiveTimer != null) {
            deviceLiveTimer.cancel();
            deviceLiveTimer = null;
        }
    }

    /**
     * 关闭升级进程
     *
     * @param isFinished 是否升级成功
     */
    public void stopUpgradeDevice(boolean isFinished) {
        // When the upgrade did not finish, stopUpgradeDevice is sent to abort it before the
        // session is closed; after a finished upgrade the session is only closed. Either way
        // isStarted becomes false, which also turns the keep-alive task into a no-op.
        if (upgradeDeviceController != null && isStarted) {
            if (isFinished) {
                upgradeDeviceController.stop();
                isStarted = false;
            } else {
                upgradeDeviceController.stopUpgradeDevice();
                upgradeDeviceController.stop();
                isStarted = false;
            }
        }
    }

    /**
     * 升级固件
     */
    public void upgradeDevice() {
        // Progress and outcome come back through onUpgradeProgress, onUpgradeStatus and
        // onUpgradeFailed.
        if (upgradeDeviceController != null && isStarted)
            upgradeDeviceController.upgradeDevice();
    }

    /**
     * 设置监听
     *
     * @param callback 回调
     */
    public void setLiveCallbackInterface(EPLiveVideoCallback callback) {
        // Only one listener is held; a later call replaces it and null detaches it.
        this.liveCallbackInterface = callback;
    }

    /**
     * 开启直播
     *
     * @param gid      设备的gid
     * @param user     设备的用户名
     * @param passwd   注册密码
     * @param streamId 码流ID
     */
    public void play(String gid, String user, String passwd, int streamId) {

        // Any running live or playback session is stopped and its controller discarded, so each
        // call starts on a new LTDataSourceController.
        if (dataSourceController != null && isStartPlay) {
            isStartPlay = false;
            dataSourceController.stop();
            dataSourceController = null;
        }

        // The channel passed to start is always 0 here, unlike the playback path, which uses the
        // channel stored by playRemoteHis.
        dataSourceController = LTDataSourceController.newInstance();
        dataSourceController.setDataListenerCallback(new DataSourceResultCallBack());
        dataSourceController.setStreamType(streamId);
        dataSourceController.start(gid, user, passwd, 0);
        isStartPlay = true;
        // Clearing isPlayHis makes the next playRemoteHis request restart through startRemote
        // instead of seeking.
        isPlayHis = false;
    }

    /**
     * 开始对讲
     *
     * @return 是否成功
     */
    public boolean startTalk() {
        // isConnected is set only in onAVStreamFormat, so talking is refused until a stream format
        // has arrived. The SDK returns 0 for success, and that outcome becomes isTalked, which
        // sendAudioData checks.
        boolean isSuccess = false;
        if (dataSourceController != null) {
            if (isConnected) {
                isTalked = dataSourceController.startTalk() == 0;
                isSuccess = isTalked;
            } else {
                isTalked = false;
            }
        }
        return isSuccess;
    }


    /**
     * 开始对讲的时候发送数据
     *
     * @param dataSend dataSend
     * @param nLen     nLen
     * @param nBufLen  nBufLen
     * @return 是否成功
     */
    public boolean sendAudioData(byte[] dataSend, int nLen, int nBufLen) {
        // Returns false without calling the SDK when there is no controller or no talk session;
        // otherwise a 0 result from sendAudioData counts as success.
        return dataSourceController != null && isTalked && dataSourceController.sendAudioData(dataSend, nLen, nBufLen) == 0;
    }

    /**
     * 切换码流
     *
     * @param isHigh 主码流/子码流
     * @return 切换码流状态
     */
    public int switchResolution(boolean isHigh) {
        // -1 is returned when no live session is running; otherwise the SDK's own result code is
        // passed through.
        int result = -1;
        if (dataSourceController != null && isStartPlay) {
            if (isHigh) {
                //切换到主码流
                result = dataSourceController.switchStream(0, 7);
            } else {
                //切换到子码流
                result = dataSourceController.switchStream(0, 6);
            }
        }
        return result;
    }

    /**
     * 停止对讲
     *
     * @return 是否成功
     */
    public boolean stopTalk() {
        boolean isSuccess = false;
        if (dataSourceController != null) {
            // A return value of 0 means success; a successful stop clears isTalked so
            // sendAudioData no longer sends.
            isSuccess = dataSourceController.stopTalk() == 0;
            isTalked = !isSuccess;
        }
        return isSuccess;
    }

    /**
     * 停止直播
     */
    public void stopLive() {
        // The controller instance is kept, not nulled, because the playback handler calls stopLive
        // and then startRemote on the same controller.
        if (dataSourceController != null && isStartPlay) {
            dataSourceController.stop();
            isStartPlay = false;
        }
    }



    /**
     * 开启检索功能某一路摄像机消息
     *
     * @param gid       设备gid
     * @param user      用户名
     * @param pwd       注册密码
     * @param channelId 通道号
     * @param sTime     开始时间；yyyy-MM-dd HH:mm:ss
     * @param eTime     结束时间；yyyy-MM-dd HH:mm:ss
     */
    public void searchRemote(String gid, String user, String pwd, int channelId, String sTime, String eTime) {

        // A running search is stopped before the new one starts. The result lists and count are
        // not reset here; callers use clearLocalHisVideo for that.
        if (remotrController != null) {
            if (isSearchStarted) {
                remotrController.stop();
                Log.e(TAG, "remotrController stop controller");
                isSearchStarted = false;
            }

            remotrController.start(gid, user, pwd, channelId, sTime, eTime);
            isSearchStarted = true;
            Log.e(TAG, "remotrController searchRemote start startTime: " + sTime + " endTime: " + eTime);
            try {
                // beginDate takes the parsed end time of the search, and HisRunnable does nothing
                // while it is null. If eTime does not match yyyy-MM-dd HH:mm:ss, the exception is
                // printed and beginDate keeps its previous value.
                beginDate = new Date(sdf.parse(eTime).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止回放请求的任务
     */
    public void stopSearchRemote() {
        // Unlike onUnbind, this keeps the controller so a later searchRemote can reuse it.
        if (isSearchStarted && remotrController != null) {
            isSearchStarted = false;
            remotrController.stop();
        }
    }


    /**
     * 设置分辨率
     *
     * @param gid        设备的gid
     * @param resolution 分辨率
     */
    public void setConfiguration(String gid, String resolution) {
        // The controller is created on first use and reused afterwards; onUnbind drops it.
        if (resTransparentDataController == null) {
            resTransparentDataController = LTTransparentDataController.newInstanse();
            resTransparentDataController.setTransparentCallback(new ResTranparentCallback());
        }
        // The command is sent as the JSON bytes of a CameraSettingDao with CMD set_resolution and
        // PAR holding the resolution string; the reply arrives in ResTranparentCallback.
        CameraSettingDao cameraSettingDao = new CameraSettingDao();
        cameraSettingDao.setCMD("set_resolution");
        cameraSettingDao.setPAR(resolution);

        resTransparentDataController.startTransformManuData(formatGson.toJson(cameraSettingDao).getBytes(), gid, "admin", "admin", 0);
        // isSetRes marks the controller as open so onUnbind stops it if no reply has come; the
        // reply and failure callbacks clear it.
        isSetRes = true;
    }

    /**
     * 播放历史
     *
     * @param gid      设备的gid
     * @param username 用户名
     * @param pwd      密码
     * @param channel  通道
     */
    public void playRemoteHis(String gid, String username, String pwd, int channel) {
        // The credentials and channel are stored because the handler, not this method, starts
        // playback; HisRunnable runs later on the shared executor at HIGH priority.
        this.hisGid = gid;
        this.hisUsername = username;
        this.hisPwd = pwd;
        this.hisChannel = channel;
        EPApplication.getInstance().getExecutor()
                .execute(new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH, new HisRunnable(false)));
    }

    /**
     * 回放精录
     */
    public void playRemoteHisAfterRecord() {
        // Reuses the gid, user, password and channel stored by the last playRemoteHis call, and
        // always restarts playback through startRemote rather than seeking.
        EPApplication.getInstance().getExecutor()
                .execute(new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH, new HisRunnable(true)));
    }

    /**
     * 获取设备的全部状态
     *
     * @param gid      gid
     * @param username 用户名
     * @param pwd      密码
     * @param channel  通道
     */
    public void getDeviceInfoAll(String gid, String username, String pwd, int channel) {
        if (transparentDataController != null) {
            // The request object and its Gson are created together on the first call; later calls
            // reuse them and overwrite CMD and PAR.
            if (cameraSettingDao == null) {
                cameraSettingDao = new CameraSettingDao();
                fromGson = new Gson();
            }
            cameraSettingDao.setCMD("get_all_status");
            cameraSettingDao.setPAR("");
            // The request goes through dataController, whose DataCallBack forwards the raw reply
            // string.
            dataController.startTransformManuData(fromGson.toJson(cameraSettingDao, CameraSettingDao.class).getBytes(), gid, username, pwd, channel);
            // isOpen lets DataCallBack forward a reply only while a request is outstanding.
            isOpen = true;
        }
    }


    /**
     * 设置是否静音
     *
     * @param isMute 是否静音
     * @param player 播放器
     */
    public void setStreamMute(boolean isMute, SimplePlayer player) {
        // Muting sets volume 0 and unmuting sets 65; a null player is ignored in both cases.
        if (isMute) {
            if (player != null) {
                player.setVolume(0);
            }
        } else {
            if (player != null) {
                player.setVolume(65);
            }
        }
    }

    /**
     * 唤醒摄像机
     *
     * @param gid      gid
     * @param username 用户名
     * @param pwd      密码
     * @param channel  通道
     */
    public void setCameraStatus(String gid, String username, String pwd, int channel) {
        if (transparentDataController != null) {
            // isSetStatus stays true until TransparentDataCallback gets a reply or a failure.
            // isOpenController marks the controller for stopping in that callback and in onUnbind.
            isSetStatus = true;
            CameraSettingDao dao = new CameraSettingDao();
            dao.setCMD("set_camera_status");
            dao.setPAR("wake_up");

            transparentDataController.startTransformManuData(formatGson.toJson(dao, CameraSettingDao.class).getBytes(), gid, username, pwd, channel);
            isOpenController = true;
        }
    }

    /**
     * 保持设备在线
     */
    private void sendKeepAlive() {
        // Runs on the Timer thread; the checks make it a no-op once the session is stopped or the
        // controller is cleared.
        if (upgradeDeviceController != null && isStarted)
            upgradeDeviceController.sendKeepALive();
    }

    /**
     * 升级设备的存活定时器
     */
    private class DeviceAliveTimerTask extends TimerTask {

        @Override
        public void run() {
            sendKeepAlive();
        }
    }

    /**
     * 开启摄像头回调
     */
    private class DataSourceResultCallBack implements LTDataSourceController.DataSourceCallBack {

        /**
         * Callbacks from the live and playback controller. Connection changes, media data and
         * file-control results go to the listener; the empty methods ignore their events.
         */
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onConnected(mode, ip, port);
        }

        @Override
        public void onModeChanged(int mode, String ip, int port) {

        }

        @Override
        public void onDisconnected(int errcode) {
            // The listener hears of the disconnect at once, while the stop call is posted to
            // remoteHandler so it runs on the handler thread rather than inside the SDK callback.
            // Clearing isStartPlay makes stopLive and onUnbind skip a second stop.
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onDisconnected(errcode);
            }
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataSourceController != null) {
                            dataSourceController.stop();
                        }
                        isStartPlay = false;
                    }
                });
            }

        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int result) {

        }

        @Override
        public void onPermision(int code) {
            // For code 129 the listener gets onCameraCloseStatus(false) and the stream is stopped
            // through the handler just as on a disconnect; any other code gives
            // onCameraCloseStatus(true) and leaves the stream running.
            if (code == 129) {
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onCameraCloseStatus(false);
                if (remoteHandler != null) {
                    remoteHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dataSourceController != null) {
                                dataSourceController.stop();
                            }
                            isStartPlay = false;
                        }
                    });
                }

            } else {
                if (liveCallbackInterface != null) {
                    liveCallbackInterface.onCameraCloseStatus(true);
                }
            }
        }

        @Override
        public void onDataRate(int bytesPersecond) {

        }

        @Override
        public void onAVStreamFormat(byte[] bytes) {
            // When a format is parsed and its audio sample rate is at least 8000, its data type is
            // set to 2 before it is forwarded. If parsing yields null the listener receives null,
            // and isConnected becomes true either way, which enables startTalk.
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(bytes);
            if (streamFormat != null && streamFormat.getAudioSampleRate() >= 8000) {
                streamFormat.setDataType(2);
            }
            isConnected = true;
            if (liveCallbackInterface != null)
                liveCallbackInterface.onAVStreamFormat(streamFormat);
        }

        @Override
        public void onVideoData(byte[] bytes, int videoSize, int nsteamType, boolean isFirstRan) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onVideoData(bytes, videoSize, nsteamType, isFirstRan);
        }

        @Override
        public void onAudioData(byte[] bytes, int nLen) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onAudioData(bytes, nLen);
        }

        @Override
        public void onIOCtrl(int type, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {

        }

        @Override
        public void onRemoteFileCtrlResp(int result, int ctrlCmd) {
            // Both file-control response variants map to the same listener method,
            // onSeekCtlResult.
            if (liveCallbackInterface != null)
                liveCallbackInterface.onSeekCtlResult(result, ctrlCmd);
        }

        @Override
        public void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
            if (liveCallbackInterface != null)
                liveCallbackInterface.onSeekCtlResult(result, ctrlCmd);
        }

        @Override
        public void onRecvDevRecVersion(int first, int second) {

        }

        @Override
        public void onTalkingResp(int result, int audiofmt, int audioChannels, int audioSampleRate, int audioBitsPerSample) {
            if (liveCallbackInterface != null) {
                // Only a result of 0x01 counts as a created talk channel; the audio parameters are
                // passed through unchanged.
                liveCallbackInterface.onTalkingChannelCreated(result == 0x01, audiofmt, audioChannels, audioSampleRate, audioBitsPerSample);
            }
        }

        @Override
        public void onSwitchStreamResp(byte[] bytes) {
            // A parse exception is printed, and the listener then receives null instead of a
            // format.
            GlnkSwitchRespFormat respFormat = null;
            try {
                respFormat = GlnkSwitchRespFormat.getGlnkSwitchRespFormat(bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (liveCallbackInterface != null)
                liveCallbackInterface.onSwitchRespCallback(respFormat);
        }
    }


    /**
     * 检索完成后停止检索
     */
    private void closeSearchGate() {
        // Called from the search callbacks. The stop is posted so it runs on the handler thread,
        // and the isSearchStarted check there keeps a second completion from stopping the
        // controller twice.
        if (remoteHandler != null)
            remoteHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (remoteHandler != null && isSearchStarted) {
                        Log.e(TAG, "remotrController stop controller");
                        remotrController.stop();
                        isSearchStarted = false;
                    }
                }
            });
    }

    /**
     * 回放检索回调
     */
    private class SearchRemoteCallBack implements LTSearchRemoteController.LTSearchRemoteCallback {

        /**
         * Items arrive one by one in onRemoteFileSearchItem and the expected total in
         * onSearchRemoteItemResult; both check completion, so the lists are delivered once the
         * counts match, whichever arrives last.
         */
        @Override
        public void onSearchRemoteFileResult(int result, int fileCount) {

        }

        @Override
        public void onRemoteFilename(String filename) {

        }

        @Override
        public void onSearchRemoteFailed(int errorcode) {

        }

        @Override
        public void onSearchRemoteItemResult(int errorcode, int count) {
            // A count of zero or less, or a negative error code while a listener is set, ends the
            // search and delivers whatever has been collected, which may be two empty lists.
            if (count <= 0 || (errorcode < 0 && liveCallbackInterface != null)) {
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                closeSearchGate();
            } else {
                // Totals accumulate across reports. Example: count starts at 0 and a report of 3
                // makes it 3; if both lists together already hold 3 items they are delivered now,
                // otherwise onRemoteFileSearchItem delivers them when the third item arrives.
                EPRemoteSearchService.this.count = EPRemoteSearchService.this.count + count;
                if (jaldeZoNormalHisDao.size() + jaldeZoMotionHisDao.size() == EPRemoteSearchService.this.count) {
                    if (liveCallbackInterface != null) {
                        liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                        closeSearchGate();
                    }
                }
            }
        }

        @Override
        public void onRemoteFileSearchItem(int type, Calendar startTime, Calendar endTime) {
            // Items are collected only while a listener is set. Type 2 goes to the motion list and
            // every other type to the normal list.
            if (liveCallbackInterface != null) {
                JaldeZoHisDao hisDao = new JaldeZoHisDao();
                hisDao.setStartTime(startTime);
                hisDao.setEndTime(endTime);
                hisDao.setType(type);
                if (type != 2)
                    jaldeZoNormalHisDao.add(hisDao);
                else
                    jaldeZoMotionHisDao.add(hisDao);

                // Delivery happens when the collected items reach the reported total, for example
                // a total of 3 made up of two normal items and one motion item.
                if (count > 0 && jaldeZoMotionHisDao.size() + jaldeZoNormalHisDao.size() == count) {
                    liveCallbackInterface.onHisVideoCallback(jaldeZoNormalHisDao, jaldeZoMotionHisDao);
                    closeSearchGate();
                }
            }
        }
    }

    /**
     * Handles the reply to setConfiguration. On both a reply and a failure the result is forwarded
     * and the controller is stopped on the handler thread.
     */
    private class ResTranparentCallback implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int type, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String str = new String(bytes);
            // The reply bytes are decoded with the platform default charset and read as JSON; CODE
            // 0 is reported as success and any other code as failure.
            JaldeZoResultDao taoResultDao = formatGson.fromJson(str, JaldeZoResultDao.class);
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onSetResResult(taoResultDao.getCODE() == 0);
            }

            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resTransparentDataController != null) {
                            isSetRes = false;
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int errorcode) {
            if (liveCallbackInterface != null) {
                liveCallbackInterface.onSetResResult(false);
            }

            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resTransparentDataController != null) {
                            isSetRes = false;
                            resTransparentDataController.stop();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles replies to getDeviceInfoAll on dataController. The raw reply string goes to the
     * listener unchanged, and failures are ignored.
     */
    private class DataCallBack implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int errorcode, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // Replies that arrive while no request is outstanding (isOpen false) are dropped.
            if (dataController != null && isOpen) {
                String reslut = new String(bytes);
                if (liveCallbackInterface != null)
                    liveCallbackInterface.onDeviceResult(reslut);
                if (remoteHandler != null) {
                    remoteHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                            Log.e(TAG, "dataController onIOCtrlByManu stop");
                            // This stops dataController, the controller that sent the
                            // request.
                            dataController.stop();
                        }
                    });
                }
            }
        }

        @Override
        public void onTransformDataFailed(int errorcode) {

        }
    }

    /**
     * Request object reused by getDeviceInfoAll, created lazily together with fromGson.
     */
    private CameraSettingDao cameraSettingDao = null;
    /**
     * 得到摄像头状态信息的控制器
     */
    private LTTransparentDataController dataController = null;
    /**
     * True from a getDeviceInfoAll request until its reply has been handled.
     */
    private boolean isOpen = false;

    /**
     * Returned by onBind; in-process clients call getService to reach this instance directly.
     */
    public class EPRemoteSearchBinder extends Binder {
        public EPRemoteSearchService getService() {
            return EPRemoteSearchService.this;
        }
    }

    /**
     * Handles the reply to the wake-up request sent by setCameraStatus. Both a reply and a failure
     * reach onOpenCamerStatus as a JaldeZoResultDao, so the listener handles one type either way.
     */
    private class TransparentDataCallback implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int type, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String str = new String(bytes);
            JaldeZoResultDao taoResultDao = formatGson.fromJson(str, JaldeZoResultDao.class);
            if (liveCallbackInterface != null)
                liveCallbackInterface.onOpenCamerStatus(taoResultDao);
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a reply, isSetStatus is cleared on the handler thread; the failure
                        // path clears it at once.
                        isSetStatus = false;
                        if (isOpenController) {
                            isOpenController = false;
                            transparentDataController.stop();
                        }
                    }
                });
            }

        }

        @Override
        public void onTransformDataFailed(int errorcode) {
            // A failure becomes a result with CODE -1, so the listener treats it like a reply
            // carrying a non-zero code.
            JaldeZoResultDao taoResultDao = new JaldeZoResultDao();
            taoResultDao.setCODE(-1);
            taoResultDao.setDESC("Failed");
            if (liveCallbackInterface != null)
                liveCallbackInterface.onOpenCamerStatus(taoResultDao);
            isSetStatus = false;
            if (remoteHandler != null) {
                remoteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isOpenController = false;
                        transparentDataController.stop();
                    }
                });
            }
        }
    }

    /**
     * Runs on the shared executor, works out the playback time and hands it to RemoteHandler,
     * which makes the SDK calls on its own thread.
     */
    private class HisRunnable implements Runnable {

        private boolean isAfterRecord;

        HisRunnable(boolean isAfterRecord) {
            this.isAfterRecord = isAfterRecord;
        }

        @Override
        public void run() {
            // Nothing happens until a search has set beginDate.
            if (beginDate != null) {
                // The playback time defaults to now; a non-empty time saved in the application
                // replaces it.
                long time = System.currentTimeMillis();
                String currentTime = EPApplication.getInstance().getPlayHisTime();
                if (currentTime != null && !currentTime.isEmpty()) {
                    time = EPDateUtils.transferFromtDateWithS(EPApplication.getInstance().getPlayHisTime());
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);

                Log.e("PlayRemoteHis", EPDateUtils.translateFromatThree(time));
                // After-record requests always restart playback. Other requests restart it when no
                // playback is running and seek within it when one is.
                if (isAfterRecord) {
                    Message message = Message.obtain();
                    message.what = EP_HIS_PLAY_AFTER_RECORD;
                    message.obj = calendar;
                    remoteHandler.sendMessage(message);
                } else {
                    if (!isPlayHis) {
                        Message message = Message.obtain();
                        message.what = EP_HIS_PLAY_TIME;
                        message.obj = calendar;
                        remoteHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = EP_HIS_PLAY_SEEK;
                        message.obj = calendar;
                        remoteHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Holds the service through BrinovioWeakHandler and drops messages once getOwner returns null.
     */
    private static class RemoteHandler extends BrinovioWeakHandler<EPRemoteSearchService> {

        RemoteHandler(EPRemoteSearchService rootView) {
            super(rootView);
        }

        @Override
        public void handleMessage(Message msg) {
            EPRemoteSearchService searchService = getOwner();
            if (searchService != null) {
                switch (msg.what) {
                    case EP_HIS_PLAY_TIME:
                        // Needs a controller created earlier by play. The live stream is stopped,
                        // and the same controller restarts in playback mode at the given time,
                        // using the credentials stored by playRemoteHis.
                        if (searchService.dataSourceController != null) {
                            Calendar calendar = (Calendar) msg.obj;

                            searchService.stopLive();
                            searchService.dataSourceController.startRemote(searchService.hisGid,
                                    searchService.hisUsername, searchService.hisPwd, searchService.hisChannel, calendar);

                            // Setting both flags lets a later request seek instead of restarting,
                            // and lets stopLive and onUnbind stop the playback.
                            searchService.isPlayHis = true;
                            searchService.isStartPlay = true;
                        }
                        break;
                    case EP_HIS_PLAY_AFTER_RECORD:
                        if (searchService.dataSourceController != null) {
                            Calendar calendar = (Calendar) msg.obj;
                            searchService.stopLive();
                            searchService.dataSourceController.startRemote(searchService.hisGid,
                                    searchService.hisUsername, searchService.hisPwd, searchService.hisChannel, calendar);

                            searchService.isPlayHis = true;
                            searchService.isStartPlay = true;
                        }
                        break;
                    case EP_HIS_PLAY_SEEK:
                        Calendar calendar = (Calendar) msg.obj;
                        if (searchService.dataSourceController != null) {
                            // Calendar months count from 0, so 1 is added: a time in March has
                            // MONTH 2 and is sent as 3.
                            searchService.dataSourceController.seekToPlayRemote(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        }
                        break;
                    default:
                }
                super.handleMessage(msg);
            }
        }
    }
}
