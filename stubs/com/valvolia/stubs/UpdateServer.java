package com.valvolia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the vendor's update server: a small HTTP server on 127.0.0.1 (a free port) that
 * serves the given version XML file at /version.xml, read again on every request. Put the URL
 * start() returns into the system property valvolia.update.url. A missing file gives 404.
 */
public class UpdateServer {
    private HttpServer mServer;

    public String start(final File versionFile) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/version.xml", exchange -> {
            byte[] body = versionFile.isFile() ? Files.readAllBytes(versionFile.toPath()) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/version.xml";
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }
}
