/*
 * Records a time span of remote device video into a file, running as an unbound service. Each
 * start command reads the record info from the intent and opens a remote stream at the info's
 * begin time. When the stream format arrives, the controller callback sets up the recorder, then
 * pushes copies of each video and audio frame into it. Progress and completion go out as local
 * broadcasts with "percent" and "filename" extras, and failures broadcast the failed action and
 * delete the partial file. The isStarted and isRecord flags record whether the stream and the
 * recorder are active; the receiver, the callbacks and onDestroy check them before stopping
 * either.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.zalmetro.SimpleRecorder;

import glnk.client.GlnkStreamFormat;

import java.io.File;
import java.util.Calendar;

public class EPVideoRecordService extends Service {
    private static final String TAG = EPVideoRecordService.class.getName();
    public final static String EP_VIDEO_RECORD_CANCEL = "EP_VIDEO_RECORD_CANCEL";
    public final static String EP_VIDEO_RECORD_DESTORY = "EP_VIDEO_RECORD_DESTORY";
    public final static String EP_VIDEO_RECORD_RATE = "EP_VIDEO_RECORD_RATE";
    public final static String EP_VIDEO_RECORD_FAILED = "EP_VIDEO_RECORD_FAILED";
    /**
     * Lookup from stream format code to the codec id passed to the recorder; SparseIntArray.get
     * returns 0 for any code not in this table.
     */
    private static SparseIntArray glnkToBrinovio = new SparseIntArray(6);

    private JaldeZoRecordInfoDao infoDao;
    private LTDataSourceController dataSourceController = null;
    private SimpleRecorder simpleRecorder = null;
    private Intent successIntent;
    private Intent failedIntent;
    private boolean isStarted = false;
    private boolean isRecord = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Last progress value computed in onVideoData; audio frames are pushed only while it is at
     * most 100, and onDestroy resets it to 0.
     */
    private int percent = 0;
    /**
     * Length of the span to record in seconds, end date minus begin date; for begin 1000 and end
     * 1060 it is 60.
     */
    private int downloadTime;

    static {
        // Maps Glnk stream format codes to the recorder's codec ids
        glnkToBrinovio.put(875967048, 1);// avDECODER_H264
        glnkToBrinovio.put(1448497768, 2);// avDECODER_H265
        glnkToBrinovio.put(31257, 2);//avDECODER_HVCC
        glnkToBrinovio.put(31270, 1);//avDECODER_AVCC
        glnkToBrinovio.put(31269, 3);//avDECODER_HEVC
        glnkToBrinovio.put(-1, -1);//avDECODER_NULL
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Controller and recorder are built only when no controller exists, so later start
        // commands on the same instance reuse them until onDestroy clears the controller.
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new RecordVideoCallback());
            simpleRecorder = new SimpleRecorder();
        }
        // The receiver is registered once, for the destroy and the cancel action.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(EP_VIDEO_RECORD_DESTORY);
            intentFilter.addAction(EP_VIDEO_RECORD_CANCEL);
            localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
        }
        // Any exception in this block, including a missing "info" extra, deletes the file named by
        // the current info, if there is one, and broadcasts the failed action.
        try {
            infoDao = (JaldeZoRecordInfoDao) intent.getSerializableExtra("info");
            // Dates are in seconds, so the begin date is scaled to milliseconds for the Calendar.
            long beginDownloadTime = infoDao.getBeignDate() * 1000l;
            downloadTime = (int) (infoDao.getEndDate() - infoDao.getBeignDate());
            Log.e("brinovio", "download begin : " + EPDateUtils.translateFromatThree(beginDownloadTime) + ",downloadTime:" + downloadTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(beginDownloadTime);
            // Only the remote stream starts here; the recorder does not start until
            // onAVStreamFormat accepts the stream format.
            dataSourceController.startRemote(infoDao.getGid(), "admin", "admin", 0, calendar);
            isStarted = true;
            isRecord = true;
        } catch (Exception e) {
            deleteFile();
            if (failedIntent == null)
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            if (localBroadcastManager != null)
                localBroadcastManager.sendBroadcast(failedIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Reset so a leftover value does not carry over to a later recording.
        percent = 0;
        if (isStarted && dataSourceController != null) {
            Log.e(TAG, "onVideoData onDestroy stop");
            dataSourceController.stop();
            isStarted = false;
        }
        // Cleared even when the stream was not started, so the next start command builds a new
        // controller.
        dataSourceController = null;
        if (simpleRecorder != null)
            simpleRecorder.stop();
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(recordReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action stops the stream and the recorder only if its flag is set, and clears
            // the flag, so a repeated broadcast stops nothing twice. Destroy keeps the file and
            // stops the service; cancel deletes the file and leaves the service running.
            switch (intent.getAction()) {
                case EP_VIDEO_RECORD_DESTORY:
                    if (isStarted && dataSourceController != null) {
                        isStarted = false;
                        dataSourceController.stop();
                    }
                    if (isRecord && simpleRecorder != null) {
                        simpleRecorder.stop();
                        isRecord = false;
                    }
                    stopSelf();
                    break;
                case EP_VIDEO_RECORD_CANCEL:
                    if (isStarted && dataSourceController != null) {
                        isStarted = false;
                        dataSourceController.stop();
                    }
                    if (isRecord && simpleRecorder != null) {
                        simpleRecorder.stop();
                        isRecord = false;
                    }
                    deleteFile();
                    break;
            }
        }
    };

    private class RecordVideoCallback implements LTDataSourceController.DataSourceCallBack {
        public void onPermision(int state) {
        }

        public void onConnecting() {
        }

        public void onConnected(int i, String s, int i1) {
        }

        /**
         * A disconnect counts as a failure: it always broadcasts the failed action and stops the
         * service, but deletes the file only if recording was active.
         */
        public void onDisconnected(int i) {
            if (failedIntent == null)
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            if (localBroadcastManager != null)
                localBroadcastManager.sendBroadcast(failedIntent);
            if (isRecord) {
                isRecord = false;
                if (simpleRecorder != null) {
                    simpleRecorder.stop();
                    deleteFile();
                }
            }
            stopSelf();
        }

        public void onReConnecting() {
        }

        public void onAuthorized(int i) {
        }

        public void onModeChanged(int i, String s, int i1) {
        }

        public void onAVStreamFormat(byte[] streamFormat) {
            GlnkStreamFormat format = GlnkStreamFormat.getGlnkStreamFormat(streamFormat);
            // The recorder is set up only when the format parses and has a non-zero video width;
            // any other format is treated as a failure.
            if (format != null && format.getVideoWidth() != 0) {
                // Formats with an audio sample rate of at least 8000 get data type 2 before the
                // streams are added.
                if (format.getAudioSampleRate() >= 8000) {
                    format.setDataType(2);
                }
                simpleRecorder.setDataDestination(infoDao.getFilename());
                simpleRecorder.registerCallback(new RecordCallback());
                // Codec ids come from the lookup table, so an unlisted format code reaches the
                // recorder as 0. The last argument is 1024 * 1024 = 1048576.
                simpleRecorder.addVieoStream(glnkToBrinovio.get(format.getVideofmt()), format.getVideoWidth(),
                        format.getVideoHeight(), format.getVideoFramerate(), 1024 * 1024);
                simpleRecorder.addAudioStream(glnkToBrinovio.get(format.getAudiofmt()), format.getAudioSampleRate(),
                        format.getAudioChannels());
                simpleRecorder.addMetaInfo("comment", infoDao.getTemplate());
                simpleRecorder.start();
            }else{
                deleteFile();
                if (failedIntent == null)
                    failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
                if (localBroadcastManager != null)
                    localBroadcastManager.sendBroadcast(failedIntent);
                isRecord = false;
                stopSelf();
            }
        }

        public void onVideoData(byte[] videoData, int encType, int timeStamp, boolean bKeyFrame) {
            //正在录制 并且 用户未退出 页面
            if (isRecord && simpleRecorder != null) {
                // Position is in milliseconds. At 30000 ms with a 60 second span: 30000 * 0.001 =
                // 30, then 30 / 60 * 100 = 50 percent.
                percent = (int) ((simpleRecorder.getPosition() * 0.001f / downloadTime * 100));
                int currentTime = (int) (simpleRecorder.getPosition() / 1000);
                // Once the position reaches the span, the recording stops and 100 is sent with the
                // file name; the frame that triggered this is not pushed.
                if (currentTime >= downloadTime) {
                    isRecord = false;
                    if (simpleRecorder != null)
                        simpleRecorder.stop();
                    if (successIntent == null) {
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    }
                    successIntent.putExtra("percent", 100);
                    successIntent.putExtra("filename", infoDao.getFilename());
                    if (localBroadcastManager != null)
                        localBroadcastManager.sendBroadcast(successIntent);
                    stopSelf();
                } else {
                    // A fresh copy of the frame is pushed rather than the callback's own array.
                    byte[] mVideoData = new byte[videoData.length];
                    System.arraycopy(videoData, 0, mVideoData, 0, videoData.length);
                    simpleRecorder.pushAVData(true, mVideoData, mVideoData.length, timeStamp, bKeyFrame);
                    if (successIntent == null)
                        successIntent = new Intent(EP_VIDEO_RECORD_RATE);
                    // Progress is capped at 100, because the position can pass the span before
                    // this check stops the recording.
                    successIntent.putExtra("percent", percent > 100 ? 100 : percent);
                    if (localBroadcastManager != null)
                        localBroadcastManager.sendBroadcast(successIntent);
                }
            }
        }

        public void onAudioData(byte[] audioData, int timeStamp) {
            // Audio depends on the recording flag and the percent limit; unlike video, it does not
            // check that the recorder exists.
            if (isRecord && percent <= 100) {
                byte[] aVideoData = new byte[audioData.length];
                System.arraycopy(audioData, 0, aVideoData, 0, audioData.length);
                simpleRecorder.pushAVData(false, aVideoData, aVideoData.length, timeStamp, false);
            }
        }

        public void onIOCtrlByManu(byte[] bytes) {

        }

        public void onIOCtrl(int v, byte[] bytes) {

        }

        public void onRemoteFileCtrlResp(int i, int i1) {

        }

        public void onRemoteFileCtrlResp2(int i, int i1) {

        }

        public void onDataRate(int i) {

        }

        public void onRecvDevRecVersion(int i, int i1) {

        }

        public void onTalkingResp(int i, int i1, int i2, int i3, int i4) {

        }

        public void onSwitchStreamResp(byte[] bytes) {

        }
    }

    /**
     * Removes the recording target if it exists; it does nothing when no info or file name is set,
     * as in a start command that failed before the info was read.
     */
    public void deleteFile() {
        if (infoDao != null && infoDao.getFilename() != null) {
            File file = new File(infoDao.getFilename());
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Recorder errors are reported at once, while the stop, delete and service stop run later on
     * the main thread.
     */
    private class RecordCallback implements SimpleRecorder.SimpleRecorderCallback {
        @Override
        public void onRecorderError() {
            if (failedIntent == null)
                failedIntent = new Intent(EP_VIDEO_RECORD_FAILED);
            if (localBroadcastManager != null)
                localBroadcastManager.sendBroadcast(failedIntent);
            // LocalBroadcastManager delivers to receivers on the main thread, so this cleanup runs
            // on the same thread as the cancel and destroy handling and reads the flag after it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The file is deleted only if recording was still flagged active; stopSelf
                    // runs either way.
                    if (isRecord) {
                        isRecord = false;
                        if (simpleRecorder != null){
                            simpleRecorder.stop();
                            deleteFile();
                        }
                    }
                    stopSelf();
                }
            });
        }

    }
}
