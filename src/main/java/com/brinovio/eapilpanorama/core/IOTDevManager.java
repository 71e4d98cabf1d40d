/*
 * Keeps a single shared client for a firmware/IoT HTTP service: it reports device online status,
 * checks for and starts firmware upgrades, and polls upgrade progress. Every request goes on the
 * application's Volley request queue, and results arrive asynchronously in the listener.
 * updateDevStatus writes its results straight into the global camera list and then sends a local
 * broadcast. The three upgrade calls report only through the one IOTUpgradeCallback set by
 * setCallback. Replies are parsed with fastjson into the nested public-field classes at the end of
 * the file.
 */
package com.brinovio.eapilpanorama.core;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.master.http.BrinovioUIDataListener;

public class IOTDevManager {
    /**
     * Read once, when the class loads, from the ep.iot.url system property, so setting the
     * property later has no effect; every endpoint path is appended to it.
     */
    private static final String IOT_URL = System.getProperty("ep.iot.url", "http://192.168.31.106:5003");
    private static IOTDevManager mIOTDevManager = null;
    private boolean started = false;
    /**
     * A single listener shared by checkUpgrade, startUpgrade and queryUpgradeProgress; setCallback
     * replaces it, and while it is null, results are only logged.
     */
    private IOTUpgradeCallback mIOTUpgradeCallback;

    /**
     * Synchronized, so two threads calling for the first time at once cannot create two instances.
     */
    public synchronized static IOTDevManager getInstance(){
        if(mIOTDevManager == null){
            mIOTDevManager = new IOTDevManager();
        }
        return mIOTDevManager;
    }

    private IOTDevManager(){

    }

    public void setCallback(IOTUpgradeCallback cb){
        mIOTUpgradeCallback = cb;
    }

