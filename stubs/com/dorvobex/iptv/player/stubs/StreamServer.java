package com.dorvobex.iptv.player.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the provider's stream server (not part of the app): an HTTP server on 127.0.0.1, on a free
 * port, that serves the given bytes for /live/<user>/<pass>/<id>.ts while it is open and 404 for other paths.
 */
public class StreamServer implements Closeable {

    private final HttpServer server;

    public StreamServer(byte[] stream) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().matches("/live/[^/]+/[^/]+/[^/]+\\.ts")) {
                exchange.sendResponseHeaders(200, stream.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(stream);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The server's address, as a connection's domain_url. */
    public String getDomainUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
