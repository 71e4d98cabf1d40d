/*
 * Shows and changes the settings of one panoramic camera: power, night mode, voice and watching
 * notices, motion alarm, lens orientation, download time, storage card, sharing, Wi-Fi, auto
 * calibration, firmware and removal. Device commands go through a bound remote device info
 * service. Each command first records its kind in currentState. The service's single
 * onDeviceResult callback uses that kind to have EPCastRunnable parse the reply on the app
 * executor, and EPCastRunnable posts a Message with the same kind as its what to DeviceHandler,
 * which updates the UI. Server calls (share count, orientation matrix, shutdown, removal, firmware
 * version) go through the Volley request queue. Firmware upgrades run through IOTDevManager when
 * its check reports an upgrade, and through the service otherwise.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.IOTDevManager;
import com.brinovio.eapilpanorama.dao.EPAlertTurn;
import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.EPPlayerMartixDao;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.dao.EPShutDownDao;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVRequestDao;
import com.brinovio.eapilpanorama.dao.JaldeZoVersionInfoDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.services.EPRemoteDeviceInfoService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmUpdateLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.google.gson.Gson;
import com.jaldezo.gsdk.entry.FirmwareVersionBean;
import com.jaldezo.gsdk.protocol._TLV_V_VersionProgressResponse;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPToggleButton;

/**
 * Also receives IOTDevManager's upgrade reports: the check result, the start, progress and
 * failure. The IOT reports are forwarded into the same callback methods the service path uses, so
 * both upgrade paths drive one shared set of progress and result dialogs.
 */
public class EPDeviceSettingActivity extends BrinovioActivity implements IOTDevManager.IOTUpgradeCallback {

    // 当前设备操作类型，也用作消息的 what
    private static final int RESULT_DEVICE_GETSTATUS = 1;
    private static final int RESULT_DEVICE_SENDEVENT = 2;
    private static final int RESULT_DEVICE_SET_ICR = 3;
    private static final int RESULT_DEVICE_SET_AUDIO = 4;
    private static final int RESULT_DEVICE_SET_VIDEO = 5;
    private static final int RESILT_SET_MOTION_DETECTION = 6;
    /**
     * Every value here must stay distinct, because one int selects the branch in onDeviceResult,
     * EPCastRunnable and DeviceHandler. DeviceHandler also compares against RESULT_UNBIND_DEVICE
     * to keep the loading dialog up while the server removal that follows an unbind is still
     * pending.
     */
    private static final int RESULT_DELETE_TF_CARD = 17;
    private static final int RESULT_UNBIND_DEVICE = 18;

    /**
     * Views are bound through the ViewInject annotation. Entries whose click value is onClick are
     * handled by the switch in onClick below, so a new clickable row needs both the annotation and
     * a case there.
     */
    @ViewInject(id = R.id.ep_tx_pano_name_show)
    private TextView tx_pano_name;

    @ViewInject(id = R.id.ep_tx_pano_alarm_tog)
    private TextView tx_alarm;

    @ViewInject(click = "onClick", id = R.id.epl_device_motion)
    private LinearLayout lr_motion;

    @ViewInject(click = "onClick", id = R.id.epl_device_rotation)
    private LinearLayout lr_device_rotation;

    @ViewInject(id = R.id.ep_tx_pano_rotation_show)
    private TextView tx_rotation;

    /**
     * Power toggle: on stands for the camera status wake_up and off for sleep. While it is on, the
     * auto calibration row epl_setting_auto is visible.
     */
    @ViewInject(id = R.id.ep_view_toggle_pano)
    private EPToggleButton tog_pano;

    @ViewInject(id = R.id.ep_view_toggle_video)
    private EPToggleButton tog_video;

    /**
     * Timestamp toggle: its listener only writes a local per-gid setting through EPCommonMethod
     * and sends no device command.
     */
    @ViewInject(id = R.id.ep_view_toggle_timestamp)
    private EPToggleButton tog_timeStamp;

    @ViewInject(id = R.id.ep_view_toggle_night)
    private EPToggleButton tog_night;

    @ViewInject(id = R.id.ep_view_toggle_audio)
    private EPToggleButton tog_audio;

    @ViewInject(click = "onClick", id = R.id.epl_device_setting_name)
    private LinearLayout btn_setName;

    @ViewInject(click = "onClick", id = R.id.ep_btn_delete_device)
    private Button deleteButton;

    @ViewInject(click = "onClick", id = R.id.ep_lr_sys_setting_close)
    private RelativeLayout closeButton;

    @ViewInject(click = "onClick", id = R.id.epl_device_auto)
    private LinearLayout lr_auto_calbrate;

    @ViewInject(click = "onClick", id = R.id.epl_device_download_time)
    private LinearLayout epl_download_time;

    @ViewInject(click = "onClick", id = R.id.epl_storage_card_management)
    private LinearLayout lr_storage_card_management;

    @ViewInject(id = R.id.ep_tx_pano_download_time)
    private TextView tx_download_time;

    /**
     * Shows used and total card space in the form used/totalG, or the empty-card text when the
     * reported total is 0.
     */
    @ViewInject(id = R.id.ep_tx_tf_user_content)
    private TextView tx_tf_content;

    @ViewInject(click = "onClick", id = R.id.epl_device_video_share)
    private LinearLayout epl_viedio_share;

    /**
     * Shows the share count as count/2 once the share query in getShareCount answers.
     */
    @ViewInject(id = R.id.ep_tx_device_video_share_close)
    private TextView tx_share_open;

    @ViewInject(id = R.id.ep_img_device_setting_version)
    private TextView tx_current_version;

    @ViewInject(click = "onClick",id = R.id.epl_device_setting_rel)
    private LinearLayout lr_resl;

    @ViewInject(id = R.id.epl_device_setting_auto)
    private LinearLayout epl_setting_auto;

    @ViewInject(click = "onClick",id = R.id.epl_device_setting_update)
    private LinearLayout lr_update;

    /**
     * Shows either the newest-version text or the version offered for upgrade. lr_update is made
     * clickable only in the second case, so the upgrade dialog can only be opened while an upgrade
     * is shown.
     */
    @ViewInject(id = R.id.ep_img_device_setting_update)
    private TextView tx_version;

