/*
 * Loads today's motion alarms for a chosen set of cameras and lets the user open each alarm's
 * picture. The page binds EPRemoteAlarmService and, once connected, asks it for one camera's
 * history at a time. Each success or failure callback advances loadIndex and starts the next
 * camera. Results fill per-camera groups for deviceAdapter and one shared todayList for
 * timeAdapter, and both lists are redrawn once the last camera is done. Opening an alarm that has
 * no local picture first connects to its camera. The file is then requested by the cloud name kept
 * in alarmFiles, and the bytes are written to the alarm's path and shown. downloadInfo marks the
 * single pending download across these callbacks.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPAlarmVideoAdapter;
import com.brinovio.eapilpanorama.adapter.EPAlarmVideoByTimeAdapter;
import com.brinovio.eapilpanorama.adapter.EPAlramGridViewAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDaoList;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoTimeDaoList;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.services.EPRemoteAlarmService;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.jaldezo.gsdk.entry.PushAlarmFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * Today's motion alarms of the owned cameras (or only of the "gid" camera when opened from an
 * alarm notification), grouped by camera or by time. Tapping an alarm fetches its picture from
 * the camera, keeps it as alarm media and shows it in EPLocalPlayActivity.
 */
public class EPActivityMotionPage extends BrinovioActivity implements EPRemoteAlarmService.EPRemoteAlarmCallback,
        EPAlramGridViewAdapter.GridViewClickCallback {

    // Page size handed to the alarm service: the most alarms listed per camera.
    private static final int ALARM_PAGE_SIZE = 100;

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout lr_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_rad_alarm_device, click = "onClick")
    private RadioButton rad_device;
    @ViewInject(id = R.id.ep_rad_alarm_time, click = "onClick")
    private RadioButton rad_time;
    @ViewInject(id = R.id.ep_list_alarm)
    private ListView list_alarm;
    @ViewInject(id = R.id.ep_tx_alarm_empty)
    private TextView tx_empty;

    private EPAlarmVideoAdapter deviceAdapter;
    private EPAlarmVideoByTimeAdapter timeAdapter;
    private JaldeZoAlarmInfoTimeDaoList todayList;
    /**
     * Fixed in onCreate, then walked in order by loadIndex.
     */
    private List<JaldeZoCameraInfoDao> cameras = new ArrayList<>();
    /**
     * Points at the camera whose history request is outstanding; loading is finished when it
     * reaches cameras.size().
     */
    private int loadIndex = 0;
    /**
     * Used as both start and end of the history range, so only alarms from the current local date
     * are asked for.
     */
    private String today;
    // Cloud file name of each alarm, by alarm id.
    private Map<String, String> alarmFiles = new HashMap<>();
    /**
     * The alarm whose picture is being fetched; it is non-null from the tap until the file arrives
     * or fails, and callbacks that find it null are ignored.
     */
    private JaldeZoAlarmInfoDao downloadInfo;
    private EPRemoteAlarmService alarmService;
    private EPDeviceLoadingDialog loadingDialog;

    /**
     * Loading starts here rather than in onCreate because the service is usable only after
     * binding.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            alarmService = ((EPRemoteAlarmService.EPRemoteAlarmBinder) service).getService();
            // The callback is set before the first request so that request's result comes back to
            // this page.
            alarmService.setAlarmCallback(EPActivityMotionPage.this);
            loadNext();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the service gone, later taps that need a download are ignored.
            alarmService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_motion_page);
        tx_title.setText(R.string.ep_scr_tx_motion_page);
        imgbtn_share.setVisibility(View.GONE);
        // The alarms are being looked at, so the device list's reminder is cleared.
        EPApplication.getInstance().setHasNewReminder(false);
        String gid = getIntent().getStringExtra("gid");
        // With a gid, only the camera whose trimmed gid matches is kept; without one, only cameras
        // with no share code are kept, so shared cameras are left out.
        for (JaldeZoCameraInfoDao camera : EPApplication.getInstance().getGlobalInfoList()) {
            if (gid != null) {
                if (camera.getGid().trim().equals(gid.trim())) {
                    cameras.add(camera);
                }
            } else if (camera.getSharecode() == null || camera.getSharecode().isEmpty()) {
                cameras.add(camera);
            }
        }
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        todayList = new JaldeZoAlarmInfoTimeDaoList();
        todayList.setAlarmDate(today);
        todayList.setInfoDaos(new ArrayList<JaldeZoAlarmInfoDao>());
        deviceAdapter = new EPAlarmVideoAdapter(this, this);
        timeAdapter = new EPAlarmVideoByTimeAdapter(this, this);
        // The device grouping is shown first, matching the checked radio button.
        rad_device.setChecked(true);
        list_alarm.setAdapter(deviceAdapter);
        // The dialog stays up until loadNext has gone through every camera.
        showLoadingDialog();
        bindService(new Intent(this, EPRemoteAlarmService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (alarmService != null) {
            // Detached before unbinding, so the service no longer holds this page as its callback.
            alarmService.setAlarmCallback(null);
        }
        unbindService(connection);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onClick(View view) {
        if (view == lr_back) {
            finish();
        } else if (view == rad_device) {
            // Both adapters are filled by the same loads; switching only swaps which one the list
            // shows.
            list_alarm.setAdapter(deviceAdapter);
        } else if (view == rad_time) {
            list_alarm.setAdapter(timeAdapter);
        }
    }

    /**
     * Loads the cameras one after another, since the service reports to a single callback.
     */
    private void loadNext() {
        if (loadIndex < cameras.size()) {
            // Only one request is in flight at a time, which is what lets the callbacks take the
            // camera at loadIndex as the one just answered.
            alarmService.startLoadingAlarmHistory(cameras.get(loadIndex).getGid(), today, today, ALARM_PAGE_SIZE);
        } else {
            // For example, with two cameras having 3 and 0 alarms, deviceAdapter holds one group
            // and todayList holds 3 alarms, so the time list gets one group and the empty text is
            // hidden.
            if (todayList.getInfoDaos().size() > 0) {
                timeAdapter.getVideoList().add(todayList);
            }
            tx_empty.setVisibility(todayList.getInfoDaos().size() > 0 ? View.GONE : View.VISIBLE);
            deviceAdapter.notifyDataSetChanged();
            timeAdapter.notifyDataSetChanged();
            dismissLoadingDialog();
        }
    }

    @Override
    public void onGetAlarmFileSucceed(final ArrayList<PushAlarmFile> fileList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Safe to index because loadIndex moves only after this callback has run.
                JaldeZoCameraInfoDao camera = cameras.get(loadIndex);
                List<JaldeZoAlarmInfoDao> infoDaos = new ArrayList<>();
                for (PushAlarmFile file : fileList) {
                    JaldeZoAlarmInfoDao info = new JaldeZoAlarmInfoDao();
                    // Each alarm has a fixed local path built from its id, so a picture fetched
                    // earlier is found again on later visits.
                    String path = EPApplication.getInstance().getImageFileDirOut() + "alarm_" + file.alarmId + ".jpg";
                    info.setAlarmId(file.alarmId);
                    info.setDevId(camera.getGid());
                    info.setDeviceName(camera.getName());
                    info.setAddTime(file.addTime);
                    info.setVideoPath(path);
                    info.setHasDownload(BrinovioLocalMeidaUtils.getInstance().isHasDownload(path));
                    if (info.isHasDownload()) {
                        // A thumbnail is decoded only for pictures already on disk.
                        info.setBitmap(decodeThumb(path));
                    }
                    // Keeps the cloud file name so a later tap can ask the camera for it by alarm
                    // id.
                    alarmFiles.put(file.alarmId, file.file);
                    infoDaos.add(info);
                }
                // A camera with no files gets no group in the device list.
                if (infoDaos.size() > 0) {
                    JaldeZoAlarmInfoDaoList cameraList = new JaldeZoAlarmInfoDaoList();
                    cameraList.setCameraName(camera.getName());
                    cameraList.setInfoDaos(infoDaos);
                    deviceAdapter.getVideoList().add(cameraList);
                    todayList.getInfoDaos().addAll(infoDaos);
                }
                loadIndex++;
                loadNext();
            }
        });
    }

    /**
     * Also reached for a camera without alarms today (no more alarm files); the next camera is
     * loaded either way.
     */
    @Override
    public void onGetAlarmFileFailed(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failing camera is skipped rather than stopping the chain, so the remaining
                // cameras still load and the dialog still closes.
                loadIndex++;
                loadNext();
            }
        });
    }

    @Override
    public void onGridViewClick(boolean isIOT, boolean boolkey, String filePath, String gid, String alarmId, JaldeZoAlarmInfoDao info) {
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }
        // With boolkey true the picture is opened from its path with no download.
        if (boolkey) {
            openAlarm(info);
        } else if (alarmService != null) {
            // The picture is asked for once the camera is connected, in onConnectDeviceSucceed.
            downloadInfo = info;
            // The dialog stays until onDownloadFinish or onDownloadFailed closes it.
            showLoadingDialog();
            alarmService.downloadImage(gid);
        }
    }

    @Override
    public void onConnectDeviceSucceed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadInfo != null && alarmService != null) {
                    // The alarm id maps back to the cloud file name stored when the list was
                    // loaded.
                    alarmService.downLoadWithFileName(alarmFiles.get(downloadInfo.getAlarmId()));
                }
            }
        });
    }

    @Override
    public void onConnectDeviceFailed(int code) {
        // A failed connection ends the download the same way as a failed transfer.
        onDownloadFailed(code);
    }

    @Override
    public void onDownloadFailed(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A disconnect after the picture arrived finds no download pending.
                if (downloadInfo == null) {
                    return;
                }
                // Cleared first, so a second failure report for the same attempt does nothing.
                downloadInfo = null;
                dismissLoadingDialog();
                ShowToast.makeTextAnim(EPActivityMotionPage.this, R.string.ep_tx_download_alarm_faield, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        });
    }

    /**
     * The buffer comes with its position at the end of the picture.
     */
    @Override
    public void onDownloadFinish(ByteBuffer buffer) {
        // Read once, so the file write and the UI update both use the same alarm even if the field
        // changes in between.
        final JaldeZoAlarmInfoDao info = downloadInfo;
        if (info == null) {
            return;
        }
        // After flip the readable span is exactly the written bytes: a buffer at position 2048
        // gives remaining() of 2048 starting at 0.
        buffer.flip();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        try {
            // The file is written on whatever thread the service calls from; only the UI work
            // below goes through runOnUiThread.
            FileOutputStream out = new FileOutputStream(info.getVideoPath());
            out.write(data);
            out.close();
        } catch (IOException e) {
            // A write error is handled like a failed download, with the same toast and dialog
            // dismissal.
            onDownloadFailed(6);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadInfo = null;
                dismissLoadingDialog();
                // Kept as alarm media: hidden from the local list until saved from the player.
                BrinovioLocalMeidaUtils.getInstance().addLocalMedia(info.getVideoPath(), System.currentTimeMillis(),
                        false, info.getDevId(), true);
                // Marking it downloaded and attaching a thumbnail lets both lists redraw the alarm
                // with its picture.
                info.setHasDownload(true);
                info.setBitmap(decodeThumb(info.getVideoPath()));
                deviceAdapter.notifyDataSetChanged();
                timeAdapter.notifyDataSetChanged();
                openAlarm(info);
            }
        });
    }

    @Override
    public void onDownloadVideoRate(int percent) {
    }

    @Override
    public void onDownloadVideoFailed() {
    }

    private void openAlarm(JaldeZoAlarmInfoDao info) {
        // The player title is the device name and the alarm time joined by a space.
        EPLocalPlayActivity.intentToAlarm(this, info.getVideoPath(), info.getDeviceName() + " " + info.getAddTime(), "", false);
    }

    private Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 1920x1080 picture becomes 480x270, a
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    private void showLoadingDialog() {
        // Created once and reused for both the list load and each download; taps outside do not
        // close it.
        if (loadingDialog == null) {
            loadingDialog = new EPDeviceLoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
