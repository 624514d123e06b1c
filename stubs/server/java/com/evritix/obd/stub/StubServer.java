// Stand-in for the app's REST server, used by the README's run command and the tests:
// serves every endpoint of ApiService.kt over the JDK's HttpServer, plus a device side
// (/device/...) through which the OBD device's own reports come in. State lives in Backend.
// Run: java com.evritix.obd.stub.StubServer [port, default 8080] [latest firmware version, default 1]
package com.evritix.obd.stub;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public final class StubServer {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** What a handler sees of one request. Bodies are read when first asked for. */
    private final class Call {
        final HttpExchange exchange;
        final Map<String, String> query;
        Backend.User me;
        Map<String, String> parts;
        Backend.Upload icon;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.query = query(exchange.getRequestURI().getRawQuery());
        }

        String q(String name) { return query.get(name); }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            Object value;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                value = text.isBlank() ? null : JSON.fromJson(text);
            } catch (IOException | RuntimeException e) {
                throw Backend.fail(Backend.BAD_REQUEST, "the body is not valid JSON: " + e.getMessage());
            }
            if (!(value instanceof Map)) throw Backend.fail(Backend.BAD_REQUEST, "the body must be a JSON object");
            return (Map<String, Object>) value;
        }

        /** Reads a multipart/form-data body: text parts into parts, the file part named icon into icon. */
        Map<String, String> multipart() {
            MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            String boundary = type == null ? null : type.parameter("boundary");
            if (boundary == null || !"multipart".equals(type.type()))
                throw Backend.fail(Backend.BAD_REQUEST, "the body must be multipart/form-data");
            parts = new LinkedHashMap<>();
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                for (MultipartReader.Part next; (next = reader.nextPart()) != null; ) {
                    try (MultipartReader.Part part = next) {
                        String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                        Matcher name = PART_NAME.matcher(disposition), file = FILE_NAME.matcher(disposition);
                        if (!name.find()) throw Backend.fail(Backend.BAD_REQUEST, "a part has no name");
                        if (name.group(1).equals("icon"))
                            icon = new Backend.Upload(file.find() ? file.group(1) : null,
                                    part.headers().get("Content-Type"), part.body().readByteArray());
                        else
                            parts.put(name.group(1), part.body().readUtf8());
                    }
                }
            } catch (IOException e) {
                throw Backend.fail(Backend.BAD_REQUEST, "the multipart body is broken: " + e.getMessage());
            }
            return parts;
        }
    }

    private interface Handler {
        Map<String, Object> handle(Call c);
    }

    private record Route(boolean signedIn, Handler handler) {}

    private final Backend backend = new Backend();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        Backend b = backend;
        // Without sign-in.
        open("POST /users/authenticate", c -> b.authenticate(c.json()));
        open("PUT /users/activate", c -> b.activate(c.json()));
        open("POST /users/register", c -> b.register(c.json()));
        open("POST /users/password/otp", c -> b.passwordOtp(c.json()));
        open("PUT /users/password/reset", c -> b.passwordReset(c.json()));
        // With the raw token in Authorization.
        user("POST /users/fcmToken", c -> b.fcmToken(c.me, c.json()));
        user("GET /users/profile", c -> b.profile(c.me, c.q("id")));
        user("PUT /users/user", c -> b.updateProfile(c.me, c.json()));
        user("PUT /users/password/change", c -> b.passwordChange(c.me, c.json()));
        user("GET /geofence", c -> b.listGeofences(c.me, c.q("imei")));
        user("POST /geofence", c -> b.createGeofence(c.me, c.json()));
        user("PUT /geofence", c -> b.updateGeofence(c.me, c.q("id"), c.json()));
        user("DELETE /geofence", c -> b.deleteGeofence(c.me, c.q("id")));
        user("GET /devices/validation", c -> b.validateDevice(c.q("imei")));
        user("POST /vehicles", c -> b.createVehicle(c.me, c.multipart(), c.icon));
        user("PUT /vehicles", c -> b.updateVehicle(c.me, c.multipart(), c.icon));
        user("GET /vehicles/user", c -> b.listVehicles(c.me));
        user("GET /vehicles/one", c -> b.getVehicle(c.me, c.q("imei")));
        user("DELETE /vehicles/delete", c -> b.deleteVehicle(c.me, c.q("imei")));
        user("GET /devices/device-trips/history", c -> b.latestTrips(c.me, c.q("imei"), Backend.limit(c.q("limit"), 10)));
        user("POST /devices/device-trips/paging", c -> b.tripPage(c.me, c.json(), Backend.limit(c.q("limit"), 10)));
        user("POST /devices/get-trip-alerts", c -> b.tripAlerts(c.me, c.q("imei"), c.json(), Backend.limit(c.q("limit"), 10)));
        user("GET /devices/obdii", c -> b.diagnostics(c.me, c.q("imei")));
        user("POST /devices/device-fota-latest-ver", c -> b.firmwareCheck(c.me, c.json()));
        user("POST /devices/setcommand", c -> b.setCommand(c.me, c.q("imei"), c.json()));
        // The device side: what the OBD device reports, identified by its IMEI.
        open("POST /device/trip", c -> deviceTrip(c.q("imei"), c.json()));
        open("POST /device/status", c -> deviceStatus(c.q("imei"), c.json()));
        open("POST /device/obd", c -> deviceOk(c.q("imei"), () -> b.reportObd(c.q("imei"), c.json())));
        open("POST /device/alert", c -> deviceAlert(c.q("imei"), c.json()));
        open("POST /device/firmware", c -> deviceFirmware(c.q("imei"), c.json()));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        backend.imageBase = "//127.0.0.1:" + port() + "/images/";
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) server.setLatestFirmware(Integer.parseInt(args[1]));
        System.out.println("OBD stub server listening on " + server.url());
    }

    public String url() { return "http://127.0.0.1:" + port(); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- for the tests

    /** Every line the stand-in logged (activation and reset codes, device commands), oldest first. */
    public List<String> log() { synchronized (backend) { return new ArrayList<>(backend.log); } }

    /** The code last sent to this user name or e-mail and not used yet, or null. */
    public String codeFor(String usernameOrEmail) {
        synchronized (backend) {
            Backend.User u = backend.findUser(usernameOrEmail);
            return u == null ? null : u.code;
        }
    }

    /** Live-tracking commands sent to this IMEI, oldest first: maps with Name, Parameters, time. */
    public List<Map<String, String>> commands(String imei) {
        synchronized (backend) {
            List<Map<String, String>> list = new ArrayList<>();
            Backend.Device d = backend.devices.get(imei);
            if (d != null) d.commands.forEach(c -> list.add(new LinkedHashMap<>(c)));
            return list;
        }
    }

    /** The firmware version the stand-in offers; a device reporting an older one gets Available 1. */
    public void setLatestFirmware(int version) { synchronized (backend) { backend.latestFirmware = version; } }

    public int latestFirmware() { synchronized (backend) { return backend.latestFirmware; } }

    // ---------------------------------------------------------------- the device side in Java
    // Each throws Backend.Fail (code 605) for input the HTTP side would refuse.

    /** A finished trip: gps holds {latitude, longitude} pairs in driving order; distance is kept as given. */
    public void reportTrip(String imei, Instant start, Instant end, double distance, List<double[]> gps) {
        synchronized (backend) { backend.reportTrip(imei, start, end, distance, gps); }
    }

    /** Engine 0 off, 1 on, 2 unplugged; fuel and battery in percent; any argument may be null; at null means now. */
    public void reportStatus(String imei, Integer engine, Integer fuel, Integer battery, Double latitude, Double longitude, Instant at) {
        synchronized (backend) { backend.reportStatus(imei, engine, fuel, battery, latitude, longitude, at); }
    }

    /** OBD readings with the app's names: EngineTemp, FuelLevel, MILStatus, RPM, Speed (numbers),
     *  DiagTroubleCode, Supported, "VIN Number" (text), DateTime (optional); merged into the last ones. */
    public void reportObd(String imei, Map<String, ?> readings) {
        synchronized (backend) { backend.reportObd(imei, readings); }
    }

    /** An alert; without a position it takes the device's last known one; at null means now. */
    public void reportAlert(String imei, String type, String alertType, String description, Double latitude, Double longitude, Instant at) {
        synchronized (backend) { backend.reportAlert(imei, type, alertType, description, latitude, longitude, at); }
    }

    /** The firmware version the device runs. */
    public void reportFirmware(String imei, int version) {
        synchronized (backend) { backend.reportFirmware(imei, version); }
    }

    // ---------------------------------------------------------------- the device side over HTTP

    private Map<String, Object> deviceTrip(String imei, Map<String, Object> b) {
        List<double[]> gps = new ArrayList<>();
        Object points = b.get("GPS");
        if (points != null && !(points instanceof List)) throw Backend.fail(Backend.BAD_REQUEST, "GPS must be a list");
        if (points != null) for (Object p : (List<?>) points) {
            if (!(p instanceof Map<?, ?> m)) throw Backend.fail(Backend.BAD_REQUEST, "a GPS point must be an object");
            @SuppressWarnings("unchecked") Map<String, Object> point = (Map<String, Object>) m;
            gps.add(new double[] {Backend.reqDouble(point, "Latitude", -90, 90), Backend.reqDouble(point, "Longitude", -180, 180)});
        }
        Double distance = Backend.num(b, "distance");
        return deviceOk(imei, () -> backend.reportTrip(imei, Backend.instant(b.get("startTime"), "startTime"),
                Backend.instant(b.get("endTime"), "endTime"), distance == null ? 0 : distance, gps));
    }

    private Map<String, Object> deviceStatus(String imei, Map<String, Object> b) {
        return deviceOk(imei, () -> backend.reportStatus(imei, Backend.integer(b, "engine"), Backend.integer(b, "fuel"),
                Backend.integer(b, "battery"), Backend.num(b, "latitude"), Backend.num(b, "longitude"),
                Backend.instant(b.get("time"), "time")));
    }

    private Map<String, Object> deviceAlert(String imei, Map<String, Object> b) {
        return deviceOk(imei, () -> backend.reportAlert(imei, Backend.str(b, "type"), Backend.str(b, "alertType"),
                Backend.str(b, "alertDescription"), Backend.num(b, "latitude"), Backend.num(b, "longitude"),
                Backend.instant(b.get("reportedDate"), "reportedDate")));
    }

    private Map<String, Object> deviceFirmware(String imei, Map<String, Object> b) {
        Integer version = Backend.integer(b, "version");
        if (version == null) throw Backend.fail(Backend.BAD_REQUEST, "version is required");
        return deviceOk(imei, () -> backend.reportFirmware(imei, version));
    }

    private static Map<String, Object> deviceOk(String imei, Runnable report) {
        Backend.checkImei(imei);
        report.run();
        return Backend.body(Backend.OK, "report from " + imei + " stored", null);
    }

    // ---------------------------------------------------------------- HTTP

    private void open(String key, Handler h) { routes.put(key, new Route(false, h)); }

    private void user(String key, Handler h) { routes.put(key, new Route(true, h)); }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            Route route = routes.get(method + " " + path);
            int status = 200;
            Map<String, Object> reply;
            if (route == null) {
                boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
                status = known ? 405 : 404;
                reply = Backend.body(known ? Backend.BAD_REQUEST : Backend.NOT_FOUND,
                        (known ? "method not allowed: " : "no such endpoint: ") + method + " " + path, null);
            } else {
                synchronized (backend) {
                    Call call = new Call(ex);
                    try {
                        if (route.signedIn()) {
                            call.me = backend.userForToken(ex.getRequestHeaders().getFirst("Authorization"));
                            if (call.me == null) throw Backend.fail(Backend.NOT_SIGNED_IN, "not signed in: unknown or missing token");
                        }
                        reply = route.handler().handle(call);
                    } catch (Backend.Fail f) {
                        if (f.code == Backend.NOT_SIGNED_IN) status = 401;
                        reply = Backend.body(f.code, f.getMessage(), null);
                    }
                }
            }
            send(ex, status, "application/json; charset=utf-8", JSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    JSON.toJson(Backend.body(Backend.BAD_REQUEST, "stand-in failed: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Backend.Image image;
        synchronized (backend) { image = backend.images.get(name); }
        if (image == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    JSON.toJson(Backend.body(Backend.NOT_FOUND, "no image " + name, null)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, image.contentType(), image.bytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }
}
