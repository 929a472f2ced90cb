package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ServerBase;

/**
 * Stand-in for the maker's server (test side): a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, a free port) that answers the endpoints the app calls from the data it
 * holds or is given, nothing canned. {@link #start()} points the app's one base-URL setting
 * (util.ServerBase) at it. Each endpoint is a {@link Route} registered under its path; paths are
 * matched with repeated slashes folded (the code writes some as "//software/..."). An unknown
 * path gets 404. Every request is kept in {@link #received}. Product activation is the maker's:
 * this stand-in refuses every /productActivate request.
 */
public final class MakerServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** Answers one endpoint: the reply's bytes, or null for 404. */
    public interface Route {
        byte[] answer(Request request) throws Exception;
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    /** Poster links by poster type. */
    private final Map<String, String> posters = new ConcurrentHashMap<>();
    /** Published app versions, by appType + "/" + channel. */
    private final Map<String, List<JSONObject>> appVersions = new ConcurrentHashMap<>();

    /** After-sale reports received, each as its fields. */
    public final List<Map<String, String>> afterSaleReports = new CopyOnWriteArrayList<>();
    /** Product registrations by serial number, as the app sent them (its registerInfo). */
    public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    /** The maker's item data: the EU item number for each item number taken from a serial. */
    private final Map<String, String> itemNumbers = new ConcurrentHashMap<>();

    private MakerServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        route("/poster/getPosterInfo", this::poster);
        route("/meta/appVersionInfo", this::appVersion);
        route("/user/sendAfterSaleInfo", this::afterSale);
        route("/user/productRegister", this::register);
        route("/user/getItemNumberEu", this::itemNumber);
        // Activation stays with the maker: this stand-in refuses every request.
        route("/productActivate/activate", this::refuseActivation);
        route("/productActivate/apply", this::refuseActivation);
    }

    /** Starts a server and points the app's server setting at it. */
    public static MakerServer start() {
        try {
            MakerServer server = new MakerServer();
            server.http.start();
            System.setProperty(ServerBase.PROPERTY, server.base());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops answering: the port is closed, so the app's requests are refused. */
    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received on this path. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    public static byte[] json(JSONObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The maker publishes a poster (its survey link) for the given poster type. */
    public void putPoster(int type, String posterUrl) {
        posters.put(String.valueOf(type), posterUrl);
    }

    /** The maker publishes an app version for an app type and channel. */
    public void publishApp(String appType, String channel, int versionNo, String versionName,
                           String downloadUrl, String content, String contentEn) {
        try {
            JSONObject version = new JSONObject()
                    .put("versionNo", String.valueOf(versionNo))
                    .put("versionName", versionName)
                    .put("downloadUrl", downloadUrl)
                    .put("content", content)
                    .put("contentEn", contentEn);
            appVersions.computeIfAbsent(appType + "/" + channel, k -> new CopyOnWriteArrayList<>()).add(version);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private byte[] poster(Request request) throws Exception {
        String url = posters.get(String.valueOf(request.query.get("type")));
        if (url == null) {
            return json(new JSONObject().put("code", 404).put("msg", "no poster"));
        }
        return json(new JSONObject().put("code", 200).put("data", new JSONObject().put("posterUrl", url)));
    }

    /** The newest version published for the request's app type and channel. */
    public byte[] appVersion(Request request) throws Exception {
        List<JSONObject> versions = appVersions.get(request.query.get("appType") + "/" + request.query.get("channel"));
        JSONObject newest = null;
        if (versions != null) {
            for (JSONObject version : versions) {
                if (newest == null || version.getInt("versionNo") > newest.getInt("versionNo")) {
                    newest = version;
                }
            }
        }
        if (newest == null) {
            return json(new JSONObject().put("code", 404).put("msg", "no version"));
        }
        return json(new JSONObject().put("code", 200).put("data", newest));
    }

    /** The maker's item data gains an entry: the EU item number for an item number from serials. */
    public void putItemNumber(String itemNumberCh, String itemNumberEu) {
        itemNumbers.put(itemNumberCh, itemNumberEu);
    }

    /** A report needs the serial and a description (else 5002, as the app reads it). */
    private byte[] afterSale(Request request) throws Exception {
        Map<String, String> fields = fields(request);
        if (isBlank(fields.get("serialNumber")) || isBlank(fields.get("describe"))) {
            return json(new JSONObject().put("code", 5002).put("msg", "serialNumber and describe are required"));
        }
        afterSaleReports.add(fields);
        return json(new JSONObject().put("code", 200).put("msg", "report received"));
    }

    /** Stores a registration; a serial already registered gets 5001. */
    private byte[] register(Request request) throws Exception {
        String info = fields(request).get("registerInfo");
        JSONObject registration = new JSONObject(info == null ? "{}" : info);
        String serial = registration.optString("serialNumber");
        if (serial.isEmpty()) {
            return json(new JSONObject().put("code", 5002).put("msg", "serialNumber is required"));
        }
        if (registrations.putIfAbsent(serial, registration) != null) {
            return json(new JSONObject().put("code", 5001).put("msg", "already registered"));
        }
        return json(new JSONObject().put("code", 200).put("msg", "registered"));
    }

    /** The EU item number from the item data, else from a registration whose serial begins with it. */
    private byte[] itemNumber(Request request) throws Exception {
        String itemNumberCh = request.query.get("itemNumberCh");
        String found = itemNumberCh == null ? null : itemNumbers.get(itemNumberCh);
        if (found == null && itemNumberCh != null) {
            for (JSONObject registration : registrations.values()) {
                if (registration.optString("serialNumber").startsWith(itemNumberCh) && !registration.optString("itemNumber").isEmpty()) {
                    found = registration.optString("itemNumber");
                    break;
                }
            }
        }
        if (found == null) {
            return json(new JSONObject().put("code", 404).put("msg", "unknown item number"));
        }
        return json(new JSONObject().put("code", 200).put("data", found));
    }

    private byte[] refuseActivation(Request request) throws Exception {
        return json(new JSONObject().put("code", 403).put("msg", "activation refused"));
    }

    /** The request's query and form fields. */
    private static Map<String, String> fields(Request request) {
        Map<String, String> fields = new HashMap<>(request.query);
        if (!request.body.trim().startsWith("{")) {
            fields.putAll(parse(request.body));
        }
        return fields;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Request request = new Request(path,
                    parse(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
            received.add(request);
            Route route = routes.get(path);
            byte[] reply = route == null ? null : route.answer(request);
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Decodes "a=1&b=2" (a query or a form body). */
    public static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
