// Stand-in for the panoramic cameras behind the P2P SDK (glnk natives) and the native player: one
// plain fake camera per device of the replacement server's seed, keyed by gid and uuid. The shadows
// of this package read and change it; a test presets it (online, asleep, settings) before the app
// reaches it. Device events go to the app posted on the main looper, as the native layer does.
package com.brinovio.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import glnk.io.GlnkService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class FakeCamera {
    static final int[] SUB_SIZE = {640, 480};
    /** Y, U, V of the cameras' pictures, by seed order: blue, green, orange, purple. */
    private static final int[] COLOURS = {0x5ab46e, 0x8c5a50, 0x9646b4, 0x50a0aa};
    /** The string-valued set_* commands and the get_all_status field each one changes. */
    private static final Map<String, String> SETTINGS = Map.of("set_camera_status", "camera_status",
            "set_icr", "ict_status", "set_talking_notice", "talking_notice",
            "set_watching_notice", "watching_notice_status", "set_resolution", "resulotion");
    private static final Map<String, FakeCamera> cameras = new LinkedHashMap<>();
    private static Handler clock;
    /** The LAN listeners of the bound cameras, one at each one's address. */
    private static final List<CameraLan> lans = new ArrayList<>();

    public final String gid;
    public final String uuid;
    public volatile boolean online = true;
    /** Frames of the main stream reach the app; false: the link is too slow for it, the sub stream still plays. */
    public volatile boolean mainFrames = true;
    /** Bound to an account (it is in a seed user's cameras). */
    public boolean bound;
    /** The DESC of the get_all_status reply: every setting the app reads; the set_* commands change it. */
    public final JsonObject status = new JsonObject();
    /** The version TLV fields AppCom, SolCom, ReleaseTime, HDVersion, from the seed's firmware. */
    public final JsonObject firmware = new JsonObject();
    /** The firmware the camera installs when told to upgrade: the seed's firmwareNew. */
    final String firmwareNew;
    /** Upgrade progress in percent. */
    int upgradePercent;
    /** The motion area on the picture, at first all of it: {"md_map":[16x8 cells],"ori_rect":[lon, lat, x, y, w, h]}. */
    public String mdMap;
    /** Commands the camera answers with a failure (CODE -1): CMD names, and "upgrade" for the firmware upgrade TLV. */
    public final Set<String> refused = new HashSet<>();
    /** Commands (CMD names) the camera takes and never answers. */
    public final Set<String> unanswered = new HashSet<>();
    /** The camera's web server answers its info with an error page that holds no gid. */
    public volatile boolean webError;
    /**
     * SD-card recordings, each {type (1 normal, 2 motion), start ms, end ms}, oldest first: for the
     * last RECORDED_DAYS days of real time (the app's dates read it), a 30 min normal clip every 3 hours
     * from the whole hour with a 2 min motion clip 10 min into it; the newest ends 2.5 h before now.
     */
    public final List<long[]> recordings = new ArrayList<>();
    /** The camera answers SD-card searches; false: they go unanswered. */
    public volatile boolean searchAnswered = true;
    /** While set and false, a session that starts waits before it connects, as over a slower network. */
    public static volatile BooleanSupplier connectAfter;
    /** The recording time (ms) the app last asked the camera to play from (a start or a seek), 0 for none. */
    public volatile long playedFrom;
    /** The panorama template last sent to the camera over the LAN. */
    public volatile String template;
    /** The lens template the camera was made with (the seed's), served as elvisionInfo.txt. */
    final String lensTemplate;
    /** Bytes of talk audio the camera has received. */
    public volatile int heardAudio;
    /** Y, U and V of this camera's picture. */
    final int colour;
    /** The SDK watches this camera's online status (native_addGID). */
    boolean watched;
    private byte[] thumbnail;

    /** The camera at this seed position (from 0): its colour and its LAN address 127.0.0.(11 + position). */
    private FakeCamera(JsonObject device, int position) {
        gid = device.get("gid").getAsString();
        uuid = device.get("uuid").getAsString();
        online = !device.has("online") || device.get("online").getAsBoolean();
        colour = COLOURS[position % COLOURS.length];
        lensTemplate = device.has("template") ? device.get("template").getAsString() : null;
        install(device.get("firmware").getAsString());
        firmwareNew = device.get("firmwareNew").getAsString();
        mdMap = "{\"md_map\":[" + String.join(",", Collections.nCopies(16 * 8, "1")) + "],\"ori_rect\":[0,0,0,0,1,1]}";
        JsonObject period = new JsonObject();
        for (String day : new String[] {"Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun"}) {
            period.addProperty(day, "00:00:00-23:59:59");
        }
        status.addProperty("camera_status", "wake_up");
        status.addProperty("talking_notice", "on");
        status.addProperty("watching_notice_status", "on");
        status.addProperty("ict_status", "auto");
        status.addProperty("sensitivity", "2");
        status.addProperty("push_alarm", "true");
        status.addProperty("detecting_area", "all");
        status.add("detecting_period", period);
        status.addProperty("used_space", "512MB");
        status.addProperty("total_space", "29.7GB");
        status.addProperty("ssid", "HomeWiFi");
        status.addProperty("wifi_quality", "80");
        status.addProperty("localIP", "127.0.0." + (11 + position));
        status.addProperty("resulotion", "1920*1080");
        record(System.currentTimeMillis());
    }

    private static final int RECORDED_DAYS = 3;

    private void record(long now) {
        long hour = 3600_000L;
        long newest = now / hour * hour - 3 * hour;
        for (long start = newest - (RECORDED_DAYS * 8 - 1) * 3 * hour; start <= newest; start += 3 * hour) {
            recordings.add(new long[] {1, start, start + 30 * 60_000L});
            recordings.add(new long[] {2, start + 10 * 60_000L, start + 12 * 60_000L});
        }
    }

    /** The recordings that overlap [from, to] (ms), oldest first. */
    List<long[]> recordings(long from, long to) {
        List<long[]> found = new ArrayList<>();
        for (long[] recording : recordings) {
            if (recording[1] <= to && recording[2] >= from) {
                found.add(recording);
            }
        }
        return found;
    }

    /** The RGB colour of a frame's Y, U and V. */
    static int rgb(int yuv) {
        int y = yuv >> 16 & 0xff;
        int u = (yuv >> 8 & 0xff) - 128;
        int v = (yuv & 0xff) - 128;
        return new Color(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u)).getRGB();
    }

    /** Makes the cameras of the seed afresh and opens their LAN side; the host calls it before each run. */
    public static void reset() throws IOException {
        stop();
        connectAfter = null;
        cameras.clear();
        JsonObject seed = JsonParser.parseString(Files.readString(
                Paths.get(System.getProperty("ep.server.seed", "stubs/server/seed.json")))).getAsJsonObject();
        for (JsonElement device : seed.getAsJsonArray("devices")) {
            FakeCamera camera = new FakeCamera(device.getAsJsonObject(), cameras.size() / 2);
            cameras.put(camera.gid, camera);
            cameras.put(camera.uuid, camera);
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().has("cameras")) {
                for (JsonElement uuid : user.getAsJsonObject().getAsJsonArray("cameras")) {
                    cameras.get(uuid.getAsString()).bound = true;
                }
            }
        }
        clock = new Handler(Looper.getMainLooper());
        for (FakeCamera camera : all()) {
            if (camera.bound) {
                lans.add(new CameraLan(InetAddress.getByName(camera.status.get("localIP").getAsString())));
            }
        }
        openSetup();
    }

    public static void stop() throws IOException {
        if (clock != null) {
            clock.removeCallbacksAndMessages(null);
        }
        for (CameraLan lan : lans) {
            lan.close();
        }
        lans.clear();
        closeSetup();
    }

    /** The camera with this gid or uuid, or null. */
    public static FakeCamera get(String id) {
        return cameras.get(id);
    }

    /** The camera reached on the LAN at this address: the first online one whose localIP it is. */
    static FakeCamera at(String ip) {
        for (FakeCamera camera : cameras.values()) {
            if (camera.online && ip.equals(camera.status.get("localIP").getAsString())) {
                return camera;
            }
        }
        return null;
    }

    /** The clock the cameras post their events on: the main looper. */
    static Handler clock() {
        return clock;
    }

    public boolean asleep() {
        return "sleep".equals(status.get("camera_status").getAsString());
    }

    public void setAsleep(boolean asleep) {
        status.addProperty("camera_status", asleep ? "sleep" : "wake_up");
    }

    /** Goes on or off line; the SDK tells the app if it watches this camera. */
    public void setOnline(boolean online) {
        this.online = online;
        if (watched) {
            reportStatus();
        }
    }

    /** The SDK's status event for this camera (DEV_STATE_CHG, status >= 0 is online). */
    void reportStatus() {
        ReflectionHelpers.callStaticMethod(GlnkService.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(GlnkService.getInstance())),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, online ? 1 : -1),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, gid));
    }

    /** Width and height of the main stream, from the resolution setting "W*H". */
    int[] mainSize() {
        String[] size = status.get("resulotion").getAsString().split("\\*");
        return new int[] {Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    /** Answers a transparent-data command {"CMD":…,"PAR":…} as the camera's JSON reply. */
    String command(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String cmd = request.get("CMD").getAsString();
        JsonElement par = request.get("PAR");
        JsonObject reply = new JsonObject();
        reply.addProperty("CODE", 0);
        if (unanswered.contains(cmd)) {
            return null;
        } else if (refused.contains(cmd)) {
            reply.addProperty("CODE", -1);
            reply.addProperty("DESC", "failed");
        } else if (cmd.equals("get_all_status")) {
            reply.add("DESC", status);
        } else if (cmd.equals("get_realtime_thumb")) {
            // The app looks for the text "CODE": "0" up to the closing "}}", with the JPEG as hex.
            StringBuilder hex = new StringBuilder();
            for (byte b : thumbnail()) {
                hex.append(String.format("%02x", b));
            }
            return "{\"CODE\": \"0\", \"DESC\": {\"data\": \"" + hex + "\"}}";
        } else if (SETTINGS.containsKey(cmd)) {
            status.add(SETTINGS.get(cmd), par);
            reply.addProperty("DESC", "successed");
        } else if (cmd.equals("set_motion_detection")) {
            for (Map.Entry<String, JsonElement> field : par.getAsJsonObject().entrySet()) {
                status.add(field.getKey(), field.getValue());
            }
            reply.addProperty("DESC", "successed");
        } else if (cmd.equals("format_sd_card")) {
            status.addProperty("used_space", "0MB");
            recordings.clear();
            reply.addProperty("DESC", "successed");
        } else if (cmd.equals("unbind_device")) {
            bound = false;
            reply.addProperty("DESC", "successed");
        } else if (cmd.equals("get_md_map")) {
            reply.addProperty("DESC", mdMap);
        } else if (cmd.equals("set_md_map")) {
            mdMap = par.getAsString();
            reply.addProperty("DESC", "successed");
        } else {
            reply.addProperty("CODE", -1);
            reply.addProperty("DESC", "unsupported");
        }
        return new Gson().toJson(reply);
    }

    /** The version TLV's payload: the firmware fields as JSON, NUL-padded to 256 bytes. */
    byte[] version() {
        return Arrays.copyOf(firmware.toString().getBytes(StandardCharsets.UTF_8), 256);
    }

    /** One step of the firmware upgrade: 25 % more; at 100 % the new firmware is installed. */
    void upgradeStep() {
        upgradePercent += 25;
        if (upgradePercent == 100) {
            install(firmwareNew);
        }
    }

    /** Runs the firmware "AppCom.SolCom.ReleaseTime.HDVersion". */
    private void install(String version) {
        String[] parts = version.split("\\.");
        String[] names = {"AppCom", "SolCom", "ReleaseTime", "HDVersion"};
        for (int i = 0; i < names.length; i++) {
            firmware.addProperty(names[i], parts[i]);
        }
    }

    /** Answers a request on the LAN port (length-prefixed JSON): empty asks who it is, "template" sets its template, "wifi_ssid" (setDevSTA) gives it the Wi-Fi. */
    String lan(String json) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (json.isEmpty()) {
            reply.addProperty("gid", gid);
            reply.addProperty("uuid", uuid);
        } else {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            if (request.has("wifi_ssid")) {
                joinWifi(request.get("wifi_ssid").getAsString(), request.get("token").getAsString());
                reply.addProperty("desc", "successed");
                return reply.toString();
            }
            if (!request.has("template")) {
                reply.addProperty("code", -1);
                reply.addProperty("desc", "failed");
                return reply.toString();
            }
            template = request.get("template").getAsString();
        }
        reply.addProperty("desc", "successed");
        return reply.toString();
    }

    /** A file of the camera's card: the picture of one of its alarms ("<gid>_<time>.jpg"), else null. */
    byte[] file(String name) {
        return name.startsWith(gid + "_") && name.endsWith(".jpg") ? thumbnail() : null;
    }

    private synchronized byte[] thumbnail() {
        if (thumbnail == null) {
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            int[] rgb = new int[320 * 180];
            int y = colour >> 16 & 0xff;
            int u = (colour >> 8 & 0xff) - 128;
            int v = (colour & 0xff) - 128;
            Arrays.fill(rgb, new Color(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u)).getRGB());
            image.setRGB(0, 0, 320, 180, rgb, 0, 320);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", jpeg);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            thumbnail = jpeg.toByteArray();
        }
        return thumbnail;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /** A video frame as the camera sends it: not H.264 but its size, index and colour (LE ints). */
    byte[] frame(int[] size, int index) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(size[0]).putInt(size[1]).putInt(index).putInt(colour).array();
    }

    // Adding a camera. A camera not yet added (unbound in the seed) is at its own loopback address,
    // which the tests also give the app as the camera's AP address; there it answers TCP (CameraLan)
    // and the HTTP CGI (CameraWeb). Every camera answers the smart-link search (CameraSearch). Given
    // the Wi-Fi (setDevSTA or the QR code), a camera joins it and binds itself to the token's user on
    // the cloud JOIN_MS later on the clock.

    /** The LAN address of the cameras not yet added, and the AP address (setting ep.ap.ip). */
    static final String SETUP_IP = System.getProperty("ep.ap.ip", "127.0.0.2");
    /** How long after it got the Wi-Fi a camera has joined it and binds itself. */
    public static final long JOIN_MS = 3000;
    private static CameraLan setupLan;
    private static CameraWeb web;
    private static CameraSearch search;

    private static void openSetup() throws IOException {
        System.setProperty("ep.ap.ip", SETUP_IP);
        for (FakeCamera camera : all()) {
            if (!camera.bound) {
                camera.status.addProperty("localIP", SETUP_IP);
            }
        }
        setupLan = new CameraLan(InetAddress.getByName(SETUP_IP));
        web = new CameraWeb(SETUP_IP);
        search = new CameraSearch();
    }

    private static void closeSetup() throws IOException {
        if (setupLan != null) {
            setupLan.close();
            web.close();
            search.close();
            setupLan = null;
        }
    }

    /** Every camera once. */
    static Collection<FakeCamera> all() {
        return new LinkedHashSet<>(cameras.values());
    }

    /** A camera the cloud does not know (not in the seed). */
    public static FakeCamera unknown(String uuid) {
        JsonObject device = new JsonObject();
        device.addProperty("uuid", uuid);
        device.addProperty("gid", uuid);
        device.addProperty("firmware", "0.0.0.0");
        device.addProperty("firmwareNew", "0.0.0.0");
        return new FakeCamera(device, 0);
    }

    /** The camera reads the QR code on the phone's screen: the Wi-Fi name, password and token, a line each. */
    public void scan(Bitmap qr) {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            throw new IllegalArgumentException("the camera cannot read this QR code", e);
        }
        String[] lines = text.split("\n", -1);
        joinWifi(lines[0], lines[2]);
    }

    private void joinWifi(String ssid, String token) {
        status.addProperty("ssid", ssid);
        clock.postDelayed(() -> bind(token), JOIN_MS);
    }

    /** Binds itself to the token's user: the cloud then tells the app (JPush 2, or 5 bound elsewhere, 6 unknown). */
    private void bind(String token) {
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        request.addProperty("uuid", uuid);
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ep.base.url") + "/camera/bindByDevice").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() == 200 && JsonParser.parseString(new String(http.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsInt() == 0) {
                bound = true;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
