/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on the JDK's
 * HTTP server, in memory. POST /api/<method> takes the request DTO as JSON (login token in the
 * "token" header) and answers {code, message, data}; code 900 is a missing or stale token.
 * It also stands in for the SMS gateway (smsCode), the push service's sender (pushesTo), the
 * payment provider's notification (notifyPayment) and the geocoder web API (GET /geocoder on its own
 * port), which the app reaches through the JVM's http.proxyHost/http.proxyPort.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubServer {
    static final int PAGE_SIZE = 10;
    /** Push message kinds, as the app's MessageListenerManager reads them. */
    static final int PUSH_FRIEND_REQUEST = 1, PUSH_REQUEST_RESULT = 2, PUSH_LOCATION_REQUEST = 3, PUSH_LOCATION_REPLY = 4;
    private static final List<String> OPEN_METHODS = Arrays.asList("register", "registerBySmsCode", "sendSmsCode", "configs", "login", "newDeviceUser");
    private static final Map<String, double[]> CITIES = new HashMap<>();

    static {
        CITIES.put("北京", new double[]{39.915, 116.404});
        CITIES.put("上海", new double[]{31.230, 121.474});
        CITIES.put("广州", new double[]{23.129, 113.264});
        CITIES.put("深圳", new double[]{22.543, 114.058});
        CITIES.put("杭州", new double[]{30.274, 120.155});
    }

    private final Gson gson = new Gson();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, List<Request>> requestWalks = new HashMap<>();
    private final List<String[]> pushes = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer http;
    private ServerSocket geocoder;
    private int deviceUsers;

    static class Account {
        long id;
        String userName, password, token;
        boolean share = true;
        final Map<String, String> friends = new LinkedHashMap<>();
        final List<Map<String, Object>> points = new ArrayList<>();
        final List<Map<String, Object>> features = new ArrayList<>();
    }

    static class Request {
        long id;
        String from, to, remark, status;
    }

    static class Order {
        String orderNo, owner, payStatus = "PENDING";
        int days;
    }

    /**
     * @param settings server settings over the defaults: NEED_VERIFICATION_CODE, ischarge,
     *                 firstFree, dw_show_addfriend_tip, WECHAT_PAY, HIDE_ALIPAY (login configs),
     *                 freeCities (comma-separated province+city names)
     */
    public StubServer(Map<String, String> settings) {
        this.settings.put("NEED_VERIFICATION_CODE", "false");
        this.settings.put("ischarge", "false");
        this.settings.put("firstFree", "false");
        this.settings.put("dw_show_addfriend_tip", "true");
        this.settings.put("WECHAT_PAY", "");
        this.settings.put("HIDE_ALIPAY", "false");
        this.settings.put("freeCities", "");
        this.settings.putAll(settings);
        products.add(product(1, "VIP月卡", "30.00", 30));
        products.add(product(2, "VIP年卡", "168.00", 365));
    }

    private static Map<String, Object> product(long id, String name, String price, int days) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("id", id);
        product.put("name", name);
        product.put("price", price);
        product.put("days", days);
        return product;
    }

    /** Starts the API and the geocoder on 127.0.0.1, each on a free port. */
    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handleApi);
        http.start();
        geocoder = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!geocoder.isClosed()) {
                try (Socket socket = geocoder.accept()) {
                    handleGeocoder(socket);
                } catch (IOException e) {
                    // closed, or a client that went away
                }
            }
        }, "stub-geocoder");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The geocoder web API's port; the app reaches it as its http proxy. */
    public int getGeocoderPort() {
        return geocoder.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        geocoder.close();
    }

    /** The SMS gateway's stand-in: the last code sent to the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The push service's stand-in: each message sent to the alias, oldest first. */
    public synchronized List<String> pushesTo(String alias) {
        List<String> messages = new ArrayList<>();
        for (String[] push : pushes) {
            if (push[0].equals(alias)) {
                messages.add(push[1]);
            }
        }
        return messages;
    }

    /**
     * The payment provider's notification of the order's new status (PAID, CLOSED or REFUNDED);
     * PAID gives the owner the LOCATION feature for the product's days.
     */
    public synchronized void notifyPayment(String orderNo, String payStatus) {
        Order order = orders.get(orderNo);
        order.payStatus = payStatus;
        if ("PAID".equals(payStatus)) {
            Map<String, Object> feature = new LinkedHashMap<>();
            feature.put("feature", "LOCATION");
            feature.put("expireTime", System.currentTimeMillis() + order.days * 24L * 3600 * 1000);
            accounts.get(order.owner).features.add(feature);
        }
    }

    /** The newest order, for the provider's notification. */
    public synchronized String lastOrderNo() {
        String last = null;
        for (String orderNo : orders.keySet()) {
            if (last == null || orderNo.compareTo(last) > 0) {
                last = orderNo;
            }
        }
        return last;
    }

    /**
     * GET /geocoder?address=<city>: the city's position, or 404 for an unknown one. Read from the
     * socket, as the JDK's HTTP server refuses the raw UTF-8 that the app's URL carries.
     */
    private void handleGeocoder(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int previous = -1;
        int current;
        while ((current = in.read()) != -1 && !(previous == '\r' && current == '\n')) {
            line.write(current);
            previous = current;
        }
        String[] request = new String(line.toByteArray(), StandardCharsets.UTF_8).trim().split(" ");
        String address = null;
        int query = request.length > 1 ? request[1].indexOf('?') : -1;
        for (String pair : query < 0 || !request[1].contains("/geocoder") ? new String[0] : request[1].substring(query + 1).split("&")) {
            if (pair.startsWith("address=")) {
                address = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        double[] location = address == null ? null : CITIES.get(address.replace("市", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", location == null ? "NOT_FOUND" : "OK");
        if (location != null) {
            JsonObject point = new JsonObject();
            point.addProperty("lat", location[0]);
            point.addProperty("lng", location[1]);
            JsonObject result = new JsonObject();
            result.add("location", point);
            answer.add("result", result);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(((location == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json; charset=utf-8"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        String body = read(exchange.getRequestBody());
        JsonObject dto = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Map<String, Object> answer;
        synchronized (this) {
            Account user = null;
            String token = exchange.getRequestHeaders().getFirst("token");
            for (Account account : accounts.values()) {
                if (token != null && token.equals(account.token)) {
                    user = account;
                }
            }
            if (user == null && !OPEN_METHODS.contains(method)) {
                answer = fail(900, "登录失效，请重新登录");
            } else {
                answer = call(method, dto, user);
            }
        }
        send(exchange, 200, gson.toJson(answer));
    }

    private Map<String, Object> call(String method, JsonObject dto, Account user) {
        switch (method) {
            case "configs":
                return ok(map("NEED_VERIFICATION_CODE", settings.get("NEED_VERIFICATION_CODE")));
            case "newDeviceUser":
                deviceUsers++;
                return ok(null);
            case "sendSmsCode": {
                String phone = str(dto, "phone");
                if (!isPhone(phone)) {
                    return fail(1, "手机号码格式不正确");
                }
                smsCodes.put(phone, String.format(Locale.US, "%04d", random.nextInt(10000)));
                return ok(null);
            }
            case "registerBySmsCode": {
                String code = smsCodes.get(str(dto, "phone"));
                if (code == null || !code.equals(str(dto, "smsCode"))) {
                    return fail(1, "验证码错误");
                }
                smsCodes.remove(str(dto, "phone"));
                return register(str(dto, "userName"), str(dto, "password"));
            }
            case "register":
                if (Boolean.parseBoolean(settings.get("NEED_VERIFICATION_CODE"))) {
                    return fail(1, "请输入验证码");
                }
                return register(str(dto, "userName"), str(dto, "password"));
            case "login":
                return login(str(dto, "userName"), str(dto, "password"));
            case "deleteUserBySelf":
                if (!user.password.equals(str(dto, "password"))) {
                    return fail(1, "密码错误");
                }
                accounts.remove(user.userName);
                for (Account account : accounts.values()) {
                    account.friends.remove(user.userName);
                }
                return ok(null);
            default:
                return callFriendsAndLocations(method, dto, user);
        }
    }

    private Map<String, Object> callFriendsAndLocations(String method, JsonObject dto, Account user) {
        Account other = accounts.get(str(dto, method.equals("isUserLocationShared") ? "userName"
                : method.contains("AskForFriendLocation") || method.equals("askForFriendLocation") ? "targetAccount" : "otherUserName"));
        switch (method) {
            case "isNotFriend":
            case "requestFriend":
                if (other == null) {
                    return fail(101, "对方还未注册本软件");
                }
                if (other == user) {
                    return fail(1, "不能添加自己为好友");
                }
                if (user.friends.containsKey(other.userName)) {
                    return fail(102, "对方已经是您的好友");
                }
                if (method.equals("requestFriend")) {
                    Request request = new Request();
                    request.id = requests.size() + 1;
                    request.from = user.userName;
                    request.to = other.userName;
                    request.remark = str(dto, "friendRemark");
                    requests.add(request);
                    push(other.userName, PUSH_FRIEND_REQUEST, requestBean(request));
                }
                return ok(null);
            case "request_list": {
                // A walk over the pages sees the pending requests as they were at its first page,
                // so answering some does not shift the later pages.
                if (!dto.has("pageIndex") || dto.get("pageIndex").getAsInt() == 0) {
                    List<Request> pending = new ArrayList<>();
                    for (Request request : requests) {
                        if (request.to.equals(user.userName) && request.status == null && accounts.containsKey(request.from)) {
                            pending.add(request);
                        }
                    }
                    requestWalks.put(user.userName, pending);
                }
                List<Object> beans = new ArrayList<>();
                for (Request request : requestWalks.getOrDefault(user.userName, new ArrayList<>())) {
                    beans.add(requestBean(request));
                }
                return ok(page(beans, dto));
            }
            case "processRequest": {
                long id = dto.get("requestId").getAsLong();
                Request request = id < 1 || id > requests.size() ? null : requests.get((int) id - 1);
                if (request == null || !request.to.equals(user.userName) || request.status != null || !accounts.containsKey(request.from)) {
                    return fail(1, "好友请求不存在");
                }
                boolean accept = dto.has("accept") && dto.get("accept").getAsBoolean();
                request.status = accept ? "ACCEPT" : "DENIED";
                if (accept) {
                    accounts.get(request.from).friends.put(user.userName, request.remark);
                    user.friends.put(request.from, "");
                }
                push(request.from, PUSH_REQUEST_RESULT, requestBean(request));
                return ok(null);
            }
            case "friendList": {
                List<Object> friends = new ArrayList<>();
                for (Map.Entry<String, String> friend : user.friends.entrySet()) {
                    friends.add(map("userName", friend.getKey(), "friendRemark", friend.getValue()));
                }
                return ok(page(friends, dto));
            }
            case "addLocation": {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("latituide", dto.get("latituide").getAsDouble());
                point.put("logituide", dto.get("logituide").getAsDouble());
                point.put("address", str(dto, "address"));
                point.put("netName", str(dto, "netName"));
                point.put("locationTime", System.currentTimeMillis());
                point.put("userName", user.userName);
                user.points.add(point);
                return ok(null);
            }
            case "updateLocationTime":
                if (!user.points.isEmpty()) {
                    user.points.get(user.points.size() - 1).put("locationTime", System.currentTimeMillis());
                }
                return ok(null);
            case "lastLocation":
            case "history":
                return locations(method, dto, user, other);
            case "askForFriendLocation":
            case "replyAskForFriendLocation":
                if (other == null || !user.friends.containsKey(other.userName)) {
                    return fail(1, "对方不是您的好友");
                }
                if (method.equals("askForFriendLocation")) {
                    push(other.userName, PUSH_LOCATION_REQUEST, map("friendUserName", user.userName, "requestCode", dto.get("appId").getAsInt()));
                } else {
                    push(other.userName, PUSH_LOCATION_REPLY, map("friendUserName", user.userName, "agreement", dto.get("agree").getAsBoolean()));
                }
                return ok(null);
            case "isUserLocationShared":
                return other == null ? fail(101, "对方还未注册本软件") : ok(other.share);
            case "setShareMyLocation":
                user.share = dto.get("share").getAsBoolean();
                return ok(null);
            case "isCityFree":
                return ok(Arrays.asList(settings.get("freeCities").split(",")).contains(str(dto, "provinceCity")));
            default:
                return callPay(method, dto, user);
        }
    }

    private Map<String, Object> locations(String method, JsonObject dto, Account user, Account other) {
        if (other == null || (other != user && !user.friends.containsKey(other.userName))) {
            return fail(1, "对方不是您的好友");
        }
        if (!other.share) {
            return fail(3, "对方已关闭定位和运动轨迹分享");
        }
        if (method.equals("lastLocation")) {
            if (other.points.isEmpty()) {
                return fail(4, "没有找到该好友位置");
            }
            Map<String, Object> last = new LinkedHashMap<>(other.points.get(other.points.size() - 1));
            last.put("friendRemark", user.friends.get(other.userName));
            return ok(last);
        }
        List<Object> day = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (Map<String, Object> point : other.points) {
            if (format.format(point.get("locationTime")).equals(str(dto, "day"))) {
                day.add(point);
            }
        }
        return ok(map("content", day, "totalPages", 1));
    }

    private Map<String, Object> callPay(String method, JsonObject dto, Account user) {
        switch (method) {
            case "products":
                return ok(products);
            case "createOrder":
                for (Map<String, Object> product : products) {
                    if (product.get("id").equals(dto.get("productId").getAsLong())) {
                        Order order = new Order();
                        order.orderNo = String.format(Locale.US, "%d%04d", System.currentTimeMillis(), orders.size());
                        order.owner = user.userName;
                        order.days = (Integer) product.get("days");
                        orders.put(order.orderNo, order);
                        return ok(map("orderNo", order.orderNo, "payInfo", dto.get("payType").getAsString() + ":" + order.orderNo, "payStatus", order.payStatus));
                    }
                }
                return fail(1, "商品不存在");
            case "orderStatus": {
                Order order = orders.get(str(dto, "orderNo"));
                if (order == null || !order.owner.equals(user.userName)) {
                    return fail(1, "订单不存在");
                }
                return ok(map("orderNo", order.orderNo, "payStatus", order.payStatus));
            }
            case "userFeatures":
                return ok(user.features);
            default:
                return fail(404, "没有这个接口: " + method);
        }
    }

    private Map<String, Object> register(String userName, String password) {
        if (!isPhone(userName) || password == null || !password.matches("[A-Za-z0-9]{6,16}")) {
            return fail(1, "手机号码或密码格式不正确");
        }
        if (accounts.containsKey(userName)) {
            return fail(1, "该手机号码已注册");
        }
        Account account = new Account();
        account.id = 10000 + nextId();
        account.userName = userName;
        account.password = password;
        accounts.put(userName, account);
        return ok(null);
    }

    private long lastId;

    private long nextId() {
        return ++lastId;
    }

    private Map<String, Object> login(String userName, String password) {
        Account account = accounts.get(userName);
        if (account == null || !account.password.equals(password)) {
            return fail(1, "用户名或密码错误");
        }
        account.token = UUID.randomUUID().toString();
        Map<String, String> configs = new HashMap<>(settings);
        configs.remove("freeCities");
        configs.remove("NEED_VERIFICATION_CODE");
        return ok(map("userName", userName, "userId", account.id, "token", account.token,
                "configs", configs, "userFeatures", account.features));
    }

    private void push(String alias, int sendType, Map<String, Object> payload) {
        Map<String, Object> message = new LinkedHashMap<>(payload);
        message.put("sendType", sendType);
        message.put("detailId", String.valueOf(payload.containsKey("id") ? payload.get("id") : pushes.size() + 1));
        pushes.add(new String[]{alias, gson.toJson(message)});
    }

    private static Map<String, Object> requestBean(Request request) {
        return map("id", request.id, "userName", request.from, "otherUserName", request.to, "requestStatus", request.status);
    }

    private static Map<String, Object> page(List<Object> items, JsonObject dto) {
        int pageIndex = dto.has("pageIndex") ? dto.get("pageIndex").getAsInt() : 0;
        int from = Math.min(items.size(), pageIndex * PAGE_SIZE);
        return map("content", items.subList(from, Math.min(items.size(), from + PAGE_SIZE)),
                "totalPages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static boolean isPhone(String text) {
        return text != null && text.matches("^1[34578]\\d{9}$");
    }

    private static String str(JsonObject dto, String key) {
        JsonElement value = dto.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("message", "成功");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
