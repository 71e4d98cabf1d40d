/*
 * Posts a caller-built string to one of three fixed service endpoints through the shared HttpUtil
 * singleton and returns the reply text. The integer constants define result codes for each request
 * group, with -1 as the network error code in every group. The body goes through the string form
 * of post, so no JSON Content-Type header is added. Each method returns an empty string instead of
 * null or an empty reply, so callers never receive null.
 */
package glnk.utils;

import android.text.TextUtils;

public class Presenter {
    /**注册结果返回*/
    public final static int ST_AUTH_REG_ERR_NETWORD = -1;
    public final static int ST_AUTH_REG_ERR_SUCCESS = 1;
    public final static int ST_AUTH_REG_ERR_FAIL = 2; //失败
    public final static int ST_AUTH_REG_ERR_PARAM = 3; //参数错误
    public final static int ST_AUTH_REG_ERR_COMID = 4; //厂商不存在
    public final static int ST_AUTH_REG_ERR_COMFLICT = 5; //gid已存在
    public final static int ST_AUTH_REG_ERR_REOPEN = 6; //设备已经开通
    public final static int ST_AUTH_REG_ERR_VAS = 7; //云存储策略不存在
    public final static int ST_AUTH_REG_ERR_MODE = 8; //注册模式错误，可能使用预注册模式注册
    private static final String st_auth_reg_url = "http://v3.service.example/v3_sto_devreg.php";

    /**修改云存储账号密码返回*/
    public final static int ST_AUTH_PWD_ERR_NETWORD = -1;
    public final static int ST_AUTH_PWD_ERR_SUCCESS = 1;
    public final static int ST_AUTH_PWD_ERR_FAIL = 2; //失败
    public final static int ST_AUTH_PWD_ERR_PARAM = 3; //参数错误
    public final static int ST_AUTH_PWD_ERR_COMID = 4; //厂商不存在
    public final static int ST_AUTH_PWD_ERR_USERNAME = 5; //账户用户
    public final static int ST_AUTH_PWD_ERR_OLD_PWD = 6;
    private static final String st_auth_pwd_change_url = "http://v3.service.example/v3_sto_upedit.php";

    /**SDK上传信息返回*/
    public final static int ST_AUTH_SDK_ERR_NETWORD = -1;
    public final static int ST_AUTH_SDK_ERR_SUCCESS = 1;
    public final static int ST_AUTH_SDK_ERR_FAIL = 2; //失败
    public final static int ST_AUTH_SDK_ERR_PARAM = 3; //参数错误
    public final static int ST_AUTH_SDK_ERR_COMID = 4; //厂商不存在
    public final static int ST_AUTH_SDK_ERR_USERNAME = 5; //账户用户
    public final static int ST_AUTH_SDK_ERR_PWD = 6; //密码错误
    public final static int ST_AUTH_SDK_ERR_NOST_DEV = 7; //目标设备非vas用户
    private static final String st_auth_sdk_url = "http://v3.service.example/v3_sto_devlist.php";

    /**
     * Holds no state; all request methods are static.
     */
    public Presenter(){

    }

    public static String requestStAuthReg(String jsonInfo) {
    	String strResult = HttpUtil.getInstance().post(st_auth_reg_url, jsonInfo);
		// HttpUtil already turns failures into an empty string, so an empty result here stands for
		// a network failure or an empty body alike.
		if (TextUtils.isEmpty(strResult)) {
			strResult = "";
		}
		return strResult;
    }

    public static String requestStAuthPwdChange(String jsonInfo){
		String strResult = HttpUtil.getInstance().post(st_auth_pwd_change_url, jsonInfo);
		if (TextUtils.isEmpty(strResult)) {
			strResult = "";
		}
		return strResult;
    }

    public static String requestSdkStAuth(String jsonInfo){
		// Blocks until the reply or the HttpUtil timeout, so callers should run it off the Android
		// main thread.
		String strResult = HttpUtil.getInstance().post(st_auth_sdk_url, jsonInfo);
		if (TextUtils.isEmpty(strResult)) {
			strResult = "";
		}
		return strResult;
    }
}
