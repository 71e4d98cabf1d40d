/*
 * Talks to a camera device on the local network in three ways. The first is Volley HTTP GETs whose
 * replies are read as XML or as plain text. The second is raw TCP exchanges on CGI_PORT, each
 * sending a 4-byte big-endian length followed by a JSON body. The third is a hand-built multipart
 * HTTP POST written straight to a socket on port 80. Volley requests report through their queue's
 * delivery, while socket calls either block the caller (setDevSTA) or run on a new thread and call
 * back from it. CGIInfo subclasses supply the URLs and XML parsing that the generic getCGIInfo and
 * setCGIInfo use.
 */
package com.brinovio.eapilpanorama.core;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers only; each public entry point takes the device address as a string and reports
 * failure as an empty string, null or false through its callback or return value.
 */
public class CGI {
    /**
     * Tag shared by every log call in this class.
     */
    public static final String TAG = "";
    /**
     * Read once at class load from the system property ep.cgi.port, defaulting to 4941; the three
     * length-framed socket methods all connect to it.
     */
    private static final int CGI_PORT = Integer.getInteger("ep.cgi.port", 4941);
    /**
     * Created on first use by getDevTemplate, getCGIInfo or setCGIInfo and then reused by all
     * three; getSnInfo uses the application's queue instead.
     */
    private static RequestQueue mVolleyRequestQueue = null;
    /**
     * Static, so one map serves every getSnInfo request; it is filled once by the static block
     * below.
     */
    private static HashMap<String, String> headers = new HashMap<>();

    static {
        // Builds the Basic Authorization value once at class load; NO_WRAP keeps the Base64 text
        // on one line, since an embedded line break would end the header early.
        String userPasswd = String.format("", "admin", "admin");
        String authBasic = "Basic " + Base64.encodeToString(userPasswd.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authBasic);
    }

    /**
     * Shape of the JSON reply to the GID socket request, filled by fastjson;
     * getGIDInfoWithSocketAsync accepts it only when code is 0, gid is non-empty and desc contains
     * "successed".
     */
    public static class SNResult {
        public int code;
        public String gid;
        public String uuid;
        public String desc;
    }

    /**
     * Body of the station setup request; fastjson turns each public field into a JSON key of the
     * same name, and fields left unset go out as empty strings rather than null.
     */
    public static class P {
        public String wifi_ssid = "";
        public String wifi_psswd = "";
        public String token = "";
        public String time_zone = "";
    }

    /**
     * Body of the template request sent by setDevTemplateWithSocketAsync, pairing the template
     * text with the MD5 that BrinovioUtilsClass.getMD5 computes from it.
     */
    public static class SetTempParam {
        public String template;
        public String md5;
    }

    /**
     * Base for a device setting read through getCGIInfo or written through setCGIInfo: a subclass
     * supplies both URLs and a parse that fills its own fields from the XML reply and returns
     * whether it succeeded.
     */
    static abstract class CGIInfo {
        /**
         * Starts at -1 until a subclass sets it; nothing in this class assigns it afterwards.
         */
        public int code = -1;

        /**
         * Prefixes the http scheme to the device address for subclasses building their URLs.
         */
        String getBaseUrl(String ip) {
            return "http://" + ip + "";
        }

        public abstract String getGetUrl(String ip);

        public abstract String getSetUrl(String ip);

        /**
         * Called once per reply with a parser that has not been advanced yet; a thrown exception
         * is caught by getCGIInfo or setCGIInfo and reported as failure.
         */
        public abstract boolean parse(XmlPullParser parser) throws Exception;

