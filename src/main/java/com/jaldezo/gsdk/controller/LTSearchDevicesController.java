/*
 * Wraps LAN device discovery. setTransparentCallback must run before startSearch, because it
 * builds the LanSearchIndep with a listener that forwards onSearched and onSearchFinish;
 * onSearched2 is ignored. stop halts a search. release drops the searcher, so another
 * setTransparentCallback is needed before searching again.
 */
package com.jaldezo.gsdk.controller;

import android.content.Context;
import android.util.Log;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

/**
 * 局域网搜索设备
 */
public class LTSearchDevicesController {

    private LanSearchIndep lanSearcher = null;
    private LTSearchResultCallback callBack = null;

    /**
     * Held only so setTransparentCallback can construct the searcher.
     */
    private Context mContext=null;


    private static final String TAG = LTSearchDevicesController.class.getName();


    private LTSearchDevicesController(Context context) {
        mContext=context;

    }

    public interface LTSearchResultCallback {
        void onSearched(String gid, String ip);

        void onSearchFinish();
    }

    public static LTSearchDevicesController newInstance(Context context) {
        LTSearchDevicesController instance = new LTSearchDevicesController(context);
        return instance;
    }

    public LTSearchDevicesController setTransparentCallback(LTSearchResultCallback callback) {
        callBack = callback;
        // Exceptions thrown by the app's callback methods are caught and logged here, not passed
        // to the searcher.
        OnLanSearchListener onLanSearchListener = new OnLanSearchListener() {
            public void onSearched(String gid, String ip) {
                try {
                    callBack.onSearched(gid, ip);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            @Override
            public void onSearched2(String deviceVer, String devGuid) {

            }

            public void onSearchFinish() {
                try {
                    callBack.onSearchFinish();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        };

        // Each call builds a new searcher bound to this listener and replaces the field.
        lanSearcher = new LanSearchIndep(mContext, onLanSearchListener);

        return this;
    }

    public int startSearch() {
        // Returns the searcher's start result unchanged. It needs a searcher created by
        // setTransparentCallback and not yet released.
        int ret = lanSearcher.start();
        return ret;
    }

    public void stop() {
        try {
            lanSearcher.stop();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public void release() {
        try {
            lanSearcher.release();
            lanSearcher = null;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
}
