/*
 * Runs a single IO service on top of a native library. getInstance builds it once, and the
 * constructor picks a looper for EventHandler and hands native_setup a weak reference. init must
 * set the init flag before start will register a connectivity receiver and start the native side;
 * release undoes both and clears the singleton. postEventFromNative queues events onto
 * EventHandler, which relays them to the listener on that looper's thread. setAccountInfo starts
 * an authorization request whose results come back through stSdkAuthHandler.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import glnk.utils.Presenter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * GLNKv8SDK的IO服务类.
 * <p>
 */
public class GlnkService 
{
	/**
	 * 启用平台分发模块的标志.
	 */
	public static boolean bSpported = true;
	
	/**
	 * 用于初始化锁的对象.
	 */
	private static byte[] slock = new byte[0];
	
	/**
	 * 设备状态查询信息结果回调接口对象.
	 */
	private OnDeviceStatusChangedListener mOnDeviceStatusChangedListener = null;
	/**
	 * 日志文本标识符.
	 */
    private final static String TAG = "GlnkService-Java";
    /**
     *设备状态变化事件.
     */
    private final static int DEV_STATE_CHG = 1;
    /**
     *设备推送服务器信息事件.
     */
    private final static int DEV_PUSHSERVER_INFO = 2;
    /**
     *崩溃日志记录事件.
     */
    private final static int NATIVE_CRASH_REPORT = 4;
    /**
     *设备功能列表信息.
     */
    private final static int DEV_FUN_LIST_INFO = 5;
    
    // ------------------ sdk后台授权验证事件 -------------
    private final static int ST_DEV_AUTH_REQ = 100;
    /**
     * Carries the response code in obj; an empty string marks a failed request and leads to a
     * retry.
     */
    private final static int ST_DEV_AUTH_RESULT = 101;
    /**
     * Sent once per device in the authorization list, with gid, status and vas stored as strings
     * in the message Bundle.
     */
    private final static int ST_AUTH_DEV_LIST = 102;
    
    /**
     * Glnk事件的IO服务对象.
     */
    private static GlnkService instance = null;
    
    /**
     * 应用上下文.
     */
    private Context mContext = null;
	/**
	 * 缓存可供本地进行.
	 */
	@SuppressWarnings("unused")
	private long mNativeContext; 
	/**
	 * 网络广播接收器是否已注册.
	 */
	private boolean bRegWifi = false;
	/**
	 * 初始化标志.
	 */
	private int init = 0;
	/**
	 * Stored by setAccountInfo and read later by the request thread in ReqSdkStAuth.
	 */
	private String sAccount = null;
	private String sPasswd = null;
	private String sComId = null;
	/**
	 * 事件信息异步处理器对象.
	 */
	private EventHandler mEventHandler = null;
	
	/**
	 * 获取当前GlnkService类对象.
	 * </p>
	 * @return 当前GlnkService类的唯一实例对象
	 * <br>
	 */
	public static GlnkService getInstance(){
		// Creation happens under slock, so two threads calling at once get the same instance;
		// release clears it under the same lock.
		synchronized(slock){
			if(instance == null){
				instance = new GlnkService();
			}
		}
		return instance;
	}
	
	/**
	 * 获取应用的对象上下文.
	 * </p>
	 * @return 初始化时设置的应用上下文对象
	 * <br>
	 * 对应init方法中的context参数
	 */
	public Context getContext(){
		return this.mContext;
	}
	
	/**
	 * Events are handled on the creating thread's looper if it has one, otherwise on the main
	 * looper; with neither, mEventHandler stays null and postEventFromNative drops every event.
	 */
	private GlnkService(){
		Looper looper;
		if((looper = Looper.myLooper()) != null){
			mEventHandler = new EventHandler(this, looper);
		}else if((looper = Looper.getMainLooper()) != null){
			mEventHandler = new EventHandler(this, looper);
		}else{
			mEventHandler = null;
		}		
        // The WeakReference does not keep the service reachable, so once the service is collected
        // postEventFromNative finds null and returns.
        native_setup(new WeakReference<GlnkService>(this));
        Log.e(TAG, "++++++++++++++++++++++++++++ native_setup");
	}
	
	/**
	 * 获取本地版Lnk版本号.
	 * </p>
	 * @return 版本号
	 * <br>
	 */
	final public static String getGlnkIOVersion(){
		return native_getGlnkIOVersion();
	}
	
