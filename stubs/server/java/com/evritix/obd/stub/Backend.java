// Stand-in for the app's REST server, used by the README's run command and the tests:
// the in-memory state (accounts, tokens, vehicles, images, geofences, device reports) and the
// operations behind every endpoint. Bodies are plain maps with the JSON names the app's
// *JsonAdapter classes read. StubServer does the HTTP side.
package com.evritix.obd.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class Backend {
    // Body codes. Success is 602 everywhere; the app tests for 603 and 606 on sign-in.
    public static final int OK = 602, WRONG_PASSWORD = 603, NOT_FOUND = 604, BAD_REQUEST = 605,
            NOT_ACTIVATED = 606, CONFLICT = 607, WRONG_CODE = 608, FORBIDDEN = 609, NOT_SIGNED_IN = 610;

    /** A failed operation: its body code and a message saying what was wrong. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class User {
        String id, username, email, salt, passwordHash, firstName, lastName, countryCode, fcmToken, code;
        long phoneNumber;
        int codeTries;
        boolean active;
        Instant codeExpires, createdAt, updatedAt;
    }

    static final class Vehicle {
        String imei, ownerId, image;
        Instant createdAt;
        final Map<String, String> parts = new LinkedHashMap<>();
    }

    record Image(byte[] bytes, String contentType) {}

    record Upload(String fileName, String contentType, byte[] bytes) {}

    static final class Geofence {
        String id, ownerId, name, type;
        double latitude, longitude, radius;
        Instant createdAt, updatedAt;
    }

    record Trip(Instant start, Instant end, double distance, List<double[]> gps) {}

    record Alert(String type, String alertType, String description, Double latitude, Double longitude, Instant at) {}

    static final class Device {
        final String id = newId();
        final List<Trip> trips = new ArrayList<>();
        final List<Alert> alerts = new ArrayList<>();
        final Map<String, Object> obd = new LinkedHashMap<>();
        final List<Map<String, String>> commands = new ArrayList<>();
        Integer engine, fuel, battery, firmware;
        Double latitude, longitude;
        Instant positionAt, lastReport;
    }

    static final String[] VEHICLE_PARTS = {"name", "type", "maker", "model", "productDate", "licPlate", "color",
            "driverName", "imei", "username", "GeofenceAlert", "UsageLimitAlert", "OverspeedAlert",
            "OverspeedLimit", "OverIAQAlert", "CarSeatAlert", "wifiPower", "wifiName", "wifiPwd"};
    static final List<String> OPTIONAL_PARTS = List.of("wifiName", "wifiPwd");
    static final List<String> SWITCH_PARTS = List.of("GeofenceAlert", "UsageLimitAlert", "OverspeedAlert",
            "OverIAQAlert", "CarSeatAlert", "wifiPower");
    static final List<String> OBD_INT_KEYS = List.of("EngineTemp", "FuelLevel", "MILStatus", "RPM", "Speed");
    static final List<String> OBD_TEXT_KEYS = List.of("DiagTroubleCode", "Supported", "VIN Number");
    static final Duration CODE_LIFETIME = Duration.ofMinutes(10);
    static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024, MAX_CODE_TRIES = 5;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Device NO_REPORTS = new Device();
    private static final DateTimeFormatter OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC);
    // The app sends yyyy-MM-dd'T'HH:mm:ss.SSSZ (offset like +0530); ISO forms with Z or +05:30 also parse.
    private static final DateTimeFormatter IN = new DateTimeFormatterBuilder()
            .appendPattern("uuuu-MM-dd'T'HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .toFormatter(Locale.ROOT);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();        // token -> user id
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();     // imei -> vehicle
    final Map<String, Image> images = new LinkedHashMap<>();         // file name -> image
    final Map<String, Geofence> geofences = new LinkedHashMap<>();   // id -> geofence
    final Map<String, Device> devices = new LinkedHashMap<>();       // imei -> reports
    final List<String> log = new ArrayList<>();
    int latestFirmware = 1;
    String imageBase = "//127.0.0.1:8080/images/";
    private int imageCount;

    // ---------------------------------------------------------------- accounts

    Map<String, Object> register(Map<String, Object> b) {
        String username = req(b, "username"), email = req(b, "email"), password = req(b, "password");
        if (username.contains("@")) throw fail(BAD_REQUEST, "username must not contain @");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(BAD_REQUEST, "email is not an e-mail address: " + email);
        if (findUser(username) != null) throw fail(CONFLICT, "username " + username + " is already taken");
        if (findUser(email) != null) throw fail(CONFLICT, "e-mail " + email + " is already registered");
        User u = new User();
        u.id = newId();
        u.username = username;
        u.email = email;
        u.firstName = req(b, "firstName");
        u.lastName = req(b, "lastName");
        u.countryCode = req(b, "countryCode");
        u.phoneNumber = reqLong(b, "phoneNumber");
        setPassword(u, password);
        u.createdAt = u.updatedAt = Instant.now();
        users.put(u.id, u);
        newCode(u, "account activation");
        Map<String, Object> data = map(
                "countryCode", u.countryCode, "email", u.email, "fcmNotification", new ArrayList<>(),
                "fullName", u.firstName + " " + u.lastName, "_id", u.id, "isActive", false, "organization", "",
                "otpValidity", iso(u.codeExpires), "phoneNumber", u.phoneNumber, "position", "", "reportingTo", null,
                "role", "user", "status", "inactive", "username", u.username);
        return body(OK, "registered; an activation code was sent to " + u.email, data);
    }

    Map<String, Object> authenticate(Map<String, Object> b) {
        String who = req(b, "username"), password = req(b, "password");
        User u = userNamed(who);
        if (!passwordMatches(u, password)) throw fail(WRONG_PASSWORD, "wrong password");
        if (!u.active) {
            if (u.code == null || Instant.now().isAfter(u.codeExpires)) newCode(u, "account activation");
            throw fail(NOT_ACTIVATED, "account not activated; enter the code sent to " + u.email);
        }
        return signedIn(u, "signed in");
    }

    Map<String, Object> activate(Map<String, Object> b) {
        User u = userNamed(req(b, "email"));
        if (u.active) throw fail(CONFLICT, "account is already activated");
        useCode(u, req(b, "otp"));
        u.active = true;
        u.updatedAt = Instant.now();
        return signedIn(u, "account activated");
    }

    Map<String, Object> passwordOtp(Map<String, Object> b) {
        User u = userNamed(req(b, "email"));
        newCode(u, u.active ? "password reset" : "account activation");
        return body(OK, "a code was sent to " + u.email, null);
    }

    Map<String, Object> passwordReset(Map<String, Object> b) {
        User u = userNamed(req(b, "email"));
        String password = req(b, "newPassword");
        useCode(u, req(b, "otp"));
        setPassword(u, password);
        tokens.values().removeIf(u.id::equals);
        return body(OK, "password reset; sign in with the new password", null);
    }

    Map<String, Object> passwordChange(User me, Map<String, Object> b) {
        String old = req(b, "oldpassword"), fresh = req(b, "newpassword");
        if (!passwordMatches(me, old)) throw fail(WRONG_PASSWORD, "old password is wrong");
        setPassword(me, fresh);
        return body(OK, "password changed", null);
    }

    Map<String, Object> profile(User me, String id) {
        User u = users.get(need(id, "id"));
        if (u == null) throw fail(NOT_FOUND, "no user with id " + id);
        if (u != me) throw fail(FORBIDDEN, "user " + id + " is not the signed-in account");
        Map<String, Object> p = map(
                "countryCode", u.countryCode, "createdAt", iso(u.createdAt), "email", u.email, "fcmId", u.fcmToken,
                "firstName", u.firstName, "_id", u.id, "isActive", u.active, "isDeleted", false,
                "lastName", u.lastName, "phoneNumber", u.phoneNumber, "role", "user",
                "status", u.active ? "active" : "inactive", "updatedAt", iso(u.updatedAt), "username", u.username);
        return body(OK, "profile", p);
    }

    Map<String, Object> updateProfile(User me, Map<String, Object> b) {
        long phone = reqLong(b, "phoneNumber");
        for (String key : List.of("firstName", "lastName", "countryCode"))
            if (b.get(key) != null) req(b, key);
        if (b.get("firstName") != null) me.firstName = str(b, "firstName");
        if (b.get("lastName") != null) me.lastName = str(b, "lastName");
        if (b.get("countryCode") != null) me.countryCode = str(b, "countryCode");
        me.phoneNumber = phone;
        me.updatedAt = Instant.now();
        return body(OK, "profile updated", profile(me, me.id).get("data"));
    }

    Map<String, Object> fcmToken(User me, Map<String, Object> b) {
        me.fcmToken = req(b, "token");
        return body(OK, "push token saved", null);
    }

    User userForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---------------------------------------------------------------- vehicles

    Map<String, Object> validateDevice(String imei) {
        checkImei(imei);
        if (vehicles.containsKey(imei)) throw fail(CONFLICT, "device " + imei + " is already registered");
        return body(OK, "device " + imei + " is valid", null);
    }

    Map<String, Object> createVehicle(User me, Map<String, String> parts, Upload icon) {
        for (String key : VEHICLE_PARTS)
            if (!OPTIONAL_PARTS.contains(key) && blank(parts.get(key))) throw fail(BAD_REQUEST, "part " + key + " is required");
        String imei = parts.get("imei");
        checkImei(imei);
        if (vehicles.containsKey(imei)) throw fail(CONFLICT, "device " + imei + " is already registered");
        checkVehicleParts(parts);
        Vehicle v = new Vehicle();
        v.imei = imei;
        v.ownerId = me.id;
        v.createdAt = Instant.now();
        copyParts(v, parts);
        if (icon != null) saveImage(v, icon);
        vehicles.put(imei, v);
        return body(OK, "vehicle added", vehicleData(v));
    }

    /** Changes the parts sent; with only imei and icon it just changes the image. */
    Map<String, Object> updateVehicle(User me, Map<String, String> parts, Upload icon) {
        Vehicle v = ownVehicle(me, parts.get("imei"));
        checkVehicleParts(parts);
        copyParts(v, parts);
        if (icon != null) saveImage(v, icon);
        boolean imageOnly = parts.keySet().stream().filter(k -> Arrays.asList(VEHICLE_PARTS).contains(k)).count() == 1;
        return body(OK, imageOnly ? (icon == null ? "nothing to change" : "image updated") : "vehicle updated", vehicleData(v));
    }

    Map<String, Object> listVehicles(User me) {
        List<Object> list = vehicles.values().stream().filter(v -> v.ownerId.equals(me.id))
                .map(this::vehicleData).collect(Collectors.toList());
        return body(OK, list.size() + " vehicle(s)", list);
    }

    Map<String, Object> getVehicle(User me, String imei) {
        return body(OK, "vehicle", vehicleData(ownVehicle(me, imei)));
    }

    Map<String, Object> deleteVehicle(User me, String imei) {
        Vehicle v = ownVehicle(me, imei);
        vehicles.remove(v.imei);
        if (v.image != null) images.remove(v.image);
        return body(OK, "vehicle " + imei + " deleted", null);
    }

    private void checkVehicleParts(Map<String, String> parts) {
        for (String key : SWITCH_PARTS) {
            String value = parts.get(key);
            if (value != null && !value.equals("On") && !value.equals("Off"))
                throw fail(BAD_REQUEST, "part " + key + " must be On or Off, not " + value);
        }
        String limit = parts.get("OverspeedLimit");
        if (limit != null && !limit.matches("\\d{1,4}")) throw fail(BAD_REQUEST, "part OverspeedLimit must be a whole number, not " + limit);
    }

    private static void copyParts(Vehicle v, Map<String, String> parts) {
        for (String key : VEHICLE_PARTS)
            if (!key.equals("imei") && parts.containsKey(key)) v.parts.put(key, parts.get(key));
    }

    private void saveImage(Vehicle v, Upload icon) {
        if (icon.bytes().length == 0) throw fail(BAD_REQUEST, "the icon part is empty");
        if (icon.bytes().length > MAX_IMAGE_BYTES) throw fail(BAD_REQUEST, "the icon is larger than 5 MB");
        String type = icon.contentType() == null ? "image/png" : icon.contentType().toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) throw fail(BAD_REQUEST, "the icon is not an image: " + type);
        String name = icon.fileName() == null ? "" : icon.fileName().toLowerCase(Locale.ROOT);
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)") ? name.substring(name.lastIndexOf('.')) : "." + type.substring(6).replaceAll("[^a-z0-9]", "");
        if (v.image != null) images.remove(v.image);
        v.image = v.imei + "-" + (++imageCount) + ext;
        images.put(v.image, new Image(icon.bytes(), type));
    }

    Map<String, Object> vehicleData(Vehicle v) {
        Device d = reports(v.imei);
        Map<String, String> p = v.parts;
        return map(
                "alertCount", d.alerts.size(), "BatteryLevel", d.battery, "CarSeatAlert", p.get("CarSeatAlert"),
                "color", p.get("color"), "driverName", p.get("driverName"), "FuelLevel", d.fuel,
                "GeofenceAlert", p.get("GeofenceAlert"), "IAQAlert", p.get("OverIAQAlert"), "imei", v.imei,
                "img", v.image == null ? null : imageBase + v.image, "latitude", d.latitude,
                "licPlate", p.get("licPlate"), "longitude", d.longitude, "maker", p.get("maker"),
                "model", p.get("model"), "name", p.get("name"), "OverspeedAlert", p.get("OverspeedAlert"),
                "OverspeedLimit", p.get("OverspeedLimit"), "productDate", p.get("productDate"), "stauts", d.engine,
                "type", p.get("type"), "updateAt", iso(d.lastReport), "UsageLimitAlert", p.get("UsageLimitAlert"),
                "VINNumber", d.obd.get("VIN Number"), "wifiName", p.get("wifiName"), "wifiPower", p.get("wifiPower"),
                "wifiPwd", p.get("wifiPwd"));
    }

    Vehicle ownVehicle(User me, String imei) {
        Vehicle v = vehicles.get(need(imei, "imei"));
        if (v == null) throw fail(NOT_FOUND, "no vehicle with IMEI " + imei);
        if (!v.ownerId.equals(me.id)) throw fail(FORBIDDEN, "vehicle " + imei + " belongs to another account");
        return v;
    }

    // ---------------------------------------------------------------- geofences (kept per account)

    Map<String, Object> createGeofence(User me, Map<String, Object> b) {
        Geofence g = new Geofence();
        g.id = newId();
        g.ownerId = me.id;
        g.name = str(b, "name");
        g.latitude = reqDouble(b, "latitude", -90, 90);
        g.longitude = reqDouble(b, "longitude", -180, 180);
        g.radius = b.get("radius") == null ? 1.0 : radius(b);
        g.type = b.get("geofenceType") == null ? "SAFE" : req(b, "geofenceType");
        g.createdAt = g.updatedAt = Instant.now();
        geofences.put(g.id, g);
        return body(OK, "geofence created", fenceDoc(g));
    }

    Map<String, Object> listGeofences(User me, String imei) {
        ownVehicle(me, imei);
        List<Object> docs = geofences.values().stream().filter(g -> g.ownerId.equals(me.id))
                .map(this::fenceDoc).collect(Collectors.toList());
        Map<String, Object> data = map(
                "docs", docs, "limit", docs.size(), "page", 1, "pages", docs.isEmpty() ? 0 : 1, "total", docs.size());
        return body(OK, docs.size() + " geofence(s)", data);
    }

    Map<String, Object> updateGeofence(User me, String id, Map<String, Object> b) {
        Geofence g = ownFence(me, id);
        g.radius = radius(b);
        g.updatedAt = Instant.now();
        return body(OK, "geofence updated", fenceDoc(g));
    }

    Map<String, Object> deleteGeofence(User me, String id) {
        geofences.remove(ownFence(me, id).id);
        return body(OK, "geofence deleted", null);
    }

    private Geofence ownFence(User me, String id) {
        Geofence g = geofences.get(need(id, "id"));
        if (g == null) throw fail(NOT_FOUND, "no geofence with id " + id);
        if (!g.ownerId.equals(me.id)) throw fail(FORBIDDEN, "geofence " + id + " belongs to another account");
        return g;
    }

    private static double radius(Map<String, Object> b) {
        double r = reqDouble(b, "radius", 0, 20000);
        if (r <= 0) throw fail(BAD_REQUEST, "radius must be more than 0");
        return r;
    }

    private Map<String, Object> fenceDoc(Geofence g) {
        return map(
                "createdAt", iso(g.createdAt), "geofenceType", g.type, "_id", g.id, "isDeleted", false,
                "latitude", g.latitude, "location", Map.of("coordinates", List.of(g.longitude, g.latitude)),
                "longitude", g.longitude, "name", g.name, "owner", g.ownerId, "radius", g.radius,
                "updatedAt", iso(g.updatedAt));
    }

    // ---------------------------------------------------------------- what the app reads of the device

    Map<String, Object> setCommand(User me, String imei, Map<String, Object> b) {
        ownVehicle(me, imei);
        Map<String, String> command = new LinkedHashMap<>();
        command.put("Name", req(b, "Name"));
        command.put("Parameters", req(b, "Parameters"));
        command.put("time", iso(Instant.now()));
        device(imei).commands.add(command);
        log("command for " + imei + ": " + command.get("Name") + " " + command.get("Parameters"));
        return body(OK, "command sent to device " + imei, null);
    }

    Map<String, Object> latestTrips(User me, String imei, int limit) {
        ownVehicle(me, imei);
        List<Object> trips = newestTrips(imei, null, null).stream().limit(limit)
                .map(t -> map("endTime", iso(t.end()), "GPS", gpsList(t), "startTime", iso(t.start())))
                .collect(Collectors.toList());
        return map("code", OK, "message", trips.size() + " trip(s)", "success", true, "trip", trips);
    }

    Map<String, Object> tripPage(User me, Map<String, Object> b, int limit) {
        String imei = req(b, "imei");
        ownVehicle(me, imei);
        Instant from = date(req(b, "startDate"), "startDate"), to = date(req(b, "endDate"), "endDate");
        if (to.isBefore(from)) throw fail(BAD_REQUEST, "endDate is before startDate");
        List<Trip> all = newestTrips(imei, from, to);
        List<Object> page = all.stream().limit(limit).map(t -> map(
                "endTime", iso(t.end()), "startTime", iso(t.start()), "totalDistance", (int) Math.round(t.distance()),
                "totalTime", (int) Duration.between(t.start(), t.end()).toSeconds(), "GPS", gpsList(t)))
                .collect(Collectors.toList());
        Map<String, Object> data = map(
                "limit", limit, "page", 1, "pages", (all.size() + limit - 1) / limit, "total", all.size(),
                "tripDataList", page);
        return body(OK, all.size() + " trip(s) in range", data);
    }

    Map<String, Object> tripAlerts(User me, String imei, Map<String, Object> b, int limit) {
        ownVehicle(me, imei);
        Instant from = date(req(b, "startDate"), "startDate"), to = date(req(b, "endDate"), "endDate");
        if (to.isBefore(from)) throw fail(BAD_REQUEST, "endDate is before startDate");
        List<Object> list = reports(imei).alerts.stream()
                .filter(a -> !a.at().isBefore(from) && !a.at().isAfter(to))
                .sorted(Comparator.comparing(Alert::at).reversed()).limit(limit).map(a -> map(
                        "alertDescription", a.description(), "alertType", a.alertType(), "latitude", a.latitude(),
                        "longitude", a.longitude(), "reportedDate", iso(a.at()), "type", a.type()))
                .collect(Collectors.toList());
        return body(OK, list.size() + " alert(s)", list);
    }

    Map<String, Object> diagnostics(User me, String imei) {
        ownVehicle(me, imei);
        Device d = reports(imei);
        if (d.obd.isEmpty()) throw fail(NOT_FOUND, "device " + imei + " has not reported OBD readings yet");
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : List.of("DateTime", "DiagTroubleCode", "EngineTemp", "FuelLevel", "MILStatus", "RPM", "Speed", "Supported", "VIN Number"))
            m.put(key, d.obd.get(key));
        return body(OK, "OBD readings", m);
    }

    Map<String, Object> firmwareCheck(User me, Map<String, Object> b) {
        String imei = req(b, "imei");
        ownVehicle(me, imei);
        Device d = reports(imei);
        if (d.firmware == null) throw fail(NOT_FOUND, "device " + imei + " has not reported its firmware version yet");
        Map<String, Object> payload = map(
                "Available", latestFirmware > d.firmware ? 1 : 0, "FirmwareHash", null, "FirmwareSize", null,
                "FirmwareURL", null, "Version", String.valueOf(latestFirmware));
        Map<String, Object> m = map(
                "deviceId", b.get("deviceId") == null ? "CF130" : str(b, "deviceId"), "_id", d.id, "payload", payload,
                "version", d.firmware);
        return body(OK, latestFirmware > d.firmware ? "firmware " + latestFirmware + " is available" : "firmware is up to date", m);
    }

    private List<Trip> newestTrips(String imei, Instant from, Instant to) {
        return reports(imei).trips.stream()
                .filter(t -> from == null || (!t.start().isBefore(from) && !t.start().isAfter(to)))
                .sorted(Comparator.comparing(Trip::start).reversed()).collect(Collectors.toList());
    }

    private static List<Object> gpsList(Trip t) {
        List<Object> list = new ArrayList<>();
        for (double[] p : t.gps()) list.add(map("Latitude", p[0], "Longitude", p[1]));
        return list;
    }

    // ---------------------------------------------------------------- what the device reports

    void reportTrip(String imei, Instant start, Instant end, double distance, List<double[]> gps) {
        checkImei(imei);
        if (start == null || end == null) throw fail(BAD_REQUEST, "startTime and endTime are required");
        if (end.isBefore(start)) throw fail(BAD_REQUEST, "endTime is before startTime");
        if (!(distance >= 0) || Double.isInfinite(distance)) throw fail(BAD_REQUEST, "distance must be 0 or more");
        List<double[]> points = new ArrayList<>();
        for (double[] p : gps == null ? List.<double[]>of() : gps) {
            if (p == null || p.length != 2) throw fail(BAD_REQUEST, "a GPS point needs a latitude and a longitude");
            points.add(new double[] {checkRange(p[0], -90, 90, "Latitude"), checkRange(p[1], -180, 180, "Longitude")});
        }
        Device d = device(imei);
        d.trips.removeIf(t -> t.start().equals(start)); // a resent trip replaces the earlier copy
        d.trips.add(new Trip(start, end, distance, List.copyOf(points)));
        if (!points.isEmpty()) moveTo(d, points.get(points.size() - 1)[0], points.get(points.size() - 1)[1], end);
        heard(d, end);
    }

    void reportStatus(String imei, Integer engine, Integer fuel, Integer battery, Double latitude, Double longitude, Instant at) {
        checkImei(imei);
        if (engine != null && (engine < 0 || engine > 2)) throw fail(BAD_REQUEST, "engine must be 0 (off), 1 (on) or 2 (unplugged)");
        if (fuel != null) checkRange(fuel, 0, 100, "fuel");
        if (battery != null) checkRange(battery, 0, 100, "battery");
        if ((latitude == null) != (longitude == null)) throw fail(BAD_REQUEST, "latitude and longitude go together");
        if (latitude != null) { checkRange(latitude, -90, 90, "latitude"); checkRange(longitude, -180, 180, "longitude"); }
        Instant when = at == null ? Instant.now() : at;
        Device d = device(imei);
        if (engine != null) d.engine = engine;
        if (fuel != null) d.fuel = fuel;
        if (battery != null) d.battery = battery;
        if (latitude != null) moveTo(d, latitude, longitude, when);
        heard(d, when);
    }

    void reportObd(String imei, Map<String, ?> readings) {
        checkImei(imei);
        Map<String, Object> clean = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : readings.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (OBD_INT_KEYS.contains(key)) {
                if (value != null && !(value instanceof Number)) throw fail(BAD_REQUEST, key + " must be a number");
                clean.put(key, value == null ? null : (int) Math.round(((Number) value).doubleValue()));
            } else if (OBD_TEXT_KEYS.contains(key)) {
                if (value != null && !(value instanceof String)) throw fail(BAD_REQUEST, key + " must be text");
                clean.put(key, value);
            } else if (!key.equals("DateTime")) {
                throw fail(BAD_REQUEST, "unknown OBD reading " + key);
            }
        }
        if (clean.isEmpty()) throw fail(BAD_REQUEST, "no OBD readings given");
        Instant when = readings.get("DateTime") == null ? Instant.now() : instant(readings.get("DateTime"), "DateTime");
        Device d = device(imei);
        d.obd.putAll(clean);
        d.obd.put("DateTime", iso(when));
        if (clean.get("FuelLevel") != null) d.fuel = (Integer) clean.get("FuelLevel");
        heard(d, when);
    }

    void reportAlert(String imei, String type, String alertType, String description, Double latitude, Double longitude, Instant at) {
        checkImei(imei);
        if (blank(alertType) && blank(type)) throw fail(BAD_REQUEST, "type or alertType is required");
        if ((latitude == null) != (longitude == null)) throw fail(BAD_REQUEST, "latitude and longitude go together");
        if (latitude != null) { checkRange(latitude, -90, 90, "latitude"); checkRange(longitude, -180, 180, "longitude"); }
        Device d = device(imei);
        if (latitude == null) { latitude = d.latitude; longitude = d.longitude; }
        Instant when = at == null ? Instant.now() : at;
        d.alerts.add(new Alert(type, alertType, description, latitude, longitude, when));
        heard(d, when);
    }

    void reportFirmware(String imei, int version) {
        checkImei(imei);
        if (version < 0) throw fail(BAD_REQUEST, "version must be 0 or more");
        device(imei).firmware = version;
    }

    Device device(String imei) {
        return devices.computeIfAbsent(imei, k -> new Device());
    }

    private Device reports(String imei) {
        return devices.getOrDefault(imei, NO_REPORTS);
    }

    private static void moveTo(Device d, double latitude, double longitude, Instant at) {
        if (d.positionAt != null && at.isBefore(d.positionAt)) return;
        d.latitude = latitude;
        d.longitude = longitude;
        d.positionAt = at;
    }

    private static void heard(Device d, Instant at) {
        if (d.lastReport == null || at.isAfter(d.lastReport)) d.lastReport = at;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> signedIn(User u, String message) {
        String token = HexFormat.of().formatHex(randomBytes(24));
        tokens.put(token, u.id);
        return map("code", OK, "message", message, "success", true, "token", token, "user", map(
                "email", u.email, "firstName", u.firstName, "_id", u.id, "lastName", u.lastName,
                "countryCode", u.countryCode, "phoneNumber", u.phoneNumber, "role", "user", "username", u.username));
    }

    User findUser(String who) {
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(who) || u.email.equalsIgnoreCase(who)) return u;
        return null;
    }

    private User userNamed(String who) {
        User u = findUser(who);
        if (u == null) throw fail(NOT_FOUND, "no account with user name or e-mail " + who);
        return u;
    }

    private void newCode(User u, String purpose) {
        u.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        u.codeExpires = Instant.now().plus(CODE_LIFETIME);
        u.codeTries = 0;
        log("code " + u.code + " for " + u.username + " <" + u.email + "> +" + u.countryCode + " " + u.phoneNumber
                + " (" + purpose + ", valid until " + iso(u.codeExpires) + ")");
    }

    private static void useCode(User u, String code) {
        if (u.code == null) throw fail(WRONG_CODE, "no code was requested for this account");
        if (Instant.now().isAfter(u.codeExpires)) throw fail(WRONG_CODE, "the code has expired; request a new one");
        if (!u.code.equals(code.trim())) {
            if (++u.codeTries < MAX_CODE_TRIES) throw fail(WRONG_CODE, "wrong code");
            u.code = null;
            throw fail(WRONG_CODE, "wrong code " + MAX_CODE_TRIES + " times; request a new one");
        }
        u.code = null;
        u.codeExpires = null;
    }

    private static void setPassword(User u, String password) {
        u.salt = HexFormat.of().formatHex(randomBytes(16));
        u.passwordHash = hash(u.salt, password);
        u.updatedAt = Instant.now();
    }

    private static boolean passwordMatches(User u, String password) {
        return MessageDigest.isEqual(hash(u.salt, password).getBytes(StandardCharsets.UTF_8),
                u.passwordHash.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub] " + line);
    }

    static Map<String, Object> body(int code, String message, Object data) {
        return map("code", code, "message", message, "success", code == OK, "data", data);
    }

    /** An ordered map from key, value pairs; values may be null. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    static Fail fail(int code, String message) { return new Fail(code, message); }

    static String newId() { return HexFormat.of().formatHex(randomBytes(12)); }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String iso(Instant t) { return t == null ? null : OUT.format(t); }

    static Instant date(String text, String field) {
        try {
            TemporalAccessor t = IN.parse(text.trim());
            ZoneOffset offset = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : ZoneOffset.UTC;
            return LocalDateTime.from(t).toInstant(offset);
        } catch (RuntimeException e) {
            throw fail(BAD_REQUEST, field + " is not a date like 2024-05-01T10:00:00.000+0000: " + text);
        }
    }

    /** A time given as text (see date) or as epoch milliseconds. */
    static Instant instant(Object value, String field) {
        if (value == null) return null;
        if (value instanceof Number n) return Instant.ofEpochMilli(n.longValue());
        if (value instanceof String s) return date(s, field);
        throw fail(BAD_REQUEST, field + " must be a date text or epoch milliseconds");
    }

    static void checkImei(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) throw fail(BAD_REQUEST, "IMEI must be 15 digits: " + imei);
    }

    static double checkRange(double v, double min, double max, String field) {
        if (!(v >= min && v <= max)) throw fail(BAD_REQUEST, field + " must be between " + min + " and " + max);
        return v;
    }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    static String need(String value, String field) {
        if (blank(value)) throw fail(BAD_REQUEST, field + " is required");
        return value;
    }

    static String str(Map<String, ?> b, String key) {
        Object v = b.get(key);
        if (v != null && !(v instanceof String)) throw fail(BAD_REQUEST, key + " must be text");
        return (String) v;
    }

    static String req(Map<String, ?> b, String key) { return need(str(b, key), key); }

    static Double num(Map<String, ?> b, String key) {
        Object v = b.get(key);
        if (v != null && !(v instanceof Number)) throw fail(BAD_REQUEST, key + " must be a number");
        return v == null ? null : ((Number) v).doubleValue();
    }

    static double reqDouble(Map<String, ?> b, String key, double min, double max) {
        Double v = num(b, key);
        if (v == null) throw fail(BAD_REQUEST, key + " is required");
        return checkRange(v, min, max, key);
    }

    static Integer integer(Map<String, ?> b, String key) {
        Double v = num(b, key);
        if (v != null && v != Math.rint(v)) throw fail(BAD_REQUEST, key + " must be a whole number");
        return v == null ? null : (int) Math.round(v);
    }

    static long reqLong(Map<String, ?> b, String key) {
        Double v = num(b, key);
        if (v == null) throw fail(BAD_REQUEST, key + " is required");
        if (v != Math.rint(v) || v < 0) throw fail(BAD_REQUEST, key + " must be a whole number");
        return v.longValue();
    }

    static int limit(String text, int fallback) {
        if (text == null) return fallback;
        try {
            int n = Integer.parseInt(text.trim());
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
            // falls through to the failure below
        }
        throw fail(BAD_REQUEST, "limit must be a whole number above 0: " + text);
    }
}