        /**
         * Advances event by event to the next start tag named int and parses the text event right
         * after it, so "<code><int>0</int></code>" yields 0. Returns -1 if the document ends
         * first, and non-numeric text throws NumberFormatException to the caller. The parser is
         * left just after that text, so repeated calls read successive int values in document
         * order.
         */
        int getXmlNextOneIntTagValue(XmlPullParser xmlPullParser) throws Exception {
            int eventType = xmlPullParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String value = xmlPullParser.getName();
                        if (value.equals("int")) {
                            // On an empty element the next event is an END_TAG, whose getText is
                            // null, and parseInt then throws.
                            eventType = xmlPullParser.next();
                            return Integer.parseInt(xmlPullParser.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            return -1;
        }

    }

    /**
     * Volley request whose result is an XmlPullParser over the whole reply body, so CGIInfo.parse
     * can walk it when the response is delivered.
     */
    public static class XMLRequest extends Request<XmlPullParser> {
        private Response.Listener<XmlPullParser> mListener;

        /**
         * The listener gets the parser; the error listener gets network failures and the
         * ParseError results from parseNetworkResponse.
         */
        public XMLRequest(int method, String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errolistener) {
            super(method, url, errolistener);
            this.mListener = listener;
        }

        public XMLRequest(int method, String mUrl, Response.ErrorListener listener) {
            super(method, mUrl, listener);
        }

        @Override
        protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
            Response<XmlPullParser> result;
            try {
                String xmlString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xmlString));
                // The reply's cache headers decide whether Volley may cache this result.
                result = Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (XmlPullParserException e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }

        @Override
        protected void deliverResponse(XmlPullParser response) {
            mListener.onResponse(response);
        }
    }

    /**
     * Gets the GID text; getSnInfo passes an empty string on failure while
     * getGIDInfoWithSocketAsync passes null, so callers must handle both.
     */
    public interface OnGetSnInfoCallback {
        void onSnCallback(String sn);
    }

    /**
     * Gets a String from getDevTemplate, the filled CGIInfo object from getCGIInfo, or null on any
     * failure.
     */
    public interface OnGetInfoCallback {
        void OnResult(Object info);
    }

    /**
     * Gets true only when the device reply was accepted; every error path in the callers reports
     * false.
     */
    public interface OnSetInfoCallback {
        void OnResult(boolean isSuccessed);
    }

