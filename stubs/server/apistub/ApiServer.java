package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's API server (the maker's, not to be had): every ApiConfig endpoint, on
 * loopback, with state kept here (users by phone, tokens, quotas, membership, feedback). The SMS
 * gateway can't be had either: an issued code is written to this server's log. The recover tab,
 * the channel settings, the starting quotas and the engineers come from data.json beside it.
 * A VIP order always answers unpaid; only a test's own call (makeMember) makes a member.
 * Run: java -cp <gson and these classes> apistub.ApiServer [port] [data.json]
 */
public final class ApiServer {
    /** the endpoints that need the token of a user */
    private static final List<String> USER_PATHS = Arrays.asList("user/detail", "user/edit", "user/logout",
            "user/up_num", "user/up_remain_num", "feedback", "vip/order");
    /** the settings from data.json; a test may change them */
    public final JsonObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Maps each msg_id to its phone and code. Only a successful login removes the entry, so a code
     * works once, while wrong tries leave it usable.
     */
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, Integer> asked = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 1;

    private static final class User {
        int id;
        String mobile;
        String name;
        String hxPassword = UUID.randomUUID().toString();
        Long memberTime;
        int memberType;
        int remainNum;
        int upimgNum;
        int upvideoNum;
        int loginNum;
    }

    public ApiServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        log("API stand-in on " + baseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The last code sent to the phone, as the SMS log shows it. */
    public synchronized String lastCode(String mobile) {
        String code = null;
        // Only codes not yet spent on a login are searched, so after a login this gives null for
        // that phone unless another code is still pending.
        for (String[] sent : codes.values()) if (sent[0].equals(mobile)) code = sent[1];
        return code;
    }

    /** For a test only: the user of this phone becomes a member. */
    public synchronized void makeMember(String mobile, Long memberTime, int memberType, int remainNum) {
        // The phone must have logged in once. Otherwise users holds no entry for it and this
        // throws a NullPointerException.
        User user = users.get(mobile);
        user.memberTime = memberTime;
        user.memberType = memberType;
        user.remainNum = remainNum;
    }

    /** How often the endpoint was asked. */
    public synchronized int asked(String path) {
        return asked.getOrDefault(path, 0);
    }

    public synchronized boolean hasUser(String mobile) {
        return users.containsKey(mobile);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject in = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                in.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(body);
            // Fields of a JSON-object body replace query parameters of the same name.
            if (json.isJsonObject()) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) in.add(e.getKey(), e.getValue());
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        // The count is taken before routing, so paths answered with 404 are counted too.
        asked.merge(path, 1, Integer::sum);
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.equals("recover/page")) {
            out = "<html><body><h1>专业恢复</h1><p>工程师一对一远程恢复服务</p></body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JsonObject answer = answer(path, in);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject answer(String path, JsonObject in) {
        User user = users.get(tokens.get(text(in, "token")));
        switch (path) {
            case "recover/url": {
                JsonObject recover = data.getAsJsonObject("recover").deepCopy();
                recover.addProperty("url", baseUrl() + "recover/page");
                return recover;
            }
            case "sms/code": return sendCode(text(in, "mobile"));
            case "login/code": return login(in);
            case "channel": {
                JsonArray list = new JsonArray();
                list.add(data.getAsJsonObject("channel"));
                return json("status", 1, "data", list);
            }
            case "engineer/list":
                return json("status", 1, "data", json("switch", json("engineer", data.getAsJsonArray("engineers"))));
        }
        if (!USER_PATHS.contains(path)) return null;
        if (user == null) return json("status", -1, "msg", "请先登录");
        switch (path) {
            case "user/detail": return json("status", 1, "data", detail(user));
            case "user/edit":
                user.name = text(in, "name");
                return json("status", 1);
            case "user/logout":
                // The user and all of its tokens are removed, so the next login by that phone
                // makes a new user with a new id and the starting quotas from data.json.
                if (!in.has("id") || in.get("id").getAsInt() != user.id) return json("status", -1, "msg", "账号不符");
                users.remove(user.mobile);
                tokens.values().removeIf(user.mobile::equals);
                return json("status", 1);
            case "user/up_num": {
                boolean image = in.has("upimg_num");
                // One of the two counts must be sent. With neither, in.get gives null and this
                // throws.
                int count = in.get(image ? "upimg_num" : "upvideo_num").getAsInt();
                int quota = image ? user.upimgNum : user.upvideoNum;
                // A user with a member_time may ask for more than is left, and the quota stops at
                // zero: quota 3 and count 5 give 0. A user without one gets status 0 here and
                // keeps 3.
                if (count > quota && user.memberTime == null) return json("status", 0, "msg", "导出次数不足");
                quota = Math.max(0, quota - count);
                if (image) user.upimgNum = quota; else user.upvideoNum = quota;
                return json("status", 1);
            }
            case "user/up_remain_num":
                if (user.memberType != 7 || user.remainNum <= 0) return json("status", 0, "msg", "没有剩余次数");
                user.remainNum--;
                return json("status", 1);
            case "feedback":
                if (text(in, "content").trim().isEmpty()) return json("status", 0, "msg", "内容为空");
                feedback.add(text(in, "content"));
                return json("status", 1);
            default: // vip/order: no payment service stands behind this stand-in
                return json("status", 0, "msg", "支付未完成，会员未开通");
        }
    }

    private JsonObject sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) return json("status", -1, "msg", "手机号错误");
        // Zero-padded to six digits, so 42 becomes 000042.
        String code = String.format("%06d", random.nextInt(1_000_000));
        String msgId = UUID.randomUUID().toString();
        codes.put(msgId, new String[]{mobile, code});
        log("SMS code for " + mobile + ": " + code);
        return json("status", 1, "msg_id", msgId);
    }

    private JsonObject login(JsonObject in) {
        String[] sent = codes.get(text(in, "msg_id"));
        if (sent == null) return json("status", -1);
        if (!sent[0].equals(text(in, "mobile"))) return json("status", -4);
        if (!sent[1].equals(text(in, "code"))) return json("status", -2);
        codes.remove(text(in, "msg_id"));
        User user = users.get(sent[0]);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.mobile = sent[0];
            // The last four digits of the 11-digit phone follow the fixed prefix.
            user.name = "用户" + sent[0].substring(7);
            user.upimgNum = data.getAsJsonObject("quota").get("upimg_num").getAsInt();
            user.upvideoNum = data.getAsJsonObject("quota").get("upvideo_num").getAsInt();
            users.put(user.mobile, user);
        }
        user.loginNum++;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.mobile);
        JsonObject userJson = detail(user);
        userJson.addProperty("hx_username", "u" + user.mobile);
        userJson.addProperty("hx_password", user.hxPassword);
        JsonObject channel = data.getAsJsonObject("channel");
        JsonArray channels = new JsonArray();
        channels.add(json("status", channel.get("status"), "status_num", channel.get("status_num")));
        return json("status", 1, "token", token, "user", userJson, "channel", channels);
    }

    private static JsonObject detail(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("avatar", "");
        json.addProperty("member_time", user.memberTime);
        json.addProperty("member_type", user.memberType);
        json.addProperty("remain_num", user.remainNum);
        json.addProperty("upimg_num", user.upimgNum);
        json.addProperty("upvideo_num", user.upvideoNum);
        json.addProperty("login_num", user.loginNum);
        json.addProperty("is_tourist", 0);
        return json;
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static final Gson GSON = new Gson();

    /** An answer from key, value pairs. */
    private static JsonObject json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return json;
    }

    private static void log(String line) {
        System.out.println("[api-stub] " + line);
    }

    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        new ApiServer(dataFile).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
