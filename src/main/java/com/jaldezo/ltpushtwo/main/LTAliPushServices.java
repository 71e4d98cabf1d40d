/*
 * Wraps the Alibaba Cloud push SDK in one process-wide instance that registers the phone for push
 * and then tells a backend which devices should push to it. initLTPush registers the cloud
 * channel, and in its longer form also Xiaomi, Huawei and GCM. It restores the cached device ID,
 * app key and IMEI from shared preferences, and the asynchronous registration callback later
 * refreshes and saves the device ID and app key. The setters keep user, account system, language
 * and IMEI in fields that registerDevicesPushService, modifyDevicesPushService and
 * cancelDevicesPushService copy into an AlarmSetBean posted to the alarm-set URL under the request
 * tag "LTAliPushServices". For that reason, initialization and the setters should run before those
 * three calls, and releaseLTPush uses the same tag to cancel them.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.net.BeanCollections;
import com.jaldezo.ltpushtwo.net.INetworkResponse;
import com.jaldezo.ltpushtwo.net.NetworkRequest;
import com.jaldezo.ltpushtwo.utils.PackageUtil;
import com.jaldezo.ltpushtwo.utils.SharePrefsUtils;

import java.io.IOException;
import java.util.List;

import static com.jaldezo.ltpushtwo.configure.LTAliPushConfigure.DEBUG_MODE;
import static com.jaldezo.ltpushtwo.configure.LTAliPushConfigure.applicationContext;
import static com.jaldezo.ltpushtwo.configure.LTAliPushConfigure.getAlarmSetUrl;
import static com.jaldezo.ltpushtwo.configure.LTAliPushConfigure.sendDebugInfo;

public class LTAliPushServices {

    private static final String TAG = LTAliPushServices.class.getSimpleName();

    private String ali_deviceId = null;
    private String app_key = null;
    private String imei_Token = null;
    /**
     * Defaults to "1" and keeps its last value when initLTPush is given a null language, so a
     * language set earlier survives re-initialization.
     */
    private String phone_lang = "1";    //系统语言
    /**
     * Empty rather than null by default, so a bean built before the setters are called carries ""
     * for account system and user.
     */
    private String ltSystemID = "";
    private String userID = "";

    /**
     * Created on the first getSingleton call and then shared, so fields set through one caller are
     * seen by every later caller.
     */
    private static LTAliPushServices singleton;

    private LTAliPushServices() {
    }

    public static LTAliPushServices getSingleton() {
        if (singleton == null) {
            singleton = new LTAliPushServices();
        }
        return singleton;
    }

    //通过阿里的推送通道获得设备ID
    public String getDeviceId() {
        // The SDK is only asked when the cached ID is null or "", so an empty answer before
        // registration finishes is asked for again on the next call instead of being kept.
        if (TextUtils.isEmpty(ali_deviceId)) {
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            String deviceId_value = cloudPushService.getDeviceId();
            ali_deviceId = deviceId_value;
        }
        if (DEBUG_MODE) {
            Log.i(TAG, "LTAliPushServices ali_deviceId : " + ali_deviceId);
            LTAliPushConfigure.sendDebugInfo("LTAliPushServices ali_deviceId : " + ali_deviceId);
        }
        return ali_deviceId;
    }

    //获得这个app配置的app key
    public String getAppKey(Context context) {
        // Reads the application meta-data key "com.alibaba.app.appkey" with "" as the fallback; an
        // empty result leaves the field empty, so the lookup repeats on the next call.
        if (TextUtils.isEmpty(app_key)) {
            String appkey_value = PackageUtil.getMetaDataFromApplication(context, "com.alibaba.app.appkey", "");
            app_key = appkey_value;
        }
        if (DEBUG_MODE) {
            Log.i(TAG, "LTAliPushServices app_key : " + app_key);
            sendDebugInfo("LTAliPushServices app_key : " + app_key);
        }
        return app_key;
    }

    //设置手机IMEI
    public void setImeiToken(Context context, String imeiToken) {
        imei_Token = imeiToken;
        // Saved as well as held in memory, because both initLTPush forms read the IMEI back from
        // preferences and overwrite this field with it.
        SharePrefsUtils.setImeiToken(context.getApplicationContext(), imei_Token);
    }

    //设置帐号系统ID
    public void setLTSystemID(String sys_id) {
        ltSystemID = sys_id;
    }

    //设置登录的用户ID
    public void setUserID(String userID) {
        this.userID = userID;
    }

    //设置系统语言
    public void setPhoneLang(String phone_lang) {
        this.phone_lang = phone_lang;
    }

    /**
     * Can only switch debugging on; passing false does nothing, so once DEBUG_MODE is set it stays
     * set for the process. It also stores the application context in the configuration class's
     * static field before the first debug message is sent.
     */
    public void setDebugMode(Context context, boolean isDebug) {
        if (isDebug) {
            DEBUG_MODE = true;
            applicationContext = context.getApplicationContext();
            Log.d(TAG, "Open debug Mode");
            sendDebugInfo("Open debug Mode");
        }
    }

    /**
     * 初始化Push服务,包括：阿里云推送、小米推送、华为推送和GCM推送
     *
     * @param context
     * @param phone_lang               系统语言，为null时保持原值
     * @param messageIntentService     阿里云推送的消息接收服务，可传null
     * @param XIAO_MI_APP_ID           接入小米推送需要的APP ID
     * @param XIAO_MI_APP_KEY          接入小米推送需要的APP KEY
     * @param PROJECT_NUMBER           接入GCM推送需要的PROJECT NUMBER
     * @param MOBILE_SDK_APP_ID        接入GCM推送需要的APP ID
     * @param callback                 init的结果回调信息
     */
    public void initLTPush(Context context, String phone_lang, final Class messageIntentService,
                           String XIAO_MI_APP_ID, String XIAO_MI_APP_KEY,
                           String PROJECT_NUMBER, String MOBILE_SDK_APP_ID,
                           @NonNull LTCallbackAliPushServicesDelegate callback) {

        // A null phone_lang keeps the current value, for example the default "1" or one set
        // through setPhoneLang.
        if (null != phone_lang) {
            this.phone_lang = phone_lang;
        }
        Context applicationContext = context.getApplicationContext();
        // Register starts here, but its result only arrives later through the CommonCallback in
        // initCloudChannel, so the caller's delegate is told the outcome asynchronously.
        initCloudChannel(applicationContext, messageIntentService, callback);

        //注册小米推送
        MiPushRegister.register(applicationContext, XIAO_MI_APP_ID, XIAO_MI_APP_KEY);

        //注册华为推送
        HuaWeiRegister.register(applicationContext);

        //注册GCM推送
        GcmRegister.register(applicationContext, PROJECT_NUMBER, MOBILE_SDK_APP_ID);

        // These reads return values saved by an earlier successful registration and the IMEI
        // stored by setImeiToken. They give the device requests an app key, device ID and IMEI
        // before the new registration callback arrives, which overwrites the device ID and app key
        // again when it succeeds.
        app_key = SharePrefsUtils.getAppkey(applicationContext);
        ali_deviceId = SharePrefsUtils.getAliDeviceID(applicationContext);
        imei_Token = SharePrefsUtils.getImeiToken(applicationContext);
    }

    /**
     * 初始化Push服务,只用阿里推送，不接小米等其他推送通道
     * @param context
     * @param phone_lang               系统语言，为null时保持原值
     * @param messageIntentService     阿里云推送的消息接收服务，可传null
     * @param callback                 init的结果回调信息
     */
    public void initLTPush(Context context, String phone_lang, final Class messageIntentService,
                           @NonNull LTCallbackAliPushServicesDelegate callback) {

        // Same behaviour as the longer initLTPush, but only the cloud channel is registered; the
        // Xiaomi, Huawei and GCM registrations are skipped.
        if (null != phone_lang) {
            this.phone_lang = phone_lang;
        }

        Context applicationContext = context.getApplicationContext();
        initCloudChannel(applicationContext, messageIntentService, callback);
        // Restores cached identity in the same way as the other initLTPush, after registration has
        // been started.
        app_key = SharePrefsUtils.getAppkey(applicationContext);
        ali_deviceId = SharePrefsUtils.getAliDeviceID(applicationContext);
        imei_Token = SharePrefsUtils.getImeiToken(applicationContext);
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext 上下文
     */
    private void initCloudChannel(final Context applicationContext, final Class messageIntentService
            , @NonNull final LTCallbackAliPushServicesDelegate callback) {
        // PushServiceFactory.init must come before getCloudPushService, because the service
        // returned here is the one whose setPushIntentService and register are used next.
        PushServiceFactory.init(applicationContext);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();

        // A null service class is allowed; the SDK's intent service setting is then left as it is.
        if (null != messageIntentService) {
            cloudPushService.setPushIntentService(messageIntentService);
        }

        // Both outcomes end in the caller's delegate: success with code "1" and the SDK's
        // response, failure with the SDK's error code and message passed through unchanged.
        cloudPushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "init cloudChannel success");
                    sendDebugInfo("init cloudChannel success");
                }
                // The device ID is read only after a successful registration and then saved, so
                // the next initLTPush can restore it from preferences.
                ali_deviceId = cloudPushService.getDeviceId();
                SharePrefsUtils.setAliDeviceID(applicationContext, ali_deviceId);
                if (DEBUG_MODE) {
                    Log.d(TAG, "ali_deviceId: " + ali_deviceId);
                    sendDebugInfo("ali_deviceId:" + ali_deviceId);
                }

                // The app key comes from the manifest meta-data, not from the SDK, and is saved
                // alongside the device ID.
                app_key = PackageUtil.getMetaDataFromApplication(applicationContext, "com.alibaba.app.appkey", "");
                SharePrefsUtils.setAppkey(applicationContext, app_key);
                if (DEBUG_MODE) {
                    Log.d(TAG, "app_key: " + app_key);
                    sendDebugInfo("app_key:" + app_key);
                }

                // Called only after both fields are updated, so a delegate that immediately calls
                // registerDevicesPushService sends the fresh device ID and app key.
                callback.callbackExcute_succeed("1", response);

                if (DEBUG_MODE) {
                    Log.d(TAG, "LTAliPushServices init done!");
                    sendDebugInfo("LTAliPushServices done!");
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (DEBUG_MODE) {
                    String log_msg = "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage;
                    Log.e(TAG, log_msg);
                    sendDebugInfo(log_msg);
                }
                callback.callbackExcute_failed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 开启阿里云推送服务
     */
    private void turnOnLTPush(@NonNull final LTCallbackAliPushServicesDelegate callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOnPushChannel(new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                if (DEBUG_MODE) {
                    Log.i(TAG, "turnOnPushChannel success :" + s);
                    sendDebugInfo("turnOnPushChannel success :" + s);
                }
                callback.callbackExcute_succeed("1", s);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (DEBUG_MODE) {
                    String log_msg = "turnOnPushChannel Failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage;
                    Log.i(TAG, log_msg);
                    sendDebugInfo(log_msg);
                }
                callback.callbackExcute_failed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 关闭阿里云推送服务
     */
    private void turnOffLTPush(@NonNull final LTCallbackAliPushServicesDelegate callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                if (DEBUG_MODE) {
                    Log.i(TAG, "turnOffPushChannel success :" + s);
                    sendDebugInfo("turnOffPushChannel success :" + s);
                }
                callback.callbackExcute_succeed("1", s);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (DEBUG_MODE) {
                    String log_msg = "turnOffPushChannel Failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage;
                    Log.i(TAG, log_msg);
                    sendDebugInfo(log_msg);
                }
                callback.callbackExcute_failed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 释放推送Push服务：关闭阿里Push通道，并取消未完成的网络请求
     */
    public void releaseLTPush(@NonNull LTCallbackAliPushServicesDelegate callback) {
        // The turn-off result reaches the delegate later, while the cancel below runs at once.
        // Requests still queued under the tag are dropped, so their own callbacks may never fire.
        turnOffLTPush(callback);

        //取消标记为LTAliPushServices的请求
        NetworkRequest.getInstance().cancel("LTAliPushServices");
    }

    /**
     * The bean is built from the current field values at call time; a later setter call does not
     * change a request that has already been posted. act_type is "5" here, "3" in
     * modifyDevicesPushService and "2" in cancelDevicesPushService, and the other fields are set
     * the same way in all three.
     */
    public void registerDevicesPushService(@NonNull final List<BeanCollections.DeviceBean> deviceBeans, @NonNull final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "5";
        // This is null or empty if neither initialization nor a saved registration has supplied a
        // device ID yet, and the request is sent anyway.
        alarmSetBean.app_token = ali_deviceId;           //Ali云推的设备ID
        alarmSetBean.phone_imei = imei_Token;            //手机IMEI
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;           //系统语言
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;      //登录的用户ID
        alarmSetBean.log_sys_id = ltSystemID;      //帐号系统ID
        // The caller's list is put into the bean as it is, and size() is read from it again in the
        // debug messages, so it must not be null.
        alarmSetBean.dev_list = deviceBeans;            //设备列表
        if (DEBUG_MODE) {
            Log.d(TAG, "resetDevicesPushServer app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            sendDebugInfo("resetDevicesPushServer app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }

        // The tag "LTAliPushServices" is what releaseLTPush cancels by. The int code is turned
        // into text for the delegate, for example 500 becomes "500".
        NetworkRequest.getInstance().post(getAlarmSetUrl(), alarmSetBean, "LTAliPushServices", new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException e) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "resetDevicesPushServer IOException " + e.getMessage());
                    sendDebugInfo("resetDevicesPushServer deviceBeans contains:" + deviceBeans.size() + " failed!");
                    sendDebugInfo("resetDevicesPushServer deviceBeans contains:" + deviceBeans.size() + " IOException" + e.getMessage());
                }
                // The delegate gets the exception's message as the error text, so failures without
                // a message reach the caller as null.
                callback.callbackExcute_failed(Integer.toString(code), e.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if (DEBUG_MODE) {
                    sendDebugInfo("resetDevicesPush deviceBeans contains:" + deviceBeans.size() + " success!");
                    sendDebugInfo("resetDevicesPush deviceBeans contains:" + deviceBeans.size() + " result:" + result);
                }
                callback.callbackExcute_succeed(Integer.toString(code), result);
            }
        });
    }

    /**
     * Builds the same bean as registerDevicesPushService except for act_type "3", and sends the
     * caller's device list in place of the previous one.
     */
    public void modifyDevicesPushService(@NonNull final List<BeanCollections.DeviceBean> deviceBeans, @NonNull final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "3";
        alarmSetBean.app_token = ali_deviceId;             //Ali云推的设备ID
        alarmSetBean.phone_imei = imei_Token;               //手机IMEI
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;           //系统语言
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;      //登录的用户ID
        alarmSetBean.log_sys_id = ltSystemID;      //帐号系统ID
        alarmSetBean.dev_list = deviceBeans;            //设备列表
        if (DEBUG_MODE) {
            Log.d(TAG, "modifyDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            sendDebugInfo("modifyDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }

        // Posted with the same tag and URL, so releaseLTPush cancels it as well, and results reach
        // the delegate in the same way.
        NetworkRequest.getInstance().post(getAlarmSetUrl(), alarmSetBean, "LTAliPushServices", new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException e) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "modifyDevicesPushService IOException " + e.getMessage());
                    sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " failed!");
                    sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " IOException" + e.getMessage());
                }
                callback.callbackExcute_failed(Integer.toString(code), e.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if (DEBUG_MODE) {
                    sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " success!");
                    sendDebugInfo("modifyDevicesPushService deviceBeans contains:" + deviceBeans.size() + " result:" + result);
                }
                callback.callbackExcute_succeed(Integer.toString(code), result);
            }
        });
    }

    /**
     * Takes no device list; the bean identifies the phone only by device ID, IMEI, app key,
     * account and account system.
     */
    public void cancelDevicesPushService(@NonNull final LTCallbackAliPushServicesDelegate callback) {
        BeanCollections.AlarmSetBean alarmSetBean = new BeanCollections.AlarmSetBean();
        alarmSetBean.act_type = "2";
        alarmSetBean.app_token = ali_deviceId;            //Ali云推的设备ID
        alarmSetBean.phone_imei = imei_Token;               //手机IMEI
        alarmSetBean.push_platform = "1";
        alarmSetBean.app_key = app_key;
        alarmSetBean.push_mode = "1";
        alarmSetBean.phone_lang = phone_lang;           //系统语言
        alarmSetBean.phone_type = "3";
        alarmSetBean.account = userID;      //登录的用户ID
        alarmSetBean.log_sys_id = ltSystemID;      //帐号系统ID
        // Set to null explicitly, so this request carries no device list at all, unlike register
        // and modify, which always send the caller's list.
        alarmSetBean.dev_list = null;                   //设备列表
        if (DEBUG_MODE) {
            Log.d(TAG, "cancelDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
            sendDebugInfo("cancelDevicesPushService app_token: " + alarmSetBean.app_token + "    app_key: " + alarmSetBean.app_key);
        }

        NetworkRequest.getInstance().post(getAlarmSetUrl(), alarmSetBean, "LTAliPushServices", new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException e) {
                if (DEBUG_MODE) {
                    Log.d(TAG, "cancelDevicesPushService IOException " + e.getMessage());
                    sendDebugInfo("cancelDevicesPushService IOException" + e.getMessage());
                }
                // The failure path mirrors the other two requests: the code is converted with
                // Integer.toString and the exception message is passed through.
                callback.callbackExcute_failed(Integer.toString(code), e.getMessage());
            }

            @Override
            public void onSucceed(int code, String result) {
                if (DEBUG_MODE) {
                    sendDebugInfo("cancelDevicesPush success!");
                }
                // On success the backend's result string is passed to the delegate unchanged. No
                // field here is cleared, so a later register call still reuses the same device ID,
                // IMEI and account.
                callback.callbackExcute_succeed(Integer.toString(code), result);
            }
        });
    }
}