    private final static native String native_getGlnkIOVersion();	
	/**
	 * 获取本地版Lnk版编译日期.
	 * </p>
	 * @return 编译日期
	 * <br>
	 */
	final public static String getGlnkBuildDate(){
		return native_getGlnkBuildDate();
	}
    private final static native String native_getGlnkBuildDate();
    /**
     * 设置域名更新解析DNS.
     * </p>
     * @param nameserver IP或域名
     * @return 0-成功 <0错误
     */
    public static int setNameserver(String nameserver){
    	return native_setNameserver(nameserver);
    }
    /**
     * 获取从域名解析获取的nameserver.
     * </p>
     * @return nameserver
     */
    public static String getNameserver(){
    	return native_getNameserver();
    }
    /**
     * 获取lbstask获取的服务器地址.
     * </p>
     * @return 服务器地址
     */
    public static String getLBSAddr(){
    	return native_getLBSAddr();
    }
	/**
	 * 初始化服务模块.
	 * </p>
	 * @param gContext
	 * 当前上下文
     * </p>
	 * @param appType
     * 客户端类型
     * </p>
     * @param startTime
	 * 首次启动时间
     * </p>
     * @param sUdid
     * 客户端唯一标识
     * </p>
     * @param sdkVersion
     * sdk版本
     * @param sdkNo
     * sdk版本号
     * </p>
     * @return 已初始化时返回1，否则返回本地初始化结果<br>
     */
	public int init(Context gContext
				,String appType
				,String startTime
				,String sUdid
				,int sdkVersion
				,int sdkNo){
		int ret = 1;
		// A second call returns 1 and keeps the first context, even if the new context differs.
		if(init > 0){
			ret = 1;
		}else{
			// mContext must be set before setPackName, which reads the package name from it.
			mContext = gContext;
			setPackName();
            // The flag is set before native_init, so a failing native_init still counts as
            // initialized, and a retry returns 1 without calling native_init again.
            init = 1;
            ret = native_init(gContext,appType,startTime,sUdid,sdkVersion,sdkNo);
		}
		return ret;
	}
	
	/**
	 * 启动GLNK的IO服务.
	 * </p>
	 * @return 0-成功<br>
	 * -1-未初始化<br>
     * -2-lnk服务起始失败(系统资源错误)<br>
	 */
	public int start(){
		int ret = -1;
		
		// Returns -1 without touching native code until init has run.
		if(init <= 0){
			ret = -1;
		}else{
			// bRegWifi keeps the receiver from being registered twice when start is called again;
			// native_start still runs on every call.
			if(mContext != null && bRegWifi == false){
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //"android.net.wifi.STATE_CHANGE"
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //"android.net.wifi.WIFI_STATE_CHANGED"
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //"android.net.conn.CONNECTIVITY_CHANGE"
				mContext.registerReceiver(wifiReceiver, filter);
				bRegWifi = true;
			}
			ret = native_start();
		}
		
		return ret;
	}
	
	public void setPackName(){
		// Needs mContext, so it must only run after init has stored a context.
		native_setPackageName(mContext.getPackageName());
	}
	
