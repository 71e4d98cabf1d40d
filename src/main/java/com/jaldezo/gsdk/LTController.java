/*
 * Wraps the GlnkClient device SDK in static methods. LTSdkInit checks support, configures and
 * starts the shared client with the caller's app key, then sends a user authentication request.
 * The result code of that request sets the static flag read through isSDKVerify().
 * setStatusChangedListener keeps one app listener in a static field and registers an adapter that
 * forwards status changes and push server info to it.
 */
package com.jaldezo.gsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.jaldezo.gsdk.net.BeanCollections;
import com.jaldezo.gsdk.net.INetResponse;
import com.jaldezo.gsdk.net.NetRequest;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.Random;

public class LTController {
	
	private static int verifyCount;
	/**
	 * Starts true, so isSDKVerify() reports true until an auth callback clears it.
	 */
	private static boolean isSDKVerify = true;
	public static final String SDK_KEY = "YOUR_SDK_KEY";
	private static final String SDK_VERSION = "1470646649";

	private static final String TAG = LTController.class.getName();
	private static DeviceStatusChangedListener listener;

	public interface DeviceStatusChangedListener {
		public void onChanged(String gid, int status);

		public void onPushSvrInfo(String gid, String info, int status);
	}

	/**
	 * Returns false only when GlnkClient reports the phone unsupported, and then nothing is
	 * initialized; otherwise returns true, whatever the authentication result.
	 */
	public static boolean LTSdkInit(Application context, String Key) {
		boolean ret = true;

		if (!GlnkClient.supported()) {
			Log.e(TAG, "暂不支持的手机");
			return false;
		}

		GlnkClient gClient = GlnkClient.getInstance();
		gClient.init(context, "jaldezo", "20141101", "1234567890", 1, 1);
		// Note: 客户注册的key
		gClient.setAppKey(Key);

		// Note: 用户不主动请求托管服务，如果在线会自动激活APP状态托管 true.自动 false.手动
		gClient.setStatusAutoUpdate(true);
		// Note: GlnkClient 开始运行
		gClient.start();

		// Note: SDK User auth check
		userAuth(context);

		return ret;
	}

	/*
     * 设备状态改变通知 
     */
	public static void setStatusChangedListener(DeviceStatusChangedListener l) {
		// The adapter reads this static field at each event, so a later call replaces the listener
		// for every forwarded event; with null, the forwarded events do nothing.
		listener = l;
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(	
				new OnDeviceStatusChangedListener() {
					
					@Override
					public void onStAuthResult(String devId) {
						
					}
					
					@Override
					public void onStDevList(String devgid, String updtimestamp) {
						
					}
					
					@Override
					public void onPushSvrInfo(String devgid, String port, int online) {
						// Only this forward is guarded: an exception from the listener here is
						// logged, while one from onChanged below is not caught.
						try {
							if (listener != null) {
								listener.onPushSvrInfo(devgid, port, online);
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.toString());
						}	
					}

					@Override
					public void onDevFunInfo(String gid, String info) {
					}

					@Override
					public void onChanged(String gid, int status) {
						if (listener != null) {
							listener.onChanged(gid, status);
						}
					}
				});

	}

	/*
     * 添加设备到SDK中 
     */
	public static void addGid(String gid) {
		GlnkClient gClient = GlnkClient.getInstance();
		gClient.addGID(gid);
	}

	/*
     * 接入层第三方用户身份验证 
     */
	private static void userAuth(Context context) {
		BeanCollections.AuthBean setBean = new BeanCollections.AuthBean();
		setBean.bundleid = "YOUR_BUNDLE_ID";
		setBean.packname = "";
		setBean.keyes = SDK_KEY;
		setBean.os = "3";

		NetRequest.getInstanse().userAuth(setBean,	
				new INetResponse() {
					
					@Override
					public void onResult(int resCode) {
						Log.i(TAG, "userAuth result：" + resCode);
						 // Codes 1 and -1 both leave the SDK verified; any other code clears the
						 // flag and logs it between two random digit strings, so code 3 logs as
						 // digits-3-digits.
						 switch (resCode) {
							case 1:
								isSDKVerify = true;
								break;
							case -1:
								Log.w("SDK_CODE", "communication error");
								isSDKVerify = true;
								break;
							default:
								isSDKVerify = false;
								Log.w("SDK_CODE", getRandom(6) + "-" + resCode + "-" + getRandom(6));
								break;
							}	
					}
				});
			verifyCount = 0;
	}

	private static String getRandom(int i) {
		Random jjj = new Random();
		// Taking the remainder before Math.abs keeps the value within 0..9999999999, so the result
		// has at most 10 digits and is never cut to i.
		long result = Math.abs(jjj.nextLong()%(10000000000L));
		String resultStr = String.valueOf(result);
		for (int k = 0; k < i - resultStr.length(); k++) {
			resultStr = "0" + resultStr;
		}
		return resultStr;
	}

	public static boolean isSDKVerify() {
		return isSDKVerify;
	}
}
