/*
 * A process-wide entry point to the GLNK service. A static block loads the native libraries once
 * and records whether every load worked. getInstance hands out one lazily built client, or null if
 * loading failed. Nearly every instance method forwards to the GlnkService singleton. The two
 * account methods encrypt a request through the service, send it through Presenter, decrypt the
 * reply and return its "re" field. release tears the service down and clears the cached client, so
 * the next getInstance builds a fresh one.
 */
package glnk.client;

import android.app.Application;
import android.util.Log;

import glnk.io.GlnkService;
import glnk.io.OnDeviceStatusChangedListener;
import glnk.utils.Presenter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * GlnkClient 管家接口，对外提供GLNK服务
 */
public class GlnkClient {

	private static final String TAG = "GlnkClient";
	private static GlnkClient instance = null;
	/**
	 * A zero-length array used only as the monitor that guards creating and clearing the
	 * singleton.
	 */
	private static byte[] slock = new byte[0];

	// 静态初始化:加载native库
	private static boolean bSpported = true;
	static {
		// The first UnsatisfiedLinkError skips the remaining loads and clears bSpported. Libraries
		// loaded before the failure stay loaded.
		try {
			System.loadLibrary("ffmpeg.mx");

			System.loadLibrary("asp");
			System.loadLibrary("faad");
			System.loadLibrary("faac");
			System.loadLibrary("audioecho");
			System.loadLibrary("mp4Record");
			System.loadLibrary("glnkav");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.e("GlnkClient-Java", "UnsatisfiedLinkError");
			bSpported = false;
		}
	}

	/**
	 * 
	 * 功能描述：native库是否加载成功，成功则true，否则false 用法： GlnkClient.supported()
	 **/
	public static boolean supported() {
		// This class sets GlnkService.bSpported only here, so the service sees a failed load only
		// after some caller has invoked supported().
		GlnkService.bSpported = bSpported;
		return bSpported;
	}

	/*
	 * 
	 * 功能描述：获取GlnkClient实例
	 **/
	public static GlnkClient getInstance() {
		// When the native load failed, no client or service is created and null is returned, so
		// callers must check for null.
		if (!bSpported) {
			return null;
		} else {
			// The null check is repeated under the lock so that two threads racing on the first
			// call build only one client.
			synchronized (slock) {
				if (instance == null) {
					instance = new GlnkClient();
				}
			}
			return instance;
		}
	}

	/**
	 * 
	 * 功能描述：私有构造函数GlnkClient
	 **/
	private GlnkClient() {
		// Building the client forces the GlnkService singleton into existence before any
		// forwarding method runs.
		GlnkService.getInstance();
	}

	/**
	 * 功能描述：获取GlnkService实例
	 */
	public GlnkService getGlnkService() {
		return GlnkService.getInstance();
	}

	/*
	*--------------------------初始化接口--------------------------------*/

	/**
	 * 功能描述：glnk初始化，初始化结果不保证返回值准确性，在登录时才真正有效
	 * 
	 * @param app
	 *            : client's Application instance
	 * @param clientName
	 *            : 厂商名称的全大写英文及数字，如LSJ
	 * @param firstStartTime
	 *            : 第一次启动app的时间，用作cltid
	 * @param clientUDID
	 *            : 手机唯一标识的ID
	 * @param version
	 * @param type
	 *
	 * @return 总是返回0
	 * 
	 **/
	public int init(Application app, String clientName, String firstStartTime, String clientUDID, int version, int type) {
		// The service receives the application context rather than the Application itself. Its
		// init result is discarded, so this method returns 0 whatever happens.
		GlnkService.getInstance().init(app.getApplicationContext(), clientName, firstStartTime, clientUDID, version, type);
		System.out.println("GlnkCVersion: " + GlnkClient.getGlnkCVersion());
		System.out.println("GlnkBuild: " + GlnkClient.getGlnkBuildDate());
		return 0;
	}

