// Stand-in for the game's server: answers the RN module's requests (KV config, activity lists,
// notifications, invitation pre-bind, bundle files) on a loopback port, from the data a test gives it.
package com.bytedance.ttgame.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {
    public static final String KV_CONFIG = "/gsdk/rn/kv_config";
    public static final String ACTIVITY_LIST_V2 = "/gsdk/rn/activity/v2/list";
    public static final String ACTIVITY_LIST_V3 = "/gsdk/rn/activity/v3/list";
    public static final String NOTIFY_LIST = "/gsdk/rn/notify/list";
    public static final String PRE_BIND = "/gsdk/rn/invitation/pre_bind";
    public static final String PRE_BIND_V2 = "/gsdk/rn/invitation/pre_bind_v2";
    public static final String BUNDLE_PREFIX = "/gsdk/rn/bundle/";
    public static final String ECHO = "/echo";

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** Header names are case-insensitive; the first value of each. */
        public final Map<String, String> headers;
        public final String contentType;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(query);
            this.form = Collections.unmodifiableMap(form);
            this.headers = Collections.unmodifiableMap(headers);
            this.contentType = contentType;
            this.body = body;
        }

        /** The form value of {@code name}, else its query value, else null. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    private HttpServer server;
    private ExecutorService executor;
    private JSONObject kvConfig = new JSONObject();
    private JSONArray scenes = new JSONArray();
    private JSONArray notifications = new JSONArray();
    private final Set<String> invitationCodes = new HashSet<>();
    private final Map<String, byte[]> bundles = new HashMap<>();
    private final Map<String, String> faults = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.createContext("/", this::handle);
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** "http://<loopback host>:<port>", without a trailing slash. */
    public synchronized String getUrl() {
        if (server == null) {
            throw new IllegalStateException("the server is not started");
        }
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (host.indexOf(':') >= 0) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort();
    }

    public synchronized void setKvConfig(JSONObject config) {
        kvConfig = config == null ? new JSONObject() : copy(config);
    }

    public synchronized void setScenes(JSONArray value) {
        scenes = value == null ? new JSONArray() : copy(value);
    }

    public synchronized void setNotifications(JSONArray value) {
        notifications = value == null ? new JSONArray() : copy(value);
    }

    public synchronized void addInvitationCode(String code) {
        invitationCodes.add(code);
    }

    public synchronized void putBundle(String name, byte[] bytes) {
        bundles.put(name, bytes.clone());
    }

    /** fault: "code" (code -1), "json" (a reply that is not JSON), "http" (HTTP 500), or null to clear. */
    public synchronized void setFault(String path, String fault) {
        if (fault == null) {
            faults.remove(path);
        } else if ("code".equals(fault) || "json".equals(fault) || "http".equals(fault)) {
            faults.put(path, fault);
        } else {
            throw new IllegalArgumentException("unknown fault " + fault);
        }
    }

    /** The requests received for {@code path}, oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Every request received, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> query = parseParams(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = contentType != null
                    && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                    ? parseParams(body) : new LinkedHashMap<>();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            Request request = new Request(method, path, query, form, headers, contentType, body);
            String fault;
            synchronized (this) {
                requests.add(request);
                fault = faults.get(path);
            }
            if ("http".equals(fault)) {
                send(exchange, 500, "text/plain; charset=utf-8", "server error");
            } else if ("json".equals(fault)) {
                send(exchange, 200, "text/html; charset=utf-8", "<html>not json</html>");
            } else if ("code".equals(fault)) {
                sendJson(exchange, 200, result(-1, "server error"));
            } else {
                route(exchange, request);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, Request request) throws IOException, JSONException {
        String path = request.path;
        String method = path.startsWith(BUNDLE_PREFIX) || KV_CONFIG.equals(path) || ACTIVITY_LIST_V2.equals(path)
                || ACTIVITY_LIST_V3.equals(path) || NOTIFY_LIST.equals(path) ? "GET"
                : PRE_BIND.equals(path) || PRE_BIND_V2.equals(path) ? "POST" : null;
        if (method != null && !method.equals(request.method)) {
            sendJson(exchange, 405, result(405, "method not allowed"));
            return;
        }
        String sceneId = request.query.get("scene_id");
        synchronized (this) {
            if (KV_CONFIG.equals(path)) {
                sendJson(exchange, 200, result(0, "success").put("data", kvConfig));
            } else if (ACTIVITY_LIST_V2.equals(path)) {
                JSONArray list = new JSONArray();
                for (JSONObject scene : scenes(sceneId)) {
                    list.put(scene);
                }
                sendJson(exchange, 200, result(0, "success").put("data", new JSONObject().put("scenes", list)));
            } else if (ACTIVITY_LIST_V3.equals(path)) {
                JSONObject data = new JSONObject();
                for (JSONObject scene : scenes(sceneId)) {
                    String id = scene.optString("scene_id");
                    JSONArray activities = data.optJSONArray(id) != null ? data.getJSONArray(id) : new JSONArray();
                    JSONArray given = scene.optJSONArray("activities");
                    for (int i = 0; given != null && i < given.length(); i++) {
                        activities.put(given.get(i));
                    }
                    data.put(id, activities);
                }
                sendJson(exchange, 200, result(0, "success").put("data", data));
            } else if (NOTIFY_LIST.equals(path)) {
                String ruleId = request.query.get("rule_id");
                JSONArray list = new JSONArray();
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject entry = notifications.getJSONObject(i);
                    if (matches(sceneId, entry.optString("scene_id")) && matches(ruleId, entry.optString("id"))) {
                        list.put(entry);
                    }
                }
                sendJson(exchange, 200, result(0, "success").put("data", list));
            } else if (PRE_BIND.equals(path)) {
                sendJson(exchange, 200, result(0, "success"));
            } else if (PRE_BIND_V2.equals(path)) {
                if (invitationCodes.contains(request.form.get("invitation_code"))) {
                    sendJson(exchange, 200, result(0, "success"));
                } else {
                    sendJson(exchange, 200, result(10001, "invalid invitation code"));
                }
            } else if (path.startsWith(BUNDLE_PREFIX)) {
                byte[] bytes = bundles.get(path.substring(BUNDLE_PREFIX.length()));
                if (bytes == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "no such bundle");
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
            } else if (ECHO.equals(path)) {
                JSONObject echo = new JSONObject()
                        .put("method", request.method)
                        .put("query", new JSONObject(request.query))
                        .put("contentType", request.contentType == null ? JSONObject.NULL : request.contentType)
                        .put("body", request.body);
                sendJson(exchange, 200, echo);
            } else {
                sendJson(exchange, 404, result(404, "not found"));
            }
        }
    }

    private List<JSONObject> scenes(String sceneId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.getJSONObject(i);
            if (matches(sceneId, scene.optString("scene_id"))) {
                result.add(scene);
            }
        }
        return result;
    }

    /** A filter that is not given matches everything. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject copy(JSONObject value) {
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray copy(JSONArray value) {
        try {
            return new JSONArray(value.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parseParams(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
