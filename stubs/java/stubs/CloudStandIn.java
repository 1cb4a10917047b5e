// Cloud stand-in for tests and manual runs. It is NOT the vendor's service: one small HTTPS server,
// written from the app's callers only, that answers every cloud path the app calls from an
// in-memory store (accounts, Google action API, Alexa device cloud, echo PIN service), so answers
// follow from earlier requests. The app reaches it unchanged through -Djdk.net.hosts.file (the
// four host names -> 127.0.0.1) and a trust store holding this server's certificate.
// Run: java -cp <test class path> stubs.CloudStandIn [port=443] [keystore=target/standin.p12] [password=changeit]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStandIn {
    public static final String ACCOUNT = "account.vendor.example";
    public static final String ACTION = "action.vendor.example";
    public static final String ALEXA = "api.device-cloud.example";
    public static final String ECHO = "echo.vendor.example";
    /** A reset code older than this answers 405 ("code timeout") on newpassword. */
    static final long RESET_TTL_MS = 10 * 60 * 1000L;
    /** ReadyToDelete schedules the account's removal this many seconds ahead (login's removeTime). */
    static final int DELETE_GRACE_S = 7 * 24 * 3600;

    private static class User {
        String pass;
        JSONArray data = new JSONArray();   // device list as last sent to /vendorapp/update
        String resetCode;                   // 8 digits, null when none is outstanding
        long resetAt;
        int removeTime;                     // epoch seconds, 0 when no deletion is scheduled
        User(String pass) { this.pass = pass; }
    }

    /** A device linked to Google or Alexa by one account. */
    private static class Link {
        final String user;
        String name;
        Link(String user, String name) { this.user = user; this.name = name; }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Link> google = new HashMap<>();   // device ID -> link
    private final Map<String, Link> alexa = new HashMap<>();    // device ID (sent as "mac" on rename) -> link
    private final Map<String, Map<String, JSONObject>> pins = new HashMap<>(); // PIN -> mac -> device
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private final String keystore;
    private final String password;
    private HttpsServer server;

    public CloudStandIn() { this(443, "target/standin.p12", "changeit"); }

    public CloudStandIn(int port, String keystore, String password) {
        this.port = port;
        this.keystore = keystore;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn s = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 443,
                args.length > 1 ? args[1] : "target/standin.p12", args.length > 2 ? args[2] : "changeit");
        s.start();
        s.issuePin();
        Thread.currentThread().join();   // serve until killed
    }

    public synchronized void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = tlsContext();
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[stand-in] listening on https://127.0.0.1:" + port);
    }

    /**
     * Conscrypt's TLS when it is on the class path (it is on the test class path through
     * Robolectric). Robolectric makes Conscrypt the first security provider before each test, and
     * from then on the JDK's own TLS engine fails its handshakes (seen as "Connection reset" in
     * okhttp), even for a server started earlier, e.g. in @BeforeClass.
     */
    private static SSLContext tlsContext() throws Exception {
        Provider p = Security.getProvider("Conscrypt");
        if (p == null) {
            try {
                p = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                return SSLContext.getInstance("TLS");
            }
        }
        return SSLContext.getInstance("TLS", p);
    }

    /** Not synchronized: HttpServer.stop waits for the dispatcher, which may wait for this lock. */
    public void stop() {
        HttpsServer s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) s.stop(0);
    }

    // ---- seeding and inspection, for tests ----

    public synchronized void addUser(String email, String pass) { users.put(norm(email), new User(pass)); }

    public synchronized String lastResetCode(String email) {
        User u = user(email);
        return u == null ? null : u.resetCode;
    }

    /** Makes the outstanding reset code look older than RESET_TTL_MS. */
    public synchronized void expireResetCode(String email) { user(email).resetAt -= RESET_TTL_MS + 1; }

    /** A copy of the account's stored device list, or null for an unknown account. */
    public synchronized JSONArray storedDevices(String email) {
        User u = user(email);
        try {
            return u == null ? null : new JSONArray(u.data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int removeTime(String email) { return user(email).removeTime; }
    public synchronized boolean googleLinked(String id) { return google.containsKey(id); }
    public synchronized String googleName(String id) { return google.containsKey(id) ? google.get(id).name : null; }
    public synchronized boolean alexaLinked(String id) { return alexa.containsKey(id); }
    public synchronized String alexaName(String id) { return alexa.containsKey(id) ? alexa.get(id).name : null; }

    /** A new random 6-digit echo PIN (printed); the app has no call that creates one. */
    public synchronized String issuePin() {
        String pin;
        do pin = String.format("%06d", random.nextInt(1_000_000)); while (pins.containsKey(pin));
        addPin(pin);
        return pin;
    }

    public synchronized void addPin(String pin) {
        pins.putIfAbsent(pin, new HashMap<>());
        System.out.println("[stand-in] echo PIN: " + pin);
    }

    /** Registers a device under a PIN, as fresh_pin/{company} would. */
    public synchronized void seedEchoDevice(String pin, String mac, String company, boolean echoSwitch) {
        addPin(pin);
        pins.get(pin).put(mac, json("mac", mac, "company", company, "echo_switch", echoSwitch ? 1 : 0));
    }

    /** The stored echo_switch of a device under a PIN, or null when it is not registered there. */
    public synchronized Boolean echoSwitch(String pin, String mac) {
        JSONObject d = pins.containsKey(pin) ? pins.get(pin).get(mac) : null;
        return d == null ? null : d.optInt("echo_switch") == 1;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String route = ex.getRequestMethod() + " " + host + ex.getRequestURI().getPath().replaceFirst("/+$", "");
        int http = 200;
        JSONObject out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            synchronized (this) {
                out = route(route, new JSONObject(body.isEmpty() ? "{}" : body));
            }
            if (out == null) {
                http = 404;
                out = json("error", "no such path: " + route);
            }
        } catch (JSONException e) {   // body is not a JSON object
            out = json("status", 400, "code", 400, "status_code", 400, "description", "bad JSON: " + e.getMessage());
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        System.out.println("[stand-in] " + route + " -> HTTP " + http + ", "
                + out.opt(out.has("code") ? "code" : out.has("status_code") ? "status_code" : "status"));
    }

    private JSONObject route(String r, JSONObject in) throws JSONException {
        switch (r) {
            case "POST " + ACCOUNT + "/vendorapp/adduser": return addUser(in);
            case "POST " + ACCOUNT + "/vendorapp/login": return login(in);
            case "POST " + ACCOUNT + "/vendorapp/passwordreset": return passwordReset(in);
            case "POST " + ACCOUNT + "/vendorapp/newpassword": return newPassword(in);
            case "POST " + ACCOUNT + "/vendorapp/update": return updateData(in);
            case "POST " + ACCOUNT + "/vendorapp/ReadyToDelete": return readyToDelete(in);
            case "POST " + ACTION + "/vendorapp/api/update": return googleUpdate(in);
            case "POST " + ACTION + "/vendorapp/api/delete": return googleDelete(in);
            case "POST " + ACTION + "/vendorapp/api/rename": return googleRename(in);
            case "POST " + ALEXA + "/svc/user/device": return alexaDevice(in);
            case "PUT " + ALEXA + "/svc/device/name": return alexaRename(in);
            case "POST " + ECHO + "/node/check_pin": return checkPin(in);
            case "POST " + ECHO + "/node/echo/setting/update": return echoSetting(in);
            default:
                String fresh = "POST " + ECHO + "/node/fresh_pin/";
                return r.startsWith(fresh) && r.length() > fresh.length() ? freshPin(r.substring(fresh.length()), in) : null;
        }
    }

    // ---- account: {"status": n, "message": ...} ----

    private JSONObject addUser(JSONObject in) {
        String e = in.optString("user").trim(), p = in.optString("pass");
        if (e.isEmpty() || p.isEmpty()) return status(400, "user and pass required");
        if (user(e) != null) return status(300, "a user with this email already exists");
        users.put(norm(e), new User(p));
        return status(200, "user added");
    }

    private JSONObject login(JSONObject in) throws JSONException {
        int s = auth(in.optString("user"), in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        User u = user(in.optString("user"));
        return status(200, "ok").put("data", new JSONArray(u.data.toString())).put("removeTime", u.removeTime);
    }

    private JSONObject passwordReset(JSONObject in) {
        String e = in.optString("user").trim();
        if (e.isEmpty()) return status(400, "user required");
        User u = user(e);
        if (u == null) return status(402, "email not registered");
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(300, "mail delivery failed");
        u.resetCode = String.format("%08d", random.nextInt(100_000_000));
        u.resetAt = System.currentTimeMillis();
        // No mail is sent: the code reaches the user only through this console line or
        // lastResetCode(), and whether delivery "fails" depends only on the address shape checked
        // above. A real account service would deliver the code by mail.
        System.out.println("[stand-in] password reset code for " + e + ": " + u.resetCode);
        return status(200, "reset code sent");
    }

    private JSONObject newPassword(JSONObject in) {
        String e = in.optString("user"), p = in.optString("pass"), code = in.optString("authCode").trim();
        if (e.trim().isEmpty() || p.isEmpty() || code.isEmpty()) return status(400, "user, pass and authCode required");
        User u = user(e);
        if (u == null || u.resetCode == null) return status(402, "no reset code was issued");
        if (System.currentTimeMillis() - u.resetAt > RESET_TTL_MS) return status(405, "reset code expired");
        if (!u.resetCode.equals(code)) return status(402, "wrong reset code");
        u.pass = p;
        u.resetCode = null;
        return status(200, "password changed");
    }

    private JSONObject updateData(JSONObject in) throws JSONException {
        int s = auth(in.optString("user"), in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        JSONArray data = in.optJSONArray("data");
        if (data == null) return status(400, "data array required");
        user(in.optString("user")).data = new JSONArray(data.toString());
        return status(200, "stored " + data.length() + " devices");
    }

    private JSONObject readyToDelete(JSONObject in) throws JSONException {
        int s = auth(in.optString("user"), in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        User u = user(in.optString("user"));
        u.removeTime = (int) (System.currentTimeMillis() / 1000) + DELETE_GRACE_S;
        return status(200, "account will be removed").put("removeTime", u.removeTime);
    }

    // ---- Google action API: {"status": n, "message": ...}, same credentials as the account ----

    private JSONObject googleUpdate(JSONObject in) {
        String e = in.optString("user");
        int s = auth(e, in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        JSONArray data = in.optJSONArray("data");
        if (data == null) return status(400, "data array required");
        Map<String, Link> add = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            String id = d == null ? "" : d.optString("ID");
            if (id.isEmpty()) return status(400, "every device needs an ID");
            JSONObject props = d.optJSONObject("properties");
            JSONObject name = props == null ? null : props.optJSONObject("name");
            add.put(id, new Link(norm(e), name == null ? "" : name.optString("name")));
        }
        google.putAll(add);
        return status(200, "linked " + add.size() + " devices");
    }

    private JSONObject googleDelete(JSONObject in) {
        String e = in.optString("user");
        int s = auth(e, in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        JSONArray data = in.optJSONArray("data");
        if (data == null) return status(400, "data array required");
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            Link l = d == null ? null : google.get(d.optString("ID"));
            if (l != null && l.user.equals(norm(e))) google.remove(d.optString("ID"));
        }
        return status(200, "unlinked");   // unlinking a device that is not linked is not an error
    }

    private JSONObject googleRename(JSONObject in) {
        String e = in.optString("user");
        int s = auth(e, in.optString("pass"));
        if (s != 200) return status(s, authMessage(s));
        JSONObject d = in.optJSONObject("data");
        JSONObject name = d == null ? null : d.optJSONObject("name");
        if (name == null || d.optString("ID").isEmpty() || name.optString("name").isEmpty())
            return status(400, "data {ID, name:{name}} required");
        Link l = google.get(d.optString("ID"));
        if (l == null || !l.user.equals(norm(e))) return status(402, "device is not linked to Google for this user");
        l.name = name.optString("name");
        return status(200, "renamed");
    }

    // ---- Alexa device cloud: {"code": n, "message": ...} ----

    private JSONObject alexaDevice(JSONObject in) {
        String e = in.optString("accountNumber");
        int s = auth(e, in.optString("password"));
        if (s != 200) return code(s, authMessage(s));
        JSONObject d = in.optJSONObject("device");
        if (d == null || d.optString("ID").isEmpty() || !d.has("isAlexa")) return code(400, "device {ID, isAlexa, ...} required");
        String id = d.optString("ID");
        if (d.optBoolean("isAlexa")) {
            alexa.put(id, new Link(norm(e), d.optString("Name")));
            return code(200, "linked");
        }
        Link l = alexa.get(id);
        if (l == null || !l.user.equals(norm(e))) return code(999, "device is not linked to Alexa for this account");
        alexa.remove(id);
        return code(200, "unlinked");
    }

    private JSONObject alexaRename(JSONObject in) {
        String id = in.optString("mac"), name = in.optString("name");
        if (id.isEmpty() || name.isEmpty()) return code(400, "mac and name required");
        Link l = alexa.get(id);
        if (l == null) return code(999, "device is not linked to Alexa");
        l.name = name;
        return code(200, "renamed");
    }

    // ---- echo PIN service: {"status_code": n, "description": ...} ----

    private JSONObject checkPin(JSONObject in) throws JSONException {
        Map<String, JSONObject> devs = pins.get(in.optString("user_pin"));
        if (devs == null) return echo(401, "unknown PIN");           // no "devices": the app gets null
        JSONArray asked = in.optJSONArray("devices");
        if (asked == null) return echo(400, "devices array required");
        JSONArray out = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject a = asked.optJSONObject(i);
            if (a == null || a.optString("mac").isEmpty() || !a.has("connect_status"))
                return echo(400, "every device needs mac and connect_status");  // no "devices" either
            JSONObject known = devs.get(a.optString("mac"));
            boolean valid = known != null && known.optString("company").equals(a.optString("companyName"));
            if (known != null) known.put("connect_status", a.optInt("connect_status"));
            out.put(json("mac", a.optString("mac"), "connect_status", a.optInt("connect_status"),
                    "echo_switch", known == null ? 0 : known.optInt("echo_switch"), "valid", valid ? 1 : 0));
        }
        return echo(200, "ok").put("devices", out);
    }

    private JSONObject freshPin(String company, JSONObject in) {
        Map<String, JSONObject> devs = pins.get(in.optString("user_pin"));
        if (devs == null) return echo(401, "unknown PIN");
        JSONArray list = in.optJSONArray("devices");
        if (list == null) return echo(400, "devices array required");
        Map<String, JSONObject> add = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            if (d == null || d.optString("mac").isEmpty()) return echo(400, "every device needs a mac");
            add.put(d.optString("mac"), json("mac", d.optString("mac"), "name", d.optString("name"), "sn", d.optString("sn"),
                    "p2p", d.optString("p2p"), "echo_switch", d.optInt("echo_switch") == 1 ? 1 : 0, "company", company));
        }
        devs.values().removeIf(d -> company.equals(d.optString("company")));   // the list replaces this company's devices
        devs.putAll(add);
        return echo(200, "registered " + add.size() + " devices");
    }

    private JSONObject echoSetting(JSONObject in) throws JSONException {
        Map<String, JSONObject> devs = pins.get(in.optString("user_pin"));
        if (devs == null) return echo(401, "unknown PIN");
        JSONArray list = in.optJSONArray("devices");
        if (list == null || list.length() == 0) return echo(400, "devices array required");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            JSONObject known = d == null ? null : devs.get(d.optString("mac"));
            if (known == null || !known.optString("company").equals(d.optString("companyName")))
                return echo(402, "device not registered under this PIN: " + (d == null ? "?" : d.optString("mac")));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            devs.get(d.optString("mac")).put("echo_switch", d.optInt("echo_switch") == 1 ? 1 : 0);
        }
        return echo(200, "updated");
    }

    // ---- helpers ----

    private static String norm(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    /** The account, or null; an account whose removeTime has passed is removed here. */
    private User user(String email) {
        User u = users.get(norm(email));
        if (u != null && u.removeTime > 0 && System.currentTimeMillis() / 1000 >= u.removeTime) {
            users.remove(norm(email));
            return null;
        }
        return u;
    }

    /** 200 ok, 400 missing field, 401 wrong password, 402 unknown account. */
    private int auth(String email, String pass) {
        if (email.trim().isEmpty() || pass.isEmpty()) return 400;
        User u = user(email);
        return u == null ? 402 : u.pass.equals(pass) ? 200 : 401;
    }

    private static String authMessage(int s) {
        return s == 400 ? "user and password required" : s == 401 ? "wrong password" : "no such user";
    }

    private static JSONObject status(int s, String msg) { return json("status", s, "message", msg); }
    private static JSONObject code(int c, String msg) { return json("code", c, "message", msg); }
    private static JSONObject echo(int c, String msg) { return json("status_code", c, "description", msg); }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
