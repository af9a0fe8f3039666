// Stand-in for the fleet's server (it can't be had here): the whole DriverApiService API on
// 127.0.0.1, state in memory seeded from stubs/backend/seed.json. Every answer is the envelope
// {"status":{"code":0,"message":""},"data":…}; ebus/v1 calls but the version check need a
// live bearer token.
package com.velvoza.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FleetServer {
    public static final int EXPIRED_TOKEN = 9327;
    public static final int INVALID_TOKEN = 9332;
    public static final int UNREVIEWED = 40008;
    public static final int NOT_ENABLED = 40009;

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Token {
        final String driverId;
        final long expiresAt;

        Token(String driverId, long expiresAt) {
            this.driverId = driverId;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    public final JsonObject data;
    public final JsonObject settings;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<JsonObject> statusReports = new ArrayList<>();
    public final List<JsonObject> suggestions = new ArrayList<>();
    private int nextId = 2000;
    /** The X-API-VERSION header of the last request. */
    public volatile String lastApiVersion;

    public FleetServer(String seedFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
        for (String records : new String[]{"incomes", "expenditures"}) {
            for (JsonElement e : data.getAsJsonArray(records)) {
                JsonObject record = e.getAsJsonObject();
                LocalDate month = LocalDate.now().plusMonths(record.get("monthOffset").getAsInt());
                record.addProperty("serviceDate", month.withDayOfMonth(record.get("day").getAsInt()).toString());
                record.addProperty("id", String.valueOf(nextId++));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/files/", this::serveFile);
    }

    public FleetServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The SMS code last "sent" to the phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public JsonObject driverByMobile(String mobile) {
        return find("drivers", "mobile", mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject envelope = new JsonObject();
        JsonObject status = new JsonObject();
        JsonElement result;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            lastApiVersion = exchange.getRequestHeaders().getFirst("X-API-VERSION");
            // The version check runs before login (first launch), so it needs no token.
            boolean open = !path.startsWith("ebus/v1/") || path.equals("ebus/v1/version/info");
            String driverId = open ? null : authorize(exchange.getRequestHeaders().getFirst("Authorization"));
            result = route(path, exchange.getRequestHeaders().getFirst("Content-Type"), body, driverId);
            status.addProperty("code", 0);
            status.addProperty("message", "success");
        } catch (Failure f) {
            result = JsonNull.INSTANCE;
            status.addProperty("code", f.code);
            status.addProperty("message", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = JsonNull.INSTANCE;
            status.addProperty("code", 500);
            status.addProperty("message", "服务器内部错误");
        }
        envelope.add("status", status);
        envelope.add("data", result);
        byte[] out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (file != null) os.write(file);
        }
    }

    private String authorize(String header) {
        Token token = header == null || !header.startsWith("Bearer ") ? null : accessTokens.get(header.substring(7));
        if (token == null) throw new Failure(INVALID_TOKEN, "登录信息无效，请重新登录");
        if (System.currentTimeMillis() > token.expiresAt) throw new Failure(EXPIRED_TOKEN, "登录已过期");
        int driverStatus = find("drivers", "id", token.driverId).get("status").getAsInt();
        if (driverStatus == 0) throw new Failure(UNREVIEWED, "账号审核中");
        if (driverStatus != 1) throw new Failure(NOT_ENABLED, "账号已停用");
        return token.driverId;
    }

    private JsonElement route(String path, String contentType, byte[] body, String driverId) {
        String[] part = path.split("/");
        if (path.startsWith("accounts/sms/")) return sendCode(part[2]);
        if (path.startsWith("accounts/authorize/")) {
            return driverByMobile(part[2]) == null ? new com.google.gson.JsonPrimitive(false) : sendCode(part[2]);
        }
        if (path.startsWith("ebus/v1/upload/")) return upload(part[3], contentType, body);
        JsonObject params = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "oauth/token": return token(params);
            case "accounts/register": return register(params);
            case "ebus/v1/member/me": return driver(find("drivers", "id", driverId));
            case "ebus/v1/member/update": return update(params, driverId);
            case "ebus/v1/member/change/bus": return changeBus(params);
            case "ebus/v1/member/change/driver": return changeDriver(params);
            case "ebus/v1/member/contacts/follow": return follow(params, driverId);
            case "ebus/v1/member/contacts/list": return members(params);
            case "ebus/v1/route/list": return services("driverId", text(params, "driverId"));
            case "ebus/v1/route/contractorList": return services("contractorId", text(params, "contractorId"));
            case "ebus/v1/income/list": return records("incomes", "income", params);
            case "ebus/v1/expenditure/list": return records("expenditures", "expenditure", params);
            case "ebus/v1/service/status": return status(params);
            case "ebus/v1/suggest/new": return suggest(params);
            case "ebus/v1/version/info": return version(params);
            case "ebus/v1/gps/mqttInfo": return settings.get("mqtt");
            default:
                if (path.matches("ebus/v1/member/[^/]+/driver")) return driver(required(find("drivers", "id", part[3]), "司机不存在"));
                if (path.matches("ebus/v1/route/[^/]+/info")) return routeDetail(part[3]);
                throw new Failure(404, "接口不存在：" + path);
        }
    }

    private JsonElement sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[fleet server] SMS code for " + phone + ": " + code);
        return new com.google.gson.JsonPrimitive(true);
    }

    private JsonElement token(JsonObject params) {
        String grant = text(params, "grant_type");
        if ("refresh_token".equals(grant)) {
            String driverId = refreshTokens.get(text(params, "refresh_token"));
            if (driverId == null) throw new Failure(INVALID_TOKEN, "登录信息无效，请重新登录");
            return issue(driverId, grant);
        }
        if (!"sms".equals(grant)) throw new Failure(400, "不支持的授权方式");
        JsonObject driver = required(driverByMobile(text(params, "username")), "该手机号未注册");
        checkCode(text(params, "username"), text(params, "password"));
        return issue(driver.get("id").getAsString(), grant);
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Failure(40001, "验证码错误");
        smsCodes.remove(phone);
    }

    private JsonObject issue(String driverId, String grant) {
        long lifetime = settings.get("tokenLifetimeSeconds").getAsLong();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(driverId, System.currentTimeMillis() + lifetime * 1000));
        refreshTokens.put(refresh, driverId);
        JsonObject driver = find("drivers", "id", driverId);
        JsonObject current = new JsonObject();
        current.addProperty("id", Integer.parseInt(driverId));
        current.addProperty("phone", driver.get("mobile").getAsString());
        current.addProperty("username", driver.get("mobile").getAsString());
        current.addProperty("nick", driver.get("name").getAsString());
        current.addProperty("enabled", driver.get("status").getAsInt() == 1);
        JsonObject user = new JsonObject();
        user.addProperty("access_token", access);
        user.addProperty("refresh_token", refresh);
        user.addProperty("token_type", "bearer");
        user.addProperty("expires_in", lifetime);
        user.addProperty("grant_type", grant);
        user.addProperty("scope", "driver");
        user.addProperty("jti", UUID.randomUUID().toString());
        user.addProperty("create_on", LocalDate.now().toString());
        user.add("current", current);
        return user;
    }

    private JsonElement register(JsonObject params) {
        String phone = text(params, "phone");
        if (driverByMobile(phone) != null) throw new Failure(40002, "该手机号已注册");
        checkCode(phone, text(params, "code"));
        String id = String.valueOf(nextId++);
        JsonObject contractor = new JsonObject();
        contractor.addProperty("id", "C" + id);
        contractor.addProperty("name", "");
        data.getAsJsonArray("contractors").add(contractor);
        JsonObject driver = find("drivers", "id", "1003").deepCopy();
        for (String key : driver.keySet()) if (driver.get(key).isJsonPrimitive() && driver.get(key).getAsJsonPrimitive().isString()) driver.addProperty(key, "");
        driver.addProperty("id", id);
        driver.addProperty("mobile", phone);
        driver.addProperty("contractorId", "C" + id);
        driver.addProperty("status", 1);
        data.getAsJsonArray("drivers").add(driver);
        return issue(id, "sms");
    }

    private JsonObject driver(JsonObject driver) {
        JsonObject out = driver.deepCopy();
        JsonObject contractor = find("contractors", "id", driver.get("contractorId").getAsString());
        out.addProperty("contractorName", contractor == null ? "" : contractor.get("name").getAsString());
        return out;
    }

    private JsonElement update(JsonObject params, String driverId) {
        JsonObject driver = required(find("drivers", "id", params.has("driverId") ? text(params, "driverId") : driverId), "司机不存在");
        for (String key : params.keySet()) {
            if (!key.equals("driverId") && !key.equals("id") && driver.has(key)) driver.add(key, params.get(key));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement changeBus(JsonObject params) {
        JsonObject service = required(find("services", "serviceNumberId", text(params, "serviceNumberId")), "班次不存在");
        if (text(params, "busNumber").isEmpty()) throw new Failure(40003, "车牌号不能为空");
        service.addProperty("busNumber", text(params, "busNumber"));
        return JsonNull.INSTANCE;
    }

    private JsonElement changeDriver(JsonObject params) {
        JsonObject service = required(find("services", "serviceNumberId", text(params, "serviceNumberId")), "班次不存在");
        JsonObject driver = required(driverByMobile(text(params, "mobile")), "司机不存在");
        service.addProperty("driverId", driver.get("id").getAsString());
        return JsonNull.INSTANCE;
    }

    private JsonElement follow(JsonObject params, String driverId) {
        JsonObject driver = required(driverByMobile(text(params, "mobile")), "该手机号未注册");
        driver.addProperty("contractorId", find("drivers", "id", driverId).get("contractorId").getAsString());
        return JsonNull.INSTANCE;
    }

    private JsonElement members(JsonObject params) {
        JsonArray out = new JsonArray();
        for (JsonObject driver : all("drivers", "contractorId", text(params, "contractorId"))) out.add(driver(driver));
        return out;
    }

    /** A service with its route, driver and station times, in the BusLine / Contractor shape. */
    private JsonObject busLine(JsonObject service) {
        JsonObject route = find("routes", "routeId", service.get("routeId").getAsString());
        JsonObject driver = find("drivers", "id", service.get("driverId").getAsString());
        JsonArray stations = route.getAsJsonArray("stations");
        JsonObject first = stations.get(0).getAsJsonObject();
        JsonObject last = stations.get(stations.size() - 1).getAsJsonObject();
        LocalTime start = LocalTime.parse(service.get("firstStationTime").getAsString());
        JsonObject line = service.deepCopy();
        for (String key : new String[]{"routeId", "name", "describe", "routeType", "operateType", "price", "presentPrice", "showPrice"}) {
            line.add(key, route.get(key));
        }
        line.addProperty("isNew", 0);
        line.addProperty("driverName", driver.get("name").getAsString());
        line.addProperty("driverMobile", driver.get("mobile").getAsString());
        line.addProperty("firstStationId", first.get("stationId").getAsString());
        line.addProperty("firstStationName", first.get("name").getAsString());
        line.addProperty("lastStationId", last.get("stationId").getAsString());
        line.addProperty("lastStationName", last.get("name").getAsString());
        line.addProperty("lastStationTime", start.plusMinutes(last.get("tripTime").getAsInt()).toString() + ":00");
        return line;
    }

    private JsonElement services(String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject service : all("services", field, value)) out.add(busLine(service));
        return out;
    }

    private JsonElement routeDetail(String serviceNumberId) {
        JsonObject service = required(find("services", "serviceNumberId", serviceNumberId), "班次不存在");
        JsonObject detail = new JsonObject();
        detail.add("route", busLine(service));
        JsonArray stations = new JsonArray();
        int order = 1;
        for (JsonElement e : find("routes", "routeId", service.get("routeId").getAsString()).getAsJsonArray("stations")) {
            JsonObject station = e.getAsJsonObject().deepCopy();
            station.addProperty("routeId", service.get("routeId").getAsString());
            station.addProperty("serialOrder", order++);
            stations.add(station);
        }
        detail.add("stations", stations);
        return detail;
    }

    /** The service's records of the month "yyyy-M", oldest first, with their sum. */
    private JsonElement records(String table, String listName, JsonObject params) {
        String[] ym = text(params, "serviceYearMonth").split("-");
        String prefix = String.format("%s-%02d-", ym[0], Integer.parseInt(ym[1]));
        List<JsonObject> list = new ArrayList<>();
        double total = 0;
        for (JsonObject record : all(table, "serviceNumberId", text(params, "serviceNumberId"))) {
            if (!record.get("serviceDate").getAsString().startsWith(prefix)) continue;
            JsonObject out = record.deepCopy();
            JsonObject service = find("services", "serviceNumberId", record.get("serviceNumberId").getAsString());
            JsonObject driver = find("drivers", "id", service.get("driverId").getAsString());
            out.addProperty("driverId", driver.get("id").getAsString());
            out.addProperty("driverName", driver.get("name").getAsString());
            out.addProperty("routeName", find("routes", "routeId", service.get("routeId").getAsString()).get("name").getAsString());
            double money = record.has("money") ? record.get("money").getAsDouble()
                    : record.get("price").getAsDouble() * record.get("totalPassenger").getAsInt()
                    - record.get("totalCoupon").getAsDouble() - record.get("weekTotalDiscount").getAsDouble();
            if (!record.has("money")) out.addProperty("totalMoney", money);
            total += money;
            list.add(out);
        }
        list.sort(Comparator.comparing(r -> r.get("serviceDate").getAsString()));
        JsonObject result = new JsonObject();
        result.add(listName, gson.toJsonTree(list));
        result.addProperty("totalMoney", Math.round(total * 100) / 100.0);
        return result;
    }

    private JsonElement status(JsonObject params) {
        JsonObject service = required(find("services", "serviceNumberId", text(params, "serviceNumberId")), "班次不存在");
        service.addProperty("serviceStatus", params.get("action").getAsInt());
        synchronized (statusReports) {
            statusReports.add(params);
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement suggest(JsonObject params) {
        if (text(params, "content").trim().isEmpty()) throw new Failure(40004, "反馈内容不能为空");
        suggestions.add(params);
        return JsonNull.INSTANCE;
    }

    private JsonElement version(JsonObject params) {
        String newest = settings.get("newestVersion").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("clientId", text(params, "clientId"));
        out.addProperty("os", text(params, "os"));
        out.addProperty("newVersion", newest);
        out.addProperty("forceVersion", "");
        if (compareVersions(text(params, "version"), newest) < 0) out.add("updateUri", settings.get("updateUri"));
        return out;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Stores the multipart part that carries a file name and answers the URL it is served at. */
    private JsonElement upload(String folder, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("filename=")) continue;
            byte[] file = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (file.length == 0) throw new Failure(40005, "上传的文件为空");
            String path = "/files/" + folder + "/" + UUID.randomUUID() + ".jpg";
            files.put(path, file);
            return new com.google.gson.JsonPrimitive("http://127.0.0.1:" + server.getAddress().getPort() + path);
        }
        throw new Failure(40005, "没有上传文件");
    }

    private static String text(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject required(JsonObject found, String message) {
        if (found == null) throw new Failure(40000, message);
        return found;
    }

    private JsonObject find(String table, String field, String value) {
        List<JsonObject> found = all(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JsonObject> all(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) found.add(row);
        }
        return found;
    }
}
