// Plain stand-in of the server that places calls: JSON over the JDK's HTTP (80) and HTTPS (443) servers, state in memory.
package com.welrevex.uc.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStandIn {
    /** Seconds a token lives. */
    public static final long TTL = 3600;
    private static final List<String> SKUS = Arrays.asList("uc_week", "uc_month", "uc_year");
    private static final Map<String, List<String>> COUNTRIES = Map.of(
            "com.welrevex.uc", Arrays.asList("1", "972"), "com.welrevex.uci", Arrays.asList("*"));
    private static ServerStandIn current;
    private static HttpServer http;
    private static HttpsServer https;

    private final Set<String> coupons = new HashSet<>();
    private final Set<String> trials = new HashSet<>();
    /** token -> expiry, ms */
    private final Map<String, Long> tokens = new HashMap<>();
    private JSONObject lastCall;

    /** A refused request: HTTP status and error text. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    /** Starts both servers unless they run, and forgets all state. */
    public static synchronized ServerStandIn start() {
        current = new ServerStandIn();
        try {
            if (http == null) {
                serve();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    private static void serve() throws Exception {
        char[] password = System.getProperty("uc.server.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("uc.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("localhost", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", ServerStandIn::exchange);
            server.start();
        }
    }

    public void stop() {
        synchronized (ServerStandIn.class) {
            if (http != null) {
                http.stop(0);
                https.stop(0);
                http = null;
                https = null;
            }
        }
    }

    public synchronized void registerCoupon(String code) {
        coupons.add(code);
    }

    /** The last call placed: {caller, callee, auth}, or null. */
    public synchronized JSONObject lastCall() {
        return lastCall;
    }

    private static void exchange(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ServerStandIn server;
            synchronized (ServerStandIn.class) {
                server = current;
            }
            answer = server.answer(exchange.getRequestURI().getPath(), form(exchange.getRequestURI().getRawQuery()), body);
        } catch (Refusal e) {
            status = e.status;
            answer = new JSONObject(Map.of("error", e.getMessage()));
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject(Map.of("error", String.valueOf(e)));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
        }
        return fields;
    }

    private synchronized JSONObject answer(String path, Map<String, String> query, String body) throws Exception {
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        switch (path) {
            case "/status":
                return new JSONObject().put("status", "online");
            case "/countries":
                List<String> codes = COUNTRIES.get(query.get("package"));
                if (codes == null) {
                    throw new Refusal(404, "unknown package");
                }
                return new JSONObject().put("codes", new JSONArray(codes));
            case "/products":
                return new JSONObject().put("skus", new JSONArray(SKUS)).put("trial", !trials.contains(query.get("device")));
            case "/verify":
                return new JSONObject().put("ttl", (expiry(in.optString("token")) - System.currentTimeMillis()) / 1000);
            case "/coupon":
                if (!coupons.remove(in.optString("coupon"))) {
                    throw new Refusal(403, "unknown coupon");
                }
                return issue();
            case "/trial":
                if (!trials.add(in.optString("device"))) {
                    throw new Refusal(403, "trial already used");
                }
                return issue();
            case "/register":
                Map<String, String> purchase = form(body);
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(BillingStandIn.publicKey());
                signature.update(purchase.get("data").getBytes(StandardCharsets.UTF_8));
                if (!signature.verify(Base64.getDecoder().decode(purchase.get("signature")))) {
                    throw new Refusal(403, "invalid purchase signature");
                }
                return issue().put("token", new JSONObject(purchase.get("data")).getString("purchaseToken"));
            case "/call":
                expiry(in.optString("auth"));
                if (!in.optString("caller").matches("\\d+") || !in.optString("callee").matches("\\d+")) {
                    throw new Refusal(400, "invalid number");
                }
                lastCall = in;
                return new JSONObject().put("status", "calling");
            default:
                throw new Refusal(404, "not found");
        }
    }

    private JSONObject issue() throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TTL * 1000);
        return new JSONObject().put("auth", token);
    }

    /** The expiry of a live token; an unknown or expired one is refused. */
    private long expiry(String token) throws Refusal {
        Long expiry = tokens.get(token);
        if (expiry == null) {
            throw new Refusal(404, "unknown token");
        }
        if (expiry <= System.currentTimeMillis()) {
            throw new Refusal(401, "token expired");
        }
        return expiry;
    }
}
