/*
 * Runs a small HTTP server on the loopback address at a free port and answers every request to its
 * path with status 200 and the current body as UTF-8. Tests assign body between requests. url()
 * builds the address that the app is pointed at, and stop() shuts the server down.
 */
package com.pridalor.feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Test data served on 127.0.0.1: one path, its body set by the test. */
final class LoopbackJson {
    private final HttpServer server;
    private final String path;
    /**
     * Volatile because the server's handler thread reads the body while the test thread writes it;
     * it starts as "{}".
     */
    volatile String body = "{}";

    LoopbackJson(String path) throws IOException {
        this.path = path;
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the character count, so multi-byte UTF-8 text such
            // as Hebrew is sent in full.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
