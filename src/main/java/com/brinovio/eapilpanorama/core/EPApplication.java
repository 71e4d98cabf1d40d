/*
 * Application subclass that sets up process-wide services at startup and holds state shared across
 * screens. onCreate stores the singleton, then in order sets up crash reporting with the package
 * version, the update timer map, push services, ShareSDK, the camera SDK, the JPush alias,
 * activity lifecycle callbacks, the render SDK and the image loader. getInstance returns null
 * until onCreate has run. Most getters lazily create their shared object on first call: the
 * executor, request queue, device list, gid map, density and storage directories. disableUpdate
 * and isEnableUpdate mark a gid for a 90-second window using a CountDownTimer whose finish removes
 * the mark.
 */
package com.brinovio.eapilpanorama.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.brinovio.core.BrinovioActivityLifeCycleListener;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.UUIDS;
import com.brinovio.lib.BrinovioRenderSDK;
import com.brinovio.lib.SimpleSDKCallback;
import com.jaldezo.gsdk.LTController;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brinovio.master.BrinovioApplication;
import org.brinovio.master.http.BrinovioRequestQueue;
import org.brinovio.master.utils.EPPriorityExecutor;

/**
 * Application类
 */
public class EPApplication extends BrinovioApplication {

    /**
     * Set in onCreate and read through getInstance, including from the push callback and
     * EPBroadcastReceiver.
     */
    private static EPApplication instance;

    /**
     * -1 is the default until setSuit is called; no other value is interpreted in this class.
     */
    private int isSuit = -1;
    public String imagePath = null;
    public String cachePath = null;
    public String videoPath = null;
    private float density = 0;
    /**
     * The static executor and requestQueue are shared by the process rather than by one instance.
     */
    private static EPPriorityExecutor executor;
    /**
     * Maps a gid to the timer counting down its 90-second window; the timer's onFinish removes the
     * entry.
     */
    private ConcurrentHashMap<String, CountDownTimer> updateMap;
    private List<JaldeZoCameraInfoDao> globalInfoList;
    private Map<String, EPConstantValue.DeviceInfoType> gidToDevInfo;
    private String playHisTime;
    private static RequestQueue requestQueue;
    private boolean hasNewReminder = false;

    /**
     * 标识是否有获取手机状态的权限
     */
    private boolean hasPhoneStatePermission = false;

    /**
     * 标识是否已经初始化shareSDK
     */
    boolean hasInitShareSDK = false;

