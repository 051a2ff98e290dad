// Stand-in for the management server that GetConfig's URLs name. It listens on a free loopback port
// and is reached through the JVM's HTTP proxy settings, so the app's own URLs stay as written. It
// answers from the files under stubs/server: devices/<device_id>.json is a known device's config,
// Uploads/ holds the files to download, and an APK in Uploads/App/ is offered as a newer version.
// Every request is printed and kept, so a run can see what arrived.
package net.fennotia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServerStub {
    private final File root;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, JSONObject> devices = new java.util.HashMap<>();

    public ServerStub(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Answers for a device id with this config instead of its file. */
    public void putDevice(String deviceId, JSONObject config) {
        devices.put(deviceId, config);
    }

    /** Points the JVM's HTTP proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests that arrived: "API params", e.g. "App/deviceCall {number=12}", or the file asked for. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.contains("/Uploads/")) {
                String name = "Uploads/" + path.substring(path.indexOf("/Uploads/") + 9);
                record(name);
                File file = new File(root, name);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                } else {
                    send(exchange, 404, new byte[0], "text/plain");
                }
                return;
            }
            String api = path.substring(path.indexOf("/API/") + 5);
            Map<String, String> params = params(exchange);
            record(api + " " + params);
            send(exchange, 200, answer(api, params).toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private synchronized void record(String line) {
        requests.add(line);
        System.out.println("[server] " + line);
    }

    private JSONObject answer(String api, Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject().put("status", 1);
        if (api.equals("Device/device")) {
            File config = new File(root, "devices/" + new File(String.valueOf(params.get("device_id"))).getName() + ".json");
            if (devices.containsKey(params.get("device_id"))) {
                answer.put("data", devices.get(params.get("device_id")));
            } else if (config.isFile()) {
                answer.put("data", new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)));
            } else {
                return new JSONObject().put("status", 0).put("msg", "unknown device");
            }
        } else if (api.equals("App/checkUpdate")) {
            File[] apks = new File(root, "Uploads/App").listFiles((dir, name) -> name.endsWith(".apk"));
            if (apks == null || apks.length == 0) {
                return new JSONObject().put("status", 0);
            }
            answer.put("data", new JSONObject()
                    .put("version_code", Integer.parseInt(params.get("version_code")) + 1)
                    .put("url", "App/" + apks[0].getName()));
        }
        return answer;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString(StandardCharsets.UTF_8)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
