// Stands in for the alarm-registration server: a phone names the cameras whose
// alarms it is to be pushed. It keeps each account's registered cameras: act_type 3 switches the
// listed cameras on or off (switch_state "1" or "0"), 5 sets the list afresh (empty: none), 2 clears
// it. Bodies and replies are RC4/Base64-coded with the registration SDK's own coder.
// The legacy push SDK (com.sydefen) registers here too, coded with its own coder: act_type "1" opens
// and "0" closes the listed devices (devno) for the phone and app ("app_name/phone_imei"); re 0 is done.
package com.brinovio.server;

import android.util.Base64;

import com.brinovio.server.ReplacementServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.ltpushtwo.utils.RC4;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brinovio.server.ReplacementServer.obj;
import static com.brinovio.server.ReplacementServer.str;

class AlarmSetService {
    static final String PATH = "/pda_mao_api.php";

    private final Map<String, Set<String>> registered = new HashMap<>();
    private final com.sydefen.utils.RC4_Base64_encode_decode legacy = new com.sydefen.utils.RC4_Base64_encode_decode();

    AlarmSetService(ReplacementServer server) {
        server.route(PATH, this::set);
    }

    private Reply set(ReplacementServer.Request r) {
        String legacyRequest = legacy.decode2(r.body.trim());
        if (legacyRequest.startsWith("{")) {
            return legacySet(JsonParser.parseString(legacyRequest).getAsJsonObject());
        }
        JsonObject request = JsonParser.parseString(RC4_Base64_encode_decode.decoderJson(r.body.trim())).getAsJsonObject();
        String act = str(request, "act_type");
        int re = 0;
        if ("2".equals(act) || "3".equals(act) || "5".equals(act)) {
            Set<String> gids = registered.computeIfAbsent(str(request, "account"), a -> new LinkedHashSet<>());
            if (!"3".equals(act)) {
                gids.clear();
            }
            if (!"2".equals(act) && request.has("dev_list")) {
                for (JsonElement device : request.getAsJsonArray("dev_list")) {
                    String gid = str(device.getAsJsonObject(), "gid");
                    if ("0".equals(str(device.getAsJsonObject(), "switch_state"))) {
                        gids.remove(gid);
                    } else {
                        gids.add(gid);
                    }
                }
            }
            re = 1;
        }
        // Coded as the SDK's encoderJson does, without its log line, which needs the Android host.
        byte[] reply = RC4.encry_RC4_byte(obj("re", re).toString(), RC4_Base64_encode_decode.RC4_KEY);
        return new Reply(200, Base64.encodeToString(reply, Base64.DEFAULT), "text/plain");
    }

    private Reply legacySet(JsonObject request) {
        String act = str(request, "act_type");
        int re = 1;
        if (("0".equals(act) || "1".equals(act)) && request.has("dev_list")) {
            Set<String> devices = registered.computeIfAbsent(str(request, "app_name") + "/" + str(request, "phone_imei"), a -> new LinkedHashSet<>());
            for (JsonElement device : request.getAsJsonArray("dev_list")) {
                if ("1".equals(act)) {
                    devices.add(str(device.getAsJsonObject(), "devno"));
                } else {
                    devices.remove(str(device.getAsJsonObject(), "devno"));
                }
            }
            re = 0;
        }
        return new Reply(200, legacy.encode2(obj("re", re).toString()), "text/plain");
    }

    /** The cameras whose alarms are pushed to the account's phone (legacy SDK: "app/phone"), in the order they were registered. */
    List<String> gids(String account) {
        Set<String> gids = registered.get(account);
        return gids == null ? new ArrayList<>() : new ArrayList<>(gids);
    }
}
