/*
 * Connects to a device over a GlnkChannel and downloads one record file into a ByteBuffer sized
 * from the device's download response, then passes that buffer to the callback when the
 * end-of-file message arrives. actionStart builds the channel around the inner listener and queues
 * a 60-second timeout on myHandler. The listener reports the authorization outcome to the callback
 * and posts DISCONNECT, and the handler turns DISCONNECT or TIME_OUT into disconnectDev. The
 * startDownLoad flag decides whether a download response allocates bufall or ends the session. The
 * response must come before any file data, because data arriving with no buffer also disconnects.
 */
package com.jaldezo.gsdk.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.jaldezo.gsdk.protocol._TLV_V_DownloadRecordResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DownloadTask {

    private static final String TAG = DownloadTask.class.getName();

    //下载成功
    private static final int TLV_T_DOWNLOAD_FILE_EOF = 471;
    /**
     * Type codes compared against the type argument of onIOCtrl: the download response (339)
     * allocates bufall, and file data (456) appends to it.
     */
    private static final int TLV_T_DOWNLOAD_RECORD_RSP = 339;
    private static final int TLV_T_FILEDATA = 456;

    /**
     * Handler message codes: both lead to disconnectDev. TIME_OUT is queued with a delay by
     * actionStart and removed once authorization reports any result.
     */
    private static final int TIME_OUT = 3;
    private static final int DISCONNECT = 4;

    /**
     * 60 * 1000 ms, so the connection gets 60 seconds to authorize before it is torn down.
     */
    private static final int time_out_value = 60 * 1000;

    //c封装
    private GlnkChannel gChannel = null;

    /**
     * The flag is read when a download response arrives. Passing false also releases the channel
     * at once, so no further messages are received.
     */
    public synchronized void setStartDownLoad(boolean startDownLoad) {
        this.startDownLoad = startDownLoad;
        if (!startDownLoad) {
            disconnectDev();
        }
    }

    //是否开始下载
    private boolean startDownLoad = false;

    private DataSourcListener dataSoureListener;

    /**
     * Sized exactly to the announced file length and filled chunk by chunk. Its position counts
     * the bytes received so far.
     */
    private ByteBuffer bufall;

    private boolean isLastFinish = true;

    public GlnkChannel getgChannel() {
        return gChannel;
    }

    public static DownloadTask newInstanse() {
        return new DownloadTask();
    }

    private DownloadTask() {
    }

    /**
     * 回调
     */
    public LTPushAlarmController.LTPushAlarmControlCallBack callBack;

    public void setCallBack(LTPushAlarmController.LTPushAlarmControlCallBack callBack) {
        this.callBack = callBack;
    }

    //结果码
    public static class ResultCode {

        public static final int RESULT_SEND_CANCEL = -1;

        public static final int RESULT_SEND_FAILED = 0;

        public static final int RESULT_LOGIN_SUCCESS = 1;

        public static final int RESULT_ERR_INFO = 2;

        public static final int RESULT_ERR_CONNECT_FAILED = 3;

        public static final int RESULT_ERR_TIME_OUT = 4;

        public static final int RESULT_ERR_LOGIN_FAILED = -10;

        public static final int RESULT_TASK_UNDONE = -555; //上一个任务没有完成

    }


    /**
     * 设备保活
     *
     * @return
     */
    public synchronized int keepalive() {
        // Returns -1 when there is no channel or the call throws; otherwise it returns whatever
        // the channel's keepalive request returns.
        int result = -1;
        try {
            if (gChannel != null) {
                result = gChannel.keepliveReq();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return result;
    }

    /**
     * 启动处理
     *
     * @param gid
     * @param username
     * @param password
     * @param channel
     */
    public int actionStart(String gid, String username, String password, int channel) {

        // The timeout is queued before start, so an authorization that never answers still ends in
        // disconnectDev after 60 s.
        isLastFinish = false;
        myHandler.sendEmptyMessageDelayed(TIME_OUT, time_out_value);

        if (dataSoureListener == null) {
            dataSoureListener = new DataSourcListener();
        }

        // The listener is kept across calls, but every call wraps it in a fresh channel.
        gChannel = new GlnkChannel(dataSoureListener);

        // The no-argument getBytes encodes the strings with the platform default charset.
        gChannel.setMetaData(gid.getBytes(), username.getBytes(), password.getBytes(), channel, 3, 0);
        gChannel.setModeChangeable(false);

        int ret = gChannel.start();

        // A nonzero start result releases the channel at once. The queued timeout later calls
        // disconnectDev again, which does nothing while gChannel is null.
        if (ret != 0) {
            disconnectDev();
        }

        return ret;
    }


    /**
     * 断开连接
     */
    public void disconnectDev() {

        try {
            isLastFinish = true;

            // Nulling gChannel makes repeated calls harmless: the handler, the listener and
            // setStartDownLoad may all reach this method for one session.
            if (gChannel != null) {
                gChannel.stop();
                gChannel.release();
                gChannel = null;
            }
        }
        catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Channel callbacks. Each one routes its outcome through callBack, or through myHandler when
     * the channel has to be released.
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
            Log.v(TAG, "onAuthorized，result = " + result);

            try {
                // Result 1 reports success. Results 2 and -10 match RESULT_ERR_INFO and
                // RESULT_ERR_LOGIN_FAILED. Only 2 leaves the channel open; -10 and every other
                // value also post DISCONNECT.
                if (result == 1) {
                    callBack.onConnectDeviceSucceed();
                    myHandler.removeMessages(TIME_OUT);
                } else if (result == 2) {
                    callBack.onConnectDeviceFailed(2);
                    myHandler.removeMessages(TIME_OUT);
                } else if (result == -10) {
                    callBack.onConnectDeviceFailed(-10);
                    myHandler.removeMessages(TIME_OUT);
                    myHandler.sendEmptyMessage(DISCONNECT);
                } else {
                    myHandler.sendEmptyMessage(DISCONNECT);
                    callBack.onConnectDeviceFailed(result);
                    myHandler.removeMessages(TIME_OUT);
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }


        @Override
        public void onDisconnected(int errcode) { //连接断开
            super.onDisconnected(errcode);
            Log.v(TAG, "onDisconnected，errcode = " + errcode);
            try {
                // Every disconnect, whatever its errcode, is reported as 3
                // (RESULT_ERR_CONNECT_FAILED).
                callBack.onConnectDeviceFailed(3);
                myHandler.removeMessages(TIME_OUT);
                myHandler.sendEmptyMessage(DISCONNECT);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            Log.v(TAG, "onConnected，mode = " + mode + " ip = " + ip + " port = " + port);
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            Log.v(TAG, "onIOCtrl type :" + type);
            try{
                switch (type) {
                    case TLV_T_FILEDATA: //获取文件数据流
                        try {
                            Log.v(TAG, "downloading...");
                            // Rejects a chunk larger than the space left. With a 1024-byte buffer,
                            // four 256-byte chunks fit exactly and a fifth posts DISCONNECT here
                            // instead of overflowing. The break leaves the switch, and
                            // super.onIOCtrl still runs.
                            if (bufall != null && data != null && data.length > bufall.remaining()) {
                                Log.e(TAG, "file data exceeds announced length");
                                myHandler.sendEmptyMessage(DISCONNECT);
                                break;
                            }
                            bufall.put(data);

                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                            myHandler.sendEmptyMessage(DISCONNECT);
                        }
                        break;

                    case TLV_T_DOWNLOAD_FILE_EOF: //成功
                        try {
                            Log.v(TAG, "finish download");
                            if (callBack != null) {
                                // The buffer is handed over as it stands: not flipped, with its
                                // position just past the last byte written.
                                callBack.onDownloadFinish(bufall);
                            }
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                            myHandler.sendEmptyMessage(DISCONNECT);
                        }
                        break;

                    case TLV_T_DOWNLOAD_RECORD_RSP: //报警文件下载响应
                    {
                        try {
                            if (startDownLoad) {
                                Log.v(TAG, "start download");
                                _TLV_V_DownloadRecordResponse downResp = _TLV_V_DownloadRecordResponse.deserialize(data);
                                // Any result other than 1 reports failure code 6 and returns
                                // without disconnecting and without calling super.onIOCtrl.
                                if (downResp.result != 1) {
                                    callBack.onDownloadFailed(6);
                                    return;
                                }
                                if (downResp.length < 0) {
                                    callBack.onDownloadFailed(6);
                                    myHandler.sendEmptyMessage(DISCONNECT);
                                    return;
                                }
                                // clear only resets the old buffer's position and limit; the
                                // buffer is then replaced by one of the new length.
                                if (bufall != null) {
                                    ((Buffer) bufall).clear();
                                }
                                try {
                                    // An announced length too large for the heap is turned into
                                    // failure code 6 and a disconnect, rather than an error
                                    // escaping the callback.
                                    bufall = ByteBuffer.allocate(downResp.length);
                                } catch (OutOfMemoryError oom) {
                                    Log.e(TAG, oom.toString());
                                    bufall = null;
                                    callBack.onDownloadFailed(6);
                                    myHandler.sendEmptyMessage(DISCONNECT);
                                    return;
                                }
                            } else {
                                // The disconnect is only posted, so it runs later on the handler's
                                // looper. The buffer is dropped here.
                                Log.v(TAG, "stop download");
                                myHandler.sendEmptyMessage(DISCONNECT);
                                ((Buffer) bufall).clear();
                                bufall = null;
                            }

                        } catch (IOException e) {
                            callBack.onDownloadFailed(6);
                            e.printStackTrace();
                            myHandler.sendEmptyMessage(DISCONNECT);
                        }
                        break;
                    }


                }

                // Reached for every type, including unknown ones, except on the paths above that
                // return early.
                super.onIOCtrl(type, data);
            }
            catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            super.onIOCtrlByManu(data);
        }


    }


    /**
     * Bound to the looper of the thread that constructs the task. Both codes run disconnectDev on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case TIME_OUT:
                case DISCONNECT:
                    disconnectDev();
                    break;


            }
            super.handleMessage(msg);
        }

    };
}
