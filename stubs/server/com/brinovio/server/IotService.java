// Stands in for the IOT status/firmware server on port 5003: device status by uuid,
// whether a newer firmware exists, and an upgrade whose progress advances on each poll.
package com.brinovio.server;

import com.brinovio.server.ReplacementServer.Device;
import com.brinovio.server.ReplacementServer.Reply;
import com.brinovio.server.ReplacementServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import static com.brinovio.server.ReplacementServer.obj;
import static com.brinovio.server.ReplacementServer.ok;
import static com.brinovio.server.ReplacementServer.str;

class IotService {
    /** Progress codes the app counts as "in progress", one per poll, then 100107 (done). */
    private static final int[] STEP_CODES = {100101, 100102, 100103, 100105};
    private static final int DONE = 100107;
    private static final int FAILED = 100104;

    private final ReplacementServer server;

    IotService(ReplacementServer server) {
        this.server = server;
        server.route("/firmware/queryDeviceByUUID", this::status);
        server.route("/firmware/isUpgrade", this::isUpgrade);
        server.route("/firmware/upgrade", this::upgrade);
        server.route("/firmware/upgradeProgress", this::progress);
    }

    /** The camera if the IOT server knows it, else null. */
    private Device known(String uuid) {
        Device device = server.device(uuid);
        return device == null || device.notOnIot ? null : device;
    }

    private static boolean hasNewer(Device device) {
        return device.firmwareNew != null && !device.firmwareNew.equals(device.firmware);
    }

    private Reply status(Request r) {
        JsonArray data = new JsonArray();
        for (JsonElement uuid : r.parse().getAsJsonArray()) {
            Device device = known(uuid.getAsString());
            if (device != null) {
                data.add(obj("uuid", device.uuid, "deviceStatus", device.online ? "online" : "offline"));
            }
        }
        return ok(obj("code", 200, "data", data));
    }

    private Reply isUpgrade(Request r) {
        Device device = known(r.query.get("uuid"));
        if (device == null) {
            return ok(obj("code", 404, "message", "unknown device"));
        }
        return ok(obj("code", 200, "data", obj("currentVersion", device.firmware,
                "newVersion", hasNewer(device) ? device.firmwareNew : null)));
    }

    private Reply upgrade(Request r) {
        Device device = known(str(r.json(), "uuid"));
        boolean started = device != null && hasNewer(device);
        if (started && device.upgradeStep < 0) {
            device.upgradeStep = 0;
        }
        return ok(obj("code", 200, "data", started));
    }

    private Reply progress(Request r) {
        Device device = known(r.query.get("uuid"));
        if (device == null || device.upgradeStep < 0) {
            return ok(obj("code", FAILED, "message", "no upgrade running"));
        }
        if (device.upgradeStep < STEP_CODES.length) {
            int step = device.upgradeStep++;
            return ok(obj("code", STEP_CODES[step], "message", "upgrading",
                    "data", obj("progress", (step + 1) * 100 / (STEP_CODES.length + 1), "uuid", device.uuid)));
        }
        if (hasNewer(device)) {
            device.firmware = device.firmwareNew;
        }
        return ok(obj("code", DONE, "message", "done", "data", obj("progress", 100, "uuid", device.uuid)));
    }
}
