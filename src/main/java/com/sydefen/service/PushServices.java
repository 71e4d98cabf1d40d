/*
 * Runs a long-lived Android service that keeps one MQTT alarm client per "host:port" push address
 * and rebuilds those clients when connectivity changes. It rebroadcasts each alarm text it
 * receives as a parsed AlarmMessage extra. Addresses come from the "url_list" preference set, or
 * from one custom URL when LTConstants.IsVersionV1() holds; the static helpers send START, STOP
 * and KEEPALIVE intents that onStart dispatches. start() registers a connectivity receiver that
 * tears down every client and calls connect(), which creates clients, arms a repeating
 * AlarmManager keepalive that comes back as ACTION_KEEPALIVE, and saves is_started. The mStarted
 * field and the is_started preference are shared state that drives crash recovery in onCreate and
 * the branch start() takes.
 */
package com.sydefen.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.PreferenceUtil;
import com.sydefen.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Started-only service: onBind returns null, so all control arrives as start intents or as
 * broadcasts to its dynamically registered receivers.
 */
public class PushServices extends Service
{
    public static final String  TAG                       = "PushService";
    /**
     * Action of the alarm broadcast; each one carries the parsed AlarmMessage under the
     * "Push_Data" extra.
     */
    public static final String  BD_ACTION_NAME            = "com.sydefen.service.GPushServices";
    /**
     * The three ACTION_* strings are the only values the switch in onStart reacts to; any other
     * action is ignored.
     */
    public static final String  ACTION_START              = "GoLk_START";
    private static final String ACTION_STOP               = "GoLk_STOP";
    private static final String ACTION_KEEPALIVE          = "GoLk_KEEP_ALIVE";
    /**
     * One action serves two kinds of status broadcast, told apart by their extra key:
     * "CONNECT_STATUS" from sendConnectBroadcast, "LOG_STATUS" from sendStatusBroadcast.
     */
    private static final String BD_ACTION_STATUS          = "com.sydefen.service.GPushStatus";
    private static final String STATUS_CREATE             = "STATUS_CREATE";
    private static final String STATUS_START              = "SERVICE_START";
    private static final String STATUS_STOP               = "STATUS_STOP";
    private static final String STATUS_PING               = "STATUS_PING";
    private static final String STATUS_CONNECTED          = "STATUS_CONNECTED";
    private static final String STATUS_DISCONNECTED       = "STATUS_DISCONNECTED";

    /**
     * Static, so it can be set before any instance exists and persists across service restarts;
     * onStart calls it on every start command when it is non-null.
     */
    private static ServiceStatusListener statusListener = null;

    // 保活间隔
    private static final long     KEEP_ALIVE_INTERVAL     = 1000 * 60 * 2;
    /**
     * The sender puts "host:port" in the "addpushkey" extra; mBroadcastReceiver handles it.
     */
    public static final String    PUSHSERVICE_BROCAST_ADD_NEW_PUSH = "pushservice.brocast.addnewpush";
   

    
    /**
     * The sender puts "host:port" in the "delpushkey" extra.
     */
    public static final String PUSHSERVICE_BROCAST_DEL_PUSH = "pushservice.brocast.delpush";
    /**
     * Broadcast by onDestroy whenever the service goes down without an explicit ACTION_STOP.
     */
    public static final String PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE = "pushservice.brocast.lookPushService";
    /**
     * mLookOtherReceiver starts LogService when this action arrives.
     */
    public static final String PUSHSERVICE_BROCAST_LOOK_LOGSERVICE = "pushservice.brocast.lookLogService";
    
    
    /**
     * Codes returned by isConnected; callers only test the result against NET_NO (0) to mean "no
     * active connection".
     */
    public interface NetState
    {
        int NET_NO = 0;
        int NET_2G = 1;
        int NET_3G = 2;
        int NET_4G = 3;
        int NET_WIFI = 4;
        int NET_UNKNOWN = 5;
    }

    // ///////////////////////////////////////////////////////////////////
    // 辅助方法开始
    // ///////////////////////////////////////////////////////////////////

