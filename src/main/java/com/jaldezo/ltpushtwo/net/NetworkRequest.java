/*
 * Shared client for the registration calls. post encodes the bean at once on the caller's thread,
 * submits execute to a cached thread pool and files the resulting Future under the tag. execute
 * makes a blocking POST, requires a 2xx status, reads the whole reply, decodes it and reports to
 * the response object unless the task was interrupted.
 */
package com.jaldezo.ltpushtwo.net;

import com.google.gson.Gson;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts a bean as Gson JSON, RC4+Base64 encoded, to the registration server and decodes the reply
 * the same way. Requests run on a worker thread, and so do the callbacks. A tag groups requests
 * for cancel(tag).
 */
public class NetworkRequest {

    /**
     * 25 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 1000 * 25;

    private static NetworkRequest instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Maps each pending task to its tag; several tasks may share one tag.
     */
    private final Map<Future<?>, String> calls = new ConcurrentHashMap<>();

    private NetworkRequest() {
    }

    public static synchronized NetworkRequest getInstance() {
        if (instance == null) {
            instance = new NetworkRequest();
        }
        return instance;
    }

    public void post(final String url, Object bean, String tag, final INetworkResponse response) {
        final String body = RC4_Base64_encode_decode.encoderJson(new Gson().toJson(bean));
        // Finished tasks are pruned on every post, so the map keeps only calls that may still be
        // running.
        calls.keySet().removeIf(Future::isDone);
        calls.put(executor.submit(new Runnable() {
            @Override
            public void run() {
                execute(url, body, response);
            }
        }), tag);
    }

    public void cancel(String tag) {
        for (Map.Entry<Future<?>, String> call : calls.entrySet()) {
            if (call.getValue().equals(tag)) {
                // cancel(true) interrupts a running task. execute checks the interrupt flag before
                // each callback, so a cancelled call reports nothing.
                call.getKey().cancel(true);
                calls.remove(call.getKey());
            }
        }
    }

    private void execute(String url, String body, INetworkResponse response) {
        // Stays -1 if the failure happens before a status is read, for example on a connect
        // timeout.
        int code = -1;
        String result;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            code = conn.getResponseCode();
            // Example: 204 / 100 = 2 passes; 404 / 100 = 4 throws, and onFailure receives code
            // 404.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            // The reply is decoded with the same helper and its RC4_KEY, mirroring the encoderJson
            // call in post.
            result = RC4_Base64_encode_decode.decoderJson(bytes.toString("UTF-8"), RC4_Base64_encode_decode.RC4_KEY);
        } catch (IOException e) {
            if (!Thread.currentThread().isInterrupted()) {
                response.onFailure(code, e);
            }
            return;
        }
        if (!Thread.currentThread().isInterrupted()) {
            response.onSucceed(code, result);
        }
    }
}
