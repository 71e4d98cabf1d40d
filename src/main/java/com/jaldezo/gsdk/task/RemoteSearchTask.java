/*
 * Process-wide singleton that connects to a device over a GlnkChannel and searches the recorded
 * files between two "yyyy-MM-dd HH:mm:ss" times. init stores the times and callback and creates
 * the listener and channel if absent; actionStart then starts the channel and queues a 60-second
 * timeout. After authorization succeeds, the listener requests the playback version and queues a
 * 500 ms fallback on mPlayBackHandle. Either the version reply or that fallback runs
 * startSearchRemoteFile, which picks the old or new search call from nVersion. Results are
 * forwarded to the callback. Failures, disconnects and the timeout report a code and release the
 * channel, so init must run again before the next actionStart.
 */
package com.jaldezo.gsdk.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTSearchRemoteController;
import com.jaldezo.gsdk.entry.RemoteFile;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class RemoteSearchTask {

    private static final String TAG = RemoteSearchTask.class.getName();

    /**
     * Message code for the connection timeout, queued by actionStart after time_out_value (60,000
     * ms).
     */
    private static final int TIME_OUT = 3;

    private static final int time_out_value = 60 * 1000;

    // 版本类型
    public static final int VERSION_TYPE_OLD = 0; // 旧版本
    /**
     * Select between searchRemoteFile and searchRemoteFile2 and the matching result callbacks.
     */
    public static final int VERSION_TYPE_NEW = 1; // 新版本

    private GlnkChannel gChannel = null;// c封装

    private DataSourcListener dataSoureListener = null;

    /**
     * Changed only by onDevRecVersion. Because the task is a singleton, the value stays in place
     * for later searches until another version reply arrives.
     */
    private int nVersion = VERSION_TYPE_OLD;// 版本类型[ 0--老版本 1--新版本]

    /**
     * Used as a bit index in the search request: channel 3 gives the mask 1 << 3 = 8.
     */
    private int mChannel = 1;

    /**
     * Parsed in startSearchRemoteFile with the pattern "yyyy-MM-dd HH:mm:ss".
     */
    private String startTime;
    private String endTime;

    private LTSearchRemoteController.LTSearchRemoteCallback callBack; // 回调

    /**
     * volatile together with the second null check inside the lock makes concurrent first calls
     * share one instance.
     */
    private static volatile RemoteSearchTask singleton;

    public static RemoteSearchTask getInstanse() {

        if (singleton == null) {
            synchronized (RemoteSearchTask.class) {
                if (singleton == null) {
                    singleton = new RemoteSearchTask();
                }
            }
        }

        return singleton;
    }

    /**
     * 初始化
     */
    public void init(String _start, String _end, LTSearchRemoteController.LTSearchRemoteCallback _callBack) {

        // Overwrites the times and callback on every call, but reuses the listener and any channel
        // that has not yet been released.
        this.startTime = _start;
        this.endTime = _end;
        this.callBack = _callBack;


        if (dataSoureListener == null) {
            dataSoureListener = new DataSourcListener();
        }

        if (gChannel == null) {
            gChannel = new GlnkChannel(dataSoureListener);
        }

    }

    private RemoteSearchTask() {
    }

    // 返回码值
    public static class ResultCode {

        public static final int RESULT_SEND_FAILED = -1;

        public static final int RESULT_SEND_SUCCESS = 0;

        public static final int RESULT_LOGIN_SUCCESS = 1;

        public static final int RESULT_ERR_INFO = 2;

        public static final int RESULT_ERR_CONNECT_FAILED = 3;

        public static final int RESULT_ERR_TIME_OUT = 4;

        public static final int RESULT_ERR_LOGIN_FAILED = -10;

    }

    /**
     * 启动处理
     *
     * @param gid
     * @param username
     * @param password
     * @param mChannel
     */
    public void actionStart(String gid, String username, String password, int mChannel) {
        try {
            Log.v("RemoteSearchTask", "on actionStart,gid:" + gid + "，username：" + username + ",channel:"
                    + mChannel);

            // 开启连接
            if (gChannel != null) {

                // The field is updated only when a channel exists; otherwise the whole call does
                // nothing and reports nothing.
                this.mChannel = mChannel;

                // Queued before start so that an authorization that never answers still reports
                // RESULT_ERR_TIME_OUT.
                myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);

                gChannel.setMetaData(gid.getBytes(), username.getBytes(), password.getBytes(), mChannel, 2, 0);
                gChannel.setModeChangeable(false);

                int ret = gChannel.start();

                Log.v("RemoteSearchTask", "ret:" + ret);

                // A nonzero start result cancels the timeout, reports RESULT_ERR_CONNECT_FAILED
                // and releases the channel.
                if (ret != 0) {
                    myHandler.removeMessages(TIME_OUT);
                    callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
                    disconnectDev();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 断开
     */
    public void disconnectDev() {
        try {
            // Nulling gChannel makes repeat calls no-ops, and it also stops later actionStart or
            // search calls until init creates a new channel.
            if (gChannel != null) {
                gChannel.stop();
                gChannel.release();
                gChannel = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * 移除超时
     */
    public void removeTimeout() {
        // Besides cancelling the timeout report, this also stops onDisconnected from reporting a
        // failure, because that callback checks whether TIME_OUT is still queued.
        if (myHandler != null)
            myHandler.removeMessages(TIME_OUT);
    }

    /**
     * Runs on mPlayBackHandle's looper. It does nothing once the channel has been released.
     */
    private void startSearchRemoteFile() {

        if (gChannel != null) {
            Calendar sCalendar;
            Calendar eCalendar;
            try {
                // If parsing yields null, setTime throws, and the catch below returns without
                // searching and without notifying the callback.
                Date sDate = DateUtil.getDateFromString(startTime, "yyyy-MM-dd HH:mm:ss");
                Date eDate = DateUtil.getDateFromString(endTime, "yyyy-MM-dd HH:mm:ss");

                sCalendar = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so the month values sent below add 1; March is
                // read as 2 and sent as 3.
                sCalendar.setTime(sDate);
                eCalendar = Calendar.getInstance();
                eCalendar.setTime(eDate);

                if (null == sCalendar || null == eCalendar) {
                    return;
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                return;
            }

            try {
                int b = 0;

                // If nVersion matches neither constant, b stays 0: nothing is sent and no failure
                // is reported.
                if (nVersion == VERSION_TYPE_OLD) {
                    Log.i("PlayBack", "Rowan>>>start search old");
                    b = gChannel.searchRemoteFile(1 << mChannel /* 通道选择 */, 0xFF, sCalendar.get(Calendar.YEAR),
                            sCalendar.get(Calendar.MONTH) + 1, sCalendar.get(Calendar.DAY_OF_MONTH),
                            sCalendar.get(Calendar.HOUR_OF_DAY), sCalendar.get(Calendar.MINUTE),
                            sCalendar.get(Calendar.SECOND), eCalendar.get(Calendar.YEAR),
                            eCalendar.get(Calendar.MONTH) + 1, eCalendar.get(Calendar.DAY_OF_MONTH),
                            eCalendar.get(Calendar.HOUR_OF_DAY), eCalendar.get(Calendar.MINUTE),
                            eCalendar.get(Calendar.SECOND));
                } else if (nVersion == VERSION_TYPE_NEW) {
                    Log.i("PlayBack", "Rowan>>>start search new");
                    b = gChannel.searchRemoteFile2(1 << mChannel /* 通道选择 */, 0xFF, sCalendar.get(Calendar.YEAR),
                            sCalendar.get(Calendar.MONTH) + 1, sCalendar.get(Calendar.DAY_OF_MONTH),
                            sCalendar.get(Calendar.HOUR_OF_DAY), sCalendar.get(Calendar.MINUTE),
                            sCalendar.get(Calendar.SECOND), eCalendar.get(Calendar.YEAR),
                            eCalendar.get(Calendar.MONTH) + 1, eCalendar.get(Calendar.DAY_OF_MONTH),
                            eCalendar.get(Calendar.HOUR_OF_DAY), eCalendar.get(Calendar.MINUTE),
                            eCalendar.get(Calendar.SECOND));
                }

                Log.v(TAG, "searchRemoteFile2 ++++++++++++++++++++++++++++++++++++++");

                // Only a negative return counts as a send failure. File items and the final count
                // arrive later through the listener.
                if (b < 0) {
                    if (null != callBack) {
                        callBack.onSearchRemoteFailed(ResultCode.RESULT_SEND_FAILED);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * SDK通道回调实现
     */
    class DataSourcListener extends DataSourceListener2 {

        // 信源的权限级别
        @Override
        public void onPermision(int permission) {
        }

        // 通道连接认证回调，1：连接认证成功
        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            Log.v(TAG, "onAuthorized：" + result);
            try {
                // On success the 60 s timeout stays queued. Unless removeTimeout is called, it
                // later reports RESULT_ERR_TIME_OUT and disconnects.
                if (result == ResultCode.RESULT_LOGIN_SUCCESS) {
                    if (result == 1) {
                        gChannel.getPlayBackVersion();
                        // Fallback in case no version reply comes. If the reply arrives after 500
                        // ms, the search runs once with the old nVersion and again after the
                        // reply.
                        mPlayBackHandle.sendEmptyMessageDelayed(0, 500);
                    }
                } else if (result == ResultCode.RESULT_ERR_INFO) {
                    if (null != callBack) {
                        callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_INFO);
                    }
                    myHandler.removeMessages(TIME_OUT);
                    disconnectDev();
                } else if (result == ResultCode.RESULT_ERR_LOGIN_FAILED) {
                    if (null != callBack) {
                        callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_LOGIN_FAILED);
                    }
                    myHandler.removeMessages(TIME_OUT);
                    disconnectDev();
                } else {
                    if (null != callBack) {
                        callBack.onSearchRemoteFailed(result);
                    }
                    myHandler.removeMessages(TIME_OUT);
                    disconnectDev();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }


        @Override
        public void onDisconnected(int errcode) { // 连接断开
            super.onDisconnected(errcode);
            Log.v(TAG, "onDisconnected，errcode = " + errcode);
            try {
                // If the timeout is still pending the caller is still waiting, so it is told the
                // connection failed; the timeout is cancelled either way.
                boolean waiting = myHandler.hasMessages(TIME_OUT);
                myHandler.removeMessages(TIME_OUT);
                if (waiting && null != callBack) {
                    callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_CONNECT_FAILED);
                }
                disconnectDev();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            Log.v(TAG, "onConnected,mode:" + mode + ",ip:" + ip + ",port:" + port);

        }

        // 远程文件搜索条目
        @Override
        public void onRemoteFileSearchItem(String framename, int recordType, int startYear, int startMonth,
                int startDay, int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth,
                int endDay, int endHour, int endMinute, int endSecond, int endMs) {

            String fitem = String.format(
                    "onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    framename, recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs,
                    endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);

            System.out.println(fitem);

            try {
                if (null != callBack) {
                    // Only the file name reaches the callback; the time fields are just printed.
                    callBack.onRemoteFilename(framename);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        // 远程文件搜索结果
        @Override
        public void onRemoteFileSearchResp(int result, int fileCount) {
            try {
                if (null != callBack) {
                    // Result of the old-version search; the new-version count arrives through
                    // onRemoteFileSearchResp2 instead.
                    callBack.onSearchRemoteFileResult(result, fileCount);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay,
                int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
                int endHour, int endMinute, int endSecond, int endMs) {

            String fitem = String.format(
                    "onRemoteFileSearchItem2, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    recordType, startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs, endYear,
                    endMonth, endDay, endHour, endMinute, endSecond, endMs);

            Log.i("PlayBack", "Rowan>>>onRemoteFileSearchItem2 result");
            Log.i("PlayBack", fitem);

            try {
                // getInstance starts at the current time, and MILLISECOND is never set, so startMs
                // and endMs are ignored. Months go back to 0-based: 3 becomes index 2.
                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.YEAR, startYear);
                startDate.set(Calendar.MONTH, startMonth - 1);
                startDate.set(Calendar.DAY_OF_MONTH, startDay);
                startDate.set(Calendar.HOUR_OF_DAY, startHour);
                startDate.set(Calendar.MINUTE, startMinute);
                startDate.set(Calendar.SECOND, startSecond);

                Calendar endDate = Calendar.getInstance();
                endDate.set(Calendar.YEAR, endYear);
                endDate.set(Calendar.MONTH, endMonth - 1);
                endDate.set(Calendar.DAY_OF_MONTH, endDay);
                endDate.set(Calendar.HOUR_OF_DAY, endHour);
                endDate.set(Calendar.MINUTE, endMinute);
                endDate.set(Calendar.SECOND, endSecond);

                new RemoteFile("", recordType, startDate.getTimeInMillis(),
                        endDate.getTimeInMillis());
                if (null != callBack) {
                    callBack.onRemoteFileSearchItem(recordType, startDate, endDate);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        protected void onRemoteFileResp2(int version, int result, int fileDuration) {
            super.onRemoteFileResp2(version, result, fileDuration);
            Log.i("PlayBack", "Rowan>>>onRemoteFileResp2");
        }

        @Override
        protected void onRemoteFileSearchResp2(int result, int fileCount) {
            super.onRemoteFileSearchResp2(result, fileCount);

            Log.i(TAG, "onRemoteFileSearchResp2: " + result + ", count: " + fileCount);

            try {
                if (null != callBack) {
                    // Count result of the new-version search, forwarded under a different callback
                    // name than the old-version one.
                    callBack.onSearchRemoteItemResult(result, fileCount);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        protected void onDevRecVersion(int version, int nReverse) {
            super.onDevRecVersion(nVersion, nReverse);
            // Cancels the 500 ms fallback, stores the device's version, and starts the search at
            // once with that version.
            mPlayBackHandle.removeMessages(0);
            nVersion = version;
            mPlayBackHandle.sendEmptyMessage(0);
            Log.e(TAG, "onDevRecVersion mVersion : " + nVersion + ",nReverse = " + nReverse);
        }

    }// SDK通道回调实现结束

    /**
     * Handles only TIME_OUT: it reports RESULT_ERR_TIME_OUT and releases the channel.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case TIME_OUT:

                        callBack.onSearchRemoteFailed(ResultCode.RESULT_ERR_TIME_OUT);
                        disconnectDev();
                        break;

                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

    };

    /**
     * Any message runs the search. Only what = 0 is posted, by onAuthorized (delayed) and
     * onDevRecVersion (immediate).
     */
    @SuppressLint("HandlerLeak")
    private Handler mPlayBackHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startSearchRemoteFile();
        }

    };


}
