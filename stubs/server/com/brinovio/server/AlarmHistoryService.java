// Stands in for the alarm-history server: a camera's alarms in a time range, a page
// of them, and their files. Each seed camera raises its alarms at the seed's times every day. Bodies
// and replies are RC4/Base64-coded with the app's own coder and the alarm controller's key. The legacy
// push SDK asks the files of alarms at its own path, coded with its LTJNYJBase64_RC4. Unknown alarm ids
// have no files.
package com.brinovio.server;

import com.brinovio.server.ReplacementServer.Device;
import com.brinovio.server.ReplacementServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.gsdk.controller.LTPushAlarmController;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static com.brinovio.server.ReplacementServer.obj;
import static com.brinovio.server.ReplacementServer.str;

class AlarmHistoryService {
    static final String FILES = "/storageweb/DownFileInfoReq.jsp";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FILE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private interface Answer {
        JsonObject answer(JsonObject request);
    }

    private final ReplacementServer server;
    private final RC4_Base64_encode_decode coder = new RC4_Base64_encode_decode();
    private final String key;

    AlarmHistoryService(ReplacementServer server) {
        this.server = server;
        try {
            Field field = LTPushAlarmController.class.getDeclaredField("RC4KEY_ALARM");
            field.setAccessible(true);
            key = (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.route(LTPushAlarmController.AlarmCountUrl, coded(this::count));
        server.route(LTPushAlarmController.AlarmInfoUrl, coded(this::info));
        server.route(LTPushAlarmController.AlarmFileUrl, coded(this::files));
        server.route(FILES, r -> new Reply(200, new String(LTJNYJBase64_RC4.encodeWithRC4(files(JsonParser.parseString(
                LTJNYJBase64_RC4.decodeWithRC4(r.body.trim().getBytes())).getAsJsonObject()).toString())), "text/plain"));
    }

    private ReplacementServer.Route coded(Answer answer) {
        return r -> {
            JsonObject request = JsonParser.parseString(coder.decode3(r.body.trim(), key)).getAsJsonObject();
            return new Reply(200, coder.encode3(answer.answer(request).toString(), key), "text/plain");
        };
    }

    /** An alarm id is yyyyMMdd, then the camera's place in the seed, then the alarm's place in its day. */
    private static long alarmId(LocalDate day, int device, int alarm) {
        return Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE)) * 10000 + device * 100 + alarm;
    }

    /** Accepts "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss" or a bare date (the whole day). */
    private static LocalDateTime time(String text, boolean end) {
        String digits = text.replaceAll("\\D", "");
        if (digits.length() >= 14) {
            return LocalDateTime.parse(digits.substring(0, 14), FILE);
        }
        LocalDate day = LocalDate.parse(digits.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        return end ? day.atTime(LocalTime.MAX) : day.atStartOfDay();
    }

    private List<Long> alarms(JsonObject request) {
        List<Long> ids = new ArrayList<>();
        Device device = server.deviceByGid(str(request, "devId"));
        if (device == null) {
            return ids;
        }
        LocalDateTime start = time(str(request, "startTime"), false);
        LocalDateTime end = time(str(request, "endTime"), true);
        for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            for (int i = 0; i < device.alarms.size(); i++) {
                LocalDateTime at = day.atTime(LocalTime.parse(device.alarms.get(i)));
                if (!at.isBefore(start) && !at.isAfter(end)) {
                    ids.add(alarmId(day, server.devices.indexOf(device), i));
                }
            }
        }
        return ids;
    }

    private JsonObject count(JsonObject request) {
        if (server.deviceByGid(str(request, "devId")) == null) {
            return obj("re", 0);
        }
        return obj("re", 1, "count", alarms(request).size());
    }

    private JsonObject info(JsonObject request) {
        List<Long> ids = alarms(request);
        int from = Math.max(0, Math.min(ids.size(), Integer.parseInt(str(request, "startIndex"))));
        int to = Math.min(ids.size(), from + Integer.parseInt(str(request, "len")));
        JsonArray list = new JsonArray();
        for (long id : ids.subList(from, to)) {
            list.add(obj("alarmId", id, "devid", str(request, "devId"), "alarmTime", alarmTime(id).format(SHOWN)));
        }
        return obj("re", 1, "alarmInfoList", list);
    }

    /** The time of the alarm; null for an id that names no seed camera's alarm. */
    private LocalDateTime alarmTime(long id) {
        int device = (int) (id / 100 % 100);
        int alarm = (int) (id % 100);
        if (device >= server.devices.size() || alarm >= server.devices.get(device).alarms.size()) {
            return null;
        }
        try {
            return LocalDate.parse(String.valueOf(id / 10000), DateTimeFormatter.BASIC_ISO_DATE)
                    .atTime(LocalTime.parse(server.devices.get(device).alarms.get(alarm)));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private JsonObject files(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("alarmIdList")) {
            long id = element.getAsLong();
            LocalDateTime at = alarmTime(id);
            if (at == null) {
                continue;
            }
            Device device = server.devices.get((int) (id / 100 % 100));
            list.add(obj("alarmId", id, "file", device.gid + "_" + at.format(FILE) + ".jpg", "triggerType", "1",
                    "channelNo", 0, "bucket", "", "location", "", "addTime", at.format(SHOWN),
                    "devId", device.gid, "alarmTime", at.format(SHOWN)));
        }
        return obj("re", 1, "fileInfoList", list);
    }
}
