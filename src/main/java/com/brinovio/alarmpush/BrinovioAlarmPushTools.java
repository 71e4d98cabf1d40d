/*
 * Keeps one shared instance that turns device status changes into local broadcasts and keeps the
 * push service's device registrations in step with the app's device list. Every public add, remove
 * and clear-all call posts its work to one background HandlerThread, so those requests run one at
 * a time, in the order they were posted. pushValues records the gids whose push registration
 * succeeded: adds skip gids already in it, removals act only on gids in it, and the service
 * callbacks update it. registerIMEI sets the push token once per process and then clears all
 * registrations.
 */
package com.brinovio.alarmpush;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.DeviceBeanGenerator;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.jaldezo.ltpushtwo.net.BeanCollections;
import com.jaldezo.ltpushtwo.utils.PackageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/*
* 推送工具，单例
* */
public class BrinovioAlarmPushTools implements LTController.DeviceStatusChangedListener {

    private static final String TAG = BrinovioAlarmPushTools.class.getName();
    private static BrinovioAlarmPushTools _instance;
    /**
     * Guards both lazy creation of the instance and the one-time token step in registerIMEI.
     */
    private static final Object mLock = new Object();


    /**
     * Set only after registerIMEI passes its permission check, and never reset in this class, so
     * later calls do nothing.
     */
    private static boolean hasPushImei = false;



    /**
     * The first call builds the instance, which starts the worker thread and registers the status
     * listener as a side effect.
     */
    public static BrinovioAlarmPushTools getInstance() {
        synchronized (mLock) {
            if (_instance == null) {
                _instance = new BrinovioAlarmPushTools();
            }
            return _instance;
        }
    }

    /**
     * Field initializers need the application instance to exist before getInstance is first
     * called.
     */
    private LocalBroadcastManager localBroadcastManager =
            LocalBroadcastManager.getInstance(EPApplication.getInstance());
    /**
     * Keyed by gid and written from the push service callbacks, which are not guaranteed to run on
     * the handler thread.
     */
    private ConcurrentHashMap<String, BeanCollections.DeviceBean> pushValues = new ConcurrentHashMap<>();

    private HandlerThread handlerThread = new HandlerThread(BrinovioAlarmPushTools.class.getName());
    private Handler handler;
    private LTAliPushServices aliPush;

    private BrinovioAlarmPushTools() {
        // 启动线程
        handlerThread.start();

        // The thread must be started first, because getLooper returns null for a thread that is
        // not running, and the Handler could not be built.
        handler = new Handler(handlerThread.getLooper());

        // From this point on, status changes arrive through onChanged.
        LTController.setStatusChangedListener(this);

        // 初始化推送
        aliPush = LTAliPushServices.getSingleton();
        aliPush.setDebugMode(EPApplication.getInstance(), true);
    }

    private Intent intent;

