/*
 * Serializes a bean to JSON with Gson, encodes it with RC4_Base64_encode_decode and sends it
 * through the shared HttpUtil callback methods. netRequest puts the encoded text in a c query
 * parameter of a GET, while netRequest2 sends it as a POST body. Each reply is decoded with the
 * matching method, parsed and reduced to its integer re field. alarmSet and userAuth forward that
 * value to an INetResponse, with -1 standing for any failure. test and getHistoryAlarmFiles
 * instead encode with LTJNYJBase64_RC4 and block on the synchronous byte[] post.
 */
package com.sydefen.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.gsdk.net.INetCallBack;
import com.jaldezo.gsdk.net.INetResponse;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetRequest<T> {
	/**
	 * volatile makes the double-checked creation in getInstanse publish a fully built instance to
	 * other threads.
	 */
	private static volatile NetRequest singleton;

	private NetRequest() {
		if (httpUtil == null)
			httpUtil = HttpUtil.getInstance();
	}

	/**
	 * Returns the raw-typed instance as NetRequest<Object>, so beans of any type can be passed.
	 */
	public static NetRequest<Object> getInstanse() {
		if (singleton == null) {
			synchronized (NetRequest.class) {
				if (singleton == null) {
					singleton = new NetRequest();
				}
			}
		}
		return singleton;
	}

	private HttpUtil httpUtil;
	private final static String TAG = "NetRequest";
	
	/**
	 * The callback runs when HttpUtil delivers the reply; encode_decode is final so the callback
	 * can decode with the same object that encoded the request.
	 */
	private void netRequest(T bean,String requestURL,final INetCallBack response){
		Gson gson = new Gson();
		String json = gson.toJson(bean);
		
		LogUtil.print(null, "HTTP_REQUST", "src json =" + json, json);
		
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		String encoderResult = encode_decode.encode3(json.toString());
		
		httpUtil.get(requestURL+"?c="+encoderResult,new HttpUtil.IGetHttpResult() {
		
			@Override
			public void onGetHttpResult(String result) {
				// An empty or all-whitespace reply, including the empty string HttpUtil
				// substitutes for null, counts as failure.
				if (result.trim().length() < 1) {
					response.onFailed();
				} else {
					result = encode_decode.decode3(result);

					JsonParser parser = new JsonParser();

					JsonElement jsonEl;
					try {
						jsonEl = parser.parse(result);

						// Only a JSON object carrying a non-null re field is a success; arrays,
						// primitives and objects without re fail.
						if ((jsonEl.isJsonNull()) || (!jsonEl.isJsonObject())) {
							response.onFailed();
							return;
						}
						JsonObject jsonObj = jsonEl.getAsJsonObject();

						if ((jsonObj.isJsonNull()) || (!jsonObj.has("re"))
								|| (jsonObj.get("re").isJsonNull())) {
							response.onFailed();
							return;
						}

						// getAsInt throws for a non-numeric re, and the catch below turns that
						// into onFailed.
						int re = jsonObj.get("re").getAsInt();
						response.onSucccessed(re, jsonObj);
						

					} catch (Exception e) {
						e.printStackTrace();
						response.onFailed();
					}
				}
			}


			
		});
	}
    
	

	/**
	 * Differs from netRequest only in using encode2 and decode2 and in sending the encoded text as
	 * a POST body.
	 */
	private void netRequest2(T bean, String requestURL,
			final INetCallBack response) {

		Gson gson = new Gson();
		String json = gson.toJson(bean);
		LogUtil.print(null, "HTTP_REQUST", "URL =" + requestURL, requestURL);
		LogUtil.print(null, "HTTP_REQUST", "src json =" + json, json);
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		String encoderResult = encode_decode.encode2(json.toString());
		httpUtil.post(requestURL, encoderResult, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String result) {
				// Same success rules as netRequest, with an error log before each failure.
				if (result.trim().length() < 1) {
					Log.e(TAG, "result lenth <1");
					response.onFailed();
				} else {
					result = encode_decode.decode2(result);
					JsonParser parser = new JsonParser();

					JsonElement jsonEl;
					try {
						jsonEl = parser.parse(result);

						if ((jsonEl.isJsonNull()) || (!jsonEl.isJsonObject())) {
							Log.e(TAG, "jsonObj null");
							response.onFailed();
							return;
						}
						JsonObject jsonObj = jsonEl.getAsJsonObject();

						if ((jsonObj.isJsonNull()) || (!jsonObj.has("re"))
								|| (jsonObj.get("re").isJsonNull())) {
							Log.e(TAG, "jsonObj null");
							response.onFailed();
							return;
						}

						int re = jsonObj.get("re").getAsInt();
						response.onSucccessed(re, jsonObj);
					} catch (Exception e) {
						e.printStackTrace();
						response.onFailed();
					}


				}

			}
		});
	}

	public void alarmSet(T bean,final INetResponse response) {
		
		// The system property, when set, overrides the default address.
		String requestURL = System.getProperty("ep.push.alarm.set.url", "http://lbs.pushsvc.example/pda_mao_api.php");
		
		netRequest2(bean , requestURL , new INetCallBack(){

			@Override
			public void onSucccessed(int re, JsonObject jsonObj) {
				response.onResult(re);
			}

			@Override
			public void onFailed() {
				// -1 reports any failure, whether an empty reply, undecodable text or a missing
				// re.
				response.onResult(-1);

			}
			
		});
		
	}
	
	
	/**
	 * Uses the GET path of netRequest, so the encoded bean travels in the URL.
	 */
	public void userAuth(T bean,final INetResponse response) {
		//用户和设备认证
		String requestURL = "http://version.vendor.example/g_sdkauth.php";
		netRequest(bean , requestURL , new INetCallBack(){

			@Override
			public void onSucccessed(int re, JsonObject jsonObj) {
				response.onResult(re);
			}

			@Override
			public void onFailed() {
				response.onResult(-1);
			}
			
		});
		
	}

	/**
	 * Sends a fixed ReqBean synchronously and logs the decoded reply; the network call blocks the
	 * calling thread.
	 */
	public void test() {
		String requestURL = "http://history.vendor.example:8080/storageweb/GetAlarmCountReq.jsp";
		ReqBean bean = new ReqBean();
		bean.devId = "bl090c7ea8";
		bean.startTime = "1970-01-01 08:00:01";
		bean.endTime = "2016-04-25 20:00:02";
		bean.id = 1;
		Gson gson = new Gson();
		String json = gson.toJson(bean);

		byte[] encodeData = LTJNYJBase64_RC4.encodeWithRC4(json.toString());

		Log.i(TAG, "encodeData = " + encodeData);

		HttpUtil httpUtil = HttpUtil.getInstance();
		// An exception inside post yields the error JSON bytes, which are then passed to
		// decodeWithRC4 like any other reply.
		byte[] result = httpUtil.post(requestURL, encodeData);
		String decodeResult = LTJNYJBase64_RC4.decodeWithRC4(result);

		Log.i(TAG, "decodeResult = " + decodeResult);
	}

	/**
	 * 获取报警图片和录像存储路径
	 */
	public void getHistoryAlarmFiles() {
		String requestURL = System.getProperty("ep.push.alarm.files.url", "http://history.vendor.example:8080/storageweb/DownFileInfoReq.jsp");// 获取报警视频的存储路径
		ArrayList<Long> alarmIds = new ArrayList<Long>();
		alarmIds.add((long) 213268);
		alarmIds.add((long) 213306);
		// Builds {"id":1,"alarmIdList":[213268,213306]}; put can throw JSONException, which is
		// caught and leaves whatever was already built.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", 1);
			JSONArray ja = new JSONArray();
			for (int i = 0; i < alarmIds.size(); i++) {
				ja.put(alarmIds.get(i));

			}
			jsonObj.put("alarmIdList", ja);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "---:" + jsonObj.toString());

		byte[] sendData = LTJNYJBase64_RC4.encodeWithRC4(jsonObj.toString());
		byte[] returnByte = httpUtil.post(requestURL, sendData);
		// Replies shorter than two bytes, such as an empty body, are neither decoded nor logged.
		if (returnByte.length >= 2) {
			String jsonStr = LTJNYJBase64_RC4.decodeWithRC4(returnByte);
			Log.i(TAG, "返回：" + jsonStr);
		}
	}

	/**
	 * Gson writes the four public fields under their own names as the request JSON.
	 */
	class ReqBean {
		public String devId;
		public String endTime;
		public int id;
		public String startTime;

	}

}
