/*
 * Entry point that the app drives in order. PushInit stores the application context and the app
 * identity in preferences. The open and close calls then register or unregister devices through
 * alarmSet, which builds one bean from the stored identity and the device list. Only the
 * whole-list calls also start or stop the PushServices connection; the per-device calls leave it
 * as it is.
 */
package com.sydefen;

import android.content.Context;
import android.provider.Settings;

import com.jaldezo.gsdk.net.INetResponse;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.NetRequest;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferenceUtil;

import java.util.Collections;
import java.util.List;

/**
 * Public face of the push SDK: PushServices keeps the MQTT connection, NetRequest.alarmSet
 * registers the devices whose alarms this phone receives.
 */
public class LTPushSevices {

    /**
     * act_type values for alarmSet: the open calls send ACT_OPEN and the close calls send
     * ACT_CLOSE.
     */
    private static final String ACT_OPEN = "1";
    private static final String ACT_CLOSE = "0";

    private static LTPushSevices singleton;

    private Context context;

    private LTPushSevices() {
    }

    public static LTPushSevices getSingleton() {
        if (singleton == null) {
            singleton = new LTPushSevices();
        }
        return singleton;
    }

    /**
     * Stores the client identity that PushServices reads: app name and phone id.
     */
    public void PushInit(Context context) {
        // The application context is kept rather than the caller's. Every other method uses this
        // field, so PushInit must be called before any of them.
        this.context = context.getApplicationContext();
        PreferenceUtil.putString(this.context, PreferenceUtil.APP_NAME, this.context.getPackageName());
        PreferenceUtil.putString(this.context, PreferenceUtil.PHONE_IMEI,
                Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public void openPushSever(List<BeanCollections.DeviceBean> devices, INetResponse response) {
        // The service starts before the registration request. closePushSever does the reverse: it
        // sends the unregistration first and stops the service afterwards.
        PushServices.actionStart(context);
        alarmSet(ACT_OPEN, devices, response);
    }

    public void closePushSever(List<BeanCollections.DeviceBean> devices, INetResponse response) {
        alarmSet(ACT_CLOSE, devices, response);
        PushServices.actionStop(context);
    }

    public void openDevicePushSever(BeanCollections.DeviceBean device, INetResponse response) {
        alarmSet(ACT_OPEN, Collections.singletonList(device), response);
    }

    public void closeDevicePushSever(BeanCollections.DeviceBean device, INetResponse response) {
        alarmSet(ACT_CLOSE, Collections.singletonList(device), response);
    }

    private void alarmSet(String actType, List<BeanCollections.DeviceBean> devices, INetResponse response) {
        AlarmSetBean bean = new AlarmSetBean();
        bean.act_type = actType;
        // An empty string is sent when nothing is stored under a key.
        bean.app_name = PreferenceUtil.getString(context, PreferenceUtil.APP_NAME, "");
        bean.phone_imei = PreferenceUtil.getString(context, PreferenceUtil.PHONE_IMEI, "");
        // The list is sent as given; the per-device calls wrap their single device with
        // Collections.singletonList.
        bean.dev_list = devices;
        NetRequest.getInstanse().alarmSet(bean, response);
    }

    private static class AlarmSetBean {
        String act_type;
        String app_name;
        String phone_imei;
        List<BeanCollections.DeviceBean> dev_list;
    }
}
