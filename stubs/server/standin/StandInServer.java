// Stand-in for the SDK's user-centre, payment and certification servers: one small in-memory HTTP
// server on this machine. It takes form-encoded POSTs and answers {"code", "message", "ret"} as
// the helpers read them. Started in-process by tests and the example, or on its own:
//   java -cp target/test-classes standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    public static final int PORT = 18090;
    private static final Path ROOT = Paths.get("stubs", "server");
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd")
            .withResolverStyle(ResolverStyle.STRICT);
    private static HttpServer server;

    /** channel:channelUid -> userId */
    public static final Map<String, String> accounts = Collections.synchronizedMap(new HashMap<String, String>());
    /** orderId -> order (orderId, userId, productId, price, state) */
    public static final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** every api/userActionCollect form, in arrival order */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** every api/certification/add request: its form and the sdk-certification header */
    public static final List<Map<String, String>> certifications = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** phone -> the last verification code made for it */
    public static final Map<String, String> verifyCodes = Collections.synchronizedMap(new HashMap<String, String>());
    private static final AtomicInteger nextUser = new AtomicInteger(10000);
    private static final AtomicInteger nextOrder = new AtomicInteger(1);

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("download/")) {
                download(exchange, path);
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("stand-in server " + path + " " + form);
            answer(exchange, 200, route(path, form, exchange).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject route(String path, Map<String, String> form, HttpExchange exchange) throws Exception {
        switch (path) {
            case "api/login":
                return login(form);
            case "api/code":
                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                verifyCodes.put(form.get("phone"), code);
                System.out.println("stand-in server: verification code " + code + " for " + form.get("phone"));
                return result(0, "", "");
            case "api/realName":
                return realName(form);
            case "api/certification/add":
                Map<String, String> record = new HashMap<>(form);
                record.put("sdk-certification", exchange.getRequestHeaders().getFirst("sdk-certification"));
                certifications.add(record);
                return result(0, "", "");
            case "api/userActionCollect":
                events.add(form);
                return result(0, "", "");
            case "apiv3/payment/init":
                return createOrder(form);
            case "apiv3/payment/pay":
                return validateOrder(form);
            case "apiv3/payment/cancel":
                JSONObject cancelled = orders.get(form.get("orderId"));
                if (cancelled == null) {
                    return result(1, "unknown order", "");
                }
                cancelled.put("state", "cancelled");
                return result(0, "", "");
            case "apiv3/service/order/check":
                return result(0, "", new JSONObject().put("checkOrderResults", ordersOf(form.get("userId"), "paid")));
            case "apiv3/service/config/client":
                return paymentConfig(form);
            case "apiv3/payment/getinfo":
                return result(0, "", new JSONObject().put("data", ordersOf(form.get("userId"), null)));
            default:
                return result(404, "no such api: " + path, "");
        }
    }

    /** Finds or creates the user of channel + channelUid; with bindUserId, links them to that user. */
    private static JSONObject login(Map<String, String> form) throws Exception {
        String channelUid = form.get("channelUid");
        if (channelUid == null || channelUid.isEmpty()) {
            return result(1, "channelUid is missing", "");
        }
        String account = form.get("channel") + ":" + channelUid;
        String userId;
        synchronized (accounts) {
            String bindUserId = form.get("bindUserId");
            if (bindUserId != null && !bindUserId.isEmpty()) {
                accounts.put(account, bindUserId);
            } else if (!accounts.containsKey(account)) {
                accounts.put(account, String.valueOf(nextUser.getAndIncrement()));
            }
            userId = accounts.get(account);
        }
        return result(0, "", new JSONObject().put("userId", userId).put("channelUid", channelUid)
                .put("unionid", "union-" + userId));
    }

    /** The age in whole years today from the birth date in digits 7-14 of idNum. */
    private static JSONObject realName(Map<String, String> form) throws Exception {
        String idNum = form.get("idNum");
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNum.substring(6, 14), BIRTH);
        } catch (Exception e) {
            return result(1, "invalid id number", "");
        }
        if (!birth.isBefore(LocalDate.now())) {
            return result(1, "invalid birth date", "");
        }
        return result(0, "", new JSONObject().put("age", Period.between(birth, LocalDate.now()).getYears()));
    }

    private static JSONObject createOrder(Map<String, String> form) throws Exception {
        if (findProduct(form.get("productId")) == null) {
            return result(1, "unknown product: " + form.get("productId"), "");
        }
        String orderId = "order-" + nextOrder.getAndIncrement();
        JSONObject order = new JSONObject().put("orderId", orderId).put("userId", form.get("userId"))
                .put("productId", form.get("productId")).put("price", form.get("price")).put("state", "created");
        orders.put(orderId, order);
        return result(0, "", new JSONObject().put("orderId", orderId).put("productId", form.get("productId"))
                .put("price", form.get("price")));
    }

    private static JSONObject validateOrder(Map<String, String> form) throws Exception {
        JSONObject order = orders.get(form.get("orderId"));
        if (order == null) {
            return result(1, "unknown order", "");
        }
        if (!"paid".equals(order.optString("state"))) {
            return result(38, "not paid yet", "");
        }
        order.put("state", "validated");
        return result(0, "", order);
    }

    private static JSONObject paymentConfig(Map<String, String> form) throws Exception {
        String text = productsText();
        String version = Integer.toHexString(text.hashCode());
        Object products = version.equals(form.get("version")) ? "" : new JSONArray(text);
        return result(0, "", new JSONObject().put("version", version).put("products", products));
    }

    private static JSONObject findProduct(String productId) throws Exception {
        JSONArray products = new JSONArray(productsText());
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static String productsText() throws IOException {
        return new String(Files.readAllBytes(ROOT.resolve("products.json")), StandardCharsets.UTF_8);
    }

    /** The user's orders, only those in state when it is given. */
    private static JSONArray ordersOf(String userId, String state) {
        JSONArray list = new JSONArray();
        synchronized (orders) {
            for (JSONObject order : orders.values()) {
                if (order.optString("userId").equals(userId) && (state == null || state.equals(order.optString("state")))) {
                    list.put(order);
                }
            }
        }
        return list;
    }

    private static void download(HttpExchange exchange, String path) throws IOException {
        Path file = ROOT.resolve(path).normalize();
        if (!file.startsWith(ROOT.resolve("download")) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file));
    }

    private static JSONObject result(int code, String message, Object ret) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("ret", ret);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
