/*
 * Stand-in for the app's configuration server (served by no registry): the ad configuration of
 * api/request/HttpRequestThread (hosts sso.appbackend.example and tsso.appbackend.example:88) and
 * the subscription configuration of crypto/ApiClient (host api.backend.example). It decrypts the
 * DESede request bodies with the keys the app derives through TextEncoder, keeps a log of the
 * decrypted requests, and answers from its configuration file (config.json next to this file,
 * read from the working directory, or a file given).
 * The host names stay the app's; a JVM setting points them at the machine running this server.
 */
package com.ixrebex.stub.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrebex.xvideoplayer.crypto.TextEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {

    public static final String SHUFFLE_INFO_PATH = "/zone/1.0.1/shuffleClient/getShuffleInfo.htm";
    public static final String COUNTRY_CONFIG_PATH = "/zone/1.0.1/shuffleClient/getSubscribeCountryConfig.htm";

    /** The subscription configuration client's host; the ad configuration posts to the sso hosts. */
    public static final String API_HOST = "api.backend.example";

    /** The key texts as the app gives them to TextEncoder (mode 3). */
    private static final String AD_CONFIG_KEY = "YOUR_DES_KEY";              // HttpRequestThread
    private static final String SUBSCRIPTION_KEY = "REQUEST_KEY_PLACEHOLDER"; // ApiClient

    private static final String DEFAULT_CONFIG = "stubs/com/ixrebex/stub/config/config.json";

    /** One request as received and decrypted. */
    public static class LoggedRequest {
        /** Host header without its port, e.g. "sso.appbackend.example". */
        public final String host;
        public final String path;
        /** "ads" (HttpRequestThread's key), "subscription" (ApiClient's key) or null (undecryptable). */
        public final String client;
        /** The decrypted JSON body, or null. */
        public final String json;
        public final int status;

        LoggedRequest(String host, String path, String client, String json, int status) {
            this.host = host;
            this.path = path;
            this.client = client;
            this.json = json;
            this.status = status;
        }

        @Override
        public String toString() {
            return status + " " + host + path + " [" + client + "] " + json;
        }
    }

    private final HttpServer server;
    private final JsonObject config;
    private final List<LoggedRequest> requests = new ArrayList<>();

    /** A server on the given port (0 picks a free one) answering from the shipped config.json. */
    public ConfigServer(int port) throws IOException {
        this(port, defaultConfigFile());
    }

    public ConfigServer(int port, File configFile) throws IOException {
        this(HttpServer.create(new InetSocketAddress(port), 0), configFile);
    }

    /** Answers on a server it shares with other stand-ins: its "/" takes the paths they don't. */
    public ConfigServer(HttpServer server) throws IOException {
        this(server, defaultConfigFile());
    }

    private ConfigServer(HttpServer server, File configFile) throws IOException {
        config = JsonParser.parseString(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        this.server = server;
        server.createContext("/", this::handle);
    }

    public ConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<LoggedRequest> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());

        // The Host header names the client; if its key does not open the body, the other one may.
        boolean subscription = API_HOST.equalsIgnoreCase(host);
        String json = decrypt(body, subscription ? SUBSCRIPTION_KEY : AD_CONFIG_KEY);
        if (json == null) {
            json = decrypt(body, subscription ? AD_CONFIG_KEY : SUBSCRIPTION_KEY);
            subscription = !subscription;
        }

        JsonElement answer = null;
        if (json != null && "POST".equals(exchange.getRequestMethod())) {
            if (SHUFFLE_INFO_PATH.equals(path)) {
                answer = subscription ? config.get("shuffleInfo") : adChannels(json);
            } else if (COUNTRY_CONFIG_PATH.equals(path)) {
                answer = config.get("countryConfig");
            }
        }
        int status = json == null ? 400 : answer == null ? 404 : 200;
        synchronized (this) {
            requests.add(new LoggedRequest(host, path, json == null ? null : subscription ? "subscription" : "ads", json, status));
        }

        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The ad channel lists, with the request's action id (its "name" field) echoed back. */
    private JsonElement adChannels(String requestJson) {
        JsonObject answer = new JsonObject();
        JsonElement name = JsonParser.parseString(requestJson).getAsJsonObject().get("name");
        answer.addProperty("actionId", name != null ? name.getAsString() : "/shuffleClient/getShuffleInfo.htm");
        for (String key : config.getAsJsonObject("adChannels").keySet()) {
            answer.add(key, config.getAsJsonObject("adChannels").get(key));
        }
        return answer;
    }

    /** The decrypted body if the key opens it to a JSON object, else null. */
    private static String decrypt(byte[] body, String keyText) {
        try {
            byte[] key = TextEncoder.encode(keyText, 3, "UTF-8").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            String json = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
            JsonParser.parseString(json).getAsJsonObject();
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static File defaultConfigFile() {
        return new File(System.getProperty("user.dir"), DEFAULT_CONFIG);
    }

    /** Usage: ConfigServer [--config FILE] PORT... (one listener per port, e.g. 80 88). */
    public static void main(String[] args) throws IOException {
        File configFile = defaultConfigFile();
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--config".equals(args[i])) configFile = new File(args[++i]);
            else ports.add(Integer.parseInt(args[i]));
        }
        if (ports.isEmpty()) ports.add(80);
        for (int port : ports) {
            ConfigServer server = new ConfigServer(port, configFile).start();
            System.out.println("Config server stand-in on port " + server.getPort() + " answering from " + configFile);
        }
    }
}
