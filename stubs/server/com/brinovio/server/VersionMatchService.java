// Stands in for the firmware version-match server, g_version_match.php: the device's
// version comes in and the newest firmware for the same product and hardware goes out, every value
// RC4/Base64-coded with the app's own coder.
package com.brinovio.server;

import com.brinovio.server.ReplacementServer.Device;
import com.brinovio.server.ReplacementServer.Reply;
import com.brinovio.server.ReplacementServer.Request;
import com.google.gson.JsonObject;
import com.sydefen.utils.RC4_Base64_encode_decode;

import static com.brinovio.server.ReplacementServer.ok;
import static com.brinovio.server.ReplacementServer.str;

class VersionMatchService {
    private final ReplacementServer server;

    VersionMatchService(ReplacementServer server) {
        this.server = server;
        server.route("/g_version_match.php", this::match);
    }

    private Reply match(Request r) {
        RC4_Base64_encode_decode coder = new RC4_Base64_encode_decode();
        JsonObject body = r.json();
        String appCom = coder.decode3(str(body, "AppCom"));
        String hdVersion = coder.decode3(str(body, "HDVersion"));
        String releaseTime = coder.decode3(str(body, "ReleaseTime"));
        String newest = null;
        for (Device device : server.devices) {
            String[] parts = device.firmwareNew == null ? new String[0] : device.firmwareNew.split("\\.");
            if (parts.length == 4 && parts[0].equalsIgnoreCase(appCom) && parts[3].equalsIgnoreCase(hdVersion)
                    && parts[2].compareTo(releaseTime) > 0
                    && (newest == null || parts[2].compareTo(newest.split("\\.")[2]) > 0)) {
                newest = device.firmwareNew;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("re", coder.encode3(newest == null ? "0" : "1"));
        if (newest != null) {
            reply.addProperty("version", coder.encode3(newest));
            reply.addProperty("downurl", coder.encode3(server.url() + "/firmware/image/" + newest + ".bin"));
            reply.addProperty("md5", coder.encode3(ReplacementServer.md5(newest)));
        }
        return ok(reply);
    }
}
