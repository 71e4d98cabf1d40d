// Stand-in for the cameras answering the smart-link search (core/SmartLinkManager): a UDP socket on
// loopback at setting ep.smartlink.port (4942 on a camera). For a search datagram (5a 0e ff 00, a
// little-endian length, {"session":…}) every online camera answers the sender with 5a 0e ff 01, the
// length and its device JSON (sn, ip, session, binded). Unset, the settings point the app's search
// here: ep.smartlink.broadcast at loopback, and free ports for the cameras' and the app's sockets.
package com.brinovio.camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class CameraSearch implements Runnable {
    private final DatagramSocket socket;

    CameraSearch() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (String setting : new String[] {"ep.smartlink.port", "ep.smartlink.local.port"}) {
            if (System.getProperty(setting) == null) {
                try (DatagramSocket free = new DatagramSocket(0, loopback)) {
                    System.setProperty(setting, String.valueOf(free.getLocalPort()));
                }
            }
        }
        if (System.getProperty("ep.smartlink.broadcast") == null) {
            System.setProperty("ep.smartlink.broadcast", loopback.getHostAddress());
        }
        socket = new DatagramSocket(new InetSocketAddress(loopback, Integer.getInteger("ep.smartlink.port")));
        Thread thread = new Thread(this, "camera-search");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(buffer, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                if (packet.getLength() < 8 || in.getInt() != 0x00ff0e5a) {
                    continue;
                }
                byte[] json = new byte[in.getInt()];
                in.get(json);
                int session = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject().get("session").getAsInt();
                for (FakeCamera camera : FakeCamera.all()) {
                    if (camera.online) {
                        JsonObject device = new JsonObject();
                        device.addProperty("sn", camera.gid);
                        device.addProperty("ip", camera.status.get("localIP").getAsString());
                        device.addProperty("session", session);
                        device.addProperty("binded", camera.bound ? 1 : 0);
                        byte[] reply = device.toString().getBytes(StandardCharsets.UTF_8);
                        byte[] datagram = ByteBuffer.allocate(8 + reply.length).order(ByteOrder.LITTLE_ENDIAN)
                                .putInt(0x01ff0e5a).putInt(reply.length).put(reply).array();
                        socket.send(new DatagramPacket(datagram, datagram.length, packet.getSocketAddress()));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // a closed socket ends the loop; a datagram that is no search is dropped
            }
        }
    }

    void close() {
        socket.close();
    }
}
