/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns the response body either
 * directly or, for the callback variants, later through IGetHttpResult. Each callback variant adds
 * its listener to a shared FIFO queue and starts an HttpTask. The task's background step runs the
 * String form of request, and its completion step hands the text to the listener at the head of
 * the queue. Synchronous variants call request on the caller's thread. Both request forms open a
 * connection with getConnection, write the body for POST and read the whole response; they replace
 * any exception with a fixed JSON error body whose re field is -7.
 */
package com.sydefen.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedList;

public class HttpUtil {
    /**
     * Receives the response text of a callback request; an empty string is passed in place of
     * null.
     */
    public interface IGetHttpResult {
        public void onGetHttpResult(String result);
    }

    enum RequestType {
        GET, POST
    }

    /**
     * Milliseconds used for both the connect and the read timeout, so a stalled request can wait
     * up to 25 s to connect and 25 s for each read.
     */
    public static final int SERVER_TIMEOUT_DEFAULT = 25000;
    private static HttpUtil httpUtil;
    String token;

    /**
     * FORM and JSON are passed as the fourth request argument; only JSON changes the headers that
     * getConnection sends.
     */
    private final String FORM = "form";
    private final String JSON = "json";
    private final String POST = "POST";
    private final String GET = "GET";

    int serverTimeout = SERVER_TIMEOUT_DEFAULT;

