/*
 * Stand-in for the thermometer app's cloud server (the real one is not available here), written from
 * the client code in net/ThermometerApi.java and net/VersionXmlParser.java. It serves:
 *   POST /apitest.php   form api + data (JSON): register, login, save, realtimetemp
 *   POST /getdata.php   form user_id, query_start, query_end -> one "[utc, temp]" item per line
 *   GET  /thermometer/version_uemi.xml and the APK files published through publishApk(...)
 * Everything (users, readings, published APKs) is kept in memory only; nothing is canned.
 */
package com.lannomex.thermometer.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {
    private static final String APK_PREFIX = "/thermometer/thermometer_v", APK_SUFFIX = ".apk";

    private static final class User {
        final String id, passwordMd5, appkey;
        User(String id, String passwordMd5, String appkey) { this.id = id; this.passwordMd5 = passwordMd5; this.appkey = appkey; }
    }
    private static final class Reading { // device fields are kept as sent, though nothing reads them back
        final long utc; final double temp; final String deviceId, device, uid;
        Reading(long utc, double temp, String deviceId, String device, String uid) {
            this.utc = utc; this.temp = temp; this.deviceId = deviceId; this.device = device; this.uid = uid;
        }
    }
    private static final class Apk {
        final int code; final String name; final byte[] bytes;
        Apk(int code, String name, byte[] bytes) { this.code = code; this.name = name; this.bytes = bytes; }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByLogin = Collections.synchronizedMap(new HashMap<String, User>());
    private final Map<String, User> usersById = Collections.synchronizedMap(new HashMap<String, User>());
    private final Map<String, List<Reading>> readings = Collections.synchronizedMap(new HashMap<String, List<Reading>>());
    private final Map<Integer, Apk> apks = Collections.synchronizedMap(new TreeMap<Integer, Apk>());
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private int nextUserId = 1;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static CloudServer start(int port) throws IOException { return new CloudServer(port); }
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** Publishes an APK version; it is listed in version_uemi.xml and served from its apkUrl. */
    public void publishApk(int versionCode, String versionName, byte[] apk) {
        apks.put(versionCode, new Apk(versionCode, versionName, apk.clone()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equals("/apitest.php") || path.equals("/getdata.php")) {
                if (!method.equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                if (path.equals("/apitest.php")) send(ex, 200, "application/json", api(form.get("api"), form.get("data")));
                else send(ex, 200, "application/json", getData(form));
            } else if (path.equals("/thermometer/version_uemi.xml") && method.equals("GET")) {
                send(ex, 200, "text/xml", versionXml());
            } else if (path.startsWith(APK_PREFIX) && path.endsWith(APK_SUFFIX) && method.equals("GET")) {
                Apk apk = null;
                try {
                    apk = apks.get(Integer.valueOf(path.substring(APK_PREFIX.length(), path.length() - APK_SUFFIX.length())));
                } catch (NumberFormatException ignored) { }
                if (apk == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, "application/vnd.android.package-archive", apk.bytes);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private String api(String api, String data) {
        JsonObject d;
        try {
            JsonElement e = data == null ? null : gson.fromJson(data, JsonElement.class);
            d = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) { d = null; }
        if (api == null || d == null) return msg("error");
        switch (api) {
            case "register": {
                String login = str(d, "login"), pw = str(d, "password");
                if (login == null || pw == null || login.isEmpty()) return msg("error");
                synchronized (this) {
                    if (usersByLogin.containsKey(login)) return msg("用户名存在");
                    User u = new User(String.valueOf(nextUserId++), pw, newAppkey());
                    usersByLogin.put(login, u);
                    usersById.put(u.id, u);
                }
                return msg("注册成功");
            }
            case "login": {
                String login = str(d, "login"), pw = str(d, "password");
                User u = login == null ? null : usersByLogin.get(login);
                if (u == null || pw == null || !u.passwordMd5.equalsIgnoreCase(pw)) return msg("登录失败");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("msg", "登录成功"); r.put("user_id", u.id); r.put("appkey", u.appkey);
                return gson.toJson(r);
            }
            case "save": {
                String userId = str(d, "user_id");
                if (userId == null || !usersById.containsKey(userId)) return msg("登录失败");
                Reading r;
                try {
                    r = new Reading(Long.parseLong(str(d, "utc")), Double.parseDouble(str(d, "temp")),
                            str(d, "device_id"), str(d, "device"), str(d, "uid"));
                } catch (RuntimeException e) { return msg("error"); }
                synchronized (readings) {
                    List<Reading> list = readings.get(userId);
                    if (list == null) readings.put(userId, list = new ArrayList<>());
                    list.add(r);
                }
                return msg("save");
            }
            case "realtimetemp": {
                Reading newest = null;
                for (Reading r : readingsOf(str(d, "user_id"))) if (newest == null || r.utc > newest.utc) newest = r;
                if (newest == null) return msg("无云端数据");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("msg", "云端最后数据"); r.put("utc", newest.utc); r.put("temp", newest.temp);
                return gson.toJson(r);
            }
            default:
                return msg("error");
        }
    }

    /* The client picks values out with greedy regexes that break when several "[utc, temp]" items share
     * one line (utc would read "u, t]" and the last temp "t]"), so each item goes on its own line. */
    private String getData(Map<String, String> form) {
        long start, end;
        try {
            start = Long.parseLong(form.get("query_start").trim());
            end = Long.parseLong(form.get("query_end").trim());
        } catch (RuntimeException e) { return "[]"; }
        List<Reading> hits = new ArrayList<>();
        for (Reading r : readingsOf(form.get("user_id"))) if (r.utc >= start && r.utc <= end) hits.add(r);
        if (hits.isEmpty()) return "[]";
        hits.sort((a, b) -> Long.compare(a.utc, b.utc));
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < hits.size(); i++) {
            sb.append(i == 0 ? "\n[" : ",\n[").append(hits.get(i).utc).append(", ")
              .append(BigDecimal.valueOf(hits.get(i).temp).toPlainString()).append(']');
        }
        return sb.append("\n]").toString();
    }

    private String versionXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        synchronized (apks) {
            for (Apk a : apks.values()) {
                sb.append("  <information>\n    <versionCode>").append(a.code).append("</versionCode>\n")
                  .append("    <versionName>").append(xml(a.name)).append("</versionName>\n")
                  .append("    <apkUrl>").append(xml(baseUrl() + APK_PREFIX + a.code + APK_SUFFIX)).append("</apkUrl>\n")
                  .append("    <description>").append(xml("Version " + a.name + " (" + a.bytes.length + " bytes)"))
                  .append("</description>\n  </information>\n");
            }
        }
        return sb.append("</update>\n").toString();
    }

    private List<Reading> readingsOf(String userId) {
        synchronized (readings) {
            List<Reading> list = userId == null ? null : readings.get(userId);
            return list == null ? new ArrayList<Reading>() : new ArrayList<>(list);
        }
    }

    private String newAppkey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String msg(String m) { return gson.toJson(Collections.singletonMap("msg", m)); }
    private static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // fixed Content-Length
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
