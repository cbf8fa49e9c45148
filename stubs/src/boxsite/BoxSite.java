/*
 * Stand-in for the box site and its apiwadmin.php, the sign-in and billing
 * server that the app talks to. Not the real service: a plain HTTP server on
 * 127.0.0.1 that serves GET /games/NAME.ini from a folder and answers the
 * apiwadmin.php methods the app calls from accounts kept in memory.
 * Billing answers unpaid: every balance is 0 until a test calls setBalance.
 */
package boxsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class BoxSite {

    public static final int PORT = 20000;

    private final Path games;
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, Double> payments = new HashMap<>();

    /** games: folder of NAME.ini files (GET /games/NAME.ini) and NAME.serverlist files (getserverlist). */
    public BoxSite(Path games) throws IOException {
        this.games = games.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Billing is unpaid: only a test's own call sets a balance. */
    public synchronized void setBalance(String account, double rmb) {
        balances.put(account, rmb);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer = null;
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/games/") && path.endsWith(".ini")) {
            answer = read(path.substring("/games/".length()));
        } else if (ex.getRequestMethod().equals("POST") && path.equals("/apiwadmin.php")) {
            answer = api(query(ex.getRequestURI().getRawQuery()));
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String read(String file) throws IOException {
        Path p = games.resolve(file).normalize();
        return p.startsWith(games) && Files.isRegularFile(p) ? Files.readString(p) : null;
    }

    private synchronized String api(Map<String, String> q) throws IOException {
        String method = q.getOrDefault("method", "");
        String account = q.getOrDefault("account", "");
        String password = q.getOrDefault("password", "");
        if (method.equals("getserverlist")) {
            String list = read(q.getOrDefault("game", "") + ".serverlist");
            return list == null ? json(1, "没有此游戏的服务器列表", 0) : "[serverlist]\r\n" + list;
        }
        if (method.equals("createaccount")) {
            if (passwords.containsKey(account)) {
                return json(1, "账号已存在", 0);
            }
            passwords.put(account, password);
            return json(0, "", 0);
        }
        if (!password.equals(passwords.get(account))) {
            return json(1, "账号或密码错误", 0);
        }
        double balance = balances.getOrDefault(account, 0.0);
        String payment = account + "/" + q.get("game") + "/" + q.get("server");
        switch (method) {
            case "loginaccount":
                return json(0, "", 0);
            case "modifyaccount":
                passwords.put(account, q.getOrDefault("newpassword", ""));
                return json(0, "", 0);
            case "checkrmb":
                return json(0, "", balance);
            case "paytogame":
                double rmb = Double.parseDouble(q.getOrDefault("rmb", "0"));
                if (rmb <= 0 || rmb > balance) {
                    return json(1, "余额不足", balance);
                }
                balances.put(account, balance - rmb);
                payments.merge(payment, rmb, Double::sum);
                return json(0, "", rmb);
            case "checkpay":
                Double paid = payments.get(payment);
                return paid == null ? json(1, "尚未到账", 0) : json(0, "", paid);
            default:
                return json(1, "未知的方法", 0);
        }
    }

    private static String json(int result, String errormsg, double rmb) {
        return "{\"result\":" + result + ",\"errormsg\":\"" + errormsg + "\",\"rmb\":" + rmb + "}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
