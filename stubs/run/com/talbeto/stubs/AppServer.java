/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on loopback that
 * answers the requests the app's Api classes send (login, echo, device, seq, red limit, system
 * config, app version) as JSON {"code", "msg", "data"}. It is a sign-in stand-in: it accepts any
 * device and checks nothing but its own tokens. Positions, versions and the gift come from its
 * settings file, stubs/run/app-server.json.
 */
package com.talbeto.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    public static final Path SETTINGS = Path.of("stubs/run/app-server.json");

    private final JSONObject settings;
    private final HttpServer server;

    /** device id (the login's code) -> uid */
    private final Map<String, String> users = new HashMap<>();
    /** token -> uid */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    /** uid -> times of its requests made with a valid token */
    private final Map<String, List<Long>> activity = new HashMap<>();
    /** the path of every request, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** uid -> the device details it reported */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private int nextUid = 100001;
    private int seq = 0;

    public AppServer() throws IOException {
        settings = JSON.parseObject(Files.readString(SETTINGS));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The address to point ApiUtils.SERVER_URL at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = text.isEmpty() ? null : JSON.parseObject(text);
        if (body == null) {
            body = new JSONObject();
        }
        String uid = tokens.get(exchange.getRequestHeaders().getFirst("A-Token-Header"));
        if (uid != null) {
            activity.computeIfAbsent(uid, k -> new ArrayList<>()).add(System.currentTimeMillis());
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put("msg", "ok");
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        switch (path) {
            case "/api/login":
                answer.put("data", login(body));
                break;
            case "/api/echo":
                if (uid == null) {
                    refuse(answer);
                }
                break;
            case "/api/device":
                boolean stored = uid != null && body.getString("id") != null;
                if (stored) {
                    devices.put(uid, body);
                }
                answer.put("data", stored);
                break;
            case "/api/seq":
                answer.put("data", ++seq);
                break;
            case "/api/redlimit":
                if (uid == null) {
                    refuse(answer);
                } else {
                    answer.put("data", redLimit(uid));
                }
                break;
            case "/api/sysconfig":
                answer.put("data", systemConfig(body));
                break;
            case "/api/appver":
                answer.put("data", settings.getJSONObject("versions").getJSONObject(body.getString("channel")));
                break;
            default:
                answer.put("code", 404);
                answer.put("msg", "no such api: " + path);
        }
        System.out.println("server: " + path + " " + text + " -> " + answer.toJSONString());
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void refuse(JSONObject answer) {
        answer.put("code", 401);
        answer.put("msg", "invalid token");
    }

    /** A device not seen before is registered; every login issues a fresh token. */
    private JSONObject login(JSONObject req) {
        JSONObject data = new JSONObject();
        String device = req.getString("code");
        String uid = users.get(device);
        if (uid == null) {
            uid = String.valueOf(nextUid++);
            users.put(device, uid);
            JSONObject gift = new JSONObject();
            gift.put("money", settings.getString("gift"));
            data.put("gift", gift);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        logins.merge(uid, 1, Integer::sum);
        data.put("id", uid);
        data.put("atoken", token);
        return data;
    }

    private JSONObject redLimit(String uid) {
        long now = System.currentTimeMillis();
        List<Long> times = activity.get(uid);
        JSONObject data = new JSONObject();
        data.put("reg_count", users.size());
        data.put("login_count", logins.get(uid));
        data.put("key_count", (int) tokens.values().stream().filter(uid::equals).count());
        data.put("active_count", times.size());
        data.put("active_cpm", (int) times.stream().filter(t -> now - t < 60000).count());
        return data;
    }

    /** The first configured entry whose channel, os and app_ver (where given) match the request. */
    private JSONObject systemConfig(JSONObject req) {
        JSONArray configs = settings.getJSONArray("system_configs");
        for (int i = 0; i < configs.size(); i++) {
            JSONObject entry = configs.getJSONObject(i);
            if (matches(entry, req, "channel") && matches(entry, req, "os") && matches(entry, req, "app_ver")) {
                return entry.getJSONObject("config");
            }
        }
        return null;
    }

    private static boolean matches(JSONObject entry, JSONObject req, String key) {
        return !entry.containsKey(key) || Objects.equals(entry.getString(key), req.getString(key));
    }
}