    /**
     * Sends the UUIDs of every camera in the global list in one POST, then copies each returned
     * deviceStatus onto the matching camera.
     */
    public void updateDevStatus(){
        ArrayList<String> uids = new ArrayList<>();
        List<JaldeZoCameraInfoDao> camList = EPApplication.getInstance().getGlobalInfoList();
        for(JaldeZoCameraInfoDao cam:camList){
            uids.add(cam.getUuid());
        }

        String url = IOT_URL + "/firmware/queryDeviceByUUID";
        Log.e("brinovio", "url:"+url);
        // The whole JSON text is lowercased, so ["AB12"] goes out as ["ab12"]; replies are matched
        // case-insensitively for the same reason.
        String datastr = com.alibaba.fastjson.JSON.toJSONString(uids).toLowerCase();
        Log.e("brinovio","iot dev status request:"+datastr);
        // With no cameras, nothing is sent and no broadcast follows.
        if(uids.size()!=0) {
            EPStringRequest postRequest = new EPStringRequest(Request.Method.POST, url, datastr, new BrinovioUIDataListener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("brinovio", "updateDevStatus success:" + (s != null ? s : "null"));
                    DevStatusRes res = JSON.parseObject(s, DevStatusRes.class);
                    if (res != null && res.code == 200 && res.data != null && res.data.size() != 0) {
                        // The global list is read again at response time; cameras with no entry in
                        // data keep their previous iotOnline value.
                        List<JaldeZoCameraInfoDao> camList = EPApplication.getInstance().getGlobalInfoList();
                        for (JaldeZoCameraInfoDao cam : camList) {
                            for(int i = 0; i < res.data.size(); i ++){
                                // Both sides are lowercased, so "AB12" in the list matches "ab12"
                                // in the reply; if the reply holds duplicates, the last match
                                // wins.
                                if (cam.getUuid().toLowerCase().equals(res.data.get(i).uuid.toLowerCase())) {
                                    cam.iotOnline = res.data.get(i).deviceStatus;
                                }
                            }
                        }
                        // This broadcast happens only after a successful, non-empty reply; gid and
                        // status are fixed values, so receivers learn only that some status
                        // changed.
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
                        if (localBroadcastManager != null) {
                            Intent intent = new Intent();
                            intent.setAction("EP_DEVICE_STATUS_NOTIFACTION");
                            intent.putExtra("gid", "anygid");
                            intent.putExtra("status", false);
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Failures are only logged, and camera statuses stay as they were.
                    Log.e("brinovio", "updateDevStatus error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));
                }
            }, null);
            EPApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /**
     * An empty uuid sends no request and gets no callback.
     */
    public void checkUpgrade(final String uuidStr){
        if(!TextUtils.isEmpty(uuidStr)) {
            String url = IOT_URL + "/firmware/isUpgrade?uuid="+uuidStr.toLowerCase();
            Log.e("brinovio", "iot check upgrade request:"+url);
            EPStringRequest postRequest = new EPStringRequest(Request.Method.GET, url, null, new BrinovioUIDataListener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("brinovio", "check upgrade success:" + (s != null ? s : "null"));
                    CheckUpgradeRes upres = JSON.parseObject(s, CheckUpgradeRes.class);
                    // An upgrade counts as available only with code 200 and a non-null newVersion;
                    // otherwise both version strings passed on are "", never null. The callback
                    // gets uuidStr in the caller's original case, while the query uses the
                    // lowercased form.
                    boolean canUpgrade = upres!= null && upres.code == 200 && upres.data != null && upres.data.newVersion != null;
                    if (mIOTUpgradeCallback != null) {
                        mIOTUpgradeCallback.onIOTCanUpgrade(uuidStr, canUpgrade,canUpgrade?upres.data.newVersion:"",canUpgrade?upres.data.currentVersion:"");
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("brinovio", "check upgrade error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));
                    if (mIOTUpgradeCallback != null) {
                        mIOTUpgradeCallback.onIOTCanUpgrade(uuidStr, false,"","");
                    }
                }
            }, null);
            EPApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /**
     * Asks the server to begin upgrading one device and reports the outcome through
     * onIOTstartUpgrade; an empty uuid does nothing.
     */
    public void startUpgrade(final String uuidStr){
        if(!TextUtils.isEmpty(uuidStr)) {
            // The local class supplies only the JSON key; its text is lowercased before sending,
            // so both the key and the uuid value go out in lowercase.
            class Par{
                public String uuid = uuidStr;
            }
            Par par = new Par();

            String url = IOT_URL + "/firmware/upgrade";
            Log.e("brinovio", "url:"+url);
            String datastr = com.alibaba.fastjson.JSON.toJSONString(par).toLowerCase();
            Log.e("brinovio","iot upgrade request:"+datastr);
            EPStringRequest postRequest = new EPStringRequest(Request.Method.POST, url, datastr, new BrinovioUIDataListener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("brinovio", "upgrade success:" + (s != null ? s : "null"));
                            StartUpgradeRes upres = JSON.parseObject(s, StartUpgradeRes.class);
                            // Any reply other than code 200 with data true, including one that
                            // cannot be parsed, is reported as not started.
                            if (upres != null && upres.code == 200 && upres.data == true) {
                                if (mIOTUpgradeCallback != null) {
                                    mIOTUpgradeCallback.onIOTstartUpgrade(uuidStr, true);
                                }
                            } else {
                                if (mIOTUpgradeCallback != null) {
                                    mIOTUpgradeCallback.onIOTstartUpgrade(uuidStr, false);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("brinovio", "upgrade error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));
                            if (mIOTUpgradeCallback != null) {
                                mIOTUpgradeCallback.onIOTstartUpgrade(uuidStr, false);
                            }
                        }
                    }, null);
            EPApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /**
     * Each call makes one progress request and produces exactly one callback, either progress or
     * failure.
     */
    public void queryUpgradeProgress(final String uuidStr){
        if(!TextUtils.isEmpty(uuidStr)) {
            String url = IOT_URL + "/firmware/upgradeProgress?uuid="+uuidStr.toLowerCase();
            Log.e("brinovio", "iot check upgrade request:"+url);
            EPStringRequest postRequest = new EPStringRequest(Request.Method.GET, url, null, new BrinovioUIDataListener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("brinovio", "check upgrade success:" + (s != null ? s : "null"));
                    ProgressInfoRes upres = JSON.parseObject(s, ProgressInfoRes.class);
                    // The accepted codes are 100101, 100102, 100103, 100105 and 100107. For
                    // example, 100104, 100106, 100108, 100109 or any code outside 100101..100109
                    // goes to onIOTUpgradeFailed, as does a reply that cannot be parsed.
                    if (upres != null && upres.code >= 100101 && upres.code <= 100109 && upres.code != 100104 && upres.code != 100106 && upres.code != 100108 && upres.code != 100109) {
                        if (mIOTUpgradeCallback != null) {
                            // For every accepted code except 100107, the server's progress value
                            // is passed through unchanged.
                            int prog = upres.data.progress;
                            if(upres.code == 100107){
                                prog = 100;// 100107 means the upgrade is complete
                            }
                            mIOTUpgradeCallback.onIOTUpgradeProgress(prog);
                        }
                    } else {
                        if (mIOTUpgradeCallback != null) {
                            mIOTUpgradeCallback.onIOTUpgradeFailed();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("brinovio", "check upgrade error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));
                    if (mIOTUpgradeCallback != null) {
                        mIOTUpgradeCallback.onIOTUpgradeFailed();
                    }
                }
            }, null);
            EPApplication.getInstance().getRequestQueue().add(postRequest);
        }
    }

    /**
     * fastjson fills these public fields by name, so the field names must match the reply's JSON
     * keys.
     */
    public static class DevStatusRes{
        public int code;
        public ArrayList<DevStatus> data;
    }

    public static class DevStatus{
        public String uuid;
        /**
         * Copied as-is into the matching camera's iotOnline.
         */
        public String deviceStatus;
    }

    public static class CheckUpgradeRes{
        public int code;
        public CheckUpgrade data;
    }


    public static class CheckUpgrade{
        public String newVersion;
        public String currentVersion;
    }

    public static class StartUpgradeRes{
        //"data":true,"code":200}
        public int code;
        /**
         * If the key is missing, this stays false and the upgrade is reported as not started.
         */
        public boolean data;
    }

    public static class Device{
        public String dev_type;
        public String sn;
        public String hardware;
        public String mac;
        public String firmware;
        public String wifi_quality;
        public String wifi_ssid;
        public String ip;
        public int session;
        public int binded = 1;
    }

    /**
     * onIOTUpgradeProgress and onIOTUpgradeFailed carry no uuid, unlike the other two methods.
     */
    public static interface IOTUpgradeCallback{
        public void onIOTCanUpgrade(String uuid, boolean can, String newver,String currentVersion);
        public void onIOTstartUpgrade(String uuid, boolean start);
        public void onIOTUpgradeProgress(int progress);
        public void onIOTUpgradeFailed();
    }

    public static class ProgressInfoRes{
        public ProgressInfo data;
        //code=100101,progress
        //100104,失败
        //100107，完成
        public int code;
        /**
         * Parsed but not read in this class.
         */
        public String message;
    }

    public static class ProgressInfo{
        public int progress;
        public String uuid;
    }
}
