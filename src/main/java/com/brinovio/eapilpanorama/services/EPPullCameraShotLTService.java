/*
 * Pulls a live thumbnail from a camera over a duplex transparent-data channel, and sends an
 * unbind_device command over a separate one-shot channel. onBind creates the shared text buffer,
 * Gson instance and handler that the listeners use. startDownloadImage opens the channel; when the
 * controller allows sending, the stored get_realtime_thumb command is sent. Reply chunks are
 * gathered until "}}" appears, then parsed, hex-decoded and scaled on the application executor.
 * The bitmap or a failure is posted through the handler to the callback, which onUnbind clears
 * before stopping the controllers.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

/*
 * 拉取摄像头截图服务：
 *      发送 ： CMD:get_realtime_thumb  PAR：""
 */
public class EPPullCameraShotLTService extends Service{
    private static final String TAG = EPPullCameraShotLTService.class.getName();
    /**
     * Null when no pull is open; it is replaced when startDownloadImage finds a pull whose command
     * was already sent.
     */
    private LTTransparentDataDualController dualController;//双工数据传输控制
    private CameraSettingDao settingDao;//摄像机设置对象
    private Gson gson;//解析json数据对象
    /**
     * Holds the text chunks of one thumbnail reply; it is cleared whenever a chunk containing
     * "CODE": arrives.
     */
    private StringBuilder imageBuilder;//图片数据
    /**
     * Becomes true only after the command has actually been sent inside a handler post, so a
     * controller that is still connecting is reused rather than stopped.
     */
    private boolean isStarted;//是否启动了
    private LTTransparentDataController deleteTFCardController;//删除TF卡内容
    private boolean isDelete;//是否处于删除中
    private boolean isUnBind;//是否取消绑定
    private EPPullCameraShotBinder mBinder = new EPPullCameraShotBinder();
    private BrinovioWeakHandler handler;
    private OnDownloadCallback callback;//拉取到图片后用于更新界面
    private LTTransparentDataController unBindtransparentDataController;//解绑相关
    /**
     * Latest device id requested; each parse task copies it when the task is created.
     */
    private String gid;
    /**
     * Each bind recreates the buffer, Gson and handler, so state from an earlier bind is dropped.
     * unbindDevice and the listeners need gson and handler, so the service must be bound before
     * they are used.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        imageBuilder = new StringBuilder();
        gson = new Gson();
        handler = new BrinovioWeakHandler();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the callback first keeps late replies from reaching a screen that has gone
        // away; the pull controller is then stopped whenever it exists, and the others only if
        // their operation is still marked active.
        callback = null;
        if(dualController != null) {
            dualController.stop();
            isStarted = false;
            dualController = null;
        }
        if(isDelete && deleteTFCardController != null) {
            deleteTFCardController.stop();
            isDelete = false;
            deleteTFCardController = null;
        }
        if(isUnBind && unBindtransparentDataController != null) {
            unBindtransparentDataController.stop();
            isUnBind = false;
            unBindtransparentDataController = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * 为此服务添加回调事件
     * @param callback
     */
    public void setCallback(EPPullCameraShotLTService.OnDownloadCallback callback) {
        this.callback = callback;
    }

