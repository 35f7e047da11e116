/*
 * Runs an HTTP server on a free loopback port that stands in for the panchang, time-zone and
 * geocoding services during tests. The constructor starts the server and points the panchang.url,
 * timezone.url and geocoder.url system properties at it, so it has to be built before anything
 * reads those properties, and stop() frees the port after each test. Tests fill answers by path
 * before acting, then read asked or last() to see which requests went out. waitUntil drives the
 * Robolectric main looper until a check passes.
 */
package com.ixrelor;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * The panchang, time-zone and geocoding services for a test: a server on 127.0.0.1 that answers
 * each path with the body set for it (404 where none is set) and records what it was asked, with
 * the app's and the geocoder stand-in's addresses pointed at it.
 */
class FakeServices {
    static final String PANCHANG = "/v1/basic_panchang";
    static final String TIMEZONE = "/timezoneJSON";
    static final String GEOCODE = "/geocode";

    final Map<String, String> answers = new ConcurrentHashMap<>();
    /** "METHOD path?query", in the order asked */
    final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    FakeServices() throws IOException {
        // Port 0 lets the system choose a free port. The real port is read back below to build the
        // service addresses.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Only the path picks the body, so any query string gets the same answer. A path with
            // no answer gets a 404 with an empty JSON object as its body.
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("panchang.url", base + PANCHANG);
        System.setProperty("timezone.url", base + TIMEZONE);
        System.setProperty("geocoder.url", base + GEOCODE);
    }

    void stop() {
        server.stop(0);
    }

    /** The last request asked of a path, or null. */
    String last(String path) {
        String found = null;
        for (String request : asked) {
            // The loop keeps overwriting found, so the latest match wins: two panchang POSTs give
            // the second. Requests to the path without a query never match.
            if (request.contains(" " + path + "?")) found = request;
        }
        return found;
    }

    /** Runs the main looper, where the app's background tasks post their results, until done. */
    static void waitUntil(BooleanSupplier done) {
        // 500 rounds with a 20 ms sleep give roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
