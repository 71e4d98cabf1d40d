/*
 * Performs blocking HTTP GET and POST requests through HttpURLConnection from a lazily created
 * singleton and returns the whole body as a UTF-8 string or as raw bytes. Both variants share one
 * path: getConnection sets the method, headers and timeouts and connects, then writeData sends the
 * body for POST only. The reply is then read in 4096-byte chunks until end of stream. The timeout
 * is one field shared by every caller, and failures are printed and turned into an empty result
 * rather than thrown.
 */
package glnk.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private static final int SERVER_TIMEOUT_DEFAULT = 5000;
    /**
     * Serves as both connect and read timeout in milliseconds; the default 5000 allows up to 5 s
     * to connect and up to 5 s for each blocked read.
     */
    private int serverTimeout = SERVER_TIMEOUT_DEFAULT;

    private final String POST = "POST";
    private final String GET = "GET";
    private final String FORM = "form";
    private final String JSON = "json";

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    private static class LazyHolder {
        private static final HttpUtil INSTANCE = new HttpUtil();
    }

    private HttpUtil() {
    }

    public final static HttpUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Affects every later request from any caller, since all share one instance; takes effect at
     * the next getConnection.
     */
    public void setServerTimeout(int timeout){
        serverTimeout = timeout;
    }

    public byte[] post(String ip, byte[] data) {
        // FORM adds no Content-Type header; the reply comes back as raw bytes.
        return request(POST, ip, data, FORM);
    }

    public String post(String ip, String data) {
        return request(POST, ip, data, FORM);
    }

    /** Posts data with JSON request headers and returns the response body. */
    public String funcPost(String ip, String data) {
        return request(POST, ip, data, JSON);
    }

    public String get(String ip) {
        // The empty body is never written, because writeData runs only for POST.
        return request(GET, ip, "", FORM);
    }

    private String request(String type, String ip, String data, String isFunc) {
        String result = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        boolean isReaderInitialized = false;

        try {
            conn = getConnection(type, ip, isFunc);

            if (type.equalsIgnoreCase(POST)) {
                writeData(conn, data);
            }

            InputStream inputStream = null;
            // Non-200 replies are still read, from the error stream, so an error body comes back
            // as the result string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
            }
            int count = 0;

            byte[] bt = new byte[4096];
            StringBuffer sb = new StringBuffer();
            // Reads until read returns -1 at end of stream, decoding each chunk of up to 4096
            // bytes as UTF-8 and appending it.
            while (true) {
                count = inputStream.read(bt);
                if (count <= 0) {
                    inputStream.close();
                    break;
                }
                String tempString = new String(bt, 0, count, "utf-8");
                sb.append(tempString);
            }
            result = sb.toString();

        } catch (Exception e) {
            // Any failure, including a null error stream, a timeout or network use on the Android
            // main thread, yields an empty string.
            e.printStackTrace();
            result = "";
        } finally {
            try {
                if (isReaderInitialized) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
        }

        result = result != null ? result : "";

        return result;
    }

    private byte[] request(String type, String ip, byte[] data, String isFunc) {
        byte[] result;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        boolean isReaderInitialized = false;

        try {
            conn = getConnection(type, ip, isFunc);
            if (type.equalsIgnoreCase(POST)) {
                writeData(conn, data);
            }

            // Unlike the string variant, only the normal stream is read; a 4xx or 5xx status makes
            // getInputStream throw IOException, which ends in an empty array.
            InputStream inputStream = conn.getInputStream();
            int count = 0;
            byte[] bt = new byte[4096];
            while (true) {
                count = inputStream.read(bt);
                if (count <= 0) {
                    inputStream.close();
                    break;
                }
                os.write(bt, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning inside catch still runs the finally block, so the connection is
            // disconnected on failure too.
            result = "".getBytes();
            return result;
        } finally {
            try {
                if (isReaderInitialized) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
        }

        result = (os != null) ? os != null ? os.toByteArray()
                : "".getBytes() : "".getBytes();

        return result;
    }

    private HttpURLConnection getConnection(String type, String ip, String isFunc)
            throws Exception {
        URL url = new URL(ip);
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        if (type.equalsIgnoreCase(POST)) {
            conn.setDoOutput(true);
        }
        // All request properties are set before connect, because HttpURLConnection rejects them
        // once connected.
        conn.setRequestMethod(type);
        conn.setRequestProperty("Accept-Charset", "utf-8");
        if(isFunc.equalsIgnoreCase(JSON)){
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
        }

        conn.setConnectTimeout(serverTimeout);
        conn.setReadTimeout(serverTimeout);
        conn.setInstanceFollowRedirects(true);
        // Connects before the caller writes the POST body; getOutputStream still works afterwards
        // because doOutput was set first.
        conn.connect();

        return conn;
    }

    private void writeData(HttpURLConnection conn, byte[] data)
            throws IOException {
        DataOutputStream out;
        out = new DataOutputStream(conn.getOutputStream());
        out.write(data);
        out.flush();
        // Closing the stream ends the request body; the reply is then read from the same
        // connection.
        out.close();
    }

    private void writeData(HttpURLConnection conn, String data)
            throws IOException {
        DataOutputStream out;
        out = new DataOutputStream(conn.getOutputStream());
        // Encodes the text as UTF-8, the same charset the reply is decoded with.
        out.write(data.getBytes("utf-8"));
        out.flush();
        out.close();
    }
}
