/*
 * Wraps one GlnkChannel to run a device session: live view, playback by file name, or playback
 * from a start time, plus talk and raw data sends. start, startRemoteFile and startRemote set
 * filename and startTime, then open the channel. When the SDK reports authorization, the inner
 * GLiveDataSource reads those two fields and either requests the file, requests playback from the
 * time, or leaves the live stream running. Playback responses are answered with the start control;
 * pause, resume, speed and seek then go through remoteFileCtrlRequest2. SDK events are relayed to
 * the single registered DataSourceCallBack, and stop releases the channel but keeps the listener
 * for reuse.
 */
package com.jaldezo.gsdk.controller;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.entry.RemoteFile;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;
import glnk.client.RecPlayCtrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LTDataSourceController {
    /**
     * Each start method reports this through onDisconnected when LTController.isSDKVerify() is
     * false, and then neither creates nor starts a channel.
     */
    private static final int RESULT_SDK_ILLEGAL = -556;
    private static final String TAG = LTDataSourceController.class.getName();
    /**
     * The start methods create this lazily and stop resets it to null, so every command method
     * checks it first and returns a failure value when no session is open.
     */
    private GlnkChannel liveChannel = null;
    /**
     * This listener is created once and survives stop, so a later start builds its new channel
     * around the same listener instance.
     */
    private GLiveDataSource liveSource = null;
    /**
     * This is the only receiver of relayed events. When it is null, events are just logged or
     * dropped.
     */
    private DataSourceCallBack callBack;
    /**
     * onAuthorized reads this to choose the playback mode. A non-null filename means file-name
     * playback and wins over startTime; when both are null the session is live view.
     */
    private String filename = null;
    private Calendar startTime = null;
    /**
     * Only start reads this, so a change applies to the next live session, not to one already
     * running.
     */
    private int streamType = 1;
    private ArrayList<RemoteFile> remoteFiles;

    /**
     * requestRemoteFile2 writes these from the formatted time string, so nStartMonth holds 1 to 12
     * rather than the 0-based Calendar month.
     */
    private int nStartYear = 0;
    private int nStartMonth = 0;
    private int nStartDay = 0;

    public void setStreamType(int nStreamType) {
        this.streamType = nStreamType;
    }

    private LTDataSourceController() {
    }

    /**
     * The constructor is private, so instances come only from here, and each instance owns its own
     * channel and listener.
     */
    public static LTDataSourceController newInstance() {
        return new LTDataSourceController();
    }

    /*
     *		注册回调
     */
    public void setDataListenerCallback(DataSourceCallBack cb) {
        // Only one receiver is held, and a new call replaces the previous one.
        this.callBack = cb;
    }

    /*
     *		启动
     */
    public void start(String sDeviceId, String sUsername, String sPassword, int channel) {

        // A failed verification is reported as a disconnect carrying RESULT_SDK_ILLEGAL, and the
        // method returns before any channel exists.
        if (!LTController.isSDKVerify()) {
            if (callBack != null) {
                callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            }
            return;
        }
        // Clearing both selectors makes onAuthorized take the live branch, even when an earlier
        // playback left them set.
        if (null != filename) {
            filename = null;
        }
        if (null != startTime) {
            startTime = null;
        }
        if (null == liveSource) {
            Log.i(TAG, "-----创建liveSource-----");
            liveSource = new GLiveDataSource();
        }
        // An existing channel is reused, so calling start twice without stop re-applies the
        // metadata to the same channel.
        if (null == liveChannel) {
            Log.i(TAG, "-----创建liveChannel-----");
            liveChannel = new GlnkChannel(liveSource);
        }
        // Live view passes streamType as the fifth argument, while both playback starts pass a
        // fixed 2 there.
        liveChannel.setMetaData(sDeviceId, sUsername, sPassword, channel,
                streamType, 2);
        liveChannel.start();
        Log.e(TAG, "直播start live，gid = " + sDeviceId + ",username:" + sUsername + ",channel:" + channel);
    }

    public int switchStream(int channelNum, int streamTypeNum) {
        // Returns -1 when no channel is open or the call throws; otherwise returns the channel's
        // own result.
        int ret = -1;
        try {
            Log.i(TAG, "-----switchStream-----");
            if (null != liveChannel) {
                ret = liveChannel.switchStream(channelNum, streamTypeNum);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return ret;
    }

    public int keepAlive() {
        // Uses the same -1 convention as switchStream.
        int ret = -1;
        try {
            Log.i(TAG, "-----keepAlive-----");
            if (null != liveChannel) {
                ret = liveChannel.keepliveReq();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return ret;
    }

    /*
     *		停止
     */
    public void stop() {
        // Clears the playback selectors, then stops and releases the channel. The listener is kept
        // so the next start can reuse it.
        try {
            if (null != filename) {
                filename = null;
            }
            if (null != startTime) {
                startTime = null;
            }
            Log.i(TAG, "-----开始 stop-----");
            if (null != liveChannel) {
                liveChannel.stop();
                liveChannel.release();
                liveChannel = null;
                Log.i(TAG, "-----liveChannel置为null-----");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void startRemoteFile(String filename, String sGid, String sUsername, String sPassword, int nChannel) {
        Log.i(TAG, "旧协议回放start live，gid = " + sGid + ",username:" + sUsername + ",channel:" + nChannel);
        // Old-protocol playback: the file is requested later in onAuthorized, once the channel has
        // connected and authorized, not here.
        if (!LTController.isSDKVerify()) {
            if (callBack != null) {
                callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            }
            return;
        }

        // A null filename makes the call do nothing after the SDK check, and no callback fires.
        if (null != filename) {
            if (null == liveSource) {
                Log.i(TAG, "-----创建liveSource-----");
                liveSource = new GLiveDataSource();
            }
            if (null == liveChannel) {
                Log.i(TAG, "-----创建liveChannel-----");
                liveChannel = new GlnkChannel(liveSource);
            }
            // startTime keeps its old value, but onAuthorized checks filename first, so file
            // playback still wins.
            this.filename = filename;
            liveChannel.setMetaData(sGid, sUsername, sPassword, nChannel, 2, 2);
            liveChannel.start();
        }
    }

    /**
     * 设置回放文件
     */
    public void setRemoteFile(String filename) {
        Log.i(TAG, "-----设置回放文件 setRemoteFile-----");
        // Requests another file on an open channel and records it, so a later onAuthorized on this
        // channel requests the same file again. With no channel, or a null name, nothing happens.
        if (liveChannel != null) {
            if (null != filename) {
                this.filename = filename;
                liveChannel.remoteFileRequest(filename);
            }
        }
    }

    /**
     * 停止回放
     */
    public void stopRemoteFile() {
        Log.i(TAG, "-----停止回放 stopRemoteFile-----");
        if (liveChannel != null) {
            // Uses the old-protocol control call, whereas pause, resume, speed and seek use
            // remoteFileCtrlRequest2.
            liveChannel.remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Stop, 0, 0, 0);
        }

    }

    public void startRemote(String sGid, String sUsername, String sPassword, int nChannel, Calendar startTime) {
        Log.i(TAG, "新协议回放on startRemote，gid = " + sGid + ",username:" + sUsername + ",channel:" + nChannel + ",startTime:");
        // startTime must be non-null, because its fields are read before the SDK check. The
        // Calendar is stored and only becomes a request in requestRemoteFile2, once onAuthorized
        // fires.
        int nYear = startTime.get(Calendar.YEAR);
        int nMonth = startTime.get(Calendar.MONTH);
        int nDay = startTime.get(Calendar.DATE);
        int nHour = startTime.get(Calendar.HOUR_OF_DAY);
        int nMinth = startTime.get(Calendar.MINUTE);
        int nSec = startTime.get(Calendar.SECOND);
        Log.i("startRemote", "新版本开始播放时间，" + nYear + "-" + nMonth + "-" + nDay + " " + nHour + ":" + nMinth + ":" + nSec);
        if (!LTController.isSDKVerify()) {
            if (callBack != null) {
                callBack.onDisconnected(RESULT_SDK_ILLEGAL);
            }
            return;
        }
        if (null == liveSource) {
            Log.i(TAG, "-----创建liveSource-----");
            liveSource = new GLiveDataSource();
        }
        if (null == liveChannel) {
            Log.i(TAG, "-----创建liveChannel-----");
            liveChannel = new GlnkChannel(liveSource);
        }
        this.startTime = startTime;
        // Clearing filename is what lets onAuthorized reach the startTime branch instead of the
        // file branch.
        this.filename = null;
        liveChannel.setMetaData(sGid, sUsername, sPassword, nChannel, 2, 2);
        int re = liveChannel.start();
        Log.i(TAG, "re:" + re);
    }

    /*
     *		暂停回放
     */
    public boolean pausePlayRemote() {
        // Returns true only when the control request returns 0. A missing channel or an exception
        // gives false; resumePlayRemote follows the same rule.
        boolean pause = false;
        int result;
        Log.i(TAG, "-----新协议暂停 pausePlayRemote-----");
        try {
            if (null != liveChannel) {
                result = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Pause, 0, 0, 0);
                if (result == 0) {
                    pause = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pause;
    }

    /*
     *		恢复回放
     */
    public boolean resumePlayRemote() {
        boolean resume = false;
        int result;
        Log.i(TAG, "-----新协议恢复回放 resumePlayRemote-----");
        try {
            if (null != liveChannel) {
                result = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Resume, 0, 0, 0);
                if (result == 0) {
                    resume = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resume;
    }

    /*
     *		xN指定回放
     */
    public boolean xNPlayRemote(int speedMode) {
        boolean speed = false;
        int result;
        Log.i(TAG, "-----新协议速率 xNPlayRemote-----");
        // The sign of speedMode picks the direction. A negative value sends Play_Ctrl_Minus with
        // its magnitude, and anything else sends Play_Ctrl_Plus: -2 sends Minus with 2, 3 sends
        // Plus with 3, and 0 sends Plus with 0. Unlike pause and resume, exceptions from the
        // channel are not caught here.
        if (null != liveChannel) {
            if (speedMode < 0) {
                result = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Minus, speedMode * (-1), 0, 0);
            } else {
                result = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Plus, speedMode, 0, 0);
            }
            if (result == 0) {
                speed = true;
            }
        }
        return speed;
    }

    /*
     *		回放定位
     */
    public int seekToPlayRemote(int nYear, int nMonth, int nDay, int nHour, int nMin, int nSec) {
        int result = -1;
        Log.i(TAG, "-----新协议时间跳转 seekToPlayRemote-----");
        if (null != liveChannel) {
            // Packs the year into the upper 16 bits, the month into bits 8 to 15 and the day into
            // the low byte. For example, year 1, month 2, day 3 gives 65536 + 512 + 3 = 66051.
            // Bits above each mask are dropped.
            int nDate = ((nYear & 0xFFFF) << 16) | ((nMonth & 0xFF) << 8) | ((nDay & 0xFF));
            // The time uses the same layout: hour 10, minute 30, second 15 gives 655360 + 7680 +
            // 15 = 663055.
            int nTime = ((nHour & 0xFFFF) << 16) | ((nMin & 0xFF) << 8) | ((nSec & 0xFF));
            Log.i("seekTime", "新版本设置时间，" + nYear + "-" + nMonth + "-" + nDay + " " + nHour + ":" + nMin + ":" + nSec);
            Log.i("seekTime", "nDate = " + nDate + ",nTime:" + nTime);
            // The packed date and time travel in the third and fourth arguments. The method
            // returns the channel's result, or -1 when there is no channel.
            result = liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
            Log.i("seekTime", "ret = " + result);
        }
        return result;
    }

    public void startCloudFile(String filename, String sDeviceId, String sUsername) {

    }

    public void stopCloudFile() {

    }

    /*
     *      sendData
     */
    public int sendData(byte[] bData) {
        // Each send method returns -1 when no channel is open and otherwise passes the channel's
        // result through.
        if (null == liveChannel) {
            return -1;
        }
        return liveChannel.sendData(bData);
    }

    /*
     *      sendData
     */
    public int sendData(int nIOCtrlType, byte[] bData) {
        if (null == liveChannel) {
            return -1;
        }
        return liveChannel.sendData(nIOCtrlType, bData);
    }

    /*
     *		sendData
     */
    public int sendMaundata(byte[] bData) {
        if (null == liveChannel) {
            return -1;
        }
        return liveChannel.sendManuData(bData);
    }

    public int sendAudioData(byte[] data, int offset, int length) {
        if (null == liveChannel) {
            return -1;
        }
        return liveChannel.sendAudioData(offset, data);
    }

    public int startTalk() {
        if (null == liveChannel) {
            return -1;
        }
        // Talk start and stop follow the same -1 rule when there is no channel.
        return liveChannel.startTalking();
    }

    public int stopTalk() {
        if (null == liveChannel) {
            return -1;
        }
        return liveChannel.stopTalking();
    }

    /**
     * 暂时不处理
     */
    public int sendPTZCmd(int ptzCMD, int arg) {
        return 0;
    }

    /**
     * 暂时不处理
     */
    public void switchFishEyeMode(int fishEyeModeValue) {

    }

    /**
     * 暂时不处理
     */
    public void startLoadingFishEyeModeInfos() {

    }

    /**
     * 新协议设备回放
     */
    @SuppressLint("SimpleDateFormat")
    private void requestRemoteFile2() {
        // Only onAuthorized calls this, and only when startTime is set, so it is non-null here.
        // Formatting with a colon-separated pattern and splitting yields six numeric fields, in
        // order from year to second.
        Date date = startTime.getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String sStartTime = sdf1.format(date);
        Log.i(TAG, "time:" + sStartTime);
        String[] arrStartTime = sStartTime.split(":");
        nStartYear = Integer.valueOf(arrStartTime[0]);
        nStartMonth = Integer.valueOf(arrStartTime[1]);
        nStartDay = Integer.valueOf(arrStartTime[2]);
        int nStartHour = Integer.valueOf(arrStartTime[3]);
        int nStartMinth = Integer.valueOf(arrStartTime[4]);
        int nStartSec = Integer.valueOf(arrStartTime[5]);
        Log.i(TAG, "开始请求");
        if (null != liveChannel) {
            Log.i(TAG, "before 请求");
            // The request goes out only if the channel still exists. Its return value is logged,
            // not reported to callBack.
            int re = liveChannel.remoteFileRequest2(nStartYear, nStartMonth, nStartDay, nStartHour, nStartMinth, nStartSec);
            Log.i(TAG, "请求 re:" + re);
        }
    }

    /*
     *		创桥回调
     */
    private class GLiveDataSource extends DataSourceListener2 {
        /**
         * Each handler below forwards its SDK event to callBack when one is set. It catches and
         * logs any exception, so a failing receiver does not throw back into DataSourceListener2's
         * caller.
         */
        @Override
        public void onConnecting() {
            Log.v(TAG, "onConnecting :");
            try {

                if (null != callBack) {
                    callBack.onConnecting();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        public void onConnected(int mode, String p2pHost, int p2pPort) {
            Log.v(TAG, "onConnected :" + mode);
            try {

                if (null != callBack) {
                    // The SDK's mode value is what the receiver gets as serviceType.
                    callBack.onConnected(mode, p2pHost, p2pPort);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            /**
             * 新协议回放到 onAuthorized 中回调
             */
        }

        @Override
        public void onModeChanged(int newMode, String p2pHost, int p2pPort) {
            try {

                if (null != callBack) {
                    callBack.onModeChanged(newMode, p2pHost, p2pPort);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onDisconnected(int nErrCode) {
            Log.v(TAG, "onDisconnected :" + nErrCode);
            try {

                if (null != callBack) {
                    callBack.onDisconnected(nErrCode);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onReConnecting() {
            try {

                if (null != callBack) {
                    callBack.onReConnecting();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onAuthorized(int nErrCode) {
            Log.v(TAG, "onAuthorized :" + nErrCode);
            try {
                // The receiver is notified of authorization before any playback request is sent.
                if (null != callBack) {
                    callBack.onAuthorized(nErrCode);
                }
                // Mode dispatch: a file name goes first, then a start time, and otherwise the
                // session stays live. This matches the fields each start method sets.
                if (null != filename) {
                    Log.i(TAG, "设置播放文件");
                    liveChannel.remoteFileRequest(filename);
                } else if (null != startTime) {
                    Log.i(TAG, "播放新协议录像");
                    requestRemoteFile2();
                } else {
                    Log.i(TAG, "直播");
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onDataRate(int nBytesPerSec) {

            try {
                if (null != callBack) {
                    callBack.onDataRate(nBytesPerSec);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onAVStreamFormat(byte[] buffer) {
            try {

                if (null != callBack) {
                    callBack.onAVStreamFormat(buffer);
                }
                GlnkStreamFormat.getGlnkStreamFormat(buffer);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onVideoData(byte[] data, int nEncType, int nTimeMS,
                                boolean bKeyFrame) {

            try {

                if (null != callBack) {
                    callBack.onVideoData(data, nEncType, nTimeMS, bKeyFrame);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onAudioData(byte[] data, int nEncType) {

            try {

                if (null != callBack) {
                    callBack.onAudioData(data, nEncType);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] cmdByte) {

            try {

                if (null != callBack) {
                    callBack.onIOCtrlByManu(cmdByte);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }


        @Override
        public void onRemoteFileCtrlResp(int nErrNo, int nCmd) {
            Log.i("onRemoteFileCtrlResp", "---onRemoteFileCtrlResp result = " + nErrNo + ",ctrlCmd = " + nCmd);
            try {

                if (null != callBack) {
                    callBack.onRemoteFileCtrlResp(nErrNo, nCmd);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onRemoteFileCtrlResp2(int nErrNo, int nCmd) {
            Log.i("onRemoteFileCtrlResp2", "---onRemoteFileCtrlResp2 result = " + nErrNo + ",ctrlCmd = " + nCmd);
            try {

                if (null != callBack) {
                    callBack.onRemoteFileCtrlResp2(nErrNo, nCmd);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onRemoteFileResp(int errno, int fd, int duration) {
            try {
                // Only errno 2 triggers the old-protocol start control, passing the reported
                // duration as the last argument. Any other value is neither acted on nor
                // forwarded.
                if (2 == errno && null != liveChannel) {
                    liveChannel.remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Start, 0, 0, duration);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        /**
         * 新协议回放播放
         */
        @Override
        protected void onRemoteFileResp2(int nErrNo, int nFd, int nTimedur) {
            // The base handler runs first. The start control is then sent whatever nErrNo is, with
            // nTimedur as the last argument.
            super.onRemoteFileResp2(nErrNo, nFd, nTimedur);
            try {
                if (null != liveChannel) {
                    liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Start, 0, 0, nTimedur);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onTalkingResp(int nErrNo, int channels, int audiofmt,
                                  int samplerate, int bits) {
            Log.v("onTalkingResp", "------ result = " + nErrNo);
            try {

                // The receiver is called before the base handler. Both sit in one try, so if the
                // receiver throws, the base handler is skipped; onIOCtrl and onSwitchStreamResp
                // work the same way.
                if (null != callBack) {
                    callBack.onTalkingResp(nErrNo, channels, audiofmt, samplerate, bits);
                }
                super.onTalkingResp(nErrNo, channels, audiofmt, samplerate, bits);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] cmdByte) {
            Log.v("onTalkingResp", "------ type = " + type);
            try {

                if (null != callBack) {
                    callBack.onIOCtrl(type, cmdByte);
                }
                super.onIOCtrl(type, cmdByte);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onEndOfFileCtrl(int ercrd) {

            // End of file goes only to the base class and is not relayed to callBack.
            super.onEndOfFileCtrl(ercrd);
        }

        @Override
        public void onPermision(int milliseconds) {
            Log.v(TAG, "onPermision =" + milliseconds);
            try {

                if (null != callBack) {
                    callBack.onPermision(milliseconds);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onSwitchStreamResp(byte[] retData) {
            try {

                if (null != callBack) {
                    callBack.onSwitchStreamResp(retData);
                }
                super.onSwitchStreamResp(retData);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

    }

    /**
     * Receiver for the relayed channel events. The GLiveDataSource handlers call these methods,
     * and the start methods also call onDisconnected with RESULT_SDK_ILLEGAL when the SDK check
     * fails.
     */
    public interface DataSourceCallBack {
        /*
         *		连接状态
         */
        void onConnecting();

        void onConnected(int serviceType, String p2pHost, int p2pPort);

        void onModeChanged(int newMode, String p2pHost, int p2pPort);

        void onDisconnected(int errcode);

        void onReConnecting();

        void onAuthorized(int nErrNo);

        void onDataRate(int kBytesPerSec);

        void onPermision(int permision);

        void onAVStreamFormat(byte[] data);

        void onVideoData(byte[] data, int encType, int timeMS, boolean bKeyFrame);

        void onAudioData(byte[] data, int encType);

        void onIOCtrl(int nCmd, byte[] data);

        void onIOCtrlByManu(byte[] data);

        void onRecvDevRecVersion(int nErrNo, int nVersion);

        void onTalkingResp(int nErrNo, int channels, int audiofmt, int samplerate, int bits);

        void onSwitchStreamResp(byte[] retData);

        void onRemoteFileCtrlResp(int nErrNo, int nCmd);

        void onRemoteFileCtrlResp2(int nErrNo, int nCmd);
    }


}
