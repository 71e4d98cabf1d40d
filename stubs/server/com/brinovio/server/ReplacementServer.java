// Stands in for the servers the app reaches over HTTP: the cloud account server, the IOT
// status/firmware server, the firmware version-match server, the alarm-history server and the
// alarm-registration server. One loopback HTTP server answers all their paths from its own state.
package com.brinovio.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {
    static final Gson GSON = new Gson();

    /** A camera the servers know, read from the seed file. */
    static class Device {
        String uuid;
        String gid;
        String pmd;
        String name;
        String template;
        String matrix;
        /** Firmware as "AppCom.SolCom.ReleaseTime.HDVersion": the one it runs and the newest one. */
        String firmware;
        String firmwareNew;
        /** Times of day ("HH:mm:ss") at which the camera raises an alarm. */
        List<String> alarms = new ArrayList<>();
        boolean online = true;
        transient CloudService.User owner;
        transient int upgradeStep = -1;
        /** Not registered on the IOT server: it answers as for an unknown camera. */
        transient boolean notOnIot;
    }

    private static class Seed {
        List<Device> devices = new ArrayList<>();
        List<CloudService.SeedUser> users = new ArrayList<>();
        List<CloudService.SeedShare> shares = new ArrayList<>();
    }

    static class Request {
        String path;
        String body;
        String auth;
        final Map<String, String> query = new HashMap<>();

        JsonElement parse() {
            return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }

        JsonObject json() {
            return parse().getAsJsonObject();
        }
    }

    static class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String[]> pushes = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private volatile PushSink pushSink = (alias, message) -> System.out.println("[push] " + alias + ": " + message);
    final List<Device> devices;
    private final CloudService cloud;
    private final AlarmSetService alarmSet;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Seed seed = GSON.fromJson(Files.readString(Paths.get(System.getProperty("ep.server.seed", "stubs/server/seed.json"))), Seed.class);
        devices = seed.devices;
        cloud = new CloudService(this, seed.users, seed.shares);
        new IotService(this);
        new VersionMatchService(this);
        new AlarmHistoryService(this);
        alarmSet = new AlarmSetService(this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Starts the servers on 127.0.0.1; port 0 takes any free port. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The path of every request received, in order. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    /** The last verification code sent to the phone or e-mail, as its owner would read it; null if none. */
    public synchronized String sentCode(String target) {
        return cloud.sentCode(target);
    }

    /** The cameras the account's phone (legacy push SDK: "app_name/phone_imei") has registered for alarm pushes (alarm-registration server). */
    public synchronized List<String> alarmGids(String account) {
        return alarmSet.gids(account);
    }

    public void setPushSink(PushSink sink) {
        pushSink = sink;
    }

    /** Points the app's server settings at this server; call it before the app reads them. */
    public static void pointAppAt(ReplacementServer server) {
        System.setProperty("ep.base.url", server.url());
        System.setProperty("ep.iot.url", server.url());
        System.setProperty("ep.iot.touchuan.url", server.url());
        System.setProperty("ep.version.match.url", server.url() + "/g_version_match.php");
        System.setProperty("ep.alarm.history.url", server.url());
        System.setProperty("ep.alarm.set.url", server.url() + AlarmSetService.PATH);
        System.setProperty("ep.push.alarm.set.url", server.url() + AlarmSetService.PATH);
        System.setProperty("ep.push.alarm.files.url", server.url() + AlarmHistoryService.FILES);
        System.setProperty("ep.version.url", server.url());
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Replacement servers at " + server.url());
        Thread.currentThread().join();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Queues a JPush message; it is handed to the sink once the current request is answered. */
    void push(String alias, int code, JsonObject recvMessage) {
        if (alias == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("code", code);
        message.addProperty("recvMessage", recvMessage.toString());
        pushes.add(new String[]{alias, message.toString()});
    }

    /** The camera goes online or offline, as the IOT status server sees it. */
    public synchronized void setOnline(String uuid, boolean online) {
        device(uuid).online = online;
    }

    /** Registers the camera on the IOT server or takes it off; off it, the app asks the version-match server. */
    public synchronized void setOnIot(String uuid, boolean on) {
        device(uuid).notOnIot = !on;
    }

    Device device(String uuid) {
        for (Device device : devices) {
            if (device.uuid.equalsIgnoreCase(uuid)) {
                return device;
            }
        }
        return null;
    }

    Device deviceByGid(String gid) {
        for (Device device : devices) {
            if (device.gid.equalsIgnoreCase(gid)) {
                return device;
            }
        }
        return null;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.auth = exchange.getRequestHeaders().getFirst("Authorization");
        request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Route route = routes.get(request.path);
        Reply reply;
        List<String[]> sent;
        synchronized (this) {
            requestLog.add(request.path);
            try {
                reply = route == null ? new Reply(404, obj("code", 404).toString(), "application/json") : route.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, obj("code", 500).toString(), "application/json");
            }
            sent = new ArrayList<>(pushes);
            pushes.clear();
        }
        for (String[] push : sent) {
            pushSink.push(push[0], push[1]);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else if (value != null) {
                object.addProperty(key, value.toString());
            }
        }
        return object;
    }

    static Reply ok(JsonObject object) {
        return new Reply(200, object.toString(), "application/json");
    }

    static Reply code(int code) {
        return ok(obj("code", code));
    }

    static Reply unauthorized() {
        return new Reply(401, obj("code", 401).toString(), "application/json");
    }

    /** The value under key, matched case-insensitively; null if absent. */
    static String str(JsonObject object, String key) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key) && entry.getValue().isJsonPrimitive()) {
                return entry.getValue().getAsString();
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
