package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's account/payment/report server, which can't be had here: an HTTP server
 * on this machine (127.0.0.1, a free port; point the SDK's solnevik_server_url at url()) that
 * answers each endpoint the SDK calls from what it was sent and what it stored. Orders stay
 * unpaid until a test's own call to markPaid.
 */
public class StandInServer {
    private static final String PAY_PAGE = "<!DOCTYPE html><html><body>"
            + "<button onclick=\"UnionSDK.pay(1)\">WeChat Pay</button>"
            + "<button onclick=\"UnionSDK.pay(2)\">Alipay</button></body></html>";

    /** The init answer: switches and channel settings, as the server's operator set them. */
    public final JSONObject switches = new JSONObject();
    /** Each channel_log report: "type aid uid amount". */
    public final List<String> channelLogs = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, Long> onlineTime = new HashMap<>();
    private final HttpServer server;
    private int nextId = 10001;

    public StandInServer() throws Exception {
        switches.put("byIsEnableKS", false).put("byChannelLog", false).put("isWebH5App", false).put("byKsRm", "0")
                .put("register_rm", 0).put("active_rm", 0).put("pay_rm", 0).put("pay_type", 0)
                .put("anyGdtDId", "").put("anyGdtDiscount", "").put("tt_name", JSONObject.NULL).put("tt_aid", JSONObject.NULL);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The payment provider's notice that the order was paid. */
    public synchronized void markPaid(String outTradeNo) throws Exception {
        JSONObject order = orders.get(outTradeNo);
        int paidBefore = 0;
        for (JSONObject other : orders.values()) {
            paidBefore += other.getString("uid").equals(order.getString("uid")) ? other.getInt("completed") : 0;
        }
        order.put("completed", 1).put("completed_at", String.valueOf(System.currentTimeMillis() / 1000))
                .put("is_first", paidBefore == 0 ? 1 : 0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text;
        if (path.equals("pay")) {
            text = PAY_PAGE;
        } else {
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            try {
                text = "{\"code\":0,\"data\":" + answer(path, params) + "}";
            } catch (Exception e) {
                text = "{\"code\":1,\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.equals("pay") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "init":
                return switches;
            case "register":
                if (users.containsKey(p.get("account"))) {
                    throw new IllegalArgumentException("account " + p.get("account") + " already exists");
                }
                return session(newUser(p.get("account"), p.get("password")));
            case "login":
                JSONObject user = users.get(p.get("account"));
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    throw new IllegalArgumentException("wrong account or password");
                }
                return session(user);
            case "fast_login":
                JSONObject guest = newUser("guest" + nextId, UUID.randomUUID().toString().substring(0, 8));
                return session(guest).put("password", guest.getString("password"));
            case "user_info":
                JSONObject owner = user(p.get("token"));
                return new JSONObject().put("uid", owner.get("uid")).put("account", owner.get("account"))
                        .put("phone", owner.get("phone")).put("rm", owner.get("rm"));
            case "check_bind_phone":
                JSONObject bound = user(p.get("token"));
                if (!bound.getString("uid").equals(p.get("uid"))) {
                    throw new IllegalArgumentException("token does not belong to uid " + p.get("uid"));
                }
                return new JSONObject().put("bind", bound.getString("phone").isEmpty() ? 0 : 1).put("phone", bound.get("phone"));
            case "create_order":
                JSONObject order = new JSONObject().put("order_no", "SN" + nextId++).put("uid", user(p.get("access_token")).get("uid"))
                        .put("total_fee", Integer.parseInt(p.get("total_fee"))).put("product_amount", Integer.parseInt(p.get("product_amount")))
                        .put("completed", 0).put("completed_at", "").put("is_first", 0);
                for (String key : new String[]{"out_trade_no", "product_id", "product_desc", "server_id", "role_id", "role_name", "pay_type"}) {
                    order.put(key, p.get(key));
                }
                orders.put(p.get("out_trade_no"), order);
                return order;
            case "order_status":
                JSONObject status = orders.get(p.get("order_no"));
                if (status == null) {
                    throw new IllegalArgumentException("no order " + p.get("order_no"));
                }
                return new JSONObject().put("completed", status.get("completed")).put("completed_at", status.get("completed_at"))
                        .put("is_first", status.get("is_first"));
            case "channel_log":
                channelLogs.add(p.get("type") + " " + p.get("aid") + " " + p.get("uid") + " " + p.get("amount"));
                return new JSONObject();
            case "online_time":
                String uid = user(p.get("token")).getString("uid");
                long total = onlineTime.merge(uid, Long.parseLong(p.get("duration")), Long::sum);
                return new JSONObject().put("online_time", total).put("tip", "今日已在线 " + total + " 秒");
            default:
                throw new IllegalArgumentException("no endpoint " + path);
        }
    }

    private JSONObject newUser(String account, String password) throws Exception {
        JSONObject user = new JSONObject().put("uid", String.valueOf(nextId++)).put("account", account)
                .put("password", password).put("phone", "").put("rm", 1);
        users.put(account, user);
        return user;
    }

    private JSONObject session(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("account"));
        return new JSONObject().put("token", token).put("uid", user.get("uid")).put("account", user.get("account"));
    }

    private JSONObject user(String token) {
        if (!tokens.containsKey(token)) {
            throw new IllegalArgumentException("invalid token");
        }
        return users.get(tokens.get(token));
    }
}
