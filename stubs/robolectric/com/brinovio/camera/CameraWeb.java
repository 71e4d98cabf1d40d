// Stand-in for the HTTP CGI of a camera being added (core/CGI getSnInfo and getDevTemplate): at the
// address given, /cgi/sys_get?Group=BrinovioInfo answers the camera's gid on the port of setting
// ep.cgi.http.port (80 on a camera) and /elvisionInfo.txt its lens template on ep.cgi.template.port
// (10081); free ports are chosen for the run when they are unset.
package com.brinovio.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

class CameraWeb {
    private final HttpServer cgi;
    private final HttpServer info;

    CameraWeb(String ip) throws IOException {
        InetAddress address = InetAddress.getByName(ip);
        cgi = HttpServer.create(new InetSocketAddress(address, port("ep.cgi.http.port")), 0);
        cgi.createContext("/cgi/sys_get", exchange -> {
            FakeCamera camera = camera(exchange);
            answer(exchange, camera == null ? null : camera.webError ? "<html>Error</html>"
                    : "<BrinovioInfo><gid><string>" + camera.gid + "</string></gid></BrinovioInfo>");
        });
        info = HttpServer.create(new InetSocketAddress(address, port("ep.cgi.template.port")), 0);
        info.createContext("/elvisionInfo.txt", exchange -> {
            FakeCamera camera = camera(exchange);
            answer(exchange, camera == null ? null : camera.lensTemplate);
        });
        cgi.start();
        info.start();
    }

    private static int port(String setting) throws IOException {
        if (System.getProperty(setting) == null) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty(setting, String.valueOf(free.getLocalPort()));
            }
        }
        return Integer.getInteger(setting);
    }

    /** The camera at the address the request came to. */
    private static FakeCamera camera(HttpExchange exchange) {
        return FakeCamera.at(exchange.getLocalAddress().getAddress().getHostAddress());
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    void close() {
        cgi.stop(0);
        info.stop(0);
    }
}