    /**
     * Fetches the GID over HTTP with the shared Authorization header and cuts it out of the reply
     * by string search instead of XML parsing; the port comes from system property
     * ep.cgi.http.port, default 80.
     */
    public static void getSnInfo(String ip, final OnGetSnInfoCallback cb) {
        String url = "http://" + ip + ":" + Integer.getInteger("ep.cgi.http.port", 80) + "/cgi/sys_get?Group=BrinovioInfo";
        EPStringRequest stringRequest = new EPStringRequest(Request.Method.GET, url, new BrinovioUIDataListener<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cb.onSnCallback("");
            }

            @Override
            public void onResponse(String dataString) {
                // A reply without the gid tags, such as an error page, counts as no gid.
                if (dataString == null || !dataString.contains("<gid><string>") || !dataString.contains("</string></gid>")) {
                    cb.onSnCallback("");
                } else {
                    // Example: for "<x><gid><string>AB12</string></gid></x>", cutting after the
                    // opening marker leaves "AB12</string></gid></x>", and cutting before the
                    // first closing marker in that rest leaves "AB12". Searching for the closing
                    // marker only after the first cut keeps any earlier closing marker from being
                    // used.
                    int prefixTagIndex = dataString.indexOf("<gid><string>");
                    dataString = dataString.substring(prefixTagIndex + "<gid><string>".length());
                    prefixTagIndex = dataString.indexOf("</string></gid>");
                    dataString = dataString.substring(0, prefixTagIndex);

                    cb.onSnCallback(dataString);
                }
            }
        }, headers);
        // Uses EPApplication's request queue, not mVolleyRequestQueue.
        EPApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Runs the GID request on a new thread and calls cb from that thread, with the gid when the
     * reply is accepted and null otherwise.
     */
    public static void getGIDInfoWithSocketAsync(final String ip, final OnGetSnInfoCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "req:" + ip + ":" + CGI_PORT);
                Socket socket = null;
                OutputStream tcpOutputStream = null;
                InputStream tcpInputStream = null;
                InputStreamReader tcpInputStreamReader = null;
                try {
                    socket = new Socket();
                    // Connect waits at most 5 s and each read at most 10 s; a timeout throws and
                    // ends in a null result.
                    socket.connect(new InetSocketAddress(ip, CGI_PORT), 5000);
                    socket.setSoTimeout(10000);

                    tcpOutputStream = socket.getOutputStream();
                    tcpOutputStream.write(new byte[]{});

                    byte[] destLen = new byte[4];
                    // The GID request has no body, so the header carries a length of 0 and is four
                    // zero bytes.
                    int lenth = 0;

                    // Big-endian length header, most significant byte first; setDevSTA shows a
                    // worked example.
                    destLen[3] = (byte) (lenth & 0xff);
                    destLen[2] = (byte) ((lenth & 0xff00) >> 8);
                    destLen[1] = (byte) ((lenth & 0xff0000) >> 16);
                    destLen[0] = (byte) ((lenth & 0xff000000) >> 24);
                    tcpOutputStream.write(destLen);
                    tcpOutputStream.flush();
                    Log.e(TAG, "connected with:" + socket.getLocalAddress() + ",send " + lenth);

                    tcpInputStream = socket.getInputStream();
                    tcpInputStreamReader = new InputStreamReader(tcpInputStream);
                    byte[] buffer = new byte[1024];
                    // A single read of up to 1024 bytes, so only what has arrived by then is
                    // examined; -1 at end of stream fails the size check below.
                    int readSize = tcpInputStream.read(buffer);
                    Log.e(TAG, "res read len :" + readSize);
                    // The first 8 bytes of the reply are skipped and the rest is taken as JSON
                    // text, so a reply of 8 bytes or fewer counts as failure.
                    if (readSize > 4 + 4) {
                        // This String constructor decodes with the platform default charset.
                        String res = new String(buffer, 8, readSize - 8);
                        Log.e(TAG, "res:" + res);
                        SNResult snResult = JSON.parseObject(res, SNResult.class);
                        // A reply with gid or desc missing throws NullPointerException here, which
                        // the catch turns into a null result.
                        if (snResult != null && snResult.code == 0 && snResult.gid.length() > 0 &&
                                snResult.desc.contains("successed")) {
                            cb.onSnCallback(snResult.gid);
                            // The finally block still closes everything before this return, and
                            // returning skips the null callback at the end.
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                } finally {
                    // Closing the reader also closes the socket stream under it; the later closes
                    // then act on closed objects, and their IOExceptions are dropped so cleanup
                    // cannot change the outcome.
                    if (null != tcpInputStreamReader) {
                        try {
                            tcpInputStreamReader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (null != tcpInputStream) {
                        try {
                            tcpInputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    if (null != tcpOutputStream) {
                        try {
                            tcpOutputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Reached on every path that did not return a gid: connect or I/O errors, a short
                // reply or a rejected result.
                cb.onSnCallback(null);
            }
        }).start();

    }

    /**
     * Sends Wi-Fi credentials, token and time zone as JSON in one length-framed exchange and
     * returns whether the reply text contains "successed". It blocks for up to 5 s to connect plus
     * 10 s for the read. Android rejects network I/O on the main thread, and that exception would
     * be caught here and returned as false.
     */
    public static boolean setDevSTA(String ip, String ssid, String password, String token, String currentTimeZone) {
        P param = new P();
        param.wifi_ssid = ssid;
        param.wifi_psswd = password;
        param.token = token;
        param.time_zone = currentTimeZone;
        String json = JSON.toJSONString(param);
        Log.e(TAG, "req:" + ip + ":" + CGI_PORT);
        Socket socket = null;
        OutputStream tcpOutputStream = null;
        InputStream tcpInputStream = null;
        InputStreamReader tcpInputStreamReader = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, CGI_PORT), 5000);
            socket.setSoTimeout(10000);

            tcpOutputStream = socket.getOutputStream();
            tcpOutputStream.write(new byte[]{});

            byte[] destLen = new byte[4];
            // The length counts UTF-8 bytes, not characters, so it matches the bytes written
            // below; an SSID containing "é" adds 2 bytes for that one character.
            int lenth = json.getBytes("utf-8").length;

            // Example: a 300-byte body is 0x0000012C, giving destLen {0x00, 0x00, 0x01, 0x2C};
            // masking before each shift keeps one octet of the length per byte.
            destLen[3] = (byte) (lenth & 0xff);
            destLen[2] = (byte) ((lenth & 0xff00) >> 8);
            destLen[1] = (byte) ((lenth & 0xff0000) >> 16);
            destLen[0] = (byte) ((lenth & 0xff000000) >> 24);
            tcpOutputStream.write(destLen);
            tcpOutputStream.write(json.getBytes("utf-8"));
            tcpOutputStream.flush();
            Log.e(TAG, "connected with:" + socket.getLocalAddress() + ",send " + lenth);

            tcpInputStream = socket.getInputStream();
            tcpInputStreamReader = new InputStreamReader(tcpInputStream);
            byte[] buffer = new byte[1024];
            int readSize = tcpInputStream.read(buffer);
            Log.e(TAG, "res read len :" + readSize);
            if (readSize > 4 + 4) {
                String res = new String(buffer, 8, readSize - 8);
                Log.e(TAG, "res:" + res);
                // The reply is judged only by this substring test; the JSON is not parsed.
                return res.contains("successed");
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (null != tcpInputStreamReader) {
                try {
                    tcpInputStreamReader.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpInputStream) {
                try {
                    tcpInputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpOutputStream) {
                try {
                    tcpOutputStream.close();
                } catch (IOException e) {
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached after any exception or a reply of 8 bytes or fewer.
        return false;
    }

    /**
     * Same framed exchange as setDevSTA, carrying the template and its MD5, but on a new thread;
     * cb runs on that thread with the substring test result, or false on errors and short replies.
     */
    public static void setDevTemplateWithSocketAsync(final Context context, final String ip, final String template, final OnSetInfoCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                OutputStream tcpOutputStream = null;
                InputStream tcpInputStream = null;
                InputStreamReader tcpInputStreamReader = null;
                try {
                    SetTempParam param = new SetTempParam();
                    param.template = template;
                    // getMD5 runs inside the try, so any exception it throws also becomes a false
                    // result.
                    param.md5 = BrinovioUtilsClass.getMD5(template);
                    String json = JSON.toJSONString(param);
                    Log.e(TAG, "req:" + ip + ":" + CGI_PORT + json);
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(ip, CGI_PORT), 5000);
                    socket.setSoTimeout(10000);
                    tcpOutputStream = socket.getOutputStream();
                    tcpOutputStream.write(new byte[]{});

                    byte[] destLen = new byte[4];
                    int lenth = json.getBytes("utf-8").length;

                    destLen[3] = (byte) (lenth & 0xff);
                    destLen[2] = (byte) ((lenth & 0xff00) >> 8);
                    destLen[1] = (byte) ((lenth & 0xff0000) >> 16);
                    destLen[0] = (byte) ((lenth & 0xff000000) >> 24);

                    tcpOutputStream.write(destLen);
                    tcpOutputStream.write(json.getBytes("utf-8"));
                    tcpOutputStream.flush();
                    Log.e(TAG, "connected with:" + socket.getLocalAddress() + ",send " + lenth);

                    tcpInputStream = socket.getInputStream();
                    tcpInputStreamReader = new InputStreamReader(tcpInputStream);
                    byte[] buffer = new byte[1024];
                    int readSize = tcpInputStream.read(buffer);
                    Log.e(TAG, "res read len :" + readSize);
                    if (readSize > 4 + 4) {
                        String res = new String(buffer, 8, readSize - 8);
                        Log.e(TAG, "res:" + res);
                        // Returning here skips the false report at the end of run.
                        cb.OnResult(res.contains("successed"));
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                } finally {
                    if (null != tcpInputStreamReader) {
                        try {
                            tcpInputStreamReader.close();
                        } catch (IOException e) {
                        }
                    }

                    if (null != tcpInputStream) {
                        try {
                            tcpInputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    if (null != tcpOutputStream) {
                        try {
                            tcpOutputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Reached after any exception or a reply of 8 bytes or fewer.
                cb.OnResult(false);
            }
        }).start();

    }

    /**
     * Fetches elvisionInfo.txt over plain HTTP on the port from ep.cgi.template.port, default
     * 10081, and passes the body text to cb, or null on a network or HTTP error.
     */
    public static void getDevTemplate(final Context context, final String ip, final OnGetInfoCallback cb) {
        final String url = "http://" + ip + ":" + Integer.getInteger("ep.cgi.template.port", 10081) + "/elvisionInfo.txt";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String temp) {
                        // If cb itself throws, the exception is logged and cb is called a second
                        // time, with null.
                        try {
                            cb.OnResult(temp);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse Exception(" + url + "):" + ((e == null) ? "null" : e.toString()));
                            cb.OnResult(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse(" + url + "):" + ((error == null) ? "null" : error.toString()));
                        cb.OnResult(null);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String userPasswd = String.format("", "admin", "admin");
                String authBasic = "Basic " + Base64.encodeToString(userPasswd.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", authBasic);
                return headers;
            }
        };
        // Caching is off so each call reads the file from the device rather than a stored copy.
        request.setShouldCache(false);
        // Built from the application context so the static field does not keep the caller's
        // Context alive.
        if (null == mVolleyRequestQueue) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        mVolleyRequestQueue.add(request);
    }

    /**
     * Reads a setting: GETs data.getGetUrl(ip), lets data.parse fill data from the XML reply, and
     * on success passes that same instance back to cb. A parse returning false, a parse exception
     * or a network error all give null.
     */
    static public <T extends CGIInfo> void getCGIInfo(final Context context, final String ip, final OnGetInfoCallback cb, final T data) {
        XMLRequest request = new XMLRequest(Request.Method.GET, data.getGetUrl(ip),
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser temp) {
                        try {
                            if (data.parse(temp)) {
                                cb.OnResult(data);
                                return;
                            }
                            cb.OnResult(null);
                        } catch (Exception e) {
                            // getGetUrl is called again here only to put the URL in the log.
                            Log.e(TAG, "onResponse Exception(" + data.getGetUrl(ip) + "):" + ((e == null) ? "null" : e.toString()));
                            cb.OnResult(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse(" + data.getGetUrl(ip) + "):" + ((error == null) ? "null" : error.toString()));
                        cb.OnResult(null);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String userPasswd = String.format("", "admin", "admin");
                String authBasic = "Basic " + Base64.encodeToString(userPasswd.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", authBasic);
                return headers;
            }
        };
        if (null == mVolleyRequestQueue) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        mVolleyRequestQueue.add(request);

    }

    /**
     * Writes a setting by sending a GET to data.getSetUrl(ip); the reply goes through the same
     * parse used for reads, and its boolean becomes the result, with exceptions and network errors
     * giving false. Any fields parse fills on data stay changed after the call.
     */
    static public <T extends CGIInfo> void setCGIInfo(final Context context, final String ip, final OnSetInfoCallback cb, final T data) {
        XMLRequest request = new XMLRequest(Request.Method.GET, data.getSetUrl(ip),
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser temp) {
                        try {
                            if (data.parse(temp)) {
                                cb.OnResult(true);
                                return;
                            }
                            cb.OnResult(false);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse Exception(" + data.getSetUrl(ip) + "):" + ((e == null) ? "null" : e.toString()));
                            cb.OnResult(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse(" + data.getSetUrl(ip) + "):" + ((error == null) ? "null" : error.toString()));
                        cb.OnResult(false);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String userPasswd = String.format("", "admin", "admin");
                String authBasic = "Basic " + Base64.encodeToString(userPasswd.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", authBasic);
                return headers;
            }
        };
        if (null == mVolleyRequestQueue) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        mVolleyRequestQueue.add(request);

    }

    /**
     * Runs setDevTemplateInternal on a new thread and reports its result through cb on that
     * thread.
     */
    public static void setDevTemplate(Context context, final String ip, final String template, final OnSetInfoCallback cb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                cb.OnResult(setDevTemplateInternal(ip, template));
            }
        });
        thread.start();
    }

    /**
     * Uploads the template as a multipart form by writing the HTTP request text straight to a
     * socket on port 80, then reads reply lines until the text so far contains "200". Connect and
     * read each time out after 5 s; a timeout, end of stream without a match or any other
     * exception returns false.
     */
    private static boolean setDevTemplateInternal(String ip, String template) {
        Socket socket = null;
        OutputStream tcpOutputStream = null;
        PrintWriter tcpPrintWrite = null;
        InputStream tcpInputStream = null;
        InputStreamReader tcpInputStreamReader = null;
        BufferedReader bufferReader = null;
        try {
            String md5 = BrinovioUtilsClass.getMD5(template);
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, 80), 5000);
            socket.setSoTimeout(5000);

            tcpOutputStream = socket.getOutputStream();
            tcpPrintWrite = new PrintWriter(tcpOutputStream);
            // This PrintWriter encodes with the platform default charset and records write errors
            // internally instead of throwing them.
            tcpPrintWrite.print(getConent(template, md5));
            tcpPrintWrite.flush();
            // Half-closing the output marks the request as complete while leaving the input open
            // for the reply.
            socket.shutdownOutput();
            tcpInputStream = socket.getInputStream();
            tcpInputStreamReader = new InputStreamReader(tcpInputStream);
            bufferReader = new BufferedReader(tcpInputStreamReader);
            String temp;
            String index = "";
            // The status line comes first in an HTTP reply, so "HTTP/1.1 200 OK" matches on the
            // first line; since lines are joined, "200" anywhere in the text read so far also
            // matches.
            while ((temp = bufferReader.readLine()) != null) {
                index += temp;
                if (index.contains("200")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // Closing the BufferedReader closes the chain under it, so the later closes act on
            // already-closed streams.
            if (null != bufferReader) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpInputStreamReader) {
                try {
                    tcpInputStreamReader.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpInputStream) {
                try {
                    tcpInputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpOutputStream) {
                try {
                    tcpOutputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != tcpPrintWrite)
                tcpPrintWrite.close();

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Builds the whole request text: the POST request line and headers, then form fields
     * language=cn, type=elinfo2, reset=0 and md5, a file part named fileName carrying content as
     * elvisionInfo.elinfo, and a closing tail.
     */
    private static String getConent(String content, String md5) {
        String boundary = "";
        // The tail closes the file part and follows content directly.
        String http_body_tail = "\r\n--" + boundary + "\r\n";

        String http_body =
                boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"language\"\r\n\r\n"
                        + "cn" + "\r\n"
                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"type\"\r\n\r\n"
                        + "elinfo2" + "\r\n"
                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"reset\"\r\n\r\n"
                        + "0" + "\r\n"
                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"md5\"\r\n\r\n"
                        + md5 + "\r\n"
                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"fileName\""
                        + "; filename=elvisionInfo.elinfo" + "\r\n"
                        + "Content-Type: text/plain" + "\r\n\r\n";
        // Content-Length adds the String lengths of tail, body head and content, so it counts
        // characters. The Authorization value is a fixed literal rather than computed like the
        // Volley headers.
        String http_header = "POST /form/upload HTTP/1.1\r\n"
                + "Accept: text/html, application/xhtml+xml, */*\r\n"
                + "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
                + "Content-Length: " + (http_body_tail.length() + http_body.length() + content.length()) + "\r\n"
                + "Connection: keep-alive\r\n"
                + "Authorization: Basic YWRtaW46\r\n\r\n";
        // The header block ends with a blank line, then come the body head, the raw content and
        // the tail, in the order Content-Length was summed.
        return http_header + http_body + content + http_body_tail;
    }
}