    /**
     * 开始服务的辅助方法
     *
     * @param ctx 上下文
     */
    public static void actionStart(Context ctx)
    {
        // A null context is ignored without error.
        if (ctx != null)
        {
            // An explicit component intent; onStart reads the action to choose start(),
            // keepAlive() or stopSelf().
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_START);
            ctx.startService(i);
            Log.v("PushService", "PushService actionStart");
        }
    }

    /**
     * 关闭服务的辅助方法
     *
     * @param ctx 上下文
     */
    public static void actionStop(Context ctx)
    {
        if (ctx != null)
        {
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_STOP);
            // Stopping also goes through startService, so a service that was not running is
            // created just to receive ACTION_STOP and call stopSelf.
            ctx.startService(i);
        }
    }

    /**
     * 心跳检测
     *
     * @param ctx 上下文
     */
    public static void actionPing(Context ctx)
    {
        if (ctx != null)
        {
            Intent i = new Intent(ctx, PushServices.class);
            i.setAction(ACTION_KEEPALIVE);
            // The same component and action that startKeepAlives wraps in its PendingIntent, so a
            // manual ping and an alarm tick behave the same way.
            ctx.startService(i);
        }
    }
    // ///////////////////////////////////////////////////////////////////
    // 辅助方法结束
    // ///////////////////////////////////////////////////////////////////

    /*核心：装有MQtt对象的集合变量*/
    private CopyOnWriteArrayList<MqttAlarmClient>   mConnectionList;

    /*同步锁*/
    private Object mConnectionListSync = new byte[1];
    /**
     * Lock held only while createMQTTClents reloads pushURLList from preferences.
     */
    private Object pushURLListSync = new byte[1];
    /**
     * Read from the "app_name" preference in onCreate and passed to every client.
     */
    private String APP_NAME;
    /**
     * Read from the "phone_imei" preference; while it is empty, connect() and addConnect() do
     * nothing, so no client is ever created.
     */
    private String phoneImei;
    /**
     * In-memory copy of the is_started preference, written only through setServiceStatus; start()
     * uses it to choose between topping up clients and waiting for a connectivity callback.
     */
    private boolean        mStarted;
    /**
     * Set of "host:port" strings; stopService sets it to null, and createMQTTClents reloads it
     * from preferences when it is null.
     */
    public Set<String> pushURLList;
    private Notification             note;
    /**
     * True only after ACTION_STOP; onDestroy reads it to skip the restart broadcast, and onCreate
     * and onStart reset it to false.
     */
    private boolean bIsCloseService = false;
    
    /**
     * Handles the add and delete address broadcasts; it is registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction().equals(PushServices.PUSHSERVICE_BROCAST_ADD_NEW_PUSH))
            {
                String strValue = intent.getExtras().getString("addpushkey");
                String strArr[] = strValue.split(":");
                String sPushIp = strArr[0];
                int nPushPort = Integer.parseInt(strArr[1]);


                // Returns at once; the reachability check and client creation run on a
                // ThreadPoolUtil worker.
                addConnect(sPushIp, nPushPort);
             
            }
            else if (intent.getAction().equals(PushServices.PUSHSERVICE_BROCAST_DEL_PUSH))
            {
            	String strValue = intent.getExtras().getString("delpushkey");
                String strArr[] = strValue.split(":");
                String sPushIp = strArr[0];
                int nPushPort = Integer.parseInt(strArr[1]);
                // Unlike add, deletion runs synchronously on the receiver's thread.
                deleteConnect(sPushIp, nPushPort);
            }

        }
    };

    // 网络变化监听类
    private boolean NetworkIsInit=false; 
    /**
     * Registered by start() for CONNECTIVITY_ACTION, a sticky broadcast, so it fires once right
     * after registration; that first callback is what performs the initial connect.
     */
    private BroadcastReceiver mNetworkChanged = new BroadcastReceiver()
    {
        // Holds the same string as ConnectivityManager.CONNECTIVITY_ACTION, which start()
        // registers for.
        public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            LogUtil.print(PushServices.this, TAG, "收到网络状态广播", "Network status change...");
            if (intent.getAction().equals(netACTION))
            {
                LogUtil.print(PushServices.this, TAG, "▲ 网络状态改变","Network status change...");
                
                // Work runs off the main thread because ping() runs an external process that can
                // take up to 40 seconds.
                ThreadPoolUtil.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Every connectivity change first destroys all clients and leaves the
                        // foreground state, so each change rebuilds the connections from nothing.
                        stopAllMqtt();
                        // Non-zero means an active network that is connected or connecting,
                        // whatever its type.
                        if (isConnected(context)!=0)
                        {   
                           
                        	if(LTConstants.NEED_PING){
                        		// 网络有连接
                                LogUtil.print(PushServices.this, TAG, "网络有连接,外网检测中...", "Connectivity changed: connected");
                                // Only when NEED_PING is set does a local connection also need a
                                // successful external ping before connecting.
                                if(PushServices.ping())
                                {
                                	LogUtil.print(PushServices.this, TAG, "外网连接正常...", "Internet access...");
                                	
                                	connect();
                                    
                                }
                                else
                                {
                                	LogUtil.print(PushServices.this, TAG, "▲ 外网无法访问,请检查网络.", "Internet can not access...");
                                	
                                	// The ping failed, so only the periodic alarm is armed;
                                	// connect() is not called and is_started stays false, and
                                	// keepAlive ticks retry the clients later.
                                	startKeepAlives();
                                	
                                }
                        	}else{
                        		connect();
                        	}
                           
                        }
                        else
                        {
                           
                           
                            // 网络没有连接
                            LogUtil.print(PushServices.this, TAG, "▲ 无网络状态,进行ping测试.", "Connectivity changed: disconnected");
                            // Even with no active network reported, a successful ping is treated
                            // as connectivity and leads to a connect.
                            if (ping())
                            {
                                LogUtil.print(PushServices.this, TAG, "ping结果正常，可以连接网络", "network connected...");
                               
                                connect();
                            }
                            else
                            {
                                LogUtil.print(PushServices.this, TAG, "ping结果异常，网络无连接", "network disconnected...");
                            }
                            
                           
                        }

                    }
                });

            }
            // Set after the first callback of any action, before the worker finishes; addConnect
            // refuses to act until this is true.
            NetworkIsInit = true;
        }
    };
   
    /**
     * Registered in onCreate with the same permission or not-exported rules as the other app
     * receivers.
     */
    private BroadcastReceiver mLookOtherReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        	
        	if(intent.getAction().equals(PushServices.PUSHSERVICE_BROCAST_LOOK_LOGSERVICE))
        	{
        		// Starts LogService in response to the look-log broadcast.
        		Intent stateService = new Intent(context,LogService.class);
        		context.startService(stateService);
        	}
        	
        }
    };

    // ///////////////////////////////////////////////////////////////////
    // 服务方法开始
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onCreate()
    {
        super.onCreate();

        LogUtil.print(this, TAG, "onCreate...", "onCreate...");
        LogUtil.print(this, TAG, "开始创建push service...", "Start Creating Push service...");
        // Reset so that an earlier stop request does not suppress the restart broadcast for this
        // new instance.
        bIsCloseService = false;
        sendConnectBroadcast(STATUS_CREATE);

        /*获取Application Name*/
        APP_NAME = PreferenceUtil.getString(this, "app_name", "");

        /*获取IMEI，设备钥匙*/
        this.phoneImei = PreferenceUtil.getString(this, "phone_imei", "");

        /*获取CACHE文件中的GMS地址*/
        pushURLList = PreferenceUtil.getSetList(this, "url_list", new HashSet<String>());
        
        /*创建保持Mqtt对象的变量*/
        mConnectionList = new CopyOnWriteArrayList<>();
        
        // Must run after mConnectionList and the address list exist, because its worker tears down
        // clients and calls start().
        handleCrashedService();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushServices.PUSHSERVICE_BROCAST_ADD_NEW_PUSH);
        intentFilter.addAction(PushServices.PUSHSERVICE_BROCAST_DEL_PUSH);
        // Handles the add and delete address broadcasts.
        registerAppReceiver(mBroadcastReceiver, intentFilter);
       

        IntentFilter intentFilter_1 = new IntentFilter();
        intentFilter_1.addAction(PushServices.PUSHSERVICE_BROCAST_LOOK_LOGSERVICE);
        // A separate receiver that only reacts to the look-log action.
        registerAppReceiver(mLookOtherReceiver, intentFilter_1);

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
        // Below that, only senders holding "<package>.permission.C2D_MESSAGE" can reach these
        // receivers.
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter, getPackageName() + ".permission.C2D_MESSAGE", null);
        }
    }

    @Override
    public void onDestroy()
    {
        LogUtil.print(this, TAG, "onDestroy...", "onDestroy...");
       
        LogUtil.print(this, TAG, "开始销毁 Push service...", "Service destroyed (started=" + mStarted + ")");
        // These two receivers were registered unconditionally in onCreate; mNetworkChanged is
        // unregistered inside stopService, and only on its mStarted path.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mLookOtherReceiver);
        
        // Clears is_started before the instance goes away, so handleCrashedService will not see a
        // stale flag on the next create.
        stopService();
        
        // Unless ACTION_STOP was received, a LOOK_PUSHSERVICE broadcast announces the shutdown to
        // any receiver listening for it.
        if(!bIsCloseService)
        {
        	//需要保活
        	Intent mIntent = new Intent(PUSHSERVICE_BROCAST_LOOK_PUSHSERVICE);
        	sendBroadcast(mIntent);
        }
    }

    /*当服务被启动时调用该方法，初始化变量，并监听网络变化*/
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        
        // Each start command clears any pending stop request.
        bIsCloseService = false;
        LogUtil.print(this, TAG, "onStart...", "onStart...");
        sendConnectBroadcast(STATUS_START);
        
        // The listener is notified before the action is handled, including for ACTION_STOP.
        if(statusListener != null)
            statusListener.onStart(this);

        // A sticky restart can deliver a null intent; in that case only the status broadcast and
        // listener call run.
        if (intent != null)
        {
            if (intent.getAction() != null)
            {
            	switch (intent.getAction())
                {
                	case ACTION_STOP:
	                    // The flag is set before stopSelf so that onDestroy skips the restart
	                    // broadcast.
	                    bIsCloseService = true;
	                    stopSelf();
	                    break;
                	case ACTION_START:
	                    start();
	                    break;
                	// Reached both from actionPing and from each tick of the repeating alarm.
                	case ACTION_KEEPALIVE:
	                    keepAlive();
	                    break;
                	default:
                		break;
                }
            }
        }

        
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtil.print(this, TAG, "onBind...", "onBind...");
        // Binding is not supported; callers get no IBinder.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LogUtil.print(this, TAG, "onUnbind...", "onUnbind...");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.print(this, TAG, "onStartCommand...", "onStartCommand...");
        Log.i(TAG, "进入onStartCommand方法，intent=" + intent + "，flags=" + flags + ",startId=" + startId);
        
        /*在API11之前构建Notification的方式*/
        if (Build.VERSION.SDK_INT >= 26)
        {
            // One low-importance channel whose id and name are both TAG; creating a channel that
            // already exists is a no-op on the platform.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            // Uses the application's own icon, since a foreground notification needs a small icon.
            note = new Notification.Builder(this, TAG).setSmallIcon(getApplicationInfo().icon)
                    .setContentText("Waiting for message").build();
        }
        else
        {
            // Before API 26, the deprecated constructor is used with icon 0.
            note = new Notification(0, "Waiting for message", System.currentTimeMillis());

            // FLAG_INSISTENT makes the platform repeat the notification's sound until it is
            // cancelled or opened.
            note.flags |= Notification.FLAG_INSISTENT;
        }
        // 把Service置为前台状态，这样在系统内存不足的时候，可以避免被杀死
        startForeground(8888, note);
        
        // The base implementation calls onStart(intent, 8888) and returns the platform's default
        // sticky mode; the flag value passed here does not change that return value.
        return super.onStartCommand(intent, START_REDELIVER_INTENT, 8888);
    }
    // ///////////////////////////////////////////////////////////////////
    // 服务方法结束
    // ///////////////////////////////////////////////////////////////////

    private boolean isApplicationBroughtToBackground()
    {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks only at the single top task and returns true when its top activity belongs to
        // another package; an empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty())
        {
            ComponentName topActivity = tasks.get(0).topActivity;
            Log.d(TAG, "topActivity.getPackageName() = " + topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(getPackageName()))
            {
                return true;
            }
        }
        return false;
    }

    /*处理被异常关闭的服务*/
    private void handleCrashedService()
    {
        LogUtil.print(this, TAG, "进入handleCrashedService()", "on handleCrashedService...");
        // is_started still being true when a new instance is created means the previous instance
        // ended without reaching stopService's setServiceStatus(false).
        if (getServiceStatues())
        {
            LogUtil.print(this, TAG, "Service被异常关闭，重新启动...", "Service crashed restart...");
            ThreadPoolUtil.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The order is: clear the flag so that start() takes its not-started path,
                    // destroy any clients, cancel the alarm, then start(), which registers the
                    // connectivity receiver whose first callback reconnects.
                    setServiceStatus(false);
                    stopAllMqtt();
                    stopKeepAlives();
                    start();
                }
            });
        }
    }

    /*获取服务状态*/
    private boolean getServiceStatues()
    {
        // Defaults to false when the preference has never been written.
        boolean serviceIsrun = PreferenceUtil.getBoolean(this, "is_started", false);
        LogUtil.print(this, TAG, "获取service状态:" + serviceIsrun, "get service status" + serviceIsrun);
        return serviceIsrun;
    }

    /*设置服务状态*/
    private void setServiceStatus(boolean started)
    {
        // Keeps the field and the preference in step; the preference is what survives a process
        // death.
        mStarted = started;
        boolean result = PreferenceUtil.putBoolean(this, "is_started", started);
        LogUtil.print(this, TAG, "设置service状态:" + started + ",设置结果：" + result, "set service status" + started);
    }

    private synchronized void start()
    {
        LogUtil.print(this, TAG, "开始start service...", "start service...");
        if (mStarted) // 服务已经启动，不再重启
        {
            LogUtil.print(this, TAG, "service 已经在运行", "Attempt to start service that is already active");
            // Already running: creation is simply re-run with timestamp 0, and createMQTTClents
            // skips addresses that already have a client.
            createMQTTClents(APP_NAME, phoneImei, 0L);
        }
        else  // 服务未启动，开始启动服务
        {
            // Not started yet: connecting is left to the connectivity receiver's first callback,
            // and mStarted becomes true only when connect() gets past its IMEI check.
            registerReceiver(mNetworkChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

       
    }

    private synchronized void stopService()
    {
        // The STOP status is broadcast even when the service was never started.
        sendConnectBroadcast(STATUS_STOP);
        LogUtil.print(this, TAG, "开始关闭 service...", "stop service...");
        /*服务未启动，直接返回，不再关闭*/
        if (!mStarted)
        {
            Log.w(TAG, "Attempt to stop connection not active.");
        }
        else
        {
            // The flag is cleared first, so recovery is not triggered later even if teardown does
            // not finish.
            setServiceStatus(false);
            // Reached only when mStarted is true, which implies start() registered this receiver
            // earlier.
            unregisterReceiver(mNetworkChanged);
            stopKeepAlives();

            // Clients are destroyed on a worker thread; nulling pushURLList makes the next
            // createMQTTClents reload the list from preferences.
            ThreadPoolUtil.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    stopAllMqtt();
                    
                    if(pushURLList != null)
                    	pushURLList.clear();
                    pushURLList = null;
                }
            });
        }
    }

    private synchronized void stopAllMqtt()
    {
        // Each teardown also removes the foreground notification; it comes back on the next
        // onStartCommand.
        stopForeground(true); /*停止前台进程*/

        if (mConnectionList == null)
        {
            LogUtil.print(this, TAG, "mConnectionList为 null", "mConnectionList is null");
        }
        else
        {
            if (mConnectionList.size() > 0)
            {

                LogUtil.print(this, TAG, "开始销毁所有mqtt对象...", "destroy all mqtt");
                // Iterates a snapshot of the copy-on-write list, so concurrent adds or removals
                // cannot break the loop.
                for (MqttAlarmClient mConnection : mConnectionList)
                {
                    if (mConnection != null)
                    {
                        mConnection.destoryMqtt(); // 关闭MQtt对象
                    }
                }
                mConnectionList.clear();
            }
            else
            {
                LogUtil.print(this, TAG, "已连接的mqtt对象数量为0，不需要关闭", "mConnectionList size is 0");

            }
        }
    }

    /**
     * timesTamp 0 means first connect and 1 means an added address; any other value is a keepAlive
     * tick's time in milliseconds, stored as each new client's create time so that tick skips
     * sending them a keepalive.
     */
    private synchronized void createMQTTClents(String appName, String imei, long timesTamp)
    {
        if (timesTamp == 0L)
            LogUtil.print(this, TAG, "初次启动，开始创建所有Mqtt Client对象", "start create mqtt client");
        else if (timesTamp == 1L)
            LogUtil.print(this, TAG, "添加新的地址，开始创建Mqtt Client对象", "start create mqtt client");
        else
            LogUtil.print(this, TAG, "心跳检测是否有Mqtt Client对象未被创建", "start create mqtt client");
        // Only the sizes are compared: the set is reloaded when it is null or its count differs,
        // for example 3 stored against 2 in memory.
        Set<String> setList = PreferenceUtil.getSetList(this, "url_list", new HashSet<String>());
            if (pushURLList == null || setList.size() != pushURLList.size())
            {
                synchronized (pushURLListSync)
                {
                    pushURLList = PreferenceUtil.getSetList(this, "url_list", new HashSet<String>());
                }
            }
            
            // In the V1 variant, the list is replaced on every call by the single custom push URL,
            // so stored addresses are ignored.
            if( LTConstants.IsVersionV1())
            {
            	if(LTConstants.DEBUG_MODE)
                	Log.i(TAG, "这是定制的SDK");
            	
            	pushURLList = null;
            	pushURLList = new HashSet<String>();
            	pushURLList.add(LTConstants.getCustomizePushUrl());
            }
            if (pushURLList == null)
            {
                LogUtil.print(this, TAG, "▲ PUSH URL sharedpreferences为null,无法连接", "PushURLList is null");
            }
            else if (pushURLList.size() <= 0)
            {
                LogUtil.print(this, TAG, "▲PUSH URL长度为0，无法连接", "PushURLList size is 0");
            }
            else
            {
                LogUtil.print(this, TAG, "push地址的个数为：" + pushURLList.size(), "Push Address count is：" + pushURLList.size());
                // Any exception, such as an entry without a port, ends the loop; clients already
                // added stay in the list.
                try
                {
    	            for (String s : pushURLList)
    	            {
    	                String addrList[] = s.split(":");
    	                String sPushIp = addrList[0];
    	                int nPushPort = Integer.parseInt(addrList[1]);
    	                
    	                if (timesTamp == 0L || timesTamp == 1L)
    	                    LogUtil.print(this, TAG, "开始连接到：" + sPushIp + ":" + nPushPort, "start connect to ：" + sPushIp + ":" + nPushPort);
    	                else
    	                    LogUtil.print(this, TAG, "检测地址：" + sPushIp + ":" + nPushPort + "是否已存在连接", "check address ："
    	                                    + sPushIp + ":" + nPushPort);
    	                
    	                // The duplicate check makes repeated calls from start, addConnect and
    	                // keepAlive create clients only for addresses that are still missing.
    	                if (clientExist(sPushIp, nPushPort)) 
    	                {
    	                	if(timesTamp == 0L || timesTamp == 1L)
    	                		LogUtil.print(this, TAG, sPushIp + ":" + nPushPort + " 连接已经存在，不需要再次重连", sPushIp + ":" + nPushPort + " already connected");
    	                	else
    	                		LogUtil.print(this, TAG, sPushIp + ":" + nPushPort + " 连接已经存在", sPushIp + ":" + nPushPort + " already connected");
    	                }
    	                else
    	                {
    	                	if(timesTamp != 1L && timesTamp != 0L )
    	                		LogUtil.print(this, TAG, "存在" + sPushIp + ":" + nPushPort + "未连接，开始连接", sPushIp + ":" + nPushPort + " didn't connected");
    	                	// The new client carries this call's timesTamp, which keepAlive
    	                	// compares against to skip the clients it has just created.
    	                	MqttAlarmClient mClient = createMqttClent(sPushIp, nPushPort, timesTamp);
    	                	mConnectionList.add(mClient);
    	                }
    	            }
                }
                catch (Exception e) 
                {
					e.printStackTrace();
				}
            }
    }

    private MqttAlarmClient createMqttClent(String host, int port, long timesTamp)
    {
        // Each client reports alarm text back through this callback and asks the service whether
        // the network is usable.
        MqttAlarmClient mClient = new MqttAlarmClient(host, port, APP_NAME, phoneImei, PushServices.this, new MqttAlarmClient.ClientCallBack()
        {
            @Override
            public void showMessage(String msg) // 回调告警发送服务
            {
                // Routing goes by the shape of the text: a leading "[" means show433Notification
                // (type 0); otherwise a trailing "]" means showDeviceNotification (type 1);
                // anything else means showPromptNotification (type 2).
                LogUtil.print(PushServices.this, TAG, "-------------收到报警------------\n\n原始报警数据:" + msg, "receive alarm message:" + msg + "\n");
                // 根据报警数据格式构造消息并广播
                if (msg.startsWith("["))
                {
                    show433Notification(msg);
                }
                else if (msg.endsWith("]"))
                {
                    showDeviceNotification(msg);
                }
                else
                {
                    showPromptNotification(msg);
                }
            }

            @Override
            public boolean getNetworkStatus()
            {
                // May block for up to 40 seconds, because isNetworkAvailable falls back to ping().
                return isNetworkAvailable();
            }
        });

        // Clients made with 0 or 1 never match a keepAlive timestamp, so they receive keepalives
        // from the first tick.
        mClient.setCreateTime(timesTamp);

        return mClient;
    }

    /**add new push */
    private synchronized void addConnect(final String sPushIp, final int nPushPort)
    {
        LogUtil.print(this, TAG, "添加了新的push服务器地址，开始连接...", "add new push address,start connect...");
        // With an empty IMEI the request is only logged.
        if (this.phoneImei.length() <= 0)
        {
            Log.w(TAG, "Device imei not found.");
        } else {
            ThreadPoolUtil.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The address from the broadcast is not used below: createMQTTClents connects
                    // whatever the "url_list" preference holds, so the sender must store the new
                    // address there first.
                    if (NetworkIsInit)
                    {
                    
                	  // Needs a usable network and, when NEED_PING is set, a successful external
                	  // ping; otherwise nothing is added.
                	  if(isNetworkAvailable())
                      {
                      		
                          // 网络有连接,从配置文件获取推送列表ip
                          if (LTConstants.NEED_PING&&!ping())
                          {
                          	// 外网无法访问
                              LogUtil.print(PushServices.this, TAG, "外网无法访问，添加连接失败...", "Network unreachable...");
                              
                              return;
                          }
                      }
                      else
                      {
                          // 网络没有连接
                      	LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...", "no network connect...");
                      	
                      	return;
                      }
                      
                      // Timestamp 1 marks creation as caused by an added address.
                      createMQTTClents(APP_NAME, phoneImei, 1L);
                    }else{

                        LogUtil.print(PushServices.this, TAG, "网络没有初始化检测","network not init...");
                    }
                }
            });
        }
    }
    /**
     * 删除推送连接
     * @param sPushIp 推送服务IP
     * @param nPushPort 推送服务端口
     */
    public synchronized void deleteConnect(String sPushIp, int nPushPort)
    {
    	LogUtil.print(this, TAG, "删除push连接...", "delete connect...");
    	
    	// A null or empty host, or a port below 1, is rejected before the list is touched.
    	if(sPushIp == null || sPushIp.equals("") || nPushPort < 1)
    	{
    		LogUtil.print(this, TAG, "需要删除的连接非法...", "sPushIp = " + sPushIp + ",nPushPort = " + nPushPort);
    		
    		return;
    	}
    	
    	/*获取当前连接列表的个数*/
    	int size = mConnectionList.size();
    	
    	// The size is captured before the loop, and only the first matching client is destroyed
    	// and removed before the break.
    	for(int i=0;i<size;i++)
    	{
    		MqttAlarmClient client = mConnectionList.get(i);
    		if(client.clientExist(sPushIp, nPushPort))
    		{
    			if(client != null)
                {
                	LogUtil.print(this, TAG, "开始删除...", "start delete connect...");
                	client.destoryMqtt(); // 关闭MQtt对象
                	
                	// Only the live client goes away; the address stays in pushURLList and the
                	// preference, so a later keepAlive tick recreates it unless the sender also
                	// removed it there.
                	mConnectionList.remove(i);
                	
                	break;
                }
    		}
    	}
    	
    	LogUtil.print(this, TAG, "清除内存数据...", "clean connect...");
    	
    	LogUtil.print(this, TAG, "删除成功...", "delete succeed...");
    }

    /** 第一次要进行连接*/
    private synchronized void connect()
    {
        LogUtil.print(this, TAG, "开始进行连接...", "start connect...");

        /*获取手机的IMEI*/
        if (this.phoneImei.length() <= 0)
        {
            // With an empty IMEI nothing is created, no alarm is armed and is_started stays false.
            Log.w(TAG, "Device imei not found.");
        }
        else
        {
            // The order is: create clients, arm the repeating alarm, then mark the service
            // started, so later start() calls take the already-running branch.
            createMQTTClents(APP_NAME, phoneImei, 0L);

            // 启动检测心跳ping线程
            startKeepAlives();

            // 把当前的服务器置为启动状态
            setServiceStatus(true);
        }
    }

    //定期检测服务器
    private synchronized void keepAlive()
    {
        LogUtil.print(this, TAG, "周期检测心跳...","Heart beat...");
        
        LogUtil.print(this, TAG, "已连接的Mqtt对象个数为："+mConnectionList.size(), "Mqtt client count is :"+mConnectionList.size());
        
        // Used only for the log line below.
        int i = 0;
        if(pushURLList == null)
        {
        	i = 0;
        }
        else
        {
        	i = pushURLList.size();
        }
        
        LogUtil.print(this, TAG, "Push地址长度为:"+i, "Push URL List size :"+i);
        
        LogUtil.print(this, TAG, "进行网络检测...", "network test...");
        

        ThreadPoolUtil.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                
            	// No usable network, even after the ping fallback, leads to the else branch, which
            	// destroys every client.
            	if (isNetworkAvailable())
            	{
            		LogUtil.print(PushServices.this, TAG, "网络有连接...","network connected...");
            		if(LTConstants.NEED_PING)
            		{
            			// With NEED_PING set, a failed external ping destroys all clients; the
            			// next tick that passes recreates them through createMQTTClents.
            			if (!ping())
                        {
            				LogUtil.print(PushServices.this, TAG, "外网无法访问，请检查网络...","The external network can not access...");
                           
                            //关闭连接
                            stopAllMqtt();
                            return;
                        }
                        else
                        {
                        	LogUtil.print(PushServices.this, TAG, "外网连接正常...","network accessed...");
                        }
            		}
            		
            		
            		 // 检测 mClient,如果不为空则发送心跳,如果为空则直接删除
                    	  for (MqttAlarmClient mClient : mConnectionList)
                          {
                              if (mClient != null)
                              {
                                  // Wrappers whose inner MQTT client is null are dropped, and
                                  // createMQTTClents then recreates them because clientExist no
                                  // longer finds their address.
                                  if (mClient.getMqttClient() == null)
                                  {	
                                  	if(LTConstants.DEBUG_MODE){
                                  		 Log.i(TAG, "mClient为空");
                                  		sendStatusBroadcast("MQTT Client为空");
                                       }
                                      
                                      mConnectionList.remove(mClient);
                                  }
                              }
                          }

                          // One timestamp per tick, so clients created in this pass can be
                          // recognised below.
                          long timesTamp = System.currentTimeMillis();
                          LogUtil.print(PushServices.this, TAG,"检测是否有Mqtt对象未被创建...", "check is exist mqtt don't client...");
                          createMQTTClents(APP_NAME, phoneImei, timesTamp);
                        
                        if(mConnectionList == null)
                        {
                        	LogUtil.print(PushServices.this, TAG, "mConnectionList为空，不需要发送心跳", "mConnectionList is null don't send keep alive");
                        }
                        else
                        {
	                        for (MqttAlarmClient mClient : mConnectionList)
	                        {
                            	// A create time equal to this tick's timestamp means the client
                            	// was made moments ago, so the keepalive is skipped; every other
                            	// client is sent one.
                            	if(timesTamp != mClient.getCreateTime())
                            	{
                            		Log.v(TAG, "start to send  keep alive");
                            		mClient.sendKeepAlive();
                            	}
                            	else
                            	{
                            		Log.v(TAG, "client just created");
                            	}
	                      }
                        }
            		
            	}
            	else
            	{
            		// 网络未连接,删除
                    LogUtil.print(PushServices.this, TAG, "网络未连接，请检查网络...","no network access...");
                    // With no network at all, every client is destroyed; the alarm keeps firing,
                    // so later ticks try again.
                    stopAllMqtt();
                    return;
            	}
            }
        });

    }

    /**
     * First tick comes KEEP_ALIVE_INTERVAL (2 minutes) from now and then repeats every 2 minutes;
     * RTC_WAKEUP wakes the device, and since API 19 repeating alarms are inexact.
     */
    private void startKeepAlives()
    {
        LogUtil.print(this, TAG, "开启周期性心跳闹钟...", "start keep alives...");

        Intent i = new Intent();
        i.setClass(this, PushServices.class);
        i.setAction(ACTION_KEEPALIVE);
        // Request code 0 with the same component and action always gives an equal PendingIntent,
        // so arming again replaces the earlier alarm rather than adding one.
        PendingIntent pi = PendingIntent.getService(this, 0, i, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
    }

    private void stopKeepAlives()
    {
        LogUtil.print(this, TAG, "关闭周期性心跳闹钟...", "stop keep alives...");
        Intent i = new Intent();
        i.setClass(this, PushServices.class);
        i.setAction(ACTION_KEEPALIVE);
        // Must match startKeepAlives' intent exactly for cancel() to find the alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * Requires at least ten "|" fields after normalisation; indexes 0 to 9 are read except 2 and
     * 4.
     */
    private void showDeviceNotification(String text)
    {
        // split 原始报警数据
        String[] alarmInfo = text.replace("]|[", "|").replace("][", "|").replace("[", "|").replace("]", "").split("\\|");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("name:").append(alarmInfo[6])
                .append("\n").append("channel:").append(alarmInfo[7])
                .append("\n").append("alarmtype :").append(alarmInfo[8])
                .append("\n").append("alarmtime:").append(alarmInfo[9]);
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarmType(1);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setCompanyID(alarmInfo[0]);
        alarmMessage.setGid(alarmInfo[1]);
        alarmMessage.setTypeCode(alarmInfo[3]);
        alarmMessage.setCertificate(alarmInfo[5]);
        alarmMessage.setDeviceName(alarmInfo[6]);
        alarmMessage.setChannelId(alarmInfo[7]);
        alarmMessage.setTypeName(alarmInfo[8]);
        alarmMessage.setAlarmTime(alarmInfo[9]);

        // The same action and extra key are used by all three parsers; AlarmMessage's alarm type
        // (0, 1 or 2) tells receivers which fields are set.
        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
    }

    private void show433Notification(String text)
    {
        // split 原始报警数据
        String[] alarmInfo = text.replace("]|[", "|").replace("][", "|").replace("[", "").replace("]", "").split("\\|");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("name:").append(alarmInfo[0])
                .append("\n").append("channel:").append(alarmInfo[1])
                .append("\n").append("alarmtype :").append(alarmInfo[2])
                .append("\n").append("alarmtime:").append(alarmInfo[3]);

        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setAlarmType(0);
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setDeviceName(alarmInfo[0]);
        alarmMessage.setChannelId(alarmInfo[1]);
        alarmMessage.setTypeName(alarmInfo[2]);
        alarmMessage.setAlarmTime(alarmInfo[3]);
        alarmMessage.setSensorName(alarmInfo[4]);
        alarmMessage.setGatewayId(alarmInfo[5]);

        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
    }

    private void showPromptNotification(String text)
    {
        // split 原始报警数据
        String[] alarmInfo = text.split("\\|");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("token:").append(alarmInfo[0])
                .append("\n").append("ptype:").append(alarmInfo[1])
                .append("\n").append("message :").append(alarmInfo[2])
                .append("\n").append("remark:").append(alarmInfo[3])
                .append("\n").append("pemname:").append(alarmInfo[4]);

        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setAlarmType(2);
        alarmMessage.setOrgAlarmInfo(text);
        alarmMessage.setAlarminfo(builder.toString());
        alarmMessage.setToken(alarmInfo[0]);
        alarmMessage.setPtype(alarmInfo[1]);
        alarmMessage.setMessage(alarmInfo[2]);
        alarmMessage.setRemark(alarmInfo[3]);
        alarmMessage.setPemname(alarmInfo[4]);

        Intent mIntent = new Intent(BD_ACTION_NAME);
        mIntent.putExtra("Push_Data", alarmMessage);
        sendBroadcast(mIntent);
    }

    public static void setStatusListener(ServiceStatusListener listener)
    {
        // Replaces any earlier listener; null disables the callback.
        statusListener = listener;
    }

    /*发送当前服务启动的事件*/
    public void sendStatusBroadcast(String Message)
    {
        // The time prefix is not zero-padded; for example, 9:05:03.007 is sent as "9:5:3:7 --
        // <message>".
        Intent mIntent = new Intent(BD_ACTION_STATUS);
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int msecond = c.get(Calendar.MILLISECOND);
        String info = hour + ":" + minute + ":" + second + ":" + msecond + " -- " + Message;
        mIntent.putExtra("LOG_STATUS", info);
        sendBroadcast(mIntent);

    }

    public void sendConnectBroadcast(String status)
    {
        // Carries one of the STATUS_* strings so that listeners can track the lifecycle.
        Intent mIntent = new Intent(BD_ACTION_STATUS);
        mIntent.putExtra("CONNECT_STATUS", status);
        sendBroadcast(mIntent);
    }

    /* 获取网络状态用做初始化，之后如果网络发生改变会再检查 */
    private boolean isNetworkAvailable()
    {
        boolean result = false;
        ConnectivityManager mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        
        // No active network reported, so ping() decides the result.
        if (info == null)
        {
        	LogUtil.print(this, TAG, "网络异常，进行ping测试", "ping test ...");
        	if (ping())
            {
                LogUtil.print(this, TAG, "ping结果正常，可以连接网络", "network connected...");
                result = true;
                
            }
            else
            {
                LogUtil.print(this, TAG, "ping结果异常，网络无连接", "network disconnected...");
            }
		}
        else
        {
        	// A connected active network gives true without pinging; only a disconnected one falls
        	// back to ping().
        	result = info.isConnected();
        	
        	if(result == false)
        	{
        		LogUtil.print(this, TAG, "网络未连接，进行ping测试", "ping test ...");
            	if (ping())
                {
                    LogUtil.print(this, TAG, "ping结果正常，可以连接网络", "network connected...");
                    result = true;
                    
                }
                else
                {
                    LogUtil.print(this, TAG, "ping结果异常，网络无连接", "network disconnected...");
                }
        	}
        }
        
        return result;
    }

    // 获取网络连接信息
    public int isConnected(Context context)
    {
        // Stays 0 (NET_NO) when there is no active network or it is neither connected nor
        // connecting.
        int stateCode = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting())
        {
            switch (ni.getType())
            {
                // mobile network 移动网络,可以解析出网络类型
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes map to coarse generations: the listed 2G, 3G and LTE
                    // subtypes get their codes, and any other subtype gives NET_UNKNOWN.
                    switch (ni.getSubtype())
                    {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            stateCode = NetState.NET_UNKNOWN;
                            break;
                        
                        // These networks are considered 2G Network
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            stateCode = NetState.NET_2G;
                            LogUtil.print(this, TAG, "当前为2G网络", "2G network ...");
                            break;

                        // These networks are considered 3G Network
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            stateCode = NetState.NET_3G;
                            LogUtil.print(this, TAG, "当前为3G网络", "3G network ...");
                            break;
                        // These networks are considered 4G Network
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetState.NET_4G;
                            LogUtil.print(this, TAG, "当前为4G网络", "4G network ...");
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN;
                            break;
                    }
                    break;
                // 网络类型为wifi
                case ConnectivityManager.TYPE_WIFI:
                    stateCode = NetState.NET_WIFI;
                    LogUtil.print(this, TAG, "当前为wifi网络", "wifi network ...");
                    break;
                
                default:
                    // Types other than mobile and wifi count as connected, but unknown.
                    stateCode = NetState.NET_UNKNOWN;
                    LogUtil.print(this, TAG, "未知的网络", "unkonw network ...");
                    break;
            }
        }

        if (stateCode == 0)
            LogUtil.print(this, TAG, "无网络连接", "no network ...");

        return stateCode;
    }

    /*ping外网*/
    public static final boolean ping()
    {
        Log.v("PushService", "Start ping...");
        String result = null;

        try
        {
        	//ping连续3次
            String ip="114.114.114.114";
            // Runs the system ping binary with 3 echo requests and a 40-second deadline; the
            // calling thread blocks until the process ends.
            Process process = Runtime.getRuntime().exec("ping -c 3 -w 40 " + ip);														
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // The whole output is read before waitFor, so the child cannot stall on a full output
            // pipe.
            while ((content = reader.readLine()) != null)
            {

                stringBuffer.append(content);
            }

            Log.i(TAG, "---ping result content : " + stringBuffer.toString());

            int status = process.waitFor();
            // Exit status 0 is taken as reachable; any other status, an IOException or an
            // interrupt returns false.
            if (status == 0)
            {
                result = "success";
                return true;
            }
            else
            {
                result = "failed";
            }
        }
        catch (IOException e)
        {
            result = "IOException";
        }
        catch (InterruptedException e)
        {
            result = "InterruptedException";
        }
        finally
        {
            // The finally block logs the outcome on every path, including the early return true.
            Log.i(TAG, "---ping result = " + result);
        }
        return false;
    }

    /**
     * Splits on a literal separator without regex and keeps trailing empty parts; for example,
     * ("a||b|", "|") gives ["a", "", "b", ""]. A null argument returns null, and the separator
     * must be non-empty, or indexOf keeps returning 0 and the loop never ends.
     */
    private String[] split(String str, String splitsign)
    {
        int index;
        if (str == null || splitsign == null)
            return null;

        ArrayList al = new ArrayList();

        while ((index = str.indexOf(splitsign)) != -1)
        {
            al.add(str.substring(0, index));
            str = str.substring(index + splitsign.length());
        }

        al.add(str);

        return (String[]) al.toArray(new String[0]);
    }

    /**
     * Callback type for setStatusListener; onStart receives the service as its context.
     */
    public interface ServiceStatusListener
    {
        void onStart(Context context);
    }

    /**
     * Linear scan that delegates host and port matching to each client; an empty list returns
     * false.
     */
    private boolean clientExist(String pushIP, int port)
    {
    	for (MqttAlarmClient client : mConnectionList) 
    	{
    		if(client.clientExist(pushIP,port))
    			return true;
		}
    	
    	return false;
    }
}
