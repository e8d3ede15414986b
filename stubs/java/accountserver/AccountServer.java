// Stand-in for the VPN provider's account server: checks the login that the app posts
// (POST /login, form fields username, password, device) against the accounts data file and
// answers the User / Settings / Services JSON that the app reads; serves each OpenVPN server's
// client profile at its ProfileUrl (GET /profiles/<_id>.ovpn). Binds to 127.0.0.1 only.
// The data file is stubs/accounts.json (relative to the working folder, the project root under
// Maven) unless the system property "accountserver.data" names another.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {

    private final HttpServer server;
    private final JSONObject data;

    private AccountServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port) and returns at once. */
    public static AccountServer start(int port) throws IOException {
        String path = System.getProperty("accountserver.data", "stubs/accounts.json");
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Unreadable accounts file " + path, e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountServer accountServer = new AccountServer(http, data);
        http.createContext("/login", accountServer::login);
        http.createContext("/profiles/", accountServer::profile);
        http.start();
        return accountServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves until the process is killed. The one argument is the port, 8080 by default. */
    public static void main(String[] args) throws IOException {
        AccountServer accountServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Account server listening on " + accountServer.url());
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            send(exchange, 200, "application/json", answer(form.get("username"), form.get("password"), host(exchange)).toString());
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", "Bad accounts file: " + e.getMessage());
        }
    }

    /**
     * Unknown credentials get the status "Wrong"; Locked, Expired and Wrong answers carry no
     * Services, so only OK and FirstUse accounts learn the servers.
     */
    private JSONObject answer(String username, String password, String host) throws JSONException {
        JSONObject account = null;
        JSONArray accounts = data.getJSONArray("Accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject candidate = accounts.getJSONObject(i);
            if (candidate.getString("Username").equals(username) && candidate.getString("Password").equals(password)) {
                account = candidate;
                break;
            }
        }
        JSONObject user = new JSONObject();
        String status = account == null ? "Wrong" : status(account);
        user.put("Status", status);
        if (account != null) {
            user.put("Username", account.getString("Username"));
            user.putOpt("FirstLogin", account.opt("FirstLogin"));
            user.putOpt("ExpiryDate", account.opt("ExpiryDate"));
        }
        JSONObject reply = new JSONObject();
        reply.put("User", user);
        reply.put("Settings", data.getJSONObject("Settings"));
        if (status.equals("OK") || status.equals("FirstUse")) {
            // A copy, so the ProfileUrl of one request's host never lands in the data.
            JSONObject services = new JSONObject(data.getJSONObject("Services").toString());
            for (JSONObject server : openVpnServers(services)) {
                server.put("ProfileUrl", "http://" + host + "/profiles/" + server.getInt("_id") + ".ovpn");
            }
            reply.put("Services", services);
        }
        return reply;
    }

    /** Locked wins; an account never used is FirstUse; a missing or past ExpiryDate is Expired. */
    private static String status(JSONObject account) {
        if (account.optBoolean("Locked")) {
            return "Locked";
        }
        if (!account.has("FirstLogin")) {
            return "FirstUse";
        }
        try {
            long expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(account.optString("ExpiryDate")).getTime();
            return expiry > System.currentTimeMillis() ? "OK" : "Expired";
        } catch (ParseException e) {
            return "Expired";
        }
    }

    private void profile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/profiles/".length());
        try {
            for (JSONObject server : openVpnServers(data.getJSONObject("Services"))) {
                if (name.equals(server.getInt("_id") + ".ovpn")) {
                    String text = "client\n"
                            + "dev tun\n"
                            + "proto " + server.optString("Protocol", "udp") + "\n"
                            + "remote " + server.getString("Address") + " " + server.getInt("Port") + "\n"
                            + "resolv-retry infinite\n"
                            + "nobind\n"
                            + "persist-key\n"
                            + "persist-tun\n"
                            + "remote-cert-tls server\n"
                            + "auth-user-pass\n"
                            + "cipher " + server.optString("Encryption", "AES-256-GCM") + "\n"
                            + "verb 3\n";
                    send(exchange, 200, "application/x-openvpn-profile", text);
                    return;
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", "Bad accounts file: " + e.getMessage());
            return;
        }
        send(exchange, 404, "text/plain", "No such profile");
    }

    /** Every server entry of the services whose name is OpenVPN in any case. */
    private static List<JSONObject> openVpnServers(JSONObject services) throws JSONException {
        List<JSONObject> servers = new ArrayList<>();
        for (Iterator<String> names = services.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!name.equalsIgnoreCase("openvpn")) {
                continue;
            }
            JSONObject countries = services.getJSONObject(name);
            for (Iterator<String> codes = countries.keys(); codes.hasNext(); ) {
                JSONArray list = countries.getJSONArray(codes.next());
                for (int i = 0; i < list.length(); i++) {
                    servers.add(list.getJSONObject(i));
                }
            }
        }
        return servers;
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
