/*
 * Sends HTTP GET and POST requests through HttpURLConnection, either blocking on the calling
 * thread or in an AsyncTask whose result goes to a queued callback. Every send method funnels into
 * one of two request overloads. These open the connection via getConnection, write the body via
 * writeData for POST, and read the whole response. The String overload decodes the response as
 * UTF-8, while the byte[] overload returns raw bytes, and any exception becomes a fixed JSON error
 * body instead of being thrown. Asynchronous calls append their callback to a shared list, and
 * each finished task hands its result to the oldest callback in it.
 */
package com.jaldezo.gsdk.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class HttpUtil {

	/**
	 * Single shared instance, created by getInstance on first use and reused afterwards.
	 */
	private static HttpUtil httpUtil;

	private final String FORM = "form";
	private final String JSON = "json";
	private final String POST = "POST";
	private final String GET = "GET";
	/**
	 * Timeout in milliseconds used for both connecting and reading; it defaults to 25 000 ms and
	 * only affects connections opened after setServerTimeout changes it.
	 */
	int serverTimeout = SERVER_TIMEOUT_DEFAULT;
	String token;
	public static final int SERVER_TIMEOUT_DEFAULT = 1000*25;

	
	enum RequestType {
		GET, POST
	};

	
	/**
	 * Callbacks waiting for asynchronous results, in submission order: each async send appends
	 * one, and HttpTask.onPostExecute delivers to and removes the head, so pairing is by position
	 * in this list, not by any request id.
	 */
	private LinkedList<IGetHttpResult> getResultList;

	private HttpUtil() {
		getResultList = new LinkedList<IGetHttpResult>();
	}

	public static HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	
	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;
	}
	
	
	
	/**
	 * Queues the callback and POSTs in the background; the bytes are first turned into a String
	 * with the platform default charset and later re-encoded as UTF-8 by writeData(String).
	 */
	public void post(String urlStr,byte[] data,IGetHttpResult mGetHttpResult) {
		getResultList.addLast(mGetHttpResult);
		new HttpTask().execute(new String[]{POST,urlStr,new String(data),FORM});
	}
	public void post(String urlStr, String data, IGetHttpResult mGetHttpResult) {
		getResultList.addLast(mGetHttpResult);
		new HttpTask().execute(new String[]{POST,urlStr,new String(data),FORM});
	}

	/**
	 * Like post, this asynchronous variant uses FORM mode, so no JSON headers are set; only the
	 * blocking funcPost below uses JSON mode.
	 */
	public void funcPost(String urlStr, String data, IGetHttpResult mGetHttpResult) {
		getResultList.addLast(mGetHttpResult);
		new HttpTask().execute(new String[]{POST,urlStr,new String(data),FORM});
	}

	/**
	 * Blocking POST of raw bytes, returning the raw response body or, on any failure, the fixed
	 * error JSON as bytes.
	 */
	public byte[] post(String urlStr, byte[] data) {
		byte[] res = request(POST, urlStr, data, FORM);
		return res;
	}
	
	public String post(String urlStr, String data) {
		String res = request(POST, urlStr, data, FORM);
		return res;
	}

	/**
	 * Blocking POST whose connection sends Accept and Content-Type of application/json; the body
	 * is still the UTF-8 bytes of data.
	 */
	public String funcPost(String urlStr, String data) {
		String res = request(POST, urlStr, data, JSON);
		return res;
	}

	/**
	 * POST also enables output so writeData can stream a body, and isFunc equal to JSON adds the
	 * two JSON headers. connect() runs last, so every header and timeout must be set above it.
	 */
	private HttpURLConnection getConnection(String type, String urlStr,String isFunc)
			throws Exception {
		URL url = new URL(urlStr);
				
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		if (type.equalsIgnoreCase(POST)) {
			connection.setDoOutput(true);
		}
		
		connection.setRequestMethod(type);
		connection.setRequestProperty("Accept-Charset", "utf-8");
		if(isFunc.equalsIgnoreCase(JSON))
		{
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
		}
		connection.setConnectTimeout(serverTimeout);
		connection.setReadTimeout(serverTimeout);
		connection.setInstanceFollowRedirects(true);
		connection.connect();
		return connection;
	}

	/**
	 * Chunks of up to 4096 bytes are gathered in a ByteArrayOutputStream and decoded once at the
	 * end, so a UTF-8 character split across two reads still decodes correctly. HTTP error
	 * statuses (400 and up) make getInputStream throw, which lands in the catch like a timeout
	 * does.
	 */
	private String request(String type,String urlStr,String data,String isFunc){
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		StringBuffer result = null;
		try {
			connection = getConnection(type, urlStr, isFunc);
			if (type.equalsIgnoreCase(POST)) {
				writeData(connection, data);
			}
			InputStream is = connection.getInputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			result = new StringBuffer();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			// read returns -1 at end of stream, which ends the loop and closes the stream.
			while (true) {
				len = is.read(buf);
				if (len > 0) {
					bytes.write(buf, 0, len);
				} else {
					is.close();
					break;
				}
			}
			result.append(new String(bytes.toByteArray(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a bad URL, a timeout, a write error or an error status, yields
			// this fixed JSON text whose re field is "-7", so failures reach callers as ordinary
			// response text.
			return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";
		} finally {
			
			try {
				if (reader != null) {
					reader.close();
				}
	
				// Disconnect runs on both success and failure, releasing the connection either
				// way.
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				
			}
		
		}
		return result != null?result.toString():"";
	}
	
	/**
	 * Byte counterpart of the String request: same connection and read loop, but the gathered
	 * bytes are returned without charset decoding.
	 */
	private byte[] request(String type,String urlStr,byte[] data,String isFunc){
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{

			connection = getConnection(type, urlStr, isFunc);
			if (type.equalsIgnoreCase(POST)) {
				writeData(connection, data);
			}
			InputStream is = connection.getInputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			while (true) {
				len = is.read(buf);
				if (len > 0) {
					baos.write(buf, 0, len);
				} else {
					is.close();
					break;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Same error JSON, converted to bytes with the platform default charset.
			return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}".getBytes();
		}finally{
			try {
				if (reader != null) {
					reader.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}
		}
		return baos != null?baos.toByteArray():"".getBytes();
	}

	/**
	 * Writes the bytes unchanged and closes the output stream, finishing the request body before
	 * getInputStream is called.
	 */
	private void writeData(HttpURLConnection connection,byte[] data) throws IOException{
		DataOutputStream dos = new DataOutputStream(connection
				.getOutputStream());
		dos.write(data);
		dos.flush();
		dos.close();
	}
	/**
	 * Encodes data as UTF-8; a null data throws NullPointerException, which request catches and
	 * reports as the error JSON.
	 */
	private void writeData(HttpURLConnection connection, String data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(connection
				.getOutputStream());
		dos.write(data.getBytes("utf-8"));
		dos.flush();
		dos.close();
	}

	/**
	 * Queues the callback and runs a GET in the background with an empty body; because the method
	 * is GET, request never calls writeData.
	 */
	public void get(String urlStr, IGetHttpResult mGetHttpResult) {
		getResultList.addLast(mGetHttpResult);
		new HttpTask().execute(new String[]{GET,urlStr,"",FORM});
	}
	
	public String get(String urlStr) {
		String res = request(GET, urlStr, "", FORM);
		return res;
	}

	/**
	 * Its params are, in order, method, URL, body and content mode, matching every execute call in
	 * this class. doInBackground runs the blocking String request off the main thread, and
	 * onPostExecute runs on the main thread and serves the callback list.
	 */
	private class HttpTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = request(params[0], params[1], params[2], params[3]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getResultList != null && getResultList.size() > 0) {
				// A null result is passed on as an empty string, and the head callback is invoked
				// before it is removed.
				getResultList.getFirst().onGetHttpResult(result == null ? "" : result);
				getResultList.removeFirst();
			}
			super.onPostExecute(result);
		}
	}

	public interface IGetHttpResult {
		public void onGetHttpResult(String result);
	}


}