    /**
     * Runs one request off the main thread; the four params are method, URL, body text and body
     * kind, in that order.
     */
    @SuppressLint("NewApi")
    private class HttpTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return request(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Results are paired with listeners by position only: a finished task serves the
            // oldest queued listener. The pairing holds as long as tasks finish in the order they
            // were started, which AsyncTask.execute gives by running tasks one at a time.
            if (null != getResultList && getResultList.size() > 0) {
                getResultList.getFirst().onGetHttpResult(
                        null == result ? "" : result);
                // Removing the head after the call keeps the queue length equal to the number of
                // unfinished tasks.
                getResultList.removeFirst();
            }
            super.onPostExecute(result);
        }
    }

    private HttpUtil() {
        getResultList = new LinkedList<IGetHttpResult>();
    }

    /**
     * Creates the instance on first use; all callers then share its listener queue and timeout.
     */
    public static HttpUtil getInstance() {
        if (null == httpUtil) {
            httpUtil = new HttpUtil();
        }
        return httpUtil;
    }

    /**
     * Takes effect for connections opened after the call, because getConnection reads the field
     * each time.
     */
    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    @SuppressLint("NewApi")
    public void post(String urlStr, byte[] data, IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr + "  " + data);
        getResultList.addLast(mGetHttpResult);
        // DataOutputStream.writeBytes later writes only the low eight bits of each char, and
        // ISO-8859-1 maps every byte to the char with the same value. The bytes sent therefore
        // equal the bytes given: 0xE4 becomes U+00E4 and is written back as 0xE4.
        new HttpTask().execute(POST, urlStr, new String(data, Charset.forName("ISO-8859-1")), FORM);
    }

    public void post(String urlStr, String data, IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr + "  " + data);
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(POST, urlStr, new String(data), FORM);
    }

    /**
     * Sends the same request as the callback post with a String body, using the form body kind.
     */
    public void funcPost(String urlStr, String data,
                         IGetHttpResult mGetHttpResult) {
        Log.v("postData", urlStr + "  " + data);
        getResultList.addLast(mGetHttpResult);
        new HttpTask().execute(POST, urlStr, new String(data), FORM);
    }

    /**
     * Blocks the calling thread until the response is read, unlike the callback variants.
     */
    public byte[] post(String urlStr, byte[] data) {
        return request(POST, urlStr, data, FORM);
    }

    public String post(String urlStr, String data) {
        return request(POST, urlStr, data, FORM);
    }

    /**
     * The only entry point that sends the JSON Accept and Content-Type headers.
     */
    public String funcPost(String urlStr, String data) {
        return request(POST, urlStr, data, JSON);
    }

    private HttpURLConnection getConnection(String type, String urlStr,
                                            String isFunc) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        // Output must be enabled before connecting for a POST body to be written later; GET leaves
        // it off.
        if (type.equalsIgnoreCase(POST)) {
            connection.setDoOutput(true);
        }
        connection.setRequestMethod(type);
        connection.setRequestProperty("Accept-Charset", "utf-8");
        if (isFunc.equalsIgnoreCase(JSON)) {
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
        }
        connection.setConnectTimeout(serverTimeout);
        connection.setReadTimeout(serverTimeout);
        connection.setInstanceFollowRedirects(true);
        // Connecting here means request writes and reads over a connection that is already open.
        connection.connect();
        return connection;
    }

    /**
     * Any failure, such as a timeout, a bad URL or an error status raised by getInputStream,
     * returns the fixed error JSON instead of throwing, so callers always get text.
     */
    private String request(String type, String urlStr, String data,
                           String isFunc) {
        HttpURLConnection connection = null;
        boolean gos = false;
        BufferedReader reader = null;
        try {
            connection = getConnection(type, urlStr, isFunc);
            // GET requests pass an empty body, which is never written.
            if (type.equalsIgnoreCase(POST)) {
                writeData(connection, data);
            }

            InputStream breader = connection.getInputStream();
            byte[] buff = new byte[4096];
            int len;
            StringBuffer str = new StringBuffer();
            // Reads 4096-byte chunks until read returns -1 at end of stream, decoding each chunk
            // as UTF-8.
            while ((len = breader.read(buff)) > 0) {
                String line = new String(buff, 0, len, "utf-8");
                str.append(line);
            }
            breader.close();

            return str != null ? str.toString() : "";
        } catch (Exception e) {
            e.printStackTrace();

            return String.valueOf("{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}");
        } finally {
            try {
                if (gos) {
                    reader.close();
                }
                // Disconnect runs on every path, including the error return.
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Byte form of request, used by the synchronous byte[] post; the response is collected
     * unchanged in os.
     */
    private byte[] request(String type, String urlStr, byte[] data, String isFunc) {
        HttpURLConnection connection = null;
        InputStream in = null;
        boolean gos = false;
        BufferedReader reader = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            connection = getConnection(type, urlStr, isFunc);
            if (type.equalsIgnoreCase(POST)) {
                writeData(connection, data);
            }

            in = connection.getInputStream();

            int len;
            byte[] buff = new byte[4096];

            while ((len = in.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
            String s = "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";
            // The error body is encoded with the platform default charset.
            return s.getBytes();
        } finally {
            try {
                if (gos) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
            }
        }

        // os is created at declaration, so this returns the collected response bytes.
        return os != null ? os != null ? os.toByteArray() : "".getBytes()
                : "".getBytes();
    }

    private void writeData(HttpURLConnection connection, byte[] data)
            throws IOException {
        DataOutputStream os = new DataOutputStream(
                connection.getOutputStream());
        // Closing the stream after flushing finishes the request body before getInputStream is
        // called.
        os.write(data);
        os.flush();
        os.close();
    }

    private void writeData(HttpURLConnection connection, String data)
            throws IOException {
        DataOutputStream os = new DataOutputStream(
                connection.getOutputStream());
        // writeBytes writes one byte per char, dropping each char's high eight bits.
        os.writeBytes(data);
        os.flush();
        os.close();
    }

    /**
     * Listeners waiting for callback results, oldest first: each callback call adds one at the
     * tail and each finished HttpTask removes the head.
     */
    private LinkedList<IGetHttpResult> getResultList;

    @SuppressLint("NewApi")
    public void get(String urlStr, IGetHttpResult mGetHttpResult) {
        getResultList.addLast(mGetHttpResult);
        // The empty body together with the GET method means request skips writeData.
        new HttpTask().execute(GET, urlStr, "", FORM);
    }

    public String get(String urlStr) {
        return request(GET, urlStr, "", FORM);
    }
}
