/*
 * Serializes a bean with Gson, encodes it with RC4_Base64_encode_decode and sends it through the
 * shared HttpUtil. The reply is decoded with the same encoder object and parsed as JSON. It is
 * accepted only if it is an object with a non-null re field, whose int value goes to
 * INetCallBack.onSucccessed along with the object; every other outcome calls onFailed. userAuth
 * uses the GET path with the encoded JSON in the c query parameter, while postRequest uses the
 * POST path with a caller-supplied key.
 */
package com.jaldezo.gsdk.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.utils.RC4_Base64_encode_decode;

public class NetRequest<T> {
	private static final String TAG = "NetRequest";
	private HttpUtil httpUtil;
	private static volatile NetRequest singleton = null;

	private NetRequest() {
		if (httpUtil == null) {
			httpUtil = HttpUtil.getInstance();
		}
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once; it is typed as
	 * NetRequest<Object>, so any bean type is accepted.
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

	private void netRequest(final T bean, String requestURL,
			final INetCallBack response) {
		Gson gson = new Gson();
		String json = gson.toJson(bean);
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		String encoderResult = encode_decode.encode3(json.toString());
		// The encoded JSON is appended directly as the value of query parameter c.
		httpUtil.get(requestURL + "?c=" + encoderResult,
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						// Blank text, including the empty string HttpTask passes for a null
						// result, counts as failure without decoding.
						if (result.trim().length() < 1) {
							response.onFailed();
						}else{
							String decoderResult = encode_decode.decode3(result);
							try {
								JsonParser parser = new JsonParser();
								JsonElement jsonEl = parser.parse(decoderResult);
								if (jsonEl.isJsonNull() || !jsonEl.isJsonObject()) {
									response.onFailed();
									return;
								}
								JsonObject jsonObj = jsonEl.getAsJsonObject();
								if (jsonObj.isJsonNull() || !jsonObj.has("re")||jsonObj.get("re").isJsonNull()) {
									response.onFailed();
									return;
								}

								// getAsInt also accepts a numeric string such as "-7"; a
								// non-numeric value throws and reaches onFailed through the catch
								// below.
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
	 * Same flow as netRequest, but the encoded JSON is the POST body, and KEY goes to both encode3
	 * and decode3, so the reply is decoded with the request's key.
	 */
	private void netRequest2(final T bean, String requestURL,
			final INetCallBack response, final String KEY) {
		Gson gson = new Gson();
		String json = gson.toJson(bean);
		System.out.println("src json =" + json);
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		String encoderResult = encode_decode.encode3(json.toString(), KEY);
		httpUtil.post(requestURL, encoderResult, new HttpUtil.IGetHttpResult() {
			@Override
			public void onGetHttpResult(String result) {
				if (result.trim().length() < 1) {
					response.onFailed();
				} else {
					String decoderResult = encode_decode.decode3(result, KEY);
					try {
						JsonParser parser = new JsonParser();
					JsonElement jsonEl = parser.parse(decoderResult);
					if (jsonEl.isJsonNull() || !jsonEl.isJsonObject()) {
						response.onFailed();
						return;
					}
					JsonObject jsonObj = jsonEl.getAsJsonObject();
					if (jsonObj.isJsonNull() || !jsonObj.has("re")||jsonObj.get("re").isJsonNull()) {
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

	/**
	 * Reduces the outcome to one int: -1 for any failure, otherwise the server's re value.
	 */
	public void userAuth(T bean, final INetResponse response) {
		String requestURL = "http://auth.sdkhost.example/g_sdkauth.php";
		netRequest(bean, requestURL, new INetCallBack() {

			@Override
			public void onFailed() {
				response.onResult(-1);
			}

			@Override
			public void onSucccessed(int result, JsonObject jsonObject) {
				response.onResult(result);
			}
		});
	}


	public void postRequest(T bean, String requestURL,
			final INetCallBack response, final String key) {

		netRequest2(bean, requestURL, response, key);

	}

}
