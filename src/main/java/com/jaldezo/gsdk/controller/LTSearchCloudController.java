/*
 * Searches cloud-storage file lists through one shared controller instance holding a
 * GlnkAliOSSMgr. start creates the manager if needed and requests the first list, and next asks
 * for more. File names and list responses arrive asynchronously through MyAliOSSMgrCb, which
 * forwards them to the registered LTSearchCloudCallback. stop cancels and releases the manager, so
 * the next start builds a new one. start and next both check SDK verification first.
 */
package com.jaldezo.gsdk.controller;

import android.util.Log;

import com.jaldezo.gsdk.LTController;
import com.jaldezo.gsdk.task.TransparentTask;

import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;

/**
 * 搜索云存储文件管理类
 */
public class LTSearchCloudController {

    private static final String TAG = TransparentTask.class.getName();
    private GlnkAliOSSMgr cloud;
    private LTSearchCloudCallback callback;

    private LTSearchCloudController() {
    }

    /**
     * The two non-error codes are also delivered through onSearchCloudFailed by next.
     */
    public static class ResultCode {
        public static final int RESULT_ERR_FAILED = -1;     // 请求错误
        public static final int RESULT_NEXT_REQUESTING = 0;    // 请求发送中
        public static final int RESULT_NEXT_NODATA = 2;    // 没发现云存文件
    }


    /**
     * sdk未校验
     */
    private static final int RESULT_SDK_ILLEGAL = -556;


    /**
     * volatile lets the double-checked locking in getInstanse publish a fully built instance to
     * other threads.
     */
    private static volatile LTSearchCloudController singleton = null;

    public static LTSearchCloudController getInstanse() {
        if (singleton == null) {
            synchronized (LTSearchCloudController.class) {
                if (singleton == null) {
                    singleton = new LTSearchCloudController();
                }
            }
        }
        return singleton;
    }

    public void setSearchCloudCallback(LTSearchCloudCallback callback) {
        this.callback = callback;
    }

    public interface LTSearchCloudCallback {
        void onCloudFilename(String filename);
        void onSearchCloudFileResult(int result, int listSize);
        void onSearchCloudFailed(int ret);
    }

    /**
     * Only a negative return from requestFileList is reported here, as RESULT_ERR_FAILED. Other
     * results are followed by callbacks from MyAliOSSMgrCb.
     */
    public void start(String comID, String gid, String fromDate, int count) {
        if (!LTController.isSDKVerify()) {
            if (callback != null) {
                callback.onSearchCloudFailed(RESULT_SDK_ILLEGAL);
            }
            return;
        }

        if (cloud == null) {
            cloud = new GlnkAliOSSMgr(new MyAliOSSMgrCb());
        }
        int result = cloud.requestFileList(comID, gid, fromDate, count);
        // 第一次请求就发生错误
        if ((result < 0) && (callback != null)) {
            callback.onSearchCloudFailed(LTSearchCloudController.ResultCode.RESULT_ERR_FAILED);
        }
    }

    public void next() {
        try {
            if (!LTController.isSDKVerify()) {
                if (callback != null) {
                    callback.onSearchCloudFailed(RESULT_SDK_ILLEGAL);
                }
                return;
            }
            // Before start or after stop, cloud is null and the exception is caught and logged. A
            // return of 1 maps to RESULT_NEXT_REQUESTING (0), 2 to RESULT_NEXT_NODATA, and any
            // negative value to RESULT_ERR_FAILED. Other values trigger no callback.
            int result = cloud.nextList();
            if (callback != null) {
                // 请求错误
                if (result < 0) {
                    callback.onSearchCloudFailed(ResultCode.RESULT_ERR_FAILED);
                } else if (1 == result) {
                    // 没获取完所有数据
                    callback.onSearchCloudFailed(ResultCode.RESULT_NEXT_REQUESTING);
                } else if (ResultCode.RESULT_NEXT_NODATA == result) {
                    // 没有更多文件
                    callback.onSearchCloudFailed(ResultCode.RESULT_NEXT_NODATA);
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * After this, next cannot run until start creates a new manager.
     */
    public void stop() {
        try {
            if (cloud != null) {
                cloud.stopFileListReq();
                cloud.release();
                cloud = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /** 云存文件回调 */
	class MyAliOSSMgrCb extends AliOSSMgrCb {
		
		/**
		 * Both the forward and the super call happen only when a callback is registered.
		 */
		@Override
		public void onFileListItem(String fileName, int fileSize) {
            try {
                if (callback != null) {
                    callback.onCloudFilename(fileName);
                    super.onFileListItem(fileName, fileSize);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
		}
		
		@Override
		public void onFileListResp(int err, int count, String msg) {
            try {
                if (callback != null) {
                    // 200 reports the count through onSearchCloudFileResult. Any other code is
                    // passed unchanged to onSearchCloudFailed.
                    if (200 == err) {
                        callback.onSearchCloudFileResult(err, count);
                    } else {
                        callback.onSearchCloudFailed(err);
                    }
                    super.onFileListResp(err, count, msg);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
		}
	};
}