    /*
     * 开始拉去截图==》
     * CMD:get_realtime_thumb
     */
    public void startDownloadImage(String  gid) {
        // Only a pull whose command was already sent is torn down here. For example, two quick
        // calls before onAllowSendData fires leave isStarted false, so the same controller and
        // listener are started again.
        this.gid = gid;
        if(isStarted) {
            isStarted = false;
            Log.e(TAG, "startDownloadImage dualController stop");
            dualController.stop();
            dualController = null;
        }
        if(dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        // 用户名默认是 "admin"
        dualController.startTransformData(gid, "admin", "admin", 0);
        // The command object is built once and reused by every later pull. It is assigned in the
        // same call that starts the transfer, and it is read only later, inside the posted send.
        if(settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
    }

    /**
     * 解绑设备
     */
    public void unbindDevice(String deviceId) {
        // A still-pending unbind controller is stopped but kept, and it is reused with its
        // existing listener for the new command.
        if(isUnBind && unBindtransparentDataController != null) {
            isUnBind = false;
            Log.e(TAG, "unbindDevice unBindtransparentDataController stop");
            unBindtransparentDataController.stop();
        }
        if(unBindtransparentDataController == null) {
            unBindtransparentDataController = LTTransparentDataController.newInstanse();
            unBindtransparentDataController.setTransparentCallback(new LTDownloadCameraShotListener());
        }
        CameraSettingDao cameraSettingDao = new CameraSettingDao();
        cameraSettingDao.setCMD("unbind_device");
        cameraSettingDao.setPAR("");
        // The command goes out as Gson JSON bytes addressed to deviceId. isUnBind is set
        // afterwards so that onUnbind knows this controller still needs stopping.
        unBindtransparentDataController.startTransformManuData(gson.toJson(cameraSettingDao , CameraSettingDao.class).getBytes() , deviceId , "admin" , "admin" , 0);
        isUnBind = true;
    }

    /**
     * 停止拉取截图
     */
    public void stopDualController() {
        // The flag is cleared before the controller is dropped, so a later startDownloadImage does
        // not try to stop a null controller.
        isStarted = false;
        if(dualController!=null) {
            Log.e(TAG, "dualController postDestory stop");
            dualController.stop();
            dualController = null;
        }
    }




    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback{

        @Override
        public void onAllowSendData() {
            if(handler !=null) {
                // The send runs on the handler. If stopDualController or onUnbind nulled the
                // controller before this post runs, nothing is sent and isStarted stays false.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(dualController == null) {
                            return;
                        }
                        dualController.sendManuData(gson.toJson(settingDao , CameraSettingDao.class).getBytes());
                        isStarted = true;
                    }
                });
            }
        }

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            // The bytes are decoded with the platform default charset.
            String result = new String(data);
            // A chunk with "CODE": starts a new reply and discards any leftovers. If "}}" also
            // appears in it at an index above 0, the whole reply came in one chunk and is
            // dispatched at once.
            if(result.contains("\"CODE\":")) {
                imageBuilder.delete(0 , imageBuilder.length());
                if(result.indexOf("}}") >0) {
                    imageBuilder.append(result);
                    // The task receives a String snapshot, so chunks appended to imageBuilder
                    // afterwards cannot change the text being parsed.
                    EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString() , gid));
                    return;
                }
                imageBuilder.append(result);
                return;
            }
            // A middle chunk without "CODE": is appended, and ends the reply once the text holds
            // "}}", even when the braces were split across chunks; otherwise the next chunk is
            // awaited.
            int searchFrom = Math.max(0, imageBuilder.length() - 1);
            imageBuilder.append(result);
            // Example: the buffer holds 10 chars ending in "}", so searchFrom is 9. A chunk
            // starting with "}" is appended, and "}}" is found at index 9. Starting one char back
            // avoids rescanning the whole buffer.
            if(imageBuilder.indexOf("}}", searchFrom) >= 0) {
                EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString() , gid));
                return;
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            // Transfer failure is reported straight to the callback, without going through the
            // handler.
            if(callback != null) {
                callback.onDownloadFailed();
            }
        }
    }

    /**
     * Runs on the application executor. It carries the gid captured at dispatch, so a later pull
     * for another device does not change the device type looked up here.
     */
    private class EPCamerShotCastRunnable implements Runnable {
        private String data;
        private String gid;
        EPCamerShotCastRunnable(String data , String gid) {
            this.data = data;
            this.gid = gid;
        }

        @Override
        public void run() {
            try {
                EPLTCamerShotDao camerShotDao = gson.fromJson(data , EPLTCamerShotDao.class);
                if(camerShotDao!=null) {
                    // The reply carries the image as a hex string. It is turned into bytes and
                    // then decoded into a Bitmap before scaling.
                    byte[] imgbyte = EPCommonMethod.hexStringToBytes(camerShotDao.getDESC().getData());
                    Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);
                    // The device type is taken from the application's gid map; when there is no
                    // entry, EPNC1 is used for scaling.
                    EPConstantValue.DeviceInfoType type = (EPConstantValue.DeviceInfoType) EPApplication.getInstance().getGidToDevInfo().get(gid);
                    final Bitmap scaleBitmap = EPVideoImageManager.getInstance().getSmallBitmap(imgBitmap,gid,false, type==null?EPConstantValue.DeviceInfoType.EPNC1:type, gid);
                    // The callback is read when the post runs, so a result that arrives after
                    // onUnbind is silently dropped. A null scaled bitmap is reported as a failure.
                    if(handler!=null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    if(scaleBitmap!=null) {
                                        callback.onDownloadSuccess(scaleBitmap);
                                    }else {
                                        callback.onDownloadFailed();
                                    }
                                }
                            }
                        });
                    }
                }else {
                    // Gson returns null for empty input, so an empty reply ends here as a failure.
                    if(handler!=null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDownloadFailed();
                                }
                            }
                        });
                    }
                }
            }catch (Exception e) {
                // Any exception during parsing, hex decoding or scaling, including a missing
                // nested object, ends in onDownloadFailed.
                if(handler!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDownloadFailed();
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 解绑设备结果回调监听
     */
    private class LTDownloadCameraShotListener implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String json = new String(bytes);
            JaldeZoResultDao deleteTFDao = gson.fromJson(json, JaldeZoResultDao.class);
            // CODE 0 from the device is reported as onDeleteSuccess, and any other code as
            // onDeleteFailed. These calls are made directly from the controller callback.
            if (deleteTFDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onDeleteSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onDeleteFailed();
                }
            }
            // Cleanup runs on the handler. The controller is stopped but its reference is kept, so
            // the next unbindDevice finds isUnBind false and reuses it without stopping it again.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUnBind = false;
                        if (unBindtransparentDataController != null) {
                            Log.e(TAG, "onIOCtrlByManu unBindtransparentDataController stop");
                            unBindtransparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            //传输失败处理
            if (callback != null) {
                callback.onDeleteFailed();
            }
            // The failure path clears the flag and stops the controller in the same way as a
            // normal reply.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUnBind = false;
                        if (unBindtransparentDataController != null) {
                            Log.e(TAG, "onIOCtrlByManu onTransformDataFailed stop");
                            unBindtransparentDataController.stop();
                        }
                    }
                });
            }
        }
    }

    /**
     * 清空TF卡结果回调监听
     */
    private class DeviceClearTFCallbackListener implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String json = new String(bytes);
            JaldeZoResultDao deleteTFDao = gson.fromJson(json, JaldeZoResultDao.class);
            // CODE 0 maps to onClearTFRsult(true), and any other code maps to false.
            if (deleteTFDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onClearTFRsult(true);
                }
            } else {
                if (callback != null) {
                    callback.onClearTFRsult(false);
                }
            }
            if (handler != null) {
                // The flag is reset and deleteTFCardController is stopped on the handler, after
                // the result has been reported.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDelete = false;
                        deleteTFCardController.stop();
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            //传输失败处理
            if (callback != null) {
                callback.onClearTFRsult(false);
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDelete = false;
                        deleteTFCardController.stop();
                    }
                });
            }
        }
    }


    /**
     * 截图下载及设备操作结果回调接口
     */
    public interface OnDownloadCallback {
        void onDownloadSuccess(Bitmap bitmap);//下载截图成功
        void onDownloadFailed();
        void onDeleteSuccess();
        void onDeleteFailed();
        void onClearTFRsult(boolean isSuccess);//清空TF卡记录
    }

    public class EPPullCameraShotBinder extends Binder {
        /**
         * Returns the running instance, so a client bound in the same process can call setCallback
         * and the start and stop methods directly.
         */
        public EPPullCameraShotLTService getService() {
            return  EPPullCameraShotLTService.this;
        }
    }
}
