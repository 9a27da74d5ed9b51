package com.branozo.onesdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BI server that NotificationBroadcaster reports to. It listens at the URL that
 * onesdk.properties names (httpsUrl + biPath), keeps each POSTed body for whoever started it,
 * prints it and answers 200.
 */
public class BiCollector {

    private final HttpServer server;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    public BiCollector(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    in.transferTo(body);
                }
                String events = body.toString(StandardCharsets.UTF_8);
                if ("POST".equals(exchange.getRequestMethod())) {
                    System.out.println("BI collector received: " + events);
                    posts.add(events);
                }
                exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The next POSTed body, or null when none arrives within the timeout.
     */
    public String nextPost(long timeout, TimeUnit unit) throws InterruptedException {
        return posts.poll(timeout, unit);
    }

    public void stop() {
        server.stop(0);
    }
}
