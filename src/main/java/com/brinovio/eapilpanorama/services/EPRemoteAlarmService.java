/*
 * Bound Android service that loads alarm history and alarm images from a remote device and records
 * a short alarm video to a file, reporting results through one registered listener. The first
 * onBind creates the push-alarm controller, its callback adapter and the handler; until then the
 * history and image methods do nothing, because each checks the controller for null.
 * Device-connect events from the push-alarm controller start or stop a keep-alive timer. Video
 * goes through a separate data-source controller: the stream-format event builds a recorder on the
 * given path, video and audio frames are copied into it, and the download stops once 20 seconds
 * are recorded. Video failures notify the listener, then post stopDownload and a background delete
 * of the file to the handler.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseIntArray;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.core.BrinovioWeakHandler;
import com.jaldezo.gsdk.controller.LTDataSourceController;
import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.jaldezo.gsdk.entry.PushAlarmFile;
import com.zalmetro.SimpleRecorder;

import glnk.client.GlnkStreamFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程的报警服务器
 */
public class EPRemoteAlarmService extends Service {

    /**
     * Log tag holding the fully qualified class name, used when stopDownload stops the data
     * source.
     */
    private static final String TAG = EPRemoteAlarmService.class.getName();

    /**
     * Returned from every onBind, so all clients get the same binder and the same service
     * instance.
     */
    private EPRemoteAlarmBinder mBinder = new EPRemoteAlarmBinder();

    /**
     * Every forward checks this for null, so results are dropped while no listener is set.
     */
    private EPRemoteAlarmCallback callback;

    /**
     * Created in the first onBind; failure and stop paths post their cleanup through it and skip
     * that cleanup while it is still null.
     */
    private BrinovioWeakHandler handler;

    /**
     * Null until the first onBind, then kept for the life of the service.
     */
    private LTPushAlarmController pushAlarmController;

    /**
     * True between startLoadImage and stopLoadImage, so stopLoadImage is only sent when a load was
     * started.
     */
    private boolean isStartedDownload = false;

    /**
     * Created by startTimerTask and set back to null by stopTimerTask.
     */
    private Timer timer = null;

    /**
     * Non-null exactly while a keep-alive task is scheduled; startTimerTask uses it to avoid
     * scheduling a second task.
     */
    private ALiveTimerTask timerTask = null;

    /**
     * 保存的文件目录
     */
    private String videoPath;

    /**
     * 下载所需要传输的参数
     */
    private String template;

    /**
     * 记录器
     */
    private SimpleRecorder recorder = null;

    /**
     * 记录下载过程中的百分比
     */
    private int percent = 0;

    // glnk 编码类型到录像器编码类型的映射
    private static SparseIntArray glnkToBrinovio = new SparseIntArray(6);
    static {
        // Six entries, matching the initial capacity; the last entry maps -1 to itself.
        glnkToBrinovio.put(875967048, 1);
        glnkToBrinovio.put(1448497768, 2);
        glnkToBrinovio.put(31257, 2);
        glnkToBrinovio.put(31270, 1);
        glnkToBrinovio.put(31269, 3);
        glnkToBrinovio.put(-1, -1);
    }

    /**
     * 保存下载视频的数据源
     */
    private LTDataSourceController dataSourceController;

    /**
     * 是否正在下载视频
     */
    private boolean isDownloadVideo = false;

    /**
     * 进行报警服务的绑定
     */
    public class EPRemoteAlarmBinder extends Binder {

        /**
         * Lets a bound client call the public methods of the running service directly.
         */
        public EPRemoteAlarmService getService() {
            return EPRemoteAlarmService.this;
        }

    }

    /**
     * service的回调之后尽可能只写在UI线程
     */
    public interface EPRemoteAlarmCallback {

        /**
         * 当获取到文件列表中的内容
         *
         * @param fileList 文件列表中的报警内容
         */
        void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> fileList);

        /**
         * 文件列表获取失败
         *
         * @param code CODE 错误码
         */
        void onGetAlarmFileFailed(int code);

        /**
         * 连接设备成功
         */
        void onConnectDeviceSucceed();

        /**
         * 连接设备失败
         *
         * @param code CODE 错误码
         */
        void onConnectDeviceFailed(int code);

        /**
         * 下載失败
         *
         * @param code CODE 错误码
         */
        void onDownloadFailed(int code);

        /**
         * 下载完毕
         *
         * @param buffer
         */
        void onDownloadFinish(ByteBuffer buffer);

        /**
         * 下载视频完成的百分比
         */
        void onDownloadVideoRate(int percent);