    /**
     * Null until onServiceConnected in bindLocal sets it; several callers test it for null before
     * sending a command.
     */
    private EPRemoteDeviceInfoService deviceInfoService;
    private DeviceHandler handler;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * uuid keys the server calls and IOTDevManager. gid keys the device service commands, the
     * local download time record and the status broadcasts. All four values come from the
     * launching intent.
     */
    private String uuid, panoName, gid, template;
    /**
     * Version offered for upgrade. A value from the intent has its dots turned into underscores,
     * so 1.2.3 becomes 1_2_3. A value from the version reply is cut to its last 12 characters.
     */
    private String newVersion;
    /**
     * Builds the version request body and parses the version and share replies; the device replies
     * use fromatGson instead.
     */
    private Gson gson = new Gson();
    private AppleDialog delDialog;
    private AppleDialog showDlg;
    private AppleDialog delTFDialog;
    /**
     * Guards fromatGson while EPCastRunnable parses device replies on executor threads.
     */
    private Lock gsonLock;
    private Gson fromatGson;
    private EPPlayerMartixDao martixDao = null;
    /**
     * Holds either the snapshot passed in the intent or the edited copy returned by the alarm
     * settings screen. After a motion detection reply with CODE 0 or more it becomes
     * deviceInfoAll.
     */
    private JaldeZoDeviceInfoAll infoAll;
    private JaldeZoVRequestDao versionReqDao;
    /**
     * Last known device state. Device toggles send commands only while it is non-null, and after a
     * failed command each toggle is set back from it.
     */
    private JaldeZoDeviceInfoAll deviceInfoAll = null;
    /**
     * Kind of the device command sent last. onDeviceResult reads it to decide how to parse a
     * reply, so only one command is tracked at a time.
     */
    private int currentState = 0;
    /**
     * Requested value of the last toggle command: wake_up or sleep for power, true or false for
     * the others. It is copied into deviceInfoAll only after a success reply.
     */
    private String newValue = "";
    /**
     * hasCard is true when the reported total card space is non-zero. hasClearCard becomes true
     * after a successful card wipe and is handed back to the caller when the screen closes.
     */
    private boolean hasCard = false, hasClearCard = false;
    private int renderId;
    /**
     * Modal spinner shared by all device commands. Cancelling it finishes the activity, see
     * showLoadingDialog.
     */
    private EPDeviceLoadingDialog deviceLoadingDialog;
    /**
     * Comma-separated orientation matrix string. EPCommonMethod.getMatrixType returns 0 for lens
     * up, and any other value is shown as lens down.
     */
    private String matrix;
    private EPDownLoadTimeDao downLoadTimeDao;
    /**
     * Index 0, 1 or 2 of the 30s, 1min or 2min option. It is kept in step with the seconds stored
     * in downLoadTimeDao and marks the checked entry in the wheel.
     */
    private int nowDownloadTime;
    private ArrayList<EPTypeBean> mList;
    /**
     * Count of share entries from the last successful share query; it starts at 0.
     */
    private int shareCount = 0;
    /**
     * Created when the service connects. Through decode3 it decodes the encoded fields of the
     * server's version reply.
     */
    private RC4_Base64_encode_decode decoder;
    /**
     * Notice telling the user that the phone and the device must be on the same Wi-Fi; built once
     * and reused.
     */
    private EPNotifyCommonDialog wifiCommonDialog;
    /**
     * Device LAN address taken from deviceInfoAll during the calibration check and passed on to
     * the calibration screen.
     */
    private String localIp = null;
    private int devType = 0;
    /**
     * Firmware version shown as current. It comes from the intent and is replaced by the IOT
     * check's current version when that check reports an upgrade.
     */
    private String device_version;
    /**
     * Removal dialog callback. doCancel starts the removal and doConfirm only closes the dialog,
     * so the two buttons must not be swapped.
     */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {
        @Override
        public void doConfirm() {
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            // Removal has two steps: the unbind is sent on the device service here, and when
            // DeviceHandler sees a CODE 0 reply, deleteDeviceByUUID removes the camera on the
            // server.
            delDialog.dismiss();
            showLoadingDialog();
            if (deviceInfoService != null) {
                currentState = RESULT_UNBIND_DEVICE;
                deviceInfoService.unbindDevice(gid);
            } else {
                // With no connected service there is nothing to unbind, so failure is reported at
                // once instead of waiting for a reply.
                hideLoadingDialog();
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    };

    /**
     * Teardown in this order: stop IOT polling, close the dialogs, unbind the service, unregister
     * the receivers, drop a pending LiveRunnable, and clear callback.
     */
    @Override
    protected void onDestroy() {

        /**
         * 取消轮询
         */
        stopIOTProgressCheckTask();

        dismissDialog();
        unbindLocal();
        // The logout receiver was registered in onCreate, so it is unregistered whenever both
        // references exist.
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        // intentFilter is non-null only while deviceReceiver is registered by LiveRunnable;
        // deviceReceiver clears it when it unregisters itself, so this check skips a receiver that
        // is not registered.
        if (localBroadcastManager != null && intentFilter != null) {
            localBroadcastManager.unregisterReceiver(deviceReceiver);
            localBroadcastManager = null;
        }
        // Removes a LiveRunnable still waiting out its 60 second delay after an upgrade.
        if (handler != null && liveRunnable != null) {
            handler.removeCallbacks(liveRunnable);
        }
        // onIOTUpgradeFailed and onIOTUpgradeProgress test callback for null, so IOT reports that
        // arrive after this point are dropped.
        callback = null;
        super.onDestroy();
    }

    /**
     * Handles the EP_MESSAGE_LOGOUT broadcast, which ResponseListener also sends after a
     * successful removal. It closes dialogs and releases the service but does not finish the
     * activity itself.
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDialog();
            unbindLocal();
        }
    };
    /**
     * Non-null only while deviceReceiver is registered.
     */
    private IntentFilter intentFilter = null;
    /**
     * Set once IOTDevManager has answered checkUpgrade. Together with isIOTCanUpgrade it decides
     * whether the server version query runs and which upgrade path DeviceClickListener takes.
     */
    private boolean isIOTUpgradeChecked = false;
    private boolean isIOTCanUpgrade = false;
    /**
     * True after IOTDevManager reports a successful upgrade start.
     */
    private boolean isIOTUpgrading = false;

    /**
     * Polls IOTDevManager for upgrade progress every 10 seconds. Progress arrives in
     * onIOTUpgradeProgress, which stops the polling at 100 percent or more, and onIOTUpgradeFailed
     * stops it too.
     */
    private Runnable iotProgressCheckTask = new Runnable() {
        @Override
        public void run() {
            IOTDevManager.getInstance().queryUpgradeProgress(uuid);
            // Re-posting itself keeps the loop running until stopIOTProgressCheckTask removes the
            // pending post.
            handler.postDelayed(iotProgressCheckTask,10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_device_setting);
        // Intent extras: uuid, name, gid, template, devType, both versions, the timestamp flag,
        // matrix, and optionally a full infoAll snapshot that lets the screen render without
        // waiting for the device.
        uuid = getIntent().getStringExtra("uuid");
        panoName = getIntent().getStringExtra("name");
        gid = getIntent().getStringExtra("gid");
        template = getIntent().getStringExtra("template");
        devType = getIntent().getIntExtra("devType",0);
        device_version = getIntent().getStringExtra("device_version");
        boolean isNew = getIntent().getBooleanExtra("isNew", false);
        newVersion = getIntent().getStringExtra("new_version");
        boolean isShowTimeStamp = getIntent().getBooleanExtra("show_time", false);
        matrix = getIntent().getStringExtra("matrix");
        renderId = getIntent().getIntExtra("renderId", -1);
        // Dots become underscores before display, so 2.1.0 is shown as 2_1_0.
        if (newVersion != null && !newVersion.isEmpty()) {
            newVersion = newVersion.replace(".", "_");
        }

        // isNew, or no known new version, means the device is up to date, so the update row is
        // made unclickable.
        if (isNew || newVersion == null || newVersion.isEmpty()) {
            /**
             * 最新版本
             */
            tx_version.setText(R.string.ep_tx_pano_device_newest);
            /**
             * 什么都不做
             */
            lr_update.setClickable(false);
        } else if (!isNew && newVersion != null && !newVersion.isEmpty()) {
            /**
             * 需要更新
             */
            tx_version.setText(getResources().getString(R.string.ep_tx_new_grade,
                    newVersion));
            /**
             * 监听更新按钮
             */
            lr_update.setClickable(true);
        }
        //更新当前固件版本号显示
        if (device_version!=null){
            // Left as the layout text when the intent has no device_version.
            tx_current_version.setText(device_version);
        }
        // The timestamp toggle only ever starts off and is switched on here; its listener is
        // attached later, so this does not write the setting back.
        if (isShowTimeStamp) {
            tog_timeStamp.setToggleOn();
        }
        // With an infoAll snapshot the screen is filled at once. Without one, the loading dialog
        // stays up until the status reply reaches DeviceHandler.
        if (getIntent().getSerializableExtra("infoAll") != null) {
            infoAll = (JaldeZoDeviceInfoAll) getIntent().getSerializableExtra("infoAll");
            deviceInfoAll = infoAll;
            if (deviceInfoAll != null) {
                String used_space = deviceInfoAll.getDESC().getUsed_space();
                String total_space = deviceInfoAll.getDESC().getTotal_space();
                // Sizes arrive as a number followed by a two-character unit. The unit is cut off,
                // so 512MB gives 512.0 and 29.7GB gives 29.7, and the unit is later read back from
                // used_space.
                userspace = Float.valueOf(used_space.substring(0, used_space.length() - 2));
                totle = Float.valueOf(total_space.substring(0, total_space.length() - 2));
                if (totle == 0) {
                    tx_tf_content.setText(R.string.ep_tf_empty);
                    hasCard = false;
                } else {
                    // Total is always shown in G. Used space is shown in MB when its text contains
                    // MB, as 0MB when it contains KB, and in G otherwise. Math.rint rounds but
                    // keeps a double, so used 512MB with total 29.7GB shows 512.0MB/30.0G.
                    if (used_space.contains("MB")) {
                        tx_tf_content.setText((Math.rint(userspace) + "MB/" + Math.rint(totle)) + "G");
                    } else if (used_space.contains("KB")) {

                        tx_tf_content.setText("0MB/" + Math.rint(totle) + "G");
                    } else {
                        tx_tf_content.setText((Math.rint(userspace) + "G/" + Math.rint(totle)) + "G");
                    }
                    hasCard = true;
                }
                // A CODE of -1 leaves every toggle and the alarm text at their layout defaults.
                if (deviceInfoAll.getCODE() != -1) {
                    // The status wake_up turns power on and shows the calibration row; any other
                    // status turns it off and hides the row.
                    if (deviceInfoAll.getDESC().getCamera_status().equals("wake_up")) {
                        if (deviceInfoService != null) {
                            deviceInfoService.start(gid, "admin", "admin", 0);
                        }
                        tog_pano.setToggleOn();
                        epl_setting_auto.setVisibility(View.VISIBLE);
                    } else {
                        tog_pano.setToggleOff();
                        epl_setting_auto.setVisibility(View.GONE);
                    }

                    // The audio, video and night toggles are only ever switched on here, never
                    // off, because they start in the off state.
                    if (deviceInfoAll.getDESC().getTalking_notice().equals("on")) {
                        tog_audio.setToggleOn();
                    }
                    if (deviceInfoAll.getDESC().getWatching_notice_status().equals("on")) {
                        tog_video.setToggleOn();
                    }
                    if (deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                        tog_night.setToggleOn();
                    }
                    // A missing or empty sensitivity, or a value of 0 or below, is shown as alarm
                    // closed; a positive value is shown as open. A non-numeric value would make
                    // parseInt throw.
                    if (deviceInfoAll.getDESC().getSensitivity() != null && !deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                        if (Integer.parseInt(deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                            tx_alarm.setText(R.string.ep_alarm_close);
                        } else {
                            tx_alarm.setText(R.string.ep_alram_open);
                        }
                    } else {
                        tx_alarm.setText(R.string.ep_alarm_close);
                    }
                }
            }
        } else {
            showLoadingDialog();
        }
        // Listeners are attached after the initial state has been set, so that setting toggles
        // from device data does not send commands. Without passed info, DeviceHandler attaches
        // the device toggle listeners once the status has been shown.
        if (infoAll != null) {
            tog_night.setOnToggleChanged(onToggleChangedListener);
            tog_pano.setOnToggleChanged(onToggleChangedListener);
            tog_audio.setOnToggleChanged(onToggleChangedListener);
            tog_video.setOnToggleChanged(onToggleChangedListener);
        }
        // Attached in every case, because the timestamp toggle only writes a local setting and has
        // no device state to wait for.
        tog_timeStamp.setOnToggleChanged(onToggleChangedListener);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Receives the EP_MESSAGE_LOGOUT broadcast for as long as the screen lives; it is
        // unregistered in onDestroy.
        IntentFilter destoryFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, destoryFilter);
        // gsonLock, fromatGson and handler must exist before bindLocal, because device replies are
        // parsed and posted through them once the service connects.
        gsonLock = new ReentrantLock();
        fromatGson = new Gson();
        handler = new DeviceHandler(this);

        // The service connection is asynchronous: deviceInfoService stays null until
        // onServiceConnected runs.
        bindLocal();
        // Registers for IOT callbacks and asks whether an IOT upgrade exists. The answer arrives
        // in onIOTCanUpgrade and decides whether the server version query is sent.
        IOTDevManager.getInstance().setCallback(this);
        IOTDevManager.getInstance().checkUpgrade(uuid);

    }

    @Override
    public void onResume() {
        // Refreshes the share count, download time, name and orientation each time the screen
        // comes back, for example after the rename screen returns.
        initView();
        // Re-registers this activity as IOTDevManager's callback.
        IOTDevManager.getInstance().setCallback(this);

        super.onResume();
    }

    public void onClick(View view) {
        // Handles taps from the rows bound with click = onClick. Several cases check
        // EPNoFastClickUtils.isFastClick to ignore rapid repeat taps.
        switch (view.getId()) {
            case R.id.epl_device_motion:
                /**
                 *
                 * 移动侦测
                 */
                if (!EPNoFastClickUtils.isFastClick()) {
                    // Alarm settings open with request code 4 and the current deviceInfoAll;
                    // onActivityResult sends the returned settings to the device.
                    Intent intent = new Intent(this, EPActicityAlarmSetting.class);
                    intent.putExtra("info", deviceInfoAll);
                    intent.putExtra("gid", gid);
                    intent.putExtra("device_version",device_version);
                    intent.putExtra("template", template);
                    startActivityForResult(intent, 4);
                }

                break;

            case R.id.epl_device_sensibility:
                /**
                 * 灵敏度
                 */
                showSelector(R.id.epl_device_sensibility);

                break;

            case R.id.epl_device_setting_name:
                /**
                 * 命名子控界面
                 */
                if (!EPNoFastClickUtils.isFastClick()) {
                    // The rename screen opens with request code 1 and the trimmed current name;
                    // onActivityResult shows the returned name.
                    Intent intent = new Intent(this, EPNamedCUActivity.class);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("type", 1);
                    intent.putExtra("devName", tx_pano_name.getText().toString().trim());
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.epl_device_setting_rel:
                /**
                 * wifi 设置
                 */
                if (deviceInfoAll!=null) {
                    // The Wi-Fi screen gets only the SSID, quality and IP from deviceInfoAll. With
                    // no device info yet, the tap does nothing.
                    String wifi_name = deviceInfoAll.getDESC().getSsid();
                    String wifi_quality = deviceInfoAll.getDESC().getWifi_quality();
                    String wifi_ip = deviceInfoAll.getDESC().getLocalIP();
                    Intent intent_wifi = new Intent(this,EPWIFISettingActivity.class);
                    intent_wifi.putExtra("wifi_name",wifi_name);
                    intent_wifi.putExtra("wifi_quality",wifi_quality);
                    intent_wifi.putExtra("wifi_ip",wifi_ip);
                    startActivity(intent_wifi);
                }
                break;
            case R.id.epl_device_setting_update:
                /**
                 * 固件更新
                 */
                if(showDlg==null){
                    // Built once and reused. Its listener, DeviceClickListener, starts the upgrade
                    // from doCancel.
                    showDlg = new AppleDialog(this,R.string.ep_tx_upgrade_camera,
                            R.string.ep_tx_upgrade,R.string.ep_tx_cancel,"");
                    showDlg.setFirstColor(R.color.ep_theme_color);
                    showDlg.setCancelable(false);
                    showDlg.setCanceledOnTouchOutside(false);
                    showDlg.setSecondColor(R.color.red);
                    showDlg.setClicklistener(new DeviceClickListener());
                }
                showDlg.show();

                break;

            case R.id.epl_device_rotation:
                /**
                 * 旋转
                 */
                showSelector(R.id.epl_device_rotation);

                break;

            case R.id.epl_device_auto:
                /**
                 * 一键校准
                 */

                if (!EPNoFastClickUtils.isFastClick()) {
                    // The loading dialog stays up during the Wi-Fi and LAN identity checks in
                    // vertifyAutoCalibrate, which hide it once they end.
                    showLoadingDialog();
                    vertifyAutoCalibrate();
                }
                break;

            case R.id.epl_device_download_time:
                /**
                 * 下载时间
                 */
                showSelector(R.id.epl_device_download_time);
                break;
            case R.id.epl_storage_card_management:
                /**
                 * 存储卡管理
                 */
                if (!EPNoFastClickUtils.isFastClick()) {
                    // hasCard is false when the reported total is 0, and then only a toast is
                    // shown.
                    if (!hasCard) {
                        ShowToast.makeTextAnim(this, R.string.ep_tf_empty,
                                2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    } else {
                        /**
                         * 清除TF卡数据
                         */
                        if (delTFDialog == null) {
                            // Built once and reused. As in the removal dialog, doCancel performs
                            // the wipe and doConfirm only closes it.
                            delTFDialog = new AppleDialog(EPDeviceSettingActivity.this, R.string.ep_tx_if_delete_local,
                                    R.string.ep_tx_clearall_tf, R.string.cancel, "");
                            delTFDialog.setCanceledOnTouchOutside(false);
                            delTFDialog.setFirstColor(R.color.red);
                            delTFDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
                                @Override
                                public void doConfirm() {
                                    if (delTFDialog != null) {
                                        delTFDialog.dismiss();
                                    }
                                }

                                @Override
                                public void doCancel() {
                                    if (delTFDialog != null) {
                                        delTFDialog.dismiss();
                                    }
                                    showLoadingDialog();
                                    if (deviceInfoService != null) {
                                        // hasClearCard is reset first, so it turns true only if
                                        // this wipe succeeds.
                                        hasClearCard = false;
                                        currentState = RESULT_DELETE_TF_CARD;
                                        deviceInfoService.deleteTFCard(gid);
                                    } else {
                                        hideLoadingDialog();
                                        ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed,
                                                Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                    }
                                }
                            });
                        }
                        delTFDialog.show();
                    }
                }
                break;

            case R.id.epl_device_video_share:
                /**
                 * 视频分享
                 */
                Intent intent = new Intent(this, EPActivityVidioShare.class);
                // The share screen is keyed by uuid and returns no result; onResume refreshes the
                // share count when the screen comes back.
                intent.putExtra("uuid", uuid);
                startActivity(intent);
                break;

            case R.id.ep_btn_delete_device:
                /**
                 * 删除设备
                 */
                if (delDialog == null) {
                    // Built once and reused with delCameraCallback, whose doCancel starts the
                    // removal.
                    delDialog = new AppleDialog(this, R.string.ep_tx_if_delete_camera,
                            R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
                    delDialog.setCanceledOnTouchOutside(false);
                    delDialog.setBold(true);
                    delDialog.setFirstColor(R.color.red);
                    delDialog.setClicklistener(delCameraCallback);
                }
                delDialog.show();
                break;

            case R.id.ep_lr_sys_setting_close:
                // Returns the current name, matrix, card-cleared flag and, when known, the camera
                // status to the caller. onKeyDown sets the same extras for the back key.
                if (!EPNoFastClickUtils.isFastClick()) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", 0);
                    intent1.putExtra("dev", panoName);
                    intent1.putExtra("clearTF", hasClearCard);
                    intent1.putExtra("matrix", matrix);
                    if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                        intent1.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
                    }
                    setResult(RESULT_OK, intent1);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取设备信息
     */
    private void getDeviceAllStatus() {

        // Sends the status query and sets currentState. The reply travels through onDeviceResult
        // and EPCastRunnable to DeviceHandler, which also attaches the device toggle listeners.
        if (deviceInfoService != null) {
            deviceInfoService.getDeviceInfoAll(gid, "admin", "admin", 0);
            currentState = RESULT_DEVICE_GETSTATUS;
        }
    }

    /**
     * Runs on each onResume. It starts the share count request, loads or creates the download time
     * record, and shows the name and lens orientation. An empty matrix leaves the orientation text
     * unchanged.
     */
    public void initView() {
        getShareCount();
        initDownloadTime();
        tx_pano_name.setText(panoName);
        if (matrix != null && !matrix.isEmpty()) {
            if (EPCommonMethod.getMatrixType(matrix) == 0) {
                tx_rotation.setText(R.string.ep_tx_camera_up);
            } else {
                tx_rotation.setText(R.string.ep_tx_camera_down);
            }
        }
    }

    /**
     * For the back key, sets the same result extras as the close button, then lets the default
     * handling close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("dev", panoName);
            intent.putExtra("type", 0);
            intent.putExtra("clearTF", hasClearCard);
            intent.putExtra("matrix", matrix);
            if (deviceInfoAll != null && deviceInfoAll.getDESC() != null && deviceInfoAll.getDESC().getCamera_status() != null) {
                intent.putExtra("isClose", deviceInfoAll.getDESC().getCamera_status());
            }
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 与activity通信
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 is the rename screen; its dev extra is the new name.
                if (resultCode == RESULT_OK) {
                    panoName = data.getStringExtra("dev");
                    tx_pano_name.setText(panoName);
                }
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    // Request code 4 is the alarm settings screen. Its edited info is kept in
                    // infoAll and only becomes deviceInfoAll once the device accepts it.
                    infoAll = (JaldeZoDeviceInfoAll) data.getSerializableExtra("infoAll");
                    if (infoAll != null) {

                        // Sends push alarm, sensitivity, detecting period and area in one command.
                        // The push alarm text goes through Boolean.parseBoolean, so any text other
                        // than true, in any case, counts as false.
                        deviceInfoService.setMotionDetection(Boolean.parseBoolean(infoAll.getDESC().getPush_alarm()),
                                infoAll.getDESC().getSensitivity(), infoAll.getDESC().getDetecting_period(),
                                infoAll.getDESC().getDetecting_area(), gid, "admin", "admin", 0);
                    }
                    currentState = RESILT_SET_MOTION_DETECTION;
                    showLoadingDialog();
                }
                break;
        }
    }

    /**
     * 逻辑数据绑定
     */
    private void bindLocal() {
        // Binds with BIND_AUTO_CREATE. Once connected it creates the decoder, starts the session
        // for gid, installs callback and queries the status.
        Intent intent = new Intent(this, EPRemoteDeviceInfoService.class);
        infoConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                deviceInfoService = ((EPRemoteDeviceInfoService.EPRemoteDeviceInfoBinder) service).getService();
                decoder = new RC4_Base64_encode_decode();
                deviceInfoService.start(gid, "admin", "admin", 0);
                deviceInfoService.setDeviceInfoCallback(callback);
                // With an infoAll from the intent the screen is already filled, so no status query
                // is sent.
                if (infoAll == null) {
                    getDeviceAllStatus();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        bindService(intent, infoConnection, BIND_AUTO_CREATE);
    }


    /**
     * 初始化设备信息回调接口
     */
    private EPRemoteDeviceInfoService.EPDeviceInfoCallback callback = new EPRemoteDeviceInfoService.EPDeviceInfoCallback() {

        // Of the service's status codes, only EPResultCode.loadDeviceInfo is acted on, by asking
        // the service to load device info on the UI thread.
        @Override
        public void onUpgradeStatus(int code) {
            runOnUiThread(new Runnable() {
                public void run() {
                    switch (code) {
                        case EPResultCode.loadDeviceInfo:
                            deviceInfoService.loadDeviceInfo();
                            break;
                    }
                }
            });
        }

        // Shared failure path; onIOTUpgradeFailed calls it with 0. It ends the service keep-alive
        // and upgrade, closes the success, result and progress dialogs, and shows loadingDialog
        // built with both flags false.
        @Override
        public void onUpgradeFailed(int code) {

            runOnUiThread(new Runnable() {
                public void run() {
                    if (deviceInfoService != null) {
                        deviceInfoService.closeKeepAlive();
                        deviceInfoService.stopUpgradeDevice(true);
                    }
                    if (successDialog != null) {
                        successDialog.dismiss();
                        successDialog = null;
                    }
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (downLoadDialog != null) {
                        downLoadDialog.dismiss();
                    }
                    loadingDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, false, false);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
            });

        }

        @Override
        public void onDeviceInfo(FirmwareVersionBean sender) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Fills versionReqDao from the device's firmware report, but only when both
                    // the hardware version and the release time are present; otherwise nothing
                    // changes.
                    if (sender != null) {
                        if (versionReqDao == null) {
                            versionReqDao = new JaldeZoVRequestDao();
                        }
                        if (sender.getHDVersion() != null && !sender.getHDVersion().isEmpty()
                                && sender.getReleaseTime() != null && !sender.getReleaseTime().isEmpty()) {
                            versionReqDao.setAppCom(sender.getAppCom());
                            versionReqDao.setHDVersion(sender.getHDVersion());
                            versionReqDao.setReleaseTime(sender.getReleaseTime());
                            versionReqDao.setSolCom(sender.getSolCom());
                            // The server check is sent only after the IOT check has answered. If
                            // the IOT answer comes later, onIOTCanUpgrade sends the request using
                            // versionReqDao. Whichever of the two arrives second triggers it,
                            // and only when the IOT check found no upgrade.
                            if (isIOTUpgradeChecked && !isIOTCanUpgrade) {
                                requestNewVersion(gson.toJson(versionReqDao));
                            }
                            tx_current_version.setText(device_version);
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeProgress(_TLV_V_VersionProgressResponse sender) {

            // Turns byte counts into a rounded percent, so 3000 of 12000 gives 25. The int
            // overload then does all dialog work, and the IOT path uses that same overload.
            int percent = Math.round((1.0f * sender.currentLength / (sender.totalSize * 1.0f)) * 100);
            onUpgradeProgress(percent);
        }

        @Override
        public void onUpgradeProgress(final int percent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Progress is shown only while downLoadDialog exists, which
                    // DeviceClickListener creates when the user starts the upgrade.
                    if (downLoadDialog != null) {
                        downLoadDialog.updateLoading(percent);
                        // At exactly 100 it closes the progress dialog, ends the service upgrade
                        // session, shows the result dialog and marks the UI as up to date. After
                        // 60 seconds it runs LiveRunnable to wait for the device to come back
                        // online.
                        if (percent == 100) {
                            if (downLoadDialog != null) {
                                downLoadDialog.dismiss();
                                downLoadDialog = null;
                            }
                            if (deviceInfoService != null) {
                                deviceInfoService.closeKeepAlive();
                                deviceInfoService.stopUpgradeDevice(true);
                            }
                            resultDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, true, false);
                            resultDialog.show();
                            tx_current_version.setText(newVersion);
                            tx_version.setText(R.string.ep_tx_pano_device_newest);
                            lr_update.setClickable(false);
                            if (liveRunnable == null) {
                                liveRunnable = new LiveRunnable();
                            }
                            handler.postDelayed(liveRunnable, 60 * 1000);
                        }
                    }
                }
            });

        }

        @Override
        public void onDeviceResult(String transResult) {
            // The reply is read according to currentState, the kind of the last command sent.
            // Non-empty replies are parsed on the app executor; an empty reply counts as failure
            // and is handled on the UI thread.
            switch (currentState) {
                case RESULT_DEVICE_GETSTATUS:
                    // Empty status reply: the loading dialog is hidden and a failure toast is
                    // shown, with no retry.
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DEVICE_GETSTATUS));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });

                    }
                    break;
                case RESULT_DEVICE_SENDEVENT:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DEVICE_SENDEVENT));
                    } else {
                        // Empty power reply: the power toggle and calibration row are set back
                        // from the last known camera status, undoing the user's flip.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getCamera_status().equals("sleep")) {
                                        tog_pano.setToggleOff();
                                        epl_setting_auto.setVisibility(View.GONE);
                                    } else {
                                        tog_pano.setToggleOn();
                                        epl_setting_auto.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case RESULT_DEVICE_SET_ICR:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DEVICE_SET_ICR));
                    } else {
                        // Empty night mode reply: the toggle is set back from ict_status, on only
                        // when it is auto.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (deviceInfoAll != null) {
                                    if (!deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                        tog_night.setToggleOff();
                                    } else {
                                        tog_night.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case RESULT_DEVICE_SET_AUDIO:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DEVICE_SET_AUDIO));
                    } else {
                        // Empty voice notice reply: the toggle is set back from talking_notice,
                        // off only when it is off.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getTalking_notice().equals("off")) {
                                        tog_audio.setToggleOff();
                                    } else {
                                        tog_audio.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case RESULT_DEVICE_SET_VIDEO:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DEVICE_SET_VIDEO));
                    } else {
                        // Empty watching notice reply: the toggle is set back from
                        // watching_notice_status, off only when it is off.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getWatching_notice_status().equals("off")) {
                                        tog_video.setToggleOff();
                                    } else {
                                        tog_video.setToggleOn();
                                    }
                                }
                            }
                        });
                    }
                    break;
                case RESILT_SET_MOTION_DETECTION:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESILT_SET_MOTION_DETECTION));
                    } else {
                        // Empty motion detection reply: the alarm text is redrawn from the
                        // unchanged deviceInfoAll, so the edited infoAll is not adopted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (deviceInfoAll != null) {
                                    if (deviceInfoAll.getDESC().getSensitivity() != null && !deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                        if (Integer.parseInt(deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                                            tx_alarm.setText(R.string.ep_alarm_close);
                                        } else {
                                            tx_alarm.setText(R.string.ep_alram_open);
                                        }
                                    } else {
                                        tx_alarm.setText(R.string.ep_alarm_close);
                                    }
                                }
                            }
                        });

                    }
                    break;
                case RESULT_DELETE_TF_CARD:

                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_DELETE_TF_CARD));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_TF_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });

                    }
                    break;
                case RESULT_UNBIND_DEVICE:
                    if (!transResult.isEmpty()) {
                        EPApplication.getInstance().getExecutor().execute(new EPCastRunnable(transResult, RESULT_UNBIND_DEVICE));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });

                    }
                    break;
            }
        }
    };
    //查询最新版本网络请求回调接口
    private BrinovioUIDataListener<String> listener = new BrinovioUIDataListener<String>() {
        // Handles the firmware version answer, coming either from the server or from the reply
        // onIOTCanUpgrade builds. A 401 from the server forces logout; other errors are ignored.
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            }
        }

        @Override
        public void onResponse(String result) {
            // Server replies carry encoded fields that are decoded with decoder. The reply built
            // by onIOTCanUpgrade is plain text, so decoding is skipped while isIOTCanUpgrade is
            // true.
            final JaldeZoVersionInfoDao remoteVersionDao = gson.fromJson(result, JaldeZoVersionInfoDao.class);
            if (!isIOTCanUpgrade) {
                remoteVersionDao.setRe(decoder.decode3(remoteVersionDao.getRe()));
            }
            // Download URL, MD5 and version are decoded only when re is 1, the case that offers an
            // update below.
            if (remoteVersionDao.getRe().equals("1") && !isIOTCanUpgrade) {
                remoteVersionDao.setDownurl(decoder.decode3(remoteVersionDao.getDownurl()));
                remoteVersionDao.setMd5(decoder.decode3(remoteVersionDao.getMd5()));
                remoteVersionDao.setVersion(decoder.decode3(remoteVersionDao.getVersion()));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (remoteVersionDao.getRe().equals("1")) {
                        //最新的版本号
                        newVersion = remoteVersionDao.getVersion();
                        // Only versions longer than 12 characters are shown, cut to their last 12,
                        // so XYZ123456789012 is shown as 123456789012. Shorter versions leave the
                        // update row as it was.
                        if (newVersion != null && !newVersion.isEmpty() && newVersion.length() > 12) {
                            newVersion = newVersion.substring(newVersion.length() - 12, newVersion.length());
                            //提示要更新
                            tx_version.setText(getResources().getString(R.string.ep_tx_new_grade,
                                    newVersion));
                            lr_update.setClickable(true);
                        }
                    } else if (deviceInfoService != null) {
                        deviceInfoService.closeKeepAlive();
                        deviceInfoService.stopUpgradeDevice(true);
                    }
                }
            });

        }
    };
    //升级完成后注册设备状态监听
    private LiveRunnable liveRunnable;
    /**
     * Progress dialog of a running upgrade; whether it exists decides whether onUpgradeProgress
     * updates anything.
     */
    private EPFirmDownLoadDialog downLoadDialog;
    private EPFirmUpdateLoadingDialog loadingDialog;
    /**
     * Shown when progress reaches 100; closed by LiveRunnable, by deviceReceiver or on failure.
     */
    private EPFirmUpdateLoadingDialog resultDialog;
    private EPFirmUpdateLoadingDialog successDialog;
    /**
     * Parsed card sizes with the unit removed. totle is also used for the card text after a wipe.
     */
    private float userspace;
    private float totle;

    /**
     * 升级完成后注册设备状态广播，等待设备重新上线
     */
    private class LiveRunnable implements Runnable {
        @Override
        public void run() {
            // Registers deviceReceiver for EP_DEVICE_STATUS_NOTIFACTION and creates the filter on
            // first use. deviceReceiver clears intentFilter when it unregisters itself, and
            // onDestroy unregisters while it is non-null.
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            }
            if (intentFilter == null) {
                intentFilter = new IntentFilter("EP_DEVICE_STATUS_NOTIFACTION");
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            } else {
                localBroadcastManager.registerReceiver(deviceReceiver, intentFilter);
            }
            // The result dialog from the 100 percent step is closed after the 60 second wait,
            // whether or not the device is back online.
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
        }
    }


    /**
     * Created once and reused. Touching outside does not close it, and cancelling it, for example
     * with the back key, finishes the whole screen rather than only abandoning the command.
     */
    private void showLoadingDialog() {
        if (deviceLoadingDialog == null) {
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already hidden, so every reply path
     * calls it freely.
     */
    private void hideLoadingDialog() {
        if (deviceLoadingDialog != null && deviceLoadingDialog.isShowing()) {
            deviceLoadingDialog.dismiss();
        }

    }

    /**
     * 获取最新版本网络请求
     *
     * @param postStr
     */
    private void requestNewVersion(String postStr) {

        // POSTs the JSON of versionReqDao to the version URL with null for the header map; the
        // answer goes to listener.
        EPStringRequest request = new EPStringRequest(Request.Method.POST, EPResultCode.VERSION_REQUEST_URL, postStr, listener, null);
        EPApplication.getInstance().getRequestQueue().add(request);

    }

    /**
     * 解绑服务
     */
    private void unbindLocal() {
        // Clearing infoConnection makes a second call a no-op, as happens when the logout receiver
        // and then onDestroy both run.
        if (infoConnection != null) {
            unbindService(infoConnection);
            infoConnection = null;
        }
    }

    /**
     * 获取分享数量
     */
    private void getShareCount() {

        // The encoded token goes into the Authorization header. If encoding throws, the request is
        // still sent without that header.
        Map<String, String> token = new HashMap<String, String>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        EPStringRequest request = new EPStringRequest(Request.Method.GET, EPConstantValue.EP_BASE_URL + "/user/queryCameraShareInfo" + "?cameraid=" + uuid, new ListResponse(), token);
        EPApplication.getInstance().getRequestQueue().add(request);

    }

    /**
     * 显示选择器
     *
     * @param id
     */
    private void showSelector(@IdRes int id) {
        // Refills the shared mList for the chosen wheel, marks the current choice, and shows a
        // bottom wheel whose pick updates the text and the stored setting.
        if (mList == null) {
            mList = new ArrayList<EPTypeBean>();
        }
        mList.clear();
        switch (id) {
            case R.id.epl_device_rotation:
                EPTypeBean typeBeanUp = new EPTypeBean(0, getResources().getString(R.string.ep_tx_camera_up));
                EPTypeBean typeBeanDown = new EPTypeBean(1, getResources().getString(R.string.ep_tx_camera_down));
                mList.add(typeBeanUp);
                mList.add(typeBeanDown);
                // No matrix counts as lens up, so entry 0 is checked.
                if (matrix == null || matrix.isEmpty()) {
                    mList.get(0).setNowChecked(true);
                } else {
                    if (EPCommonMethod.getMatrixType(matrix) != 0) {
                        mList.get(1).setNowChecked(true);
                    } else {
                        mList.get(0).setNowChecked(true);
                    }
                }
                Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_rotation.setText(mList.get(postion).getName());
                        //设置向上还是向下
                        if (postion == 1) {
                            // Index 1 is lens down and is sent as type 1; any other index is lens
                            // up, type 0. The text is then set again from the string resource.
                            setAlertTurn(1);
                            tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                        } else {
                            setAlertTurn(0);
                            tx_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                        }
                    }
                });
                break;
            case R.id.epl_device_download_time:
                EPTypeBean typeBean = new EPTypeBean(0, "30s");
                EPTypeBean typeBean1 = new EPTypeBean(1, "1min");
                EPTypeBean typeBean2 = new EPTypeBean(2, "2min");
                mList.add(typeBean);
                mList.add(typeBean1);
                mList.add(typeBean2);
                // nowDownloadTime indexes the three options here, so it must stay within 0 to 2.
                mList.get(nowDownloadTime).setNowChecked(true);
                Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_download_time.setText(mList.get(postion).getName());
                        // Maps the label back to seconds and index, so 1min stores 60 and index 1,
                        // then updates the stored record for this gid.
                        switch (mList.get(postion).getName()) {
                            case "30s":
                                downLoadTimeDao.setTime(30);
                                nowDownloadTime = 0;
                                break;
                            case "1min":
                                downLoadTimeDao.setTime(60);
                                nowDownloadTime = 1;
                                break;
                            case "2min":
                                downLoadTimeDao.setTime(120);
                                nowDownloadTime = 2;
                                break;
                        }
                        EPUtilsClass.getDb().update(downLoadTimeDao);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 设置镜头朝向（更新矩阵）
     */
    private void setAlertTurn(int type) {
        // Rebuilds matrix from the numbers EPCommonMethod.getMatrix returns, joined by commas with
        // the type appended last: values 1.0 and 0.0 with type 1 give 1.0,0.0,1. It keeps the
        // result locally and POSTs it with uuid; AlertTurnResponse only logs errors.
        EPAlertTurn alertTurn = new EPAlertTurn();
        alertTurn.setUuid(uuid);
        Map<String, String> token = new HashMap<String, String>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        float[] mat = EPCommonMethod.getMatrix(matrix);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mat.length; i++) {
            sb.append(mat[i]).append(",");
        }
        sb.append(type);
        String matrixStr = sb.toString();
        matrix = matrixStr;
        alertTurn.setMatrix(matrix);
        String alertTurnStr = EPUtilsClass.ObjectToJson(alertTurn);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/updateCameraMatrix", alertTurnStr, ResultTypeDao.class, new AlertTurnResponse(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 设置关机
     */
    private void shutDown() {
        // Tells the server the camera is shutting down. Only the power toggle calls it, when
        // switched off, alongside the device command; ShutDownResponse only logs.
        EPShutDownDao shutDownDao = new EPShutDownDao();
        shutDownDao.setUuid(uuid);
        Map<String, String> token = new HashMap<String, String>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String json_shutDown = EPUtilsClass.ObjectToJson(shutDownDao);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/camera/shutdown", json_shutDown, ResultTypeDao.class, new ShutDownResponse(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 回调主线程 进行UI处理
     */
    private static class DeviceHandler extends BrinovioWeakHandler<EPDeviceSettingActivity> {

        /**
         * Holds the activity through the weak handler base class. handleMessage asks for it with
         * getOwner and ignores the message when that returns null.
         */
        DeviceHandler(EPDeviceSettingActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            EPDeviceSettingActivity settingActivity = getOwner();

            if (settingActivity != null) {
                // Every reply hides the loading dialog except unbind, whose success goes on to the
                // server removal and keeps the dialog up.
                if (msg.what != RESULT_UNBIND_DEVICE) {
                    settingActivity.hideLoadingDialog();
                }
                switch (msg.what) {
                    case RESULT_DEVICE_GETSTATUS:
                        // Stores the parsed status, which may be null, and then fills the card
                        // text and toggles from it.
                        settingActivity.deviceInfoAll = (JaldeZoDeviceInfoAll) msg.obj;
                        if (settingActivity.deviceInfoAll != null) {
                            // Same size parsing as onCreate: the two-character unit is cut off,
                            // and a total of 0 means no card.
                            String used_space = settingActivity.deviceInfoAll.getDESC().getUsed_space();
                            String total_space = settingActivity.deviceInfoAll.getDESC().getTotal_space();
                            settingActivity.userspace = Float.valueOf(used_space.substring(0, used_space.length() - 2));
                            settingActivity.totle = Float.valueOf(total_space.substring(0, total_space.length() - 2));
                            if (settingActivity.totle == 0) {
                                settingActivity.tx_tf_content.setText(R.string.ep_tf_empty);
                                settingActivity.hasCard = false;
                            } else {
                                if (used_space.contains("MB")) {
                                    settingActivity.tx_tf_content.setText((Math.rint(settingActivity.userspace) + "MB/" + Math.rint(settingActivity.totle)) + "G");
                                } else if (used_space.contains("KB")) {
                                    settingActivity.tx_tf_content.setText("0MB/" + Math.rint(settingActivity.totle) + "G");
                                } else {
                                    settingActivity.tx_tf_content.setText((Math.rint(settingActivity.userspace) + "G/" + Math.rint(settingActivity.totle)) + "G");
                                }
                                settingActivity.hasCard = true;
                            }
                        }

                        if (settingActivity.deviceInfoAll != null && settingActivity.deviceInfoAll.getCODE() != -1) {
                            if (settingActivity.deviceInfoAll.getDESC().getCamera_status().equals("wake_up")) {
                                // On wake_up the service session is started again only when the
                                // application reports no update enabled for this gid.
                                if (settingActivity.deviceInfoService != null && !EPApplication.getInstance().isEnableUpdate(settingActivity.gid)) {
                                    settingActivity.deviceInfoService.start(settingActivity.gid, "admin", "admin", 0);
                                }
                                settingActivity.tog_pano.setToggleOn();
                                settingActivity.epl_setting_auto.setVisibility(View.VISIBLE);
                            } else {
                                settingActivity.tog_pano.setToggleOff();
                                settingActivity.epl_setting_auto.setVisibility(View.GONE);
                            }

                            if (settingActivity.deviceInfoAll.getDESC().getTalking_notice().equals("on")) {
                                settingActivity.tog_audio.setToggleOn();
                            }
                            if (settingActivity.deviceInfoAll.getDESC().getWatching_notice_status().equals("on")) {
                                settingActivity.tog_video.setToggleOn();
                            }
                            if (settingActivity.deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                settingActivity.tog_night.setToggleOn();
                            }

                            if (settingActivity.deviceInfoAll.getDESC().getSensitivity() != null && !settingActivity.deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                if (Integer.parseInt(settingActivity.deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                                    settingActivity.tx_alarm.setText(R.string.ep_alarm_close);
                                } else {
                                    settingActivity.tx_alarm.setText(R.string.ep_alram_open);
                                }
                            } else {
                                settingActivity.tx_alarm.setText(R.string.ep_alarm_close);
                            }
                        }
                        // Attached even when the parsed status is null or its CODE is -1. With a
                        // null deviceInfoAll the listener then sends no device command.
                        settingActivity.tog_night.setOnToggleChanged(settingActivity.onToggleChangedListener);
                        settingActivity.tog_pano.setOnToggleChanged(settingActivity.onToggleChangedListener);
                        settingActivity.tog_audio.setOnToggleChanged(settingActivity.onToggleChangedListener);
                        settingActivity.tog_video.setOnToggleChanged(settingActivity.onToggleChangedListener);
                        break;

                    case RESULT_DEVICE_SENDEVENT:
                        JaldeZoResultDao resultDao = (JaldeZoResultDao) msg.obj;
                        // A non-zero CODE means failure: a toast is shown and the toggle is set
                        // back from the last known status.
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep__tx_set_viedio_fail,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            if (settingActivity.deviceInfoAll != null) {
                                if (settingActivity.deviceInfoAll.getDESC().getCamera_status().equals("sleep")) {
                                    settingActivity.tog_pano.setToggleOff();
                                    settingActivity.epl_setting_auto.setVisibility(View.GONE);
                                } else {
                                    settingActivity.tog_pano.setToggleOn();
                                    settingActivity.epl_setting_auto.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // On success other screens receive EP_SWITCH_CAMERA_STATUS with the
                            // new status, and deviceInfoAll is updated so later failure resets
                            // start from it.
                            if (settingActivity.localBroadcastManager != null) {
                                Intent intent = new Intent("EP_SWITCH_CAMERA_STATUS");
                                intent.putExtra("isWake", settingActivity.newValue);
                                settingActivity.localBroadcastManager.sendBroadcast(intent);
                            }
                            if (settingActivity.deviceInfoAll != null) {
                                settingActivity.deviceInfoAll.getDESC().setCamera_status(settingActivity.newValue);
                                if (settingActivity.newValue.equals("wake_up")) {
                                    if (!(settingActivity.epl_setting_auto.getVisibility() == View.VISIBLE)) {
                                        settingActivity.epl_setting_auto.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (settingActivity.epl_setting_auto.getVisibility() == View.VISIBLE) {
                                        settingActivity.epl_setting_auto.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        break;

                    case RESULT_DEVICE_SET_ICR:
                        resultDao = (JaldeZoResultDao) msg.obj;
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_set_night_mode_fail,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            if (settingActivity.deviceInfoAll != null) {
                                if (!settingActivity.deviceInfoAll.getDESC().getIct_status().equals("auto")) {
                                    settingActivity.tog_night.setToggleOff();
                                } else {
                                    settingActivity.tog_night.setToggleOn();
                                }
                            }
                        } else {
                            if (settingActivity.deviceInfoAll != null) {
                                // newValue true maps to the status auto, anything else to color.
                                settingActivity.deviceInfoAll.getDESC().setIct_status(settingActivity.newValue.equals("true") ? "auto" : "color");
                            }
                        }
                        break;

                    case RESULT_DEVICE_SET_AUDIO:
                        resultDao = (JaldeZoResultDao) msg.obj;
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_set_voice_reminder_fail,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            if (settingActivity.deviceInfoAll != null) {
                                if (settingActivity.deviceInfoAll.getDESC().getTalking_notice().equals("off")) {
                                    settingActivity.tog_audio.setToggleOff();
                                } else {
                                    settingActivity.tog_audio.setToggleOn();
                                }
                            }
                        } else {
                            if (settingActivity.deviceInfoAll != null) {
                                // newValue true maps to on, anything else to off.
                                settingActivity.deviceInfoAll.getDESC().setTalking_notice(settingActivity.newValue.equals("true") ? "on" : "off");
                            }
                        }
                        break;

                    case RESULT_DEVICE_SET_VIDEO:
                        resultDao = (JaldeZoResultDao) msg.obj;
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_set_look_reminder_fail,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            if (settingActivity.deviceInfoAll != null) {
                                if (settingActivity.deviceInfoAll.getDESC().getWatching_notice_status().equals("off")) {
                                    settingActivity.tog_video.setToggleOff();
                                } else {
                                    settingActivity.tog_video.setToggleOn();
                                }
                            }
                        } else {
                            if (settingActivity.deviceInfoAll != null) {
                                // newValue true maps to on, anything else to off.
                                settingActivity.deviceInfoAll.getDESC().setWatching_notice_status(settingActivity.newValue.equals("true") ? "on" : "off");
                            }
                        }
                        break;

                    case RESILT_SET_MOTION_DETECTION:
                        resultDao = (JaldeZoResultDao) msg.obj;
                        // Any CODE of 0 or more adopts the edited infoAll; the alarm text is then
                        // redrawn from deviceInfoAll either way.
                        if (resultDao.getCODE() >= 0) {
                            settingActivity.deviceInfoAll = settingActivity.infoAll;
                        }
                        settingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                settingActivity.hideLoadingDialog();
                                if (settingActivity.deviceInfoAll != null) {
                                    if (settingActivity.deviceInfoAll.getDESC().getSensitivity() != null && !settingActivity.deviceInfoAll.getDESC().getSensitivity().isEmpty()) {
                                        if (Integer.parseInt(settingActivity.deviceInfoAll.getDESC().getSensitivity()) <= 0) {
                                            settingActivity.tx_alarm.setText(R.string.ep_alarm_close);
                                        } else {
                                            settingActivity.tx_alarm.setText(R.string.ep_alram_open);
                                        }
                                    } else {
                                        settingActivity.tx_alarm.setText(R.string.ep_alarm_close);
                                    }
                                }
                            }
                        });

                        break;

                    case RESULT_DELETE_TF_CARD:

                        resultDao = (JaldeZoResultDao) msg.obj;
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_delete_TF_failed,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        } else {
                            settingActivity.hasClearCard = true;
                            // After a wipe, used space shows 0MB and total shows the raw float, so
                            // 29.7 stays 29.7 instead of being rounded as on the other paths.
                            settingActivity.tx_tf_content.setText("0MB/" + settingActivity.totle + "G");
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_delete_TF_success,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                        }
                        break;

                    case RESULT_UNBIND_DEVICE:
                        resultDao = (JaldeZoResultDao) msg.obj;
                        if (resultDao.getCODE() != 0) {
                            ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_delete_camera_failed,
                                    Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            settingActivity.hideLoadingDialog();
                        } else {
                            try {
                                // The device unbind succeeded, so the camera is now removed on the
                                // server; ResponseListener hides the loading dialog when that
                                // answers.
                                settingActivity.deleteDeviceByUUID();
                            } catch (NoSuchAlgorithmException e) {
                                settingActivity.hideLoadingDialog();
                                ShowToast.makeTextAnim(settingActivity, R.string.ep_tx_delete_camera_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        }
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * 数据绑定执行者
     */
    private ServiceConnection infoConnection;

    /**
     * Handles the server removal reply. A 401 forces logout. Code 0 broadcasts EP_MESSAGE_LOGOUT,
     * which makes this screen release its service, drops the gid from alarm push, pops all
     * activities except the main one, and finishes.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hideLoadingDialog();
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPApplication.getInstance(), R.string.ep_tx_error_network,
                        2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }

        @Override
        public void onResponse(ResultTypeDao t) {
            hideLoadingDialog();
            if (t.getCode() == 0) {
                if (localBroadcastManager != null) {
                    Intent intent = new Intent("EP_MESSAGE_LOGOUT");
                    localBroadcastManager.sendBroadcast(intent);
                }

                BrinovioAlarmPushTools.getInstance().removeGid(gid);
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_success,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                finish();
            } else {
                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_delete_camera_failed,
                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * Throws when the token cannot be encoded; DeviceHandler reports that as a removal failure.
     * The request carries a null body and the token header.
     */
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        Map<String, String> token = new HashMap<String, String>();
        token.put("Authorization", EPUtilsClass.getEncodeToken());
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(EPConstantValue.EP_BASE_URL + "/camera/remove" + "?cameraid=" + uuid, ResultTypeDao.class, null, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Closes each dialog that may be showing; called from onDestroy and from the logout receiver.
     */
    private void dismissDialog() {
        if (delDialog != null && delDialog.isShowing()) {
            delDialog.dismiss();
        }
        hideLoadingDialog();

        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if (wifiCommonDialog != null && wifiCommonDialog.isShowing()) {
            wifiCommonDialog.dismiss();
        }
    }

    /**
     * Only logs the shutdown outcome; nothing in the UI depends on it.
     */
    private class ShutDownResponse implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null) {
                Log.e("tag", "ErrorCode------>" + volleyError.networkResponse.statusCode);
            }
        }

        @Override
        public void onResponse(ResultTypeDao typeDao) {
            Log.e("tag", "shutDaocode--->" + typeDao.getCode());
        }
    }

    /**
     * Only logs an error status; a successful reply is ignored because the matrix was already
     * updated locally.
     */
    private class AlertTurnResponse implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null) {
                Log.e("tag", "volley---->" + volleyError.networkResponse.statusCode);
            }
        }

        @Override
        public void onResponse(ResultTypeDao typeDao) {
        }
    }

    /**
     * 网络listener  得到分享数量
     */
    class ListResponse implements BrinovioUIDataListener<String> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(String result) {
            // Code 0 shows the number of share entries out of 2. Any other code shows the last
            // known shareCount, which is 0 at first. Errors leave the text as it was.
            if (result != null) {
                EPShareCaremaInfo dao = gson.fromJson(result, EPShareCaremaInfo.class);
                int code = dao.getCode();
                if (code == 0) {
                    List<EPShareCaremaInfo.ShareCaremaInfo> usergroup = dao.getUsergroup();
                    shareCount = usergroup.size();
                    tx_share_open.setText(shareCount + "/2");
                } else {
                    tx_share_open.setText(shareCount + "/2");
                }
            }
        }
    }

    /**
     * toggle的监听
     */
    private EPToggleButton.OnToggleChanged onToggleChangedListener = new EPToggleButton.OnToggleChanged() {
        @Override
        public void onToggle(boolean on, @IdRes int id) {
            // Device toggles act only while deviceInfoAll is set. Each one sends the command,
            // records newValue and currentState for the reply, and shows the modal loading dialog,
            // which blocks further taps until the reply is handled.
            switch (id) {
                case R.id.ep_view_toggle_pano:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setCameraStatus(on, gid, "admin", "admin", 0);
                        newValue = on ? "wake_up" : "sleep";
                        currentState = RESULT_DEVICE_SENDEVENT;
                        if (!on) {
                            // Turning power off also notifies the server through shutDown.
                            shutDown();
                        }
                        showLoadingDialog();
                    }
                    break;

                case R.id.ep_view_toggle_night:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setICR(on, gid, "admin", "admin", 0);
                        newValue = String.valueOf(on);
                        currentState = RESULT_DEVICE_SET_ICR;
                        showLoadingDialog();
                    }
                    break;

                case R.id.ep_view_toggle_timestamp:
                    // Timestamp visibility is stored as a local setting per gid; no device command
                    // or loading dialog is involved.
                    EPCommonMethod.setIsShowTimeStamp(EPDeviceSettingActivity.this, gid, on);
                    break;

                case R.id.ep_view_toggle_audio:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setTalkingNotice(on, gid, "admin", "admin", 0);
                        newValue = String.valueOf(on);
                        currentState = RESULT_DEVICE_SET_AUDIO;
                        showLoadingDialog();
                    }
                    break;

                case R.id.ep_view_toggle_video:
                    if (deviceInfoAll != null) {
                        deviceInfoService.setWatchingNotice(on, gid, "admin", "admin", 0);
                        newValue = String.valueOf(on);
                        currentState = RESULT_DEVICE_SET_VIDEO;
                        showLoadingDialog();
                    }
                    break;
            }
        }
    };
    //设备状态广播接收者
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        // Waits for the device to come back online after an upgrade. Only a broadcast for this gid
        // with status true has an effect: it shows the success state, marks the version as newest
        // and unregisters this receiver.
        @Override
        public void onReceive(Context context, Intent intent) {

            String rc_gid = intent.getStringExtra("gid");
            if (rc_gid.equals(gid)) {
                boolean status = intent.getBooleanExtra("status", false);
                if (status == true) {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (successDialog != null) {
                        successDialog.dismiss();
                        successDialog = null;
                    }
                    successDialog = new EPFirmUpdateLoadingDialog(EPDeviceSettingActivity.this, false, true);
                    successDialog.setCanceledOnTouchOutside(true);
                    successDialog.show();
                    tx_version.setText(R.string.ep_tx_pano_device_newest);
                    tx_current_version.setText(newVersion);
                    lr_update.setClickable(false);
                    successDialog.dismiss();
                    if (localBroadcastManager != null && deviceReceiver != null) {
                        localBroadcastManager.unregisterReceiver(deviceReceiver);
                        // Clearing intentFilter tells onDestroy and LiveRunnable that the receiver
                        // is no longer registered.
                        intentFilter = null;
                    }
                }
            }
        }
    };

    /**
     * Listener for the upgrade confirmation dialog: doConfirm only closes it, while doCancel
     * starts the upgrade.
     */
    private class DeviceClickListener implements AppleDialog.ClickListenerInterface {
        @Override
        public void doConfirm() {
            if (showDlg!=null) {
                showDlg.dismiss();
            }

        }

        @Override
        public void doCancel() {
            if (showDlg!=null) {
                showDlg.dismiss();
                // The progress dialog is created before the upgrade starts, so that progress
                // reports have a dialog to update. The IOT path is used when the IOT check allowed
                // an upgrade; otherwise the service upgrades the device.
                downLoadDialog = new EPFirmDownLoadDialog(EPDeviceSettingActivity.this,"package");
                downLoadDialog.show();
                if (isIOTCanUpgrade) {
                    IOTDevManager.getInstance().startUpgrade(uuid);
                } else {
                    deviceInfoService.upgradeDevice();
                }
            }
        }
    }

    /*************************************************************
     * 在后台线程解析设备返回结果
     */
    private class EPCastRunnable implements Runnable {
        private String resultCode;
        private int controlType;

        EPCastRunnable(String resultCode, int ControlType) {
            this.resultCode = resultCode;
            this.controlType = ControlType;
        }

        /**
         * Parses one reply off the UI thread and posts a Message whose what equals controlType to
         * handler. In the status case, a failure returns without posting any message.
         */
        @Override
        public void run() {
            Message message = Message.obtain();

            switch (controlType) {
                case RESULT_DEVICE_GETSTATUS:
                    try {

                        // Status replies shorter than 36 characters count as failure before any
                        // parsing is tried.
                        if (resultCode.length() < 36) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed,
                                            Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                            });
                            return;
                        }
                        // fromatGson is shared by executor tasks, so each parse runs while holding
                        // gsonLock.
                        gsonLock.lock();
                        JaldeZoDeviceInfoAll infoAll;
                        try {
                            infoAll = fromatGson.fromJson(resultCode, JaldeZoDeviceInfoAll.class);
                        } finally {
                            gsonLock.unlock();
                        }
                        message.what = RESULT_DEVICE_GETSTATUS;
                        message.obj = infoAll;
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ShowToast.makeTextAnim(EPDeviceSettingActivity.this, R.string.ep_tx_get_device_info_failed,
                                        Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        });
                        return;
                    }
                    break;
                case RESULT_DEVICE_SENDEVENT:
                    gsonLock.lock();
                    // Command replies are parsed as JaldeZoResultDao, and its CODE decides
                    // success. Unlike the status case, a parse exception here is not caught.
                    JaldeZoResultDao infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_DEVICE_SENDEVENT;
                    message.obj = infoAll;
                    break;

                case RESULT_DEVICE_SET_ICR:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_DEVICE_SET_ICR;
                    message.obj = infoAll;
                    break;
                case RESULT_DEVICE_SET_VIDEO:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_DEVICE_SET_VIDEO;
                    message.obj = infoAll;
                    break;
                case RESULT_DEVICE_SET_AUDIO:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_DEVICE_SET_AUDIO;
                    message.obj = infoAll;
                    break;
                case RESILT_SET_MOTION_DETECTION:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESILT_SET_MOTION_DETECTION;
                    message.obj = infoAll;
                    break;
                case RESULT_DELETE_TF_CARD:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_DELETE_TF_CARD;
                    message.obj = infoAll;

                    break;

                case RESULT_UNBIND_DEVICE:
                    gsonLock.lock();
                    infoAll = fromatGson.fromJson(resultCode, JaldeZoResultDao.class);
                    gsonLock.unlock();
                    message.what = RESULT_UNBIND_DEVICE;
                    message.obj = infoAll;
                    break;
            }
            // Posted for every kind handled above. An unknown controlType would post what 0, which
            // DeviceHandler only uses to hide the loading dialog.
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the download time record for gid, or saves a new 30 second one, then maps the seconds
     * to a label and index: 30, 60 and 120 give 30s, 1min and 2min with 0, 1 and 2. Any other
     * stored value leaves the text and index unchanged.
     */
    private void initDownloadTime() {
        downLoadTimeDao = EPUtilsClass.getDb().findById(gid, EPDownLoadTimeDao.class);
        if (downLoadTimeDao == null) {
            downLoadTimeDao = new EPDownLoadTimeDao();
            downLoadTimeDao.setGid(gid);
            downLoadTimeDao.setTime(30);
            EPUtilsClass.getDb().save(downLoadTimeDao);
        }

        switch (downLoadTimeDao.getTime()) {
            case 30:
                tx_download_time.setText("30s");
                nowDownloadTime = 0;
                break;
            case 60:
                tx_download_time.setText("1min");
                nowDownloadTime = 1;
                break;
            case 120:
                tx_download_time.setText("2min");
                nowDownloadTime = 2;
                break;
        }
    }

    // 自动校准：手机与设备须在同一 WiFi 下

    private void vertifyAutoCalibrate() {
        // Opens calibration only after two checks. The phone's connected SSID must equal the
        // device's SSID and the device must report a local IP. A socket query to that IP must then
        // return this gid. Any failure shows the same-Wi-Fi notice.
        if (deviceInfoAll == null) {
            return;
        }

        localIp = deviceInfoAll.getDESC().getLocalIP();
        String phoneWiFi = EPUtilsClass.getConnectWifiSsid(this);

        // The device SSID is trimmed before the comparison, but the phone's SSID is compared as
        // returned.
        boolean isCanAutoCal = phoneWiFi.equals(deviceInfoAll.getDESC().getSsid().trim()) && localIp != null && !localIp.isEmpty();

        if (!isCanAutoCal) {
            Log.e("brinovio", "auto err: ssid not same");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisableAutoDialog();
                }
            });
            return;
        }
        // 确认局域网内该 IP 上的设备就是当前设备
        CGI.getGIDInfoWithSocketAsync(localIp, new CGI.OnGetSnInfoCallback() {
            @Override
            public void onSnCallback(final String sn) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is handled on the UI thread. A null sn counts as a mismatch,
                        // and a match hides the loading dialog before calibration opens.
                        if(sn==null || !sn.equals(gid)) {
                            Log.e("brinovio", "auto err: sn(" + gid +"!=" + (sn == null ? "null" : sn) + ") not same");
                            showDisableAutoDialog();
                        } else {
                            hideLoadingDialog();
                            EPAutoCalibrationActivity.startActivity(EPDeviceSettingActivity.this,gid,localIp,panoName,template,devType);
                        }
                    }
                });
            }
        });
    }


    /**
     * Hides the loading dialog and shows the reusable, non-cancelable same-Wi-Fi notice; both of
     * its buttons only dismiss it.
     */
    private void showDisableAutoDialog() {
        hideLoadingDialog();

        if (wifiCommonDialog == null) {
            wifiCommonDialog = new EPNotifyCommonDialog(this, R.string.ep_wifi_must_same, R.string.ep_know, -1, R.color.ep_theme_color, 0);
            wifiCommonDialog.setCancelable(false);
            wifiCommonDialog.setCanceledOnTouchOutside(false);
            wifiCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                @Override
                public void doFirst() {
                    if (wifiCommonDialog != null && wifiCommonDialog.isShowing()) {
                        wifiCommonDialog.dismiss();
                    }
                }

                @Override
                public void doSecond() {
                    if (wifiCommonDialog != null && wifiCommonDialog.isShowing()) {
                        wifiCommonDialog.dismiss();
                    }
                }
            });
        }
        wifiCommonDialog.show();
    }

    /**
     * Holds the service status code acted on in onUpgradeStatus and the version check URL, which
     * the system property ep.version.match.url can override.
     */
    private static class EPResultCode {
        private final static int loadDeviceInfo = 17242;
        final static String VERSION_REQUEST_URL = System.getProperty("ep.version.match.url", "https://firmware-check.example/g_version_match.php");
    }

    /**
     * Stops first so that only one polling chain is queued, then posts an immediate query.
     */
    private void startIOTProgressCheckTask() {
        stopIOTProgressCheckTask();
        handler.post(iotProgressCheckTask);
    }

    /**
     * Removes any pending poll; safe to call when nothing is queued, as onDestroy does.
     */
    private void stopIOTProgressCheckTask() {
        handler.removeCallbacks(iotProgressCheckTask);
    }

    /**
     * Records the IOT check result. With an upgrade, device_version becomes the reported current
     * version, and a reply with re 1 and the new version is handed to listener, so the UI shows it
     * like a server answer. Without one, the server query is sent only if onDeviceInfo has already
     * filled versionReqDao.
     */
    @Override
    public void onIOTCanUpgrade(String uuid, boolean canUpgrade, final String new_version,String currentVesrion) {
        Log.e("brinovio", "onIOTCanUpgrade:" + uuid + ",canUpgrade:" + canUpgrade + ",new_version:" + new_version);
        isIOTUpgradeChecked = true;
        isIOTCanUpgrade = canUpgrade;
        if (isIOTCanUpgrade) {
            device_version = currentVesrion;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isIOTCanUpgrade) {
                        listener.onErrorResponse(new VolleyError());
                    } else {
                        JaldeZoVersionInfoDao result = new JaldeZoVersionInfoDao();
                        result.setRe("1");
                        result.setVersion(new_version);
                        listener.onResponse(JSON.toJSONString(result));
                    }
                }
            });
        } else if (versionReqDao != null) {
            requestNewVersion(EPUtilsClass.ObjectToJson(versionReqDao));
        }
    }

    /**
     * A successful start begins progress polling; a failed start is handled like a failed upgrade.
     */
    @Override
    public void onIOTstartUpgrade(String uuid, boolean succeed) {
        Log.e("brinovio", "onIOTstartUpgrade:" + uuid + ",succeed:" + succeed);
        isIOTUpgrading = succeed;
        if (isIOTUpgrading) {
            startIOTProgressCheckTask();
        } else {
            onIOTUpgradeFailed();
        }
    }

    /**
     * Stops polling and reuses the service failure path, so both upgrade paths show the same
     * failure dialog.
     */
    @Override
    public void onIOTUpgradeFailed() {
        Log.e("brinovio","onIOTUpgradeFailed");
        stopIOTProgressCheckTask();
        if (callback != null) {
            callback.onUpgradeFailed(0);
        }
    }

    /**
     * Passes the percent to the shared progress handler. Polling stops at 100 or more, while the
     * result dialog appears only at exactly 100.
     */
    @Override
    public void onIOTUpgradeProgress(int percent) {
        Log.e("brinovio","onIOTUpgradeProgress:" + percent);
        if (callback != null) {
            callback.onUpgradeProgress(percent);
        }
        if (percent >= 100) {
            stopIOTProgressCheckTask();
        }
    }
}