	/**
	 * 添加连接的GID和所在局域网段的IP.
	 * </p>
	 * @param sGid 设备gid
     * </p>
	 * @param sip 局域网段ip地址
     * </p>
	 * @param local_ios_port 
     * </p>
	 * @param local_android_port
     * </p>
	 * @return 已添加连接的个数
	 * <br>
	 */
	public int addGID(String sGid,String sip,short local_ios_port,short local_android_port)
	{
		return native_addGID(sGid, sip, local_ios_port, local_android_port);
	}
	/**
	 * 释放好GlnkService单例实例.
	 * </p>
	 * </p>
	 */
	public void release() {
		// Unregisters only if start registered the receiver, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if(bRegWifi){
			mContext.unregisterReceiver(wifiReceiver);
			bRegWifi = false;
		}
		_release();
		synchronized(slock){
			// Clearing the singleton means the next getInstance builds a fresh service, which
			// calls native_setup again and needs init again, because the init flag lived in the
			// old object.
			instance = null;
		}
	}
	
	private void _release() {
		// The listener is dropped before native_release; finalize also calls this method, so
		// native_release runs again when the object is collected.
		mOnDeviceStatusChangedListener = null;
        native_release();
	}
	
	public GlnkNetStateReceiver getGlnkNetState(){
		return null;
	}
	
	
	public void networkChangeTo(GlnkNetStateReceiver gNetState
			   ,int nettype
			   ,int netclass){
		
	}
	/**
	 * 设置是否自动更新设备状态.
	 * </p>
	 * @param sau True-启用 False-禁用
	 * </p>
	 * @param interval_ms 设备状态自动更新间隔时间(毫秒)
	 * </p>
	 * @return 0-操作成功 <0-操作错误
	 * <br>
	 */
	public int setStatusAutoUpdate(boolean sau,int interval_ms)
	{
		return native_setStatusAutoUpdate(sau, interval_ms);
	}
	/**
	 * 设置是否进行空洞维护.
	 * </p>
	 * @param keep True-启用 False-禁用
	 * </p>
	 * @return 0-操作成功 <0-操作错误
	 * <br>
	 */
	public int setNeedKeepHole(boolean keep)
	{
		return native_setNeedKeepHole(keep);
	}
	
	public String getLocalIP()
	{
		return null;
	}
	
	final long getGlnkServiceL(){
		return mNativeContext;
	}
	
	private void setNetworkType( int nettype
			 , int netclass)
	{
	}
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // With bSpported false, every broadcast is ignored, including connectivity changes.
			  if(bSpported == false)
			  	return;
			  
			  if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){         
		      } else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
		    	    // The Wi-Fi broadcast branches read state but tell native code nothing; native
		    	    // code hears of changes only from the CONNECTIVITY_ACTION branch.
		    	    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);         
		            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) { 
		            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
		            	WifiManager wifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE); 
		            	wifiManager.getConnectionInfo();
		            }              
		    	      }else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))               
		    	      {    
		    	    	  intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);    
		    	      }else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		    	      {
			  		       // wifi connect changed --
		    	    	   ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		    	    	   NetworkInfo  info = connManager.getActiveNetworkInfo();
		    	    	   // native_networkChange is called when there is no active network, or
		    	    	   // when the active one is Wi-Fi, mobile or Ethernet; other network types
		    	    	   // are not reported.
		    	    	   if(info == null){
		    	    		   native_networkChange();
		    	    	   }else if(info.getType() == ConnectivityManager.TYPE_WIFI)
		    	    	   {
		    	    		   if(info.getState().equals(NetworkInfo.State.CONNECTED)){
			    	    		   WifiManager wifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE); 
			    	    		   wifiManager.getConnectionInfo();
		    	    		   }
		    	    		   native_networkChange();
		    	    		   
		    	    	   }else if(info.getType() == ConnectivityManager.TYPE_MOBILE)
		    	    	   {
		    	    		   if(info.getState().equals(NetworkInfo.State.CONNECTED)){
		    	    			   @SuppressWarnings("unused")
		    	    			   TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			    	    	   }
		    	    		   native_networkChange();
		    	    	   }else if(info.getType() == ConnectivityManager.TYPE_ETHERNET)
		    	    	   {
		    	    		   native_networkChange();

		    	    	   }
		    	      }
		  }
        };
        
        /**
         * 设置应用key.
         * </p>
         * @param sAppKey 应用key
         * <br>
         */
	 public void setAppKey(String sAppKey)
	 {
		native_setAppKey(sAppKey);
	 }
	 
	 /**
	  * 设置设备的真实用户名和密码(不做登录操作).
	  * </p>
	  * @param sComId 设备所属用户的comId
      * </p>
	  * @param sAccount 设备所属用户的account
      * </p>
	  * @param sPasswd 设备所属用户的密码
	  * <br>
	  */
	 public void setAccountInfo(String sComId,String sAccount,String sPasswd)
	 {
		// The credentials are stored before the request message is posted, because ReqSdkStAuth
		// reads these fields when it runs on the handler's thread; each call starts a new request.
		this.sAccount = sAccount;
		this.sPasswd = sPasswd;
		this.sComId = sComId;
		stSdkAuthHandler.sendEmptyMessage(ST_DEV_AUTH_REQ);
	 }
	 /**
	  * 设置设备可访问的VasId(不做添加操作).
	  * </p>
	  * @param nVas 有权限访问的VasId
	  * <br>
	  */
	 public void addVasId(int nVas){
		native_addVasId(nVas);
	 }
	/**
     * 设置当前服务走http2.0协议还是Lan协议.
     * </p>
     * @param bIsLanSdk true为局域网SDK，false为非局域网SDK
     * <br>
     */
	public void setSdkLan(boolean bIsLanSdk)
	{
		// The native call takes 1 for LAN mode and 0 otherwise.
		if(bIsLanSdk){
			native_setSdkLan(1);
		}else{
			native_setSdkLan(0);
		}
	 }
	
	/**
	 * 请求设备功能列表信息
	 * <br>
	 */
	public int reqDevFunInfo(String sGid)
	{
		// A null or empty gid returns -1 without a native call.
		return sGid != null && !sGid.isEmpty() ? native_reqDevFunInfo(sGid) : -1;
	 }
	/**
	 * 对设备授权信息加密成文本.
	 * </p>
	 * @param sGid		设备Gid
     * </p>
	 * @param sComId 	所属用户comId
	 * </p>
	 * @param sAccount 	所属用户account
	 * </p>
	 * @param sAuth 	待加密的用户密码或授权token
	 * </p>
	 * @param nVas 	授权的vasId
	 * </p>
	 * @param nRentType 授权的租赁类型
	 * </p>
	 * @param nRentTime 授权的租赁时间
	 * 
	 * @return	针对设备的加密密码文本
	 * <br>
	 */
	public String encStAuthInfoStr(String sGid,String sComId,String sAccount
						,String sAuth,int nVas,int nRentType,int nRentTime){
		return native_encStAuthInfoStr(sGid, sComId, sAccount, sAuth,nVas, nRentType, nRentTime);
	}
	/**
	 * 对原密码串和修改的密码密串加密成文本.
	 * </p>
	 * @param sComId 	所属用户comId
     * </p>
	 * @param sAccount 所属用户account
     * </p>
	 * @param sOldPwd 当前用户密码
     * </p>
	 * @param sNewPwd 待更新的用户密码，或MD5(sPwd)值,建议为后者
	 * 
	 * @return	修改密串的加密字符串
	 * <br>
	 */
	public String encStAuthPwdInfoStr(String sComId, String sAccount,String sOldPwd,String sNewPwd)
	{
		return native_encStAuthPwdInfoStr(sComId, sAccount,sOldPwd ,sNewPwd);
	}
	/**
	 * encStAuthSdkInfoStr.
	 * </p>
	 * @param sComId 	所属用户comId
     * </p>
	 * @param sAccount 所属用户account
     * </p>
	 * @param sPwd 	待加密的用户密码,或MD5(sPwd)值,建议为后者
	 * 
	 * @return	待authsdk平台验证的证书
	 * <br>
	 */
	public String encStAuthSdkInfoStr(String sComId, String sAccount,String sPwd)
	{
		return native_encStAuthSdkInfoStr(sComId, sAccount,sPwd);
	}
	/**
	 * 对设备授权信息等json字符串解密.
	 * </p>
	 * @param sSrcStr	待解密的json字符串
     * </p>
	 * @param nType 	解析规则类型
	 * 
	 * @return	返回json字符串
	 * <br>
	 */
	public String decStAuthInfoStr(String sSrcStr,int nType)
	{
		return native_decStAuthInfoStr(sSrcStr, nType);
	}
	/**
	 * setEncPaswdType.
	 * </p>
	 * @param nType 用户密码的加密方式
     * 1：md5加密，2:sha256加密
	 * <br>
	 */
	public void setEncPaswdType(int nType){
		native_setEncPaswdType(nType);
	}
	
	/**
	 * 释放GlnkService相关的本地资源.
	 */
	@Override
	protected void finalize() throws Throwable {
		_release();
		super.finalize();
	}
	
	private static void postEventFromNative(Object lbstask_ref, int what,
            int arg1, int arg2, Object obj)
	{
			// The first argument must be the WeakReference passed to native_setup; a collected
			// service or a missing handler drops the event silently.
			GlnkService gservice = (GlnkService)((WeakReference)lbstask_ref).get();
			if(gservice == null || gservice.mEventHandler == null )
				return;
			// what, arg1, arg2 and obj reach EventHandler unchanged, and handling happens later on
			// the handler's looper thread.
			Message m = gservice.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			gservice.mEventHandler.sendMessage(m);
	}
	
	/**
	 * This handler is created with the looper of the thread that first calls getInstance. If that
	 * thread has no looper, the main looper is used.
	 */
	private Handler stSdkAuthHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()){
		@Override
		public void handleMessage (Message msg)
		{
			switch(msg.what){
			case ST_DEV_AUTH_REQ:{
				ReqSdkStAuth();
				break;
			}
			case ST_DEV_AUTH_RESULT:{
				// An empty code or a missing listener posts ST_DEV_AUTH_REQ (100) again after 2000
				// ms, so a failing request repeats every 2 s until a non-empty code arrives while
				// a listener is set.
				if(!msg.obj.toString().equals("") && mOnDeviceStatusChangedListener != null){
					mOnDeviceStatusChangedListener.onStAuthResult(msg.obj.toString());
				}else{
					stSdkAuthHandler.sendEmptyMessageDelayed(100, 2000);
				}
				break;
			}
			case ST_AUTH_DEV_LIST:{
				if(mOnDeviceStatusChangedListener != null){
					Bundle b = msg.getData();
					String sGid = b.getString("gid");
					String nStatus = b.getString("status");
					String sVas = b.getString("vas");
					// onStDevList fires only for status "1", but addVasId runs for every entry; a
					// vas that is not a decimal integer makes Integer.parseInt throw
					// NumberFormatException on the handler's thread.
					if(nStatus.equals("1")){
						mOnDeviceStatusChangedListener.onStDevList(sGid, sVas);
					}
					addVasId(Integer.parseInt(sVas));
				}
			}
			}
		}
	};
	
	public int getNetType(){
		return -1;
	}

	public int getNetworkClass(){
		return 0;
	}
	/**
	 * req sdk的每个按职务授权的加密串 --
	 */
	public void ReqSdkStAuth(){
	  // Encoding, the request and decoding run on a new thread, and each outcome returns to
	  // stSdkAuthHandler as a message, so the listener is called on that handler's looper thread.
	  new Thread(new Runnable() {
          @Override
          public void run() {
  			final String sStAuthSdkJson = encStAuthSdkInfoStr(sComId, sAccount, sPasswd);
  			final String sSdkRespStr = Presenter.requestSdkStAuth(sStAuthSdkJson);
  			// Once release has cleared the singleton, the response is discarded and nothing is
  			// posted.
  			if(instance != null){
	  			if(sSdkRespStr.equals("")){
	  				Message msg = new Message();
	  				msg.obj = "";
	  				msg.what = ST_DEV_AUTH_RESULT;
	  				stSdkAuthHandler.sendMessage(msg);
	  			}else{
	  				// Type 1 decoding is expected to yield a JSON object with a string field re;
	  				// with re "1" the list is walked, otherwise re is forwarded as the result.
	  				final String sDecSdkRespStr = decStAuthInfoStr(sSdkRespStr,1);
	  				// A JSON error posts nothing, so unlike an empty response it is not retried;
	  				// messages already posted for earlier list entries stay queued.
	  				try {
		  				JSONTokener jsonParser = new JSONTokener(sDecSdkRespStr);
						JSONObject person = (JSONObject) jsonParser.nextValue();  
						String sRet = person.getString("re");
						// A successful response posts only device-list messages and never
						// ST_DEV_AUTH_RESULT, so onStAuthResult is not called on success. For
						// example, {"re":"1","list":[{"gid":"A1","status":"1","vas":"3"}]} posts
						// one message, which leads to onStDevList("A1", "3") and addVasId(3).
						if(sRet.equals("1")){
							JSONArray jDevList = person.getJSONArray("list");
							for (int index = 0;index != jDevList.length();index++){
								Object chkObj = jDevList.get(index);
								// Each element is turned back into text and parsed again as its
								// own JSON object.
								JSONTokener jsubSonParser = new JSONTokener(chkObj.toString());
								JSONObject subPerson = (JSONObject) jsubSonParser.nextValue();
								String sGid = subPerson.getString("gid");
								String sStatus = subPerson.getString("status");
								String sVas = subPerson.getString("vas");
								Message msg = new Message();
				  				Bundle bundle=new Bundle();
				  				bundle.putString("gid", sGid);
				  				bundle.putString("status", sStatus);
				  				bundle.putString("vas", sVas);
				  				msg.what = ST_AUTH_DEV_LIST;
				  				msg.setData(bundle);
				  				stSdkAuthHandler.sendMessage(msg);
							}
						}else{
			  				Message msg = new Message();
			  				msg.obj = sRet;
			  				msg.what = ST_DEV_AUTH_RESULT;
			  				stSdkAuthHandler.sendMessage(msg);
						}
	  				} catch (JSONException e) {
					}
	  			}
  			}
          }
	  }).start();
	}
	
	/**
	 * 
	 * 设置事件返回接口的对象.
	 * </p>
	 * @param onChanged 事件返回接口对象
	 * <br>
	 */
	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener onChanged) {
		synchronized(slock){
			boolean needSet = false;
			
			// native_lookUpState runs only when a listener is set where none was before; replacing
			// one listener with another, or setting null, skips it. Because _release clears the
			// listener, the first listener set after a release triggers it again.
			if(mOnDeviceStatusChangedListener == null){
				needSet = true;
			}
			this.mOnDeviceStatusChangedListener = onChanged;
			if(needSet && onChanged != null){
	    		native_lookUpState();
			}
		}
	}
		
    /**
     * Holds the service strongly, unlike the WeakReference given to native_setup, so queued
     * messages keep the service reachable until they are handled.
     */
    private static class EventHandler extends Handler {

    	private GlnkService service;

        public EventHandler(GlnkService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {

        	// Every message is dropped with a warning while mNativeContext is zero.
        	if (service.mNativeContext == 0) {
                Log.w(TAG, "GlnkService went away with unhandled events");
                return;
            }
        	switch(msg.what) {
                case DEV_STATE_CHG:
					if ( service.mOnDeviceStatusChangedListener != null && (msg.obj != null) ) {
                        // obj is turned into text by string concatenation, and arg1 is passed as
                        // the second value.
                        service.mOnDeviceStatusChangedListener.onChanged("" + msg.obj, msg.arg1);
                    }
                    return;
                case DEV_PUSHSERVER_INFO:{
                	String[] arrPushInfo = msg.obj.toString().split(":");
                	if(arrPushInfo.length == 3){
                		String sDevId = arrPushInfo[0];
                		String sPushSvrIp = arrPushInfo[1];
                		int nPushSvrPort = Integer.parseInt(arrPushInfo[2]);
                		if ( service.mOnDeviceStatusChangedListener != null ) {
                			service.mOnDeviceStatusChangedListener.onPushSvrInfo(sDevId,sPushSvrIp,nPushSvrPort);
                        }
                	}
                	return;
                }
                case NATIVE_CRASH_REPORT:
                	// Crash reports are only logged and are not passed to the listener.
                	Log.e(TAG, "++++++++++++++++ callback native crash report -----------------");
                	return;
                case DEV_FUN_LIST_INFO:{
                	// Expects device id and function info joined by "--"; info that itself
                	// contains "--" splits into more than two parts and is dropped.
                	String[] arrInfo = msg.obj.toString().split("--");
                	if(arrInfo.length == 2){
                		String sDevId = arrInfo[0];
                		String sFunInfo = arrInfo[1];
                		if ( service.mOnDeviceStatusChangedListener != null ) {
                			service.mOnDeviceStatusChangedListener.onDevFunInfo(sDevId,sFunInfo);
                        }
                	}
                	return;
                }
                default:
                	return;
            	}
        }
    }//handler
	
    
     
    private final native static int native_setNameserver(String nameserver);
    private final native static String native_getNameserver();
    private final native static String native_getLBSAddr();
    private final native void native_setup(Object lbstask_this);
	private final native int native_setLocalIP(String sIP);
    private final native int native_init(Context mContext
    					,String appType
    					,String startTime
        				,String sUdid
        				,int sdkVersion
        				,int sdkNo);
    private final native int native_start();
    private final native int native_addGID(String sGid,String sip,short local_ios_port,short local_android_port);
    private final native void native_setPackageName(String sName);
    private final native void native_release();
    private final native void native_networkChangeTo(int nettype,boolean bFromWifi);
    private final native void native_networkChange();
    private final native void native_addVasId(int nVas);
    private final native int native_reqDevFunInfo(String sGid);
    private final native void native_setAppKey(String sAppKey);
    private final native void native_setAccountInfo(String sComId,String sAccount);
    private final native int native_setStatusAutoUpdate(boolean sau,int interval_ms);
    private final native int native_setNeedKeepHole(boolean keep);
    private final native void native_setNetworkType(int nettype,boolean type);
    private final native int native_lookUpState();
    private final native String native_getDevPushServerInfo(String sGid);
    private final native String native_encStAuthInfoStr(String sGid,String sComId,String sAccount,String sUserPwd,int nVas
    		,int nRentType,int nRentTime);
    private final native String native_encStAuthPwdInfoStr(String sComId, String sAccount,String sOldPwd,String sNewPwd);
    private final native String native_encStAuthSdkInfoStr(String sComId, String sAccount,String sPwd);
    private final native String native_decStAuthInfoStr(String sSrcStr,int nType);
    private final native void native_setSdkLan(int nIsLanSdk);
    private final native void native_setEncPaswdType(int nType);
}
