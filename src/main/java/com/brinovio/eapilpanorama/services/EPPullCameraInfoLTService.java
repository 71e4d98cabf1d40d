/*
 * Requests the user's owned and shared cameras, sending the encoded token as the Authorization
 * header, and reports the outcome to the Handler passed to the constructor. run only queues the
 * request; the reply reaches ResponseListener later, which parses it, rewrites default camera
 * names and records each camera's device type in the application-wide gid map before posting a
 * message. The handler receives what 1634 with the parsed list on success, 1636 for an HTTP 401
 * error and 26209 for any other failure, including a token error, a parse error or a nonzero code.
 */
package com.brinovio.eapilpanorama.services;

import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDaoList;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.http.BrinovioUIDataListener;

public class EPPullCameraInfoLTService implements Runnable{

    /**
     * Receives every outcome message; it is used without a null check, so the constructor must be
     * given a handler.
     */
    private Handler mHandler;
    /**
     * One Gson instance is reused for every reply this object parses.
     */
    private Gson formatGson;

    public EPPullCameraInfoLTService(Handler handler){
        this.mHandler = handler;
        formatGson = new Gson();
    }

    @Override
    public void run() {
        try {
            PullDeviceInfo();
        } catch (NoSuchAlgorithmException e) {
            // A token failure posts the same code as a failed request, so the handler sees a
            // single generic failure code.
            Message message = Message.obtain();
            message.what = 26209;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    private void PullDeviceInfo() throws NoSuchAlgorithmException {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("Authorization", EPUtilsClass.getEncodeToken());
        EPStringRequest stringRequest = new EPStringRequest(EPConstantValue.EP_BASE_URL + "/user/getCameraInfoWithShare",new ResponseListener(), requestMap);
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private class ResponseListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message message = Message.obtain();
            // 401 means the session is no longer valid
            if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)
                message.what = 1636;
            else
                message.what = 26209;
            mHandler.sendMessage(message);
        }

        @Override
        public void onResponse(String s) {
            JaldeZoCameraInfoDaoList result;
            try
            {
                result = formatGson.fromJson(s,JaldeZoCameraInfoDaoList.class);
                // Each owned camera with a null name or the name "Pano C" is renamed "Camera" in
                // the parsed result that is later sent to the handler.
                for(int i = 0; i < result.getCameraown().size() ; i++){
                    String devInfo = result.getCameraown().get(i).getPmd();
                    if(result.getCameraown().get(i).getName() == null || result.getCameraown().get(i).getName().trim().equals("Pano C"))
                        result.getCameraown().get(i).setName("Camera");
                    // A trimmed pmd of exactly EPNC1 or EPNC2 maps to that type, so " EPNC1 "
                    // gives EPNC1; a null or any other pmd is stored as EPNC2.
                    if(devInfo != null && (devInfo.trim().equals(EPConstantValue.DeviceInfoType.EPNC1.toString()) || devInfo.trim().equals(EPConstantValue.DeviceInfoType.EPNC2.toString())))
                        EPApplication.getInstance().getGidToDevInfo().put(result.getCameraown().get(i).getGid(),EPConstantValue.DeviceInfoType.valueOf(devInfo.trim()));
                    else
                        EPApplication.getInstance().getGidToDevInfo().put(result.getCameraown().get(i).getGid(), EPConstantValue.DeviceInfoType.EPNC2);

                }
                // Shared cameras get the same treatment; because this loop runs after the owned
                // one, a gid in both lists ends with the shared entry's type.
                for(int i = 0; i < result.getCamerashare().size() ; i++){
                    String devInfo = result.getCamerashare().get(i).getPmd();
                    if(result.getCamerashare().get(i).getName() == null || result.getCamerashare().get(i).getName().trim().equals("Pano C"))
                        result.getCamerashare().get(i).setName("Camera");
                    if(devInfo != null && (devInfo.trim().equals(EPConstantValue.DeviceInfoType.EPNC1.toString()) || devInfo.trim().equals(EPConstantValue.DeviceInfoType.EPNC2.toString())))
                        EPApplication.getInstance().getGidToDevInfo().put(result.getCamerashare().get(i).getGid(), EPConstantValue.DeviceInfoType.valueOf(devInfo.trim()));
                    else
                        EPApplication.getInstance().getGidToDevInfo().put(result.getCamerashare().get(i).getGid(), EPConstantValue.DeviceInfoType.EPNC2);

                }
            }
            catch(Exception ex)
            {
                // Reached on bad JSON or a null list; the gid map may already hold entries for
                // cameras handled before the failure, and the method returns before the code
                // check.
                Message message = Message.obtain();
                message.what = 26209;
                mHandler.sendMessage(message);
                return;
            }

            // The name fixes and gid map entries are applied before the code is checked, so they
            // also happen when the server returns a nonzero code.
            if(result.getCode() == 0){
                Message message = Message.obtain();
                message.what = 1634;
                message.obj = result;
                mHandler.sendMessage(message);
            }else{
                Message message = Message.obtain();
                message.what = 26209;
                mHandler.sendMessage(message);
            }
        }
    }
}