	/**
	 * 功能描述：设置AppKey
	 * 
	 * @param sAppKey
	 * 
	 **/
	public void setAppKey(String sAppKey) {
		GlnkService.getInstance().setAppKey(sAppKey);
	}

	/**
	 * 功能描述：设置账号信息，CustomerId，账号，密码
	 * 
	 * @param sComId
	 * @param sAccount
	 * @param passwd
	 * 
	 **/
	public void setAccountInfo(String sComId, String sAccount, String passwd) {
		GlnkService.getInstance().setAccountInfo(sComId, sAccount, passwd);
	}

	/** 
	 *  	功能描述 ：开启GlnkService
	 		函数示例 ：start()
   		@return 0 success; others error    **/
	public int start() {
		return GlnkService.getInstance().start();
	}

	/**
	 *
	 * 功能描述：设置GID列表
	 * 
	 * @param gid
	 * 
	 **/
	public int addGID(String gid) {
		// Shorthand for the four-argument form, with an empty server IP and a port and reserve of
		// 0.
		return addGID(gid, "", (short) 0, (short) 0);
	}

	/**
	 * 功能描述：设置GID列表,sip为null时按空值""处理
	 * 
	 * @param gid
	 * @param sip
	 * @param port
	 * @param Reserve
	 * 
	 **/
	public int addGID(String gid, String sip, short port, short Reserve) {
		// A null sip is turned into "" so the service never receives null for it. gid and the
		// shorts pass through unchanged.
		if (sip == null)
			sip = "";
		return GlnkService.getInstance().addGID(gid, sip, port, Reserve);
	}

	public void removeGid(String gid) {
	}

	/*=============================================================
	*			账号接口
	===============================================================*/

	/**
	 * 功能描述：开户或漫游接口
	 * 
	 * @param sGid
	 * @param sComId
	 *            : 公司CustomerId
	 * @param sAccount
	 *            : 用户账号
	 * @param sUserPwd
	 *            : 账号密码
	 * @param nVas
	 *            : 增值服务包
	 *
	 * @return : 应答中的"re"字段；无应答时返回""，解析失败返回"-2"
	 * 
	 **/
	public String openStAuthReq(String sGid, String sComId, String sAccount, String sUserPwd, int nVas, int nRentType, int nRentTime) {
		String sReq = "";
		String sResp = "";
		String sRespReal = "";
		String sReturn = "";
		// The request string is built by the service, then sent. An empty reply returns "".
		// Otherwise the reply is decrypted with type 0 and parsed. For a decrypted {"re":"0"} the
		// result is "0"; if the "re" key is missing, getString throws JSONException and the result
		// is "-2".
		sReq = GlnkService.getInstance().encStAuthInfoStr(sGid, sComId, sAccount, sUserPwd, nVas, nRentType, nRentTime);
		sResp = Presenter.requestStAuthReg(sReq);
		if (sResp.equals("")) {
			sReturn = "";
		} else {
			sRespReal = decStAuthInfoStr(sResp, 0);

			try {
				JSONTokener jsonParser = new JSONTokener(sRespReal);
				JSONObject item1 = (JSONObject) jsonParser.nextValue(); // 将JSONTokener对象转换成JSONObject对象
				sReturn = item1.getString("re");
			} catch (JSONException e) {
				e.printStackTrace();
				sReturn = "-2";
			}
		}
		return sReturn;
	}

	/**
	 * 功能描述：解密应答字符串
	 * 
	 * @param sSrcStr
	 *            : 待解密的字符串
	 * @param nType
	 * 
	 **/
	public String decStAuthInfoStr(String sSrcStr, int nType) {
		return GlnkService.getInstance().decStAuthInfoStr(sSrcStr, nType);
	}