        /**
         * 当下载视频失败
         */
        void onDownloadVideoFailed();

    }

    /**
     * The null check makes setup run only on the first bind; later binds reuse the controller, its
     * callback and the handler. The base URL comes from a system property, with a fixed fallback.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (this.pushAlarmController == null) {
            this.pushAlarmController = LTPushAlarmController.newInstance();
            pushAlarmController.setTransparentCallback(new PushAlarmCallback());
            pushAlarmController.setBasicUrl(System.getProperty("ep.alarm.history.url", "http://yitong.sydefen.org"));
            handler = new BrinovioWeakHandler();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 解绑的时候将service的内容全部停止
        stopDownloadImage();
        // stopDownloadImage above has already stopped any image load and the keep-alive timer;
        // this ends any video download too.
        stopDownload();
        return super.onUnbind(intent);
    }

    /**
     * 初始化报警服务的回调
     *
     * @param callback
     */
    public void setAlarmCallback(EPRemoteAlarmCallback callback) {
        // Replaces any earlier listener; passing null silences every forward.
        this.callback = callback;
    }

    /**
     * 开启加载报警历史
     */
    public void startLoadingAlarmHistory(String deviceID, String startYmd, String endYmd, int alarmtype) {
        // Does nothing before onBind; the outcome arrives through onGetAlarmFileSucceed or
        // onGetAlarmFileFailed in PushAlarmCallback.
        if (pushAlarmController != null) {
            pushAlarmController.startLoadingAlarmHistory(deviceID, startYmd, endYmd, alarmtype);
        }
    }

    /**
     * 停止图片下载
     */
    public void stopDownloadImage() {
        // stopLoadImage is sent only for an active load, but the timer is stopped in every case,
        // which ends the keep-alive begun on device connect.
        if (pushAlarmController != null && isStartedDownload) {
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }
        stopTimerTask();
    }

    /**
     * 下载对应的图片
     *
     * @param alarmFileName AlarmFileName
     */
    public void downloadImage(final String alarmFileName) {
        // 停止下载
        if (pushAlarmController != null && isStartedDownload) {
            // Any running load is stopped first, so only one image load is active; unlike
            // stopDownloadImage, the keep-alive timer keeps running.
            pushAlarmController.stopLoadImage();
            isStartedDownload = false;
        }

        if (pushAlarmController != null) {
            // The image arrives through onDownloadFinish or onDownloadFailed in PushAlarmCallback;
            // the flag lets a later stop send stopLoadImage.
            pushAlarmController.startLoadImage(alarmFileName, "admin", "admin", 0);
            isStartedDownload = true;
        }
    }

    /**
     * 根据文件名直接下载文件
     *
     * @param alarmFileName alarm file name
     */
    public void downLoadWithFileName(String alarmFileName) {

        if (pushAlarmController != null) {
            // An exception thrown here is reported as onDownloadFailed with code 6, the same
            // listener method that receives the controller's error codes.
            try {
                // 其中会根据文件的名字自动判断他的云名字
                pushAlarmController.loadImageWithFileName(alarmFileName);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onDownloadFailed(6);
                }
            }
        }
    }

    /**
     *  开始下载
     * @param deviceID deviceID
     * @param time     time
     * @param template 相机参数
     * @param filePath filePath 保存的文件目录
     */
    public void startDownload(String deviceID, Calendar time, String template, String filePath) {

        // 开启下载前，先停止上次的下载
        stopDownload();

        // A new controller is made on each call, because the stopDownload above nulls it whenever
        // a download was running, and it is already null otherwise.
        if (dataSourceController == null) {
            dataSourceController = LTDataSourceController.newInstance();
            dataSourceController.setDataListenerCallback(new DownloadAlramCallback());
        }

        // Both values are used later in onAVStreamFormat: the template becomes the recorder's
        // comment metadata, and the path is the recorder output and the file deleted on failure.
        this.template = template;
        this.videoPath = filePath;

        // Only the connection starts here; the recorder is built when the stream format arrives,
        // and isDownloadVideo gates onVideoData and stopDownload.
        dataSourceController.startRemote(deviceID, "admin", "admin", 0, time);
        isDownloadVideo = true;
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // A second call does nothing, so the several failure paths that post stopDownload can
        // overlap without stopping twice. The recorder is stopped before the data source, and
        // percent returns to 0 so onAudioData accepts data on the next download.
        if (isDownloadVideo) {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }

            if (dataSourceController != null) {
                Log.e(TAG, "onVideoData dataSourceController stop");
                dataSourceController.stop();
            }
            dataSourceController = null;

            percent = 0;
            isDownloadVideo = false;
        }
    }

    /**
     * 开始定时器定时刷新
     */
    private void startTimerTask() {
        // An existing Timer is reused.
        if (timer == null) {
            // Timer是否为空
            timer = new Timer();
        }

        // Schedules only when no task exists, so repeated connect events add no second task; the
        // first run is after 20000 ms and then every 20000 ms.
        if (timerTask == null) {
            timerTask =  new ALiveTimerTask();
            // 每隔20s给设备发送活跃信号
            timer.schedule(timerTask, 20 * 1000, 20 * 1000);
        }
    }

    /**
     * 停止定时器
     */
    private void stopTimerTask() {
        // A cancelled Timer can take no new tasks, so both references are nulled and
        // startTimerTask builds fresh ones next time.
        if (timer != null) {
            // 安全停止Timer的动作
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    private class ALiveTimerTask extends TimerTask {

        @Override
        public void run() {
            // 给设备发送ALive
            if (pushAlarmController != null) {
                pushAlarmController.keepALive();
            }
        }

    }
    /**
     * 控制推送报警的回调
     */
    public class PushAlarmCallback implements LTPushAlarmController.LTPushAlarmControlCallBack {

        // 获取设备的报警文件列表
        @Override
        public void onGetAlarmFileSucceed(ArrayList<PushAlarmFile> fileList) {
            // The list is forwarded as received.
            if (EPRemoteAlarmService.this.callback != null) {
                callback.onGetAlarmFileSucceed(fileList);
            }
        }

        // 获取报警文件列表失败，将错误码回传出去
        @Override
        public void onGetAlarmFileFailed(int errorcode) {
            // Code 2 reaches the listener as success with an empty list; every other code is
            // passed on as a failure.
            if (errorcode == 2) {
                // 没有数据也是一种成功
                if (EPRemoteAlarmService.this.callback != null) {
                    callback.onGetAlarmFileSucceed(new ArrayList<PushAlarmFile>());
                }
            } else {
                if (EPRemoteAlarmService.this.callback != null) {
                    callback.onGetAlarmFileFailed(errorcode);
                }
            }
        }

        @Override
        public void onConnectDeviceSucceed() {
            // Keep-alive starts before the listener hears of the connection.
            startTimerTask();
            if (EPRemoteAlarmService.this.callback != null) {
                EPRemoteAlarmService.this.callback.onConnectDeviceSucceed();
            }
        }

        @Override
        public void onConnectDeviceFailed(int errorcode) {
            // 停止定时器
            stopTimerTask();
            if (EPRemoteAlarmService.this.callback != null) {
                EPRemoteAlarmService.this.callback.onConnectDeviceFailed(errorcode);
            }
        }

        // 下载失败
        @Override
        public void onDownloadFailed(int errorcode) {
            // The controller's error code is forwarded unchanged.
            if (callback != null) {
                callback.onDownloadFailed(errorcode);
            }
        }

        @Override
        public void onDownloadFinish(ByteBuffer imgbuffer) {
            // The image buffer is passed on as received.
            if (EPRemoteAlarmService.this.callback != null) {
                EPRemoteAlarmService.this.callback.onDownloadFinish(imgbuffer);
            }
        }

    }

    /**
     * Only onDisconnected, onAVStreamFormat, onVideoData and onAudioData act; the other callbacks
     * are empty.
     */
    private class DownloadAlramCallback implements LTDataSourceController.DataSourceCallBack {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int i, String s, int i1) {

        }

        @Override
        public void onModeChanged(int i, String s, int i1) {

        }

        @Override
        public void onDisconnected(int i) {
            // The listener is told first; stopping and deleting the partial file then run through
            // the handler rather than inside this callback.
            if (callback != null) {
                callback.onDownloadVideoFailed();
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopDownload();
                        deleteFile();
                    }
                });
            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int i) {

        }

        @Override
        public void onPermision(int i) {

        }

        @Override
        public void onDataRate(int i) {

        }

        @Override
        public void onAVStreamFormat(byte[] bytes) {
            // A null result means the format bytes could not be parsed, which takes the same
            // failure path as a disconnect.
            GlnkStreamFormat format = GlnkStreamFormat.getGlnkStreamFormat(bytes);
            if (format != null) {
                // With an audio sample rate of 8000 or more, the data type is set to 2 before the
                // recorder reads the format.
                if (format.getAudioSampleRate() >= 8000) {
                    format.setDataType(2);
                }
                // Until this point the recorder is null, so onVideoData and onAudioData drop every
                // frame.
                recorder = new SimpleRecorder();
                recorder.setDataDestination(videoPath);
                recorder.registerCallback(new RecordCallback());
                // Formats missing from glnkToBrinovio map to 0, the SparseIntArray default. An
                // explicit -1 comes through as -1. 1048576 bytes (1 MiB) is passed as the last
                // video-stream argument.
                recorder.addVieoStream(glnkToBrinovio.get(format.getVideofmt()),
                        format.getVideoWidth(), format.getVideoHeight(), format.getVideoFramerate(), 1048576);
                // Audio formats go through the same table; start is called only after both streams
                // and the comment metadata are added.
                recorder.addAudioStream(glnkToBrinovio.get(format.getAudiofmt()), format.getAudioSampleRate(), format.getAudioChannels());
                recorder.addMetaInfo("comment", template);
                recorder.start();
            } else {
                // Same steps as onDisconnected: notify, then stop and delete through the handler.
                if (callback != null) {
                    callback.onDownloadVideoFailed();
                }

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDownload();
                            deleteFile();
                        }
                    });
                }

            }
        }

        // 推送视频
        @Override
        public void onVideoData(byte[] bytes, int encType, int timeMS, boolean bKeyFrame) {
            // The local copy keeps a stopDownload that nulls the field from turning the recorder
            // null between the check and its use.
            final SimpleRecorder rec = recorder;
            if (isDownloadVideo && rec != null) {
                // Percent of a 20-second target from the position in milliseconds: 5000 ms gives
                // 5000 * 0.001 / 20 * 100 = 25. Past 20 s it can exceed 100, hence the clamps.
                percent = (int)(rec.getPosition() * 0.001f / 20f * 100);

                // 录满20秒后停止下载
                if ((int)(rec.getPosition() / 1000f) >= 20) {

                    // At 20000 ms the position gives 20000 / 1000 = 20, so this frame is dropped
                    // and the stop posted; 19999 ms gives 19 and is still recorded.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopDownload();
                            }
                        });
                    }

                    if (callback != null) {
                        callback.onDownloadVideoRate(100);
                    }
                } else {
                    if (bytes != null) {
                        // A fresh copy of the frame is pushed with true as the first argument,
                        // where onAudioData passes false, and timeMS as its time.
                        byte[] temp = new byte[bytes.length];
                        System.arraycopy(bytes, 0, temp, 0, bytes.length);
                        rec.pushAVData(true, temp, temp.length, timeMS, bKeyFrame);
                    }

                    if (callback != null) {
                        // Clamped so the listener never sees more than 100.
                        callback.onDownloadVideoRate(percent > 100 ? 100 : percent);
                    }
                }
            }

        }

        // 推送音频
        @Override
        public void onAudioData(byte[] bytes, int type) {

            // percent is updated only in onVideoData, so audio keeps flowing until a video frame
            // computes above 100 or stopDownload resets it.
            if (percent > 100) {
                return;
            }

            if (recorder != null) {
                byte[] temp = new byte[bytes.length];

                System.arraycopy(bytes, 0, temp, 0, bytes.length);

                // The type argument fills the slot where onVideoData passes timeMS, and the
                // key-frame flag is always false for audio.
                recorder.pushAVData(false, temp, temp.length, type, false);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {

        }

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onRemoteFileCtrlResp(int i, int i1) {

        }

        @Override
        public void onRemoteFileCtrlResp2(int i, int i1) {

        }

        @Override
        public void onRecvDevRecVersion(int i, int i1) {

        }

        @Override
        public void onTalkingResp(int i, int i1, int i2, int i3, int i4) {

        }

        @Override
        public void onSwitchStreamResp(byte[] bytes) {

        }
    }

    /**
     * 下载过程中的视频录像
     */
    private class RecordCallback implements SimpleRecorder.SimpleRecorderCallback {
        @Override
        public void onRecorderError() {
            // A recorder error follows the same notify, stop and delete steps as a disconnect.
            if (callback != null) {
                callback.onDownloadVideoFailed();
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        stopDownload();
                        deleteFile();
                    }
                });
            }
        }
    }

    /**
     * 删除不需要的视频文件
     */
    private void deleteFile() {

        // Deletion runs on the application's executor, off the calling thread, and videoPath is
        // read when the task runs, not when it is queued.
        EPApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty path, or a file that does not exist, deletes nothing.
                if (videoPath != null && !videoPath.isEmpty()) {
                    File file = new File(videoPath);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }
}
