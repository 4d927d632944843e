/*
 * Replacements for the servers that the app talks to and that can't be reached here, started on
 * this machine: the app's REST backend with its static uploads (Backend), the cinema chain's
 * now-showing feed (CinemaFeed) and the movie database's API (MovieDatabase) on one HTTP port, and
 * the Payfast billing stand-in (PayfastStandIn) over HTTPS. Their data comes from stubs/data.json.
 * The app finds them through the system properties that pom.xml sets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Stubs {

    public static final int HTTP_PORT = 18080, HTTPS_PORT = 18443;

    public static Backend backend;
    public static CinemaFeed feed;
    public static MovieDatabase movieDatabase;
    public static PayfastStandIn payfast;
    private static HttpServer http;

    /** Starts the servers once per class loader, and returns at once when they run already. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        backend = new Backend(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/api/", backend);
        http.createContext("/static/uploads/", backend::upload);
        feed = new CinemaFeed(data.getJSONArray("feed"));
        http.createContext("/feed/", feed);
        http.createContext("/feed/posters/", feed::poster);
        movieDatabase = new MovieDatabase(data.getJSONObject("tmdb"));
        http.createContext("/tmdb/3/", movieDatabase);
        http.createContext("/tmdb/images/", movieDatabase::image);
        http.start();

        String store = System.getProperty("javax.net.ssl.keyStore", "target/tls.p12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        payfast = new PayfastStandIn();
        https.createContext("/eng/", payfast);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stubs on http://127.0.0.1:" + HTTP_PORT + "/ and https://127.0.0.1:" + HTTPS_PORT + "/");
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The placeholder image that uploads and posters answer. */
    static void placeholder(HttpExchange exchange) throws IOException {
        // Every upload and poster gets the same PNG, read from disk again on each request.
        send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/placeholder.png")));
    }

    static void json(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject error(String message) {
        return object("error", message);
    }

    /** One JSON object of the given names and values. */
    static JSONObject object(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