	/**
	 * 功能描述：修改用户账号密码
	 * 
	 * @param sComId
	 *            : 公司CustomerId
	 * @param sAccount
	 *            : 用户账号
	 * @param sOldPwd
	 *            : 旧密码
	 * @param sNewPwd
	 *            : 新密码
	 *
	 * @return : 应答中的"re"字段；失败返回"-2"
	 * 
	 **/
	public String stAuthPwdChangeReq(String sComId, String sAccount, String sOldPwd, String sNewPwd) {
		String sPwdRet = "";
		String sStAuthPwdJson = "";
		String sPwdRespStr = "";
		sStAuthPwdJson = GlnkService.getInstance().encStAuthPwdInfoStr(sComId, sAccount, sOldPwd, sNewPwd);
		sPwdRespStr = Presenter.requestStAuthPwdChange(sStAuthPwdJson);
		// Unlike openStAuthReq, an empty reply here maps to "-2", the same code as a parse
		// failure, so callers cannot tell the two apart.
		if (sPwdRespStr.equals("")) {
			sPwdRet = "-2";
		} else {
			// The reply is decrypted with the same type 0 used by openStAuthReq before it is
			// parsed.
			String sRespReal = GlnkClient.getInstance().decStAuthInfoStr(sPwdRespStr, 0);
			try {
				JSONTokener jsonParser = new JSONTokener(sRespReal);
				JSONObject item1 = (JSONObject) jsonParser.nextValue(); // 将JSONTokener对象转换成JSONObject对象
				sPwdRet = item1.getString("re");
			} catch (JSONException e) {
				e.printStackTrace();
				sPwdRet = "-2";
			}
		}
		return sPwdRet;
	}

	/*=============================================================
	*			其他接口
	===============================================================*/

	/**
	 * 增加VasId（增值服务编号）
	 */
	public void addVasId(int nVas) {
		GlnkService.getInstance().addVasId(nVas);
	}

	/** 功能描述：设置局域网/广域网标志
	 */
	public void setSdkLan(boolean bIsLanSdk) {
		GlnkService.getInstance().setSdkLan(bIsLanSdk);
	}

	// 硬件密码加密类型
	/**
	 * 不加密
	 */
	public static final int ENC_PWD_TYPE_NON = 0;
	/**
	 * 由库加密
	 */
	public static final int ENC_PWD_TYPE_BY_FUN = 1;

	/**
	 * 功能描述：set the type of password
	 * 
	 * @param nType
	 *            : ENC_PWD_TYPE_NON / ENC_PWD_TYPE_BY_FUN
	 **/
	public void setEncPaswdType(int nType) {
		GlnkService.getInstance().setEncPaswdType(nType);
	}

	/**
	 * 功能描述：设置设备状态变化监听
	 * 
	 * @param listener
	 **/
	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
		GlnkService.getInstance().setOnDeviceStatusChangedListener(listener);
	}

	/**
	 * 功能描述：设置是否需要保持打洞
	 */
	public int setNeedKeepHole(boolean keep) {
		return GlnkService.getInstance().setNeedKeepHole(keep);
	}

	/** 功能描述：释放GlnkService及当前实例
	**/
	public void release() {
		// The service is released first. Clearing the cached client afterwards means a later
		// getInstance runs the constructor again and reaches GlnkService.getInstance anew.
		GlnkService.getInstance().release();
		synchronized (slock) {
			if (null != instance) {
				instance = null;
			}
		}
	}

	/**
	 * 功能描述：设置状态自动更新模式，查询间隔60000毫秒
	 * 
	 * @param autoUpdate
	 *            是否开启自动更新
	 **/
	public int setStatusAutoUpdate(boolean autoUpdate) {
		// The query interval is fixed at 60000 ms (one minute), and callers can only switch
		// automatic updating on or off.
		return GlnkService.getInstance().setStatusAutoUpdate(autoUpdate, 60000);
	}

	/**
	 * 功能描述：获取SDK版本信息
	 * 
	 * @return sdk version
	 *
	 * 
	 **/
	public static final String getGlnkCVersion() {
		// 库版本
		String cVersion = "b110214";
		// The version is built as "<IO version>-<library version>", joining the service's version
		// with the constant above.
		return String.format("%s-%s", GlnkService.getGlnkIOVersion(), cVersion);
	}

	public static final String getGlnkBuildDate() {
		return GlnkService.getGlnkBuildDate();
	}
}
