// Stand-in for the cameras' LAN side that core/CGI talks to: a TCP listener at a loopback address at
// the CGI port (setting ep.cgi.port, 4941 by default; a free port is chosen for the run when it is
// unset). A request is a big-endian length and JSON; the reply is an 8-byte header (zero, big-endian
// length) and the JSON of the camera whose localIP the app connected to. There is one listener at each
// bound camera's address and one at the address of the cameras being added (FakeCamera.SETUP_IP).
package com.brinovio.camera;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class CameraLan implements Runnable {
    private final ServerSocket server = new ServerSocket();

    /** Listens at this address: the cameras whose localIP it is answer there. */
    CameraLan(InetAddress address) throws IOException {
        if (System.getProperty("ep.cgi.port") == null) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("ep.cgi.port", String.valueOf(free.getLocalPort()));
            }
        }
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, Integer.getInteger("ep.cgi.port")));
        Thread thread = new Thread(this, "camera-lan");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                FakeCamera camera = FakeCamera.at(socket.getLocalAddress().getHostAddress());
                if (camera != null) {
                    byte[] reply = camera.lan(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    socket.getOutputStream().write(ByteBuffer.allocate(8 + reply.length)
                            .putInt(0).putInt(reply.length).put(reply).array());
                }
            } catch (IOException e) {
                // a closed listener ends the loop; a broken request only ends its connection
            }
        }
    }

    void close() throws IOException {
        server.close();
    }
}