    @Override
    public void onChanged(final String gid, int status) {
        if(handlerThread == null || handler == null) return;

        // A negative status means offline and zero or more means online; for example, -1 gives
        // false and 0 gives true.
        final boolean isOnline = status >= 0;

        // The broadcast is sent from the worker thread, so the listener's caller returns at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 发送设备状态广播
                if(localBroadcastManager != null) {
                    intent = new Intent();
                    intent.setAction("EP_DEVICE_STATUS_NOTIFACTION");
                    intent.putExtra("gid", gid);
                    intent.putExtra("status", isOnline);
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        });
    }


    /**
     * The lock covers only posting the task. The null and empty check runs later on the worker
     * thread, where shared devices are added to LTController but are not registered for push.
     */
    public synchronized void addGid(final String gid, final boolean isShared) {
        if(handlerThread == null || handler == null) return;

        // 添加设备，非分享设备加入推送
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(gid == null || gid.isEmpty()) return;

                LTController.addGid(gid);

                if(!isShared) {
                    addGidToPush(gid);
                }
            }
        });


    }

    /**
     * Only the push registration is switched off here; LTController is not called.
     */
    public synchronized void removeGid(final String gid) {

        if(handlerThread == null || handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gid == null || gid.isEmpty()) return;

                removeGidFromPush(gid);
            }
        });

    }

    public synchronized void removeAllGid() {
        if(handlerThread == null || handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                removeAllAlarm();
            }
        });
    }

    /**
     * Push server details reported through the listener are ignored.
     */
    @Override
    public void onPushSvrInfo(String sDevId, String sPushIp, int nPushPort) {
    }

    /**
     * Example: the first add of gid "A" builds a bean and sends it. "A" enters pushValues only in
     * the success callback, so a second add before that callback arrives sends it again, and a
     * failed add leaves "A" out so a later add tries again.
     */
    private void addGidToPush(final String gid) {
        if(!pushValues.containsKey(gid)) {
            final BeanCollections.DeviceBean deviceBean = DeviceBeanGenerator.generateDeviceBean(gid);
            List<BeanCollections.DeviceBean> pushBeans = new ArrayList<>();
            pushBeans.add(deviceBean);
            // 添加到推送设备中
            aliPush.modifyDevicesPushService(pushBeans, new LTCallbackAliPushServicesDelegate() {
                @Override
                public void callbackExcute_failed(String code, String msg) {
                    Log.e(TAG, "addGidToPush onFailure" + " code:" + code + "    msg:" + msg);
                }

                @Override
                public void callbackExcute_succeed(String code, String result) {
                    Log.e(TAG, "addGidToPush onSucceed" + " code:" + code + "    result:" + result);
                    pushValues.put(gid, deviceBean);
                }
            });
        }
    }

    private void removeGidFromPush(final String gid) {
        if(pushValues.containsKey(gid)) {
            BeanCollections.DeviceBean pushBean = pushValues.get(gid);
            if(pushBean != null) {
                // The stored bean itself is changed, so if the request fails the map entry keeps
                // switch_state "0".
                pushBean.switch_state = "0";

                List<BeanCollections.DeviceBean> pushBeans = new ArrayList<>();
                pushBeans.add(pushBean);
                // 关闭该设备的推送
                aliPush.modifyDevicesPushService(pushBeans, new LTCallbackAliPushServicesDelegate() {
                    @Override
                    public void callbackExcute_failed(String code, String msg) {
                        Log.e(TAG, "removeGidFromPush onFailure" + " code:" + code + "    msg:" + msg);
                    }

                    @Override
                    public void callbackExcute_succeed(String code, String result) {
                        Log.e(TAG, "removeGidFromPush onSucceed" + " code:" + code + "    result:" + result);
                        pushValues.remove(gid);
                    }
                });
            }
        }
    }


    /**
     * An empty registration stops push for all devices, and pushValues is cleared with it, so later
     * adds register the gids again.
     */
    private void removeAllAlarm() {
        // The map is cleared before the request is sent rather than in the callback, so it ends up
        // empty even if the request fails.
        pushValues.clear();
        // 以空列表注册，停止所有设备的推送
        LTAliPushServices.getSingleton().registerDevicesPushService(new ArrayList<BeanCollections.DeviceBean>(),
                new LTCallbackAliPushServicesDelegate() {

                    @Override
                    public void callbackExcute_failed(String code, String msg) {
                        Log.e(TAG, "onFailed clear all device");
                    }

                    @Override
                    public void callbackExcute_succeed(String code, String result) {
                        Log.e(TAG, "onSuccess clear all device");
                    }

                });
    }

    /**
     * Runs on the calling thread, not the worker thread. If the phone-state permission is missing,
     * the flag stays false and a later call tries again.
     */
    public void registerIMEI(){
        synchronized (mLock){
            if(!hasPushImei && EPApplication.getInstance().isHasPhoneStatePermission()) {
                String imei = PackageUtil.getAppToken(EPApplication.getInstance().getApplicationContext());
                LTAliPushServices.getSingleton().setImeiToken(EPApplication.getInstance().getApplicationContext(), imei);

                // 设置令牌后先注销所有设备
                removeAllAlarm();
                hasPushImei = true;
            }
        }
    }
}