    public static EPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so that everything initialized below, including the
        // push success callback that calls getInstance, finds it set.
        instance = this;
        //设置crash获取异常报告
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);

        PackageManager manager = this.getPackageManager();

        try {
            // If the package lookup fails, the strategy carries no version or package name and
            // crash reporting still initializes.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);


            strategy.setAppVersion(info.versionName);          //App的版本
            strategy.setAppPackageName(info.packageName);  //App的包名
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        // Must exist before disableUpdate or isEnableUpdate is called, since both use it without a
        // null check.
        updateMap = new ConcurrentHashMap<>();
        // This only calls configAssistMember, which initializes the push service.
        requestPhoneStatePermission();
        String key = getPackageName();
        initShareSDK(key);
        initJaldeZoSDK(key);

        JPushInterface.init(getApplicationContext());
        // The JPush alias is the id from UUIDS.getUniquePsuedoID(false), sent with sequence number
        // 0.
        JPushInterface.setAlias(getApplicationContext(), 0, UUIDS.getUniquePsuedoID(false));
        registerActivityLifecycleCallbacks(BrinovioActivityLifeCycleListener.getInstance());
        BrinovioRenderSDK.getInstace().initBrinovioRenderSDK(getApplicationContext(), EPConstantValue.EP_RENDER_APPKEY, new SimpleSDKCallback() {
            @Override
            public void onMarkerPicCallback(Bitmap bitmap) {
            }
        });
        // Images are cached on disk by default. The memory cache may use 60% of the memory
        // available to the app. The disk cache holds up to 500 * 1024 * 1024 = 524,288,000 bytes
        // and 1000 files, whichever limit is reached first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions
                                .Builder()
                                .cacheOnDisk(true)
                                .build())
                .memoryCacheSizePercentage(60)
                .diskCacheSize(500 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void initJaldeZoSDK(String key) {
        LTController.LTSdkInit(this, EPConstantValue.JALDEZO_SDK_KEY);
    }

    /**
     * Created on first call with priority flag true, then the same static instance is returned.
     */
    public EPPriorityExecutor getExecutor() {
        if (executor == null) {
            executor = new EPPriorityExecutor(true);
        }
        return executor;
    }

    /**
     * Lazily created under the instance lock. Callers receive the HashMap itself, so their changes
     * are visible to every other caller.
     */
    public Map<String, EPConstantValue.DeviceInfoType> getGidToDevInfo() {
        synchronized (this) {
            if (gidToDevInfo == null) {
                gidToDevInfo = new HashMap<>();
            }
            return gidToDevInfo;
        }
    }

    public String getPlayHisTime() {
        return playHisTime;
    }

    public void setPlayHisTime(String playHisTime) {
        this.playHisTime = playHisTime;
    }

    /**
     * The hasInitShareSDK flag, checked and set under the lock, keeps MobSDK.init from running
     * more than once even if this is called again.
     */
    public void initShareSDK(String pkgName) {
        synchronized (this) {
            if (!hasInitShareSDK) {
                MobSDK.init(getApplicationContext(), EPConstantValue.SHARE_SDK_KEY, EPConstantValue.SHARE_SDK_SECRET);
                ShareSDK.platformNameToId(getApplicationContext().getResources().getString(R.string.app_name));
                hasInitShareSDK = true;
            }
        }
    }

    /**
     * Starts a 90-second window for gid unless one is already running. For example, a call at 0 s
     * adds gid, a second call at 30 s leaves the first timer unchanged, and at about 90 s onFinish
     * removes gid.
     */
    public void disableUpdate(final String gid) {
        if (!updateMap.containsKey(gid)) {
            CountDownTimer downTimer = new CountDownTimer(90000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (updateMap != null) {
                        updateMap.remove(gid);
                    }

                }
            };
            updateMap.put(gid, downTimer);
            downTimer.start();
        }
    }

    public boolean isHasPhoneStatePermission() {
        return hasPhoneStatePermission;
    }

    public void setHasPhoneStatePermission(boolean hasPhoneStatePermission) {
        this.hasPhoneStatePermission = hasPhoneStatePermission;
    }

    public int getSuit() {
        return isSuit;
    }

    public void setSuit(int suit) {
        isSuit = suit;
    }

    public boolean isHasNewReminder() {
        return hasNewReminder;
    }

    public void setHasNewReminder(boolean hasNewReminder) {
        this.hasNewReminder = hasNewReminder;
    }

    /**
     * 查询gid是否在update队列中
     */
    public boolean isEnableUpdate(String gid) {
        // Returns true only while the 90-second window that disableUpdate started for gid is still
        // running.
        return updateMap.containsKey(gid);
    }

    /**
     * Lazily created under the instance lock and returned by reference; EPBroadcastReceiver
     * searches this list for share codes.
     */
    public List<JaldeZoCameraInfoDao> getGlobalInfoList() {
        synchronized (this) {
            if (globalInfoList == null) {
                globalInfoList = new ArrayList<>();
            }
            return globalInfoList;
        }
    }

    /**
     * Zero marks "not yet read", so the display density is fetched once and cached.
     */
    public float getDensity() {
        if (density == 0) {
            density = getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = BrinovioRequestQueue.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Resolves to the "images" folder under the app's internal cache directory, with no trailing
     * slash, and creates it on first call.
     */
    public String getImageCacheDir() {
        if (cachePath == null) {
            cachePath = getCacheDir().getAbsolutePath() + "/images";
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return cachePath;
    }

    /**
     * The external-storage paths end with "/", unlike the cache path. The directory is created on
     * first call and the path is cached afterwards.
     */
    public String getImageFileDirOut() {
        if (imagePath == null) {
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/";
            File file = new File(imagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return imagePath;
    }

    public String getRecordFileDirOut() {
        if (videoPath == null) {
            videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/";
            File file = new File(videoPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return videoPath;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化推送服务
     */
    private void requestPhoneStatePermission() {
        configAssistMember();
    }


    private void configAssistMember() {

        LTAliPushServices pushservice = LTAliPushServices.getSingleton();
        pushservice.setDebugMode(getApplicationContext(), false);
        pushservice.initLTPush(getApplicationContext(), null, null, "PUSH_APP_ID_PLACEHOLDER", "PUSH_APP_KEY_PLACEHOLDER", "PUSH_APP_ID_2_PLACEHOLDER", "PUSH_APP_SECRET_PLACEHOLDER", new LTCallbackAliPushServicesDelegate() {

            @Override
            public void callbackExcute_failed(String code, String msg) {
                Log.e("BrinovioApplication", "initLTPush onFailure " + "code:" + code + "   msg:" + msg);

            }

            @Override
            public void callbackExcute_succeed(String code, String result) {

                String mPackage = EPApplication.getInstance().getPackageName();
                //AppSystemID 不可超过16个字符
                String mLTSystemID = mPackage.substring(0, mPackage.length() > 16 ? 16 : mPackage.length());
                LTAliPushServices.getSingleton().setLTSystemID(mLTSystemID);
                // This default name is replaced by the phone number, or otherwise the email, of
                // the first stored UserInfoDao, when one exists and that field is non-empty.
                String username = "eapilpanorama";

                List<UserInfoDao> infoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                if (infoDaos != null && infoDaos.size() > 0) {
                    UserInfoDao dao = infoDaos.get(0);
                    if (dao != null) {
                        if (!TextUtils.isEmpty(dao.getPhone())) {
                            username = dao.getPhone();
                        } else if (!TextUtils.isEmpty(dao.getEmail())) {
                            username = dao.getEmail();
                        }
                    }
                }

                String deviceid = LTAliPushServices.getSingleton().getDeviceId();
                Log.e("BrinovioApplication", "initLTPush onSucceed " + "code:" + code + "   result:" + result + "   mLTSystemID:" + mLTSystemID + "," + mLTSystemID.length() + ",deviceid:" + deviceid);
                // The push user id is set last, after the system id, so the device is registered
                // under the user chosen above.
                LTAliPushServices.getSingleton().setUserID(username);
            }
        });


    }
}
