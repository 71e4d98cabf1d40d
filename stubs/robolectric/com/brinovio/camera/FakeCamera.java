// Stand-in for the panoramic cameras behind the P2P SDK (glnk natives) and the native player: one
// plain fake camera per device of the replacement server's seed, keyed by gid and uuid. The shadows
// of this package read and change it; a test presets it (online, asleep, settings) before the app
// reaches it. Device events go to the app posted on the main looper, as the native layer does.
package com.brinovio.camera;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import glnk.io.GlnkService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    private static CameraLan lan;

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
    /** SD-card recordings, each {type (1 normal, 2 motion), start ms, end ms}. */
    public final List<long[]> recordings = new ArrayList<>();
    /** The panorama template last sent to the camera over the LAN. */
    public volatile String template;
    /** Bytes of talk audio the camera has received. */
    public volatile int heardAudio;
    /** Y, U and V of this camera's picture. */
    final int colour;
    /** The SDK watches this camera's online status (native_addGID). */
    boolean watched;
    private byte[] thumbnail;

    private FakeCamera(JsonObject device, int colour) {
        gid = device.get("gid").getAsString();
        uuid = device.get("uuid").getAsString();
        online = !device.has("online") || device.get("online").getAsBoolean();
        this.colour = colour;
        String[] version = device.get("firmware").getAsString().split("\\.");
        String[] names = {"AppCom", "SolCom", "ReleaseTime", "HDVersion"};
        for (int i = 0; i < names.length; i++) {
            firmware.addProperty(names[i], version[i]);
        }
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
        status.addProperty("localIP", "127.0.0.1");
        status.addProperty("resulotion", "1920*1080");
    }

    /** Makes the cameras of the seed afresh and opens their LAN side; the host calls it before each run. */
    public static void reset() throws IOException {
        stop();
        cameras.clear();
        JsonObject seed = JsonParser.parseString(Files.readString(
                Paths.get(System.getProperty("ep.server.seed", "stubs/server/seed.json")))).getAsJsonObject();
        for (JsonElement device : seed.getAsJsonArray("devices")) {
            FakeCamera camera = new FakeCamera(device.getAsJsonObject(), COLOURS[cameras.size() / 2 % COLOURS.length]);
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
        lan = new CameraLan();
    }

    public static void stop() throws IOException {
        if (clock != null) {
            clock.removeCallbacksAndMessages(null);
        }
        if (lan != null) {
            lan.close();
            lan = null;
        }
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
        if (cmd.equals("get_all_status")) {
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
        } else {
            reply.addProperty("CODE", -1);
            reply.addProperty("DESC", "unsupported");
        }
        return new Gson().toJson(reply);
    }

    /** Answers a request on the LAN port (length-prefixed JSON): empty asks who it is, "template" sets its template. */
    String lan(String json) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (json.isEmpty()) {
            reply.addProperty("gid", gid);
            reply.addProperty("uuid", uuid);
        } else {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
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
}
