/*
 * Sends camera commands and thumbnail requests to an HTTP proxy service through the application's
 * shared Volley request queue. A lazily created singleton builds a small local object for each
 * call, serializes it with fastjson, and posts it as the request body. Responses and errors are
 * logged from the listener callbacks. The proxy base address is read from a system property, with
 * a fixed fallback.
 */
package com.brinovio.eapilpanorama.core;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

import java.util.ArrayList;

import org.brinovio.master.http.BrinovioUIDataListener;

public class IOTTouChuan {
    /**
     * Read once, when the class is initialized, so setting the property later has no effect on
     * this process.
     */
    private static final String TOUCHUAN_URL = System.getProperty("ep.iot.touchuan.url", "http://192.168.31.106:5004");
    private static IOTTouChuan mIOTDevManager = null;
    private boolean started = false;
    private IOTTouchuanCallback mIOTTouchuanCallback;

    public interface IOTTouchuanCallback {

    }


    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static IOTTouChuan getInstance(){
        if(mIOTDevManager == null){
            mIOTDevManager = new IOTTouChuan();
        }
        return mIOTDevManager;
    }

    private IOTTouChuan(){

    }

    public void setCallback(IOTTouchuanCallback cb){
        mIOTTouchuanCallback = cb;
    }

    /**
     * The request is queued asynchronously, so the method returns before any response arrives.
     */
    public void touchuan(final String uuid,final String cmdStr,final String paramStr){
        // This local class shadows the nested Device type declared below. fastjson serializes its
        // public fields, giving a body with cameraUUID, cmd and param keys.
        class Device{
            /**
             * The initializer runs when par is created, so a null uuid throws a
             * NullPointerException before any request is built.
             */
            public String cameraUUID = uuid.toLowerCase();
            public String cmd  = cmdStr;
            public String param = paramStr;
        }

        Device par = new Device();
        String url = TOUCHUAN_URL + "/proxy/send";
        Log.e("brinovio", "url:"+url);
        String datastr = com.alibaba.fastjson.JSON.toJSONString(par);
        Log.e("brinovio","iot touchuan request:"+datastr);
        EPStringRequest postRequest = new EPStringRequest(Request.Method.POST, url, datastr, new BrinovioUIDataListener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("brinovio", "touchuan success:" + (s != null ? s : "null"));
                // Maps the JSON response onto the code, timestamp, data and message fields of
                // ReturnParamRes.
                ReturnParamRes res = JSON.parseObject(s, ReturnParamRes.class);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Checks both the error and its message for null, so the log call itself cannot
                // throw.
                Log.e("brinovio", "touchuan error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));

            }
        }, null);
        EPApplication.getInstance().getRequestQueue().add(postRequest);
    }

    public static class Device{
        public String ip;
        public int session;
    }

    public static class ReturnParam{
        public String CODE;
        public String DESC;
    }

    public static class ReturnParamRes{
        public int code;
        public String timestamp;
        public ReturnParam data;
        public String message;
    }

    public void thumbnail(final String uuid){
        // Only the lowercased camera id is sent for a thumbnail.
        class Device{
            public String cameraUUID = uuid.toLowerCase();
        }
        ArrayList<Device> uuidList = new ArrayList<Device>();
        Device par = new Device();
        uuidList.add(par);

        String url = TOUCHUAN_URL + "/proxy/thumbnail";
        Log.e("brinovio", "url:"+url);
        // The body is a JSON array holding one object. For example, uuid "AB12" gives
        // [{"cameraUUID":"ab12"}].
        String datastr = com.alibaba.fastjson.JSON.toJSONString(uuidList);
        Log.e("brinovio","iot thumbnail request:"+datastr);
        EPStringRequest postRequest = new EPStringRequest(Request.Method.POST, url, datastr, new BrinovioUIDataListener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("brinovio", "thumbnail success:" + (s != null ? s : "null"));
                ReturnParamRes res = JSON.parseObject(s, ReturnParamRes.class);

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("brinovio", "thumbnail error:" + (volleyError != null && volleyError.getMessage() != null ? volleyError.getMessage() : "null"));

            }
        }, null);
        EPApplication.getInstance().getRequestQueue().add(postRequest);
    }
}
