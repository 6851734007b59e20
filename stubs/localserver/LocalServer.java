/*
 * Stand-in for the app's backend server (the endpoints of com.syvovan.main.service.MainInterface), run on
 * this machine by the README's start command and by the tests. It speaks the protocol of the app's
 * interceptors: the request body is EncryptUtils.Encrypt of {"_hdata": {...}, "_ddata": {...}}, the reply is
 * EncryptUtils.Encrypt of {"_hdata": {errcode, errmsg}, "_ddata": {code, codemsg, data}}. State is kept in
 * memory. Billing is a stand-in: an order stays unpaid unless the caller of markPaid (a test) pays it.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvovan.commonlib.util.secret.EncryptUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {

    /** errcode of an unknown token: the app takes -3 and -4 as an expired login. */
    private static final int ERRCODE_TOKEN = -3;
    private static final int ERRCODE_BAD_REQUEST = -1;
    private static final int CODE_OK = 100;
    private static final int CODE_FAIL = 101;

    private static final String STICKER_PATH = "/stickers/";

    private interface Endpoint {
        JsonElement answer(JsonObject hdata, JsonObject ddata, String host) throws Refusal;
    }

    /** The paths of MainInterface, under /api/. */
    private final Map<String, Endpoint> endpoints = Map.of(
            "user/initdevcode", (hdata, ddata, host) -> initDeviceCode(),
            "user/getuinfo", (hdata, ddata, host) -> userOf(hdata),
            "user/oauthlogin", (hdata, ddata, host) -> oauthLogin(hdata, ddata),
            "uorder/getpricelist", (hdata, ddata, host) -> priceList(),
            "uorder/createorderpay", (hdata, ddata, host) -> createOrderPay(hdata, ddata),
            "uorder/checkpay", (hdata, ddata, host) -> checkPay(hdata, ddata),
            "vedit/loadconf", (hdata, ddata, host) -> stickerList(host));

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JsonObject> deviceUsers = new HashMap<>();
    private final Map<String, JsonObject> openidUsers = new HashMap<>();
    private final Map<String, JsonObject> tokenUsers = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int lastUserId = 10000;
    private int lastOrderSeq = 0;

    private static class Order {
        final JsonObject user;
        final JsonObject product;
        boolean paid;

        Order(JsonObject user, JsonObject product) {
            this.user = user;
            this.product = product;
        }
    }

    /** An answer other than success; errcode -3 for a token, else a business code. */
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int errcode;
        final int code;

        Refusal(int errcode, int code, String message) {
            super(message);
            this.errcode = errcode;
            this.code = code;
        }
    }

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext(STICKER_PATH, this::handleSticker);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port (see getPort). */
    public static LocalServer start(int port) throws IOException {
        LocalServer localServer = new LocalServer(port);
        localServer.server.start();
        return localServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base url the app's Retrofit takes (with the trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Billing stand-in: marks the order paid and adds its product's VIP days to its user. Only a test
     * calls it; no request can. Returns false for an unknown order number.
     */
    public synchronized boolean markPaid(String orderno) {
        Order order = orders.get(orderno);
        if (order == null) {
            return false;
        }
        if (!order.paid) {
            order.paid = true;
            long now = System.currentTimeMillis() / 1000;
            long from = Math.max(now, order.user.get("viptime").getAsLong());
            order.user.addProperty("isvip", 1);
            order.user.addProperty("viptime", (int) (from + order.product.get("vipdays").getAsLong() * 86400));
        }
        return true;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply = answer(path.substring("/api/".length()), body, hostOf(exchange));
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = EncryptUtils.Encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void handleSticker(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring(STICKER_PATH.length());
            InputStream in = name.matches("[A-Za-z0-9_]+\\.(png|gif)")
                    ? LocalServer.class.getResourceAsStream("stickers/" + name) : null;
            if (in == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes;
            try (in) {
                bytes = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".gif") ? "image/gif" : "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
    }

    /** The reply envelope for one endpoint, or null for an unknown one. */
    private synchronized JsonObject answer(String path, String body, String host) {
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            return null;
        }
        try {
            JsonObject request = JsonParser.parseString(EncryptUtils.Decrypt(body)).getAsJsonObject();
            JsonElement data = endpoint.answer(objectOf(request, "_hdata"), objectOf(request, "_ddata"), host);
            return envelope(0, "", CODE_OK, "", data);
        } catch (Refusal refusal) {
            return envelope(refusal.errcode, refusal.errcode != 0 ? refusal.getMessage() : "",
                    refusal.code, refusal.getMessage(), null);
        } catch (RuntimeException e) {
            return envelope(ERRCODE_BAD_REQUEST, "请求格式错误", CODE_FAIL, "", null);
        }
    }

    private static JsonObject envelope(int errcode, String errmsg, int code, String codemsg, JsonElement data) {
        JsonObject head = new JsonObject();
        head.addProperty("errcode", errcode);
        head.addProperty("errmsg", errmsg);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("codemsg", codemsg);
        body.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("_hdata", head);
        reply.add("_ddata", body);
        return reply;
    }

    private JsonObject initDeviceCode() {
        JsonObject data = new JsonObject();
        data.addProperty("devcode", randomHex(16));
        return data;
    }

    /** The user of the token, or else of the device code; a device's first ask makes its own non-VIP user. */
    private JsonObject userOf(JsonObject hdata) throws Refusal {
        String token = stringOf(hdata, "utoken");
        if (!token.isEmpty()) {
            JsonObject user = tokenUsers.get(token);
            if (user == null) {
                throw new Refusal(ERRCODE_TOKEN, CODE_FAIL, "登录过期");
            }
            return user;
        }
        String devcode = stringOf(hdata, "devcode");
        if (devcode.isEmpty()) {
            throw new Refusal(0, CODE_FAIL, "缺少设备码");
        }
        return deviceUsers.computeIfAbsent(devcode, code -> newUser("", "", 0));
    }

    private JsonObject newUser(String nickname, String faceurl, int sex) {
        JsonObject user = new JsonObject();
        user.addProperty("userid", ++lastUserId);
        user.addProperty("nickname", nickname);
        user.addProperty("faceurl", faceurl);
        user.addProperty("sex", sex);
        user.addProperty("isvip", 0);
        user.addProperty("viptime", 0);
        return user;
    }

    /**
     * Sign-in stand-in: the user of that openid, else the asking device's own user if it has none yet
     * (so what it bought stays with it), else a new one; it takes the given nickname, face url and sex.
     */
    private JsonObject oauthLogin(JsonObject hdata, JsonObject ddata) throws Refusal {
        String openid = stringOf(ddata, "openid");
        if (openid.isEmpty()) {
            throw new Refusal(0, CODE_FAIL, "缺少openid");
        }
        JsonObject user = openidUsers.get(openid);
        if (user == null) {
            JsonObject deviceUser = deviceUsers.get(stringOf(hdata, "devcode"));
            user = deviceUser != null && !openidUsers.containsValue(deviceUser) ? deviceUser : newUser("", "", 0);
            openidUsers.put(openid, user);
        }
        user.addProperty("nickname", stringOf(ddata, "nickname"));
        user.addProperty("faceurl", stringOf(ddata, "faceurl"));
        user.addProperty("sex", ddata.has("sex") ? ddata.get("sex").getAsInt() : 0);
        String token = randomHex(16);
        tokenUsers.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("utoken", token);
        data.add("uinfo", user);
        return data;
    }

    private static JsonObject readData(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("data file missing: localserver/" + name);
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** payconf and pricelist of the data file, without the server's own vipdays. */
    private JsonObject priceList() {
        JsonObject file = readData("pricelist.json");
        JsonArray prices = new JsonArray();
        for (JsonElement element : file.getAsJsonArray("pricelist")) {
            JsonObject price = element.getAsJsonObject().deepCopy();
            price.remove("vipdays");
            prices.add(price);
        }
        JsonObject data = new JsonObject();
        data.add("payconf", file.get("payconf"));
        data.add("pricelist", prices);
        return data;
    }

    private JsonObject createOrderPay(JsonObject hdata, JsonObject ddata) throws Refusal {
        JsonObject user = userOf(hdata);
        JsonObject file = readData("pricelist.json");
        JsonObject product = null;
        for (JsonElement element : file.getAsJsonArray("pricelist")) {
            if (element.getAsJsonObject().get("proid").getAsString().equals(stringOf(ddata, "proid"))) {
                product = element.getAsJsonObject();
            }
        }
        if (product == null) {
            throw new Refusal(0, CODE_FAIL, "商品不存在");
        }
        String ptype = stringOf(ddata, "ptype");
        boolean offered = false;
        for (JsonElement payType : file.getAsJsonArray("payconf")) {
            offered |= payType.getAsString().equals(ptype);
        }
        if (!offered) {
            throw new Refusal(0, CODE_FAIL, "不支持的支付方式");
        }
        String orderno = String.format("%d%04d", System.currentTimeMillis(), ++lastOrderSeq % 10000);
        orders.put(orderno, new Order(user, product));

        JsonObject data = new JsonObject();
        data.addProperty("orderno", orderno);
        if ("1".equals(ptype)) {
            JsonObject wxinfo = new JsonObject();
            wxinfo.addProperty("appid", "localserver");
            wxinfo.addProperty("partnerid", "localserver");
            wxinfo.addProperty("prepayid", "prepay" + orderno);
            wxinfo.addProperty("pkgnameval", "Sign=WXPay");
            wxinfo.addProperty("noncestr", randomHex(16));
            wxinfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Unlike a WeChat Pay APP request, whose sign is keyed with the merchant's API key
            // over the fields sorted by name, this sign is a bare SHA-256 of the JSON text built
            // so far, with no key.
            wxinfo.addProperty("sign", sha256(wxinfo.toString()));
            data.add("wxinfo", wxinfo);
        } else {
            // Unlike an Alipay APP order string, which also carries method, charset, sign_type,
            // timestamp, version and biz_content and is signed with the merchant's RSA private
            // key, this one holds only these fields, with values not URL-encoded, and its sign
            // below is a bare SHA-256 of them.
            String order = "app_id=localserver&out_trade_no=" + orderno
                    + "&total_amount=" + String.format("%.2f", product.get("saleprice").getAsInt() / 100.0)
                    + "&subject=" + product.get("ptitle").getAsString();
            JsonObject alinfo = new JsonObject();
            alinfo.addProperty("paystr", order + "&sign=" + sha256(order));
            data.add("alinfo", alinfo);
        }
        return data;
    }

    /** pstatus 1 once markPaid paid the asking user's order, else 0. */
    private JsonObject checkPay(JsonObject hdata, JsonObject ddata) throws Refusal {
        JsonObject user = userOf(hdata);
        Order order = orders.get(stringOf(ddata, "orderno"));
        if (order == null || order.user != user) {
            throw new Refusal(0, CODE_FAIL, "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("pstatus", order.paid ? 1 : 0);
        return data;
    }

    /** The data file's stickers, each url pointing at this server as the app reached it. */
    private JsonObject stickerList(String host) {
        JsonArray iconlist = new JsonArray();
        for (JsonElement name : readData("stickers.json").getAsJsonArray("stickers")) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("url", "http://" + host + STICKER_PATH + name.getAsString());
            iconlist.add(sticker);
        }
        JsonObject data = new JsonObject();
        data.add("iconlist", iconlist);
        return data;
    }

    private static JsonObject objectOf(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && !element.isJsonNull() ? element.getAsString() : "";
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] value) {
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /** Start command: the port (default 8090) as the one argument; runs until stopped. */
    public static void main(String[] args) throws IOException {
        LocalServer localServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Local server listening on " + localServer.getBaseUrl());
    }
}
