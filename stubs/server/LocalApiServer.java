package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's own API server, which is not here: a small HTTP server on this machine,
 * on the port of the setting R.string.server_url. It answers the paths the app calls, from the
 * request: /register (push registration) records the device and answers 200 with what it recorded
 * (deviceId and regId, as JSON); /speedtest sends 32 KiB. It has no other path (404). Every request
 * has its path and form fields recorded and printed; while failures is above 0 it is answered with
 * 500 instead, counting failures down.
 */
public final class LocalApiServer {
    private static HttpServer server;

    public static final List<String> paths = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    public static volatile int failures = 0;

    /** Starts the server on the port of serverUrl; does nothing when it already runs. */
    public static synchronized void start(String serverUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(serverUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            paths.add(path);
            forms.add(form);
            System.out.println("Server received: " + exchange.getRequestMethod() + " " + path + " " + form);
            int status = 200;
            byte[] body = new byte[0];
            if (failures > 0) {
                failures--;
                status = 500;
            } else if (path.equals("/register")) {
                Map<String, String> device = new HashMap<>();
                device.put("deviceId", form.get("deviceId"));
                device.put("regId", form.get("regId"));
                body = new JSONObject(device).toString().getBytes("UTF-8");
            } else if (path.equals("/speedtest")) {
                body = new byte[32 * 1024];
            } else {
                status = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
