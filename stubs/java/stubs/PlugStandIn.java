/*
 * PlugStandIn: a stand-in for a smart plug (a device) used by this project's tests and for manual runs.
 * It speaks the app's own UDP protocol as the app's code reads and writes it (see KabNetDefine and
 * NetController), on 127.0.0.1 only, with this
 * project's own cipher (XOR with "ECO Plugs", as src/main/cpp/native-lib.c). It is not any vendor's firmware.
 *
 * It announces itself to the app's discovery port (10228) and to FtNetManager (5888), answers the app's
 * commands on its own UDP port, and keeps its state so what the app sets is what it reads back.
 */
package stubs;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PlugStandIn {

    /** A network reported by the Wi-Fi scan (sub-command 122). auth 0 = open. */
    public static final class Wifi {
        public final String ssid; public final int rssi, auth, channel;
        public Wifi(String ssid, int rssi, int auth, int channel) { this.ssid = ssid; this.rssi = rssi; this.auth = auth; this.channel = channel; }
    }

    /** Settings; the defaults give 60 W, 0.5 A, 120 V and 1.44 kWh a day with the app's formulas. */
    public static class Options {
        public int id = 0x01ED59;
        public String name = "Smart Plug";
        public int port = 0;                 // 0: any free port (see getPort())
        public int firmware = 123;           // shown as V1.2.3
        public String sn = null;             // default "S%06X" of the id
        public String password = null;       // default "P%06X" of the id
        public int key = 0;                  // default derived from the id, never 0
        public String serverHost = "127.0.0.1";
        public int serverPort = 0;           // 0: the plug's own port
        public boolean on = false;
        public int dim = 0;
        public int powerScale = 2000, currentScale = 1000, voltageScale = 1100;
        public int rawPower = 60000, rawCurrent = 30000, rawVoltage = 600;
        public int energyPerDay = 400;       // raw energy units per day of the 131 range
        public List<Wifi> wifi = new ArrayList<>(List.of(new Wifi("HomeNet", -45, 3, 6), new Wifi("Guest", -70, 0, 11)));
        public int announceMs = 2000;
        public int appPort = 10228;          // the app's discovery port
        public int ftPort = 5888;            // FtSmartDefine.SMARTCTRL_BROADCAST_PORT
        public boolean verbose = false;      // print one line per command handled
    }

    private static final byte[] KEY = "ECO Plugs".getBytes(StandardCharsets.US_ASCII);
    private static final InetAddress LOCAL;
    static {
        try { LOCAL = InetAddress.getByAddress(new byte[]{127, 0, 0, 1}); } catch (UnknownHostException e) { throw new AssertionError(e); }
    }

    private final Options o;
    private final String sn, password;
    private final int key;
    private DatagramSocket socket;
    private Thread receiver, announcer;
    private volatile boolean running;
    private volatile int boundPort;

    // State, guarded by this.
    private boolean on; private int dim, dst, scheduleMode;
    private String name;
    private final List<byte[]> schedule = new ArrayList<>();
    private String wifiSsid = "", wifiPassword = "", wifiName = "";
    private int timeZoneOffset, wifiDst, settingCommand, bootReply;
    private final int[] sunrise = new int[366], sunset = new int[366];
    private int sunriseTotal, sunsetTotal;
    private final List<Integer> handled = new ArrayList<>();
    private long lastSeq = -1; private int lastSub = -1;

    public PlugStandIn() { this(new Options()); }

    public PlugStandIn(Options options) {
        o = options;
        sn = o.sn != null ? o.sn : String.format("S%06X", o.id);
        password = o.password != null ? o.password : String.format("P%06X", o.id);
        key = o.key != 0 ? o.key : (o.id * 31 + 7) | 1;
        on = o.on; dim = o.dim; name = o.name;
    }

    // ---- life cycle ----

    public synchronized void start() throws IOException {
        if (running) return;
        socket = new DatagramSocket(new InetSocketAddress(LOCAL, o.port));
        boundPort = socket.getLocalPort();
        running = true;
        DatagramSocket s = socket;
        receiver = new Thread(() -> receiveLoop(s), "plug-" + Integer.toHexString(o.id) + "-rx");
        announcer = new Thread(this::announceLoop, "plug-" + Integer.toHexString(o.id) + "-announce");
        receiver.setDaemon(true); announcer.setDaemon(true);
        receiver.start(); announcer.start();
    }

    public void stop() {
        Thread r, a;
        synchronized (this) {
            if (!running) return;
            running = false;
            socket.close();
            r = receiver; a = announcer;
        }
        a.interrupt();
        try { r.join(2000); a.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private void announceLoop() {
        while (running) {
            announce();
            try { Thread.sleep(o.announceMs); } catch (InterruptedException e) { return; }
        }
    }

    private void receiveLoop(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try { socket.receive(p); } catch (IOException e) { if (socket.isClosed()) return; else continue; }
            if (p.getAddress().isLoopbackAddress() && p.getLength() >= 80)   // skips the app's 36-byte time packet
                handle(Arrays.copyOf(p.getData(), Math.max(p.getLength(), 816)), p.getLength(), p.getSocketAddress());
        }
    }

    private void send(byte[] b, SocketAddress to) {
        if (!(to instanceof InetSocketAddress) || !((InetSocketAddress) to).getAddress().isLoopbackAddress()) return;
        try { socket.send(new DatagramPacket(b, b.length, to)); } catch (IOException | RuntimeException ignored) { }
    }

    // ---- announcements ----

    /** Sends both announcements now (also done at start and every announceMs). */
    public void announce() {
        byte[] a, f;
        synchronized (this) { a = announcement(); f = ftAnnouncement(); }
        send(a, new InetSocketAddress(LOCAL, o.appPort));
        send(f, new InetSocketAddress(LOCAL, o.ftPort));
    }

    /** The 272-byte announcement BroadcastParser.parse reads, encrypted on [20,268), checksum at 268. */
    public synchronized byte[] announcement() {
        byte[] b = new byte[272];
        b[5] = 0x55; b[6] = (byte) 0xAA; b[7] = 0x55; b[8] = (byte) 0xAA;
        System.arraycopy(KEY, 0, b, 10, 9);
        put(b, 20, o.firmware);
        put(b, 28, (int) (System.currentTimeMillis() / 1000));
        put(b, 36, o.id);
        str(b, 44, 16, String.format("ECO-78%06X", o.id));
        put(b, 76, getPort());
        str(b, 80, 64, o.serverHost);
        str(b, 152, 12, sn);
        str(b, 164, 32, password);
        str(b, 196, 32, name);
        put(b, 240, on ? 1 : 0);
        put(b, 244, dim);
        put(b, 260, serverPort());
        put(b, 264, key);
        int sum = 0;
        for (int i = 0; i < 268; i++) sum += b[i] & 0xFF;
        put(b, 268, sum);
        xor(b, 20, 268);
        return b;
    }

    /** The 408-byte FtSmartDefine.DvsSearchRespond layout (BoxSetting at 4, MAC 368, IP 386, port 404). */
    public synchronized byte[] ftAnnouncement() {
        byte[] b = new byte[408];
        str(b, 4, 6, String.format("%d.%d.%d", o.firmware / 100, o.firmware % 100 / 10, o.firmware % 10));
        str(b, 10, 32, String.format("ECO-78%06X", o.id));               // boxInfor.name
        str(b, 42, 32, name);                                            // boxInfor.alias
        str(b, 74, 32, password);
        Calendar c = Calendar.getInstance();                             // timeZone at 108
        short year = (short) ((wifiDst & 0xF) << 12 | (c.get(Calendar.YEAR) & 0xFFF));
        b[108] = (byte) year; b[109] = (byte) (year >> 8);
        b[110] = (byte) (c.get(Calendar.MONTH) + 1); b[111] = (byte) c.get(Calendar.DAY_OF_MONTH);
        put(b, 112, (int) (System.currentTimeMillis() / 1000));
        put(b, 116, timeZoneOffset);
        str(b, 120, 64, wifiSsid);                                       // wifiInfor at 120
        str(b, 184, 64, wifiPassword);
        str(b, 272, 16, o.serverHost);                                   // p2pInfor.mainP2P
        put(b, 320, serverPort());                                       // p2pInfor.nPort0
        str(b, 338, 10, sn);                                             // config.exconfig[2..12): SN
        str(b, 368, 18, getMac());
        str(b, 386, 16, "127.0.0.1");
        put(b, 404, getPort());
        return b;
    }

    // ---- commands ----

    private void handle(byte[] m, int len, SocketAddress from) {
        int word = get(m, 4);
        if (word != 0x69) xor(m, 8, 76);
        if (word != 23 && word != 22 && word != 102) return;           // 0x69 is a relay notice, not a command
        if (get(m, 12) != o.id) return;
        int seq = get(m, 0), sub = get(m, 76), rword = word == 102 ? 103 : word;
        byte[] reply = null;
        synchronized (this) {
            boolean fresh = seq != lastSeq || sub != lastSub;           // the app sends each command several times
            lastSeq = seq; lastSub = sub;
            if (fresh) handled.add(sub);
            if (fresh && o.verbose) System.out.printf("plug %06X: sub %d seq %d word %d (%d bytes)%n", o.id, sub, seq, word, len);
            switch (sub) {
                case 105: reply = state(seq, rword, 105); break;
                case 106: on = get(m, 80) != 0; dim = get(m, 84); reply = state(seq, rword, 106); break;
                case 108: reply = scheduleReply(seq, rword); break;
                // Schedule records are only stored and reported back by sub-command 108. No timer
                // ever switches the plug from them, whereas a real plug's schedule turns it on and
                // off.
                case 109: case 111: putRecord(Arrays.copyOfRange(m, 84, 100)); reply = state(seq, rword, 105); break;
                case 110: schedule.removeIf(r -> r[0] == m[84]); reply = state(seq, rword, 105); break;
                case 112: scheduleMode = m[81]; reply = state(seq, rword, 105); break;
                case 115: name = text(m, 108, Math.min(len, 152) - 108); reply = state(seq, rword, 105); break;
                case 117: dst = m[104]; reply = state(seq, rword, 105); break;
                case 107: case 116: case 130: reply = state(seq, rword, 105); break;   // tracked: a state reply completes them
                // The Wi-Fi settings are only recorded for the getters and for ftAnnouncement().
                // The plug never joins that network or restarts; it keeps its loopback socket and
                // port, unlike a real device given new credentials.
                case 118:
                    timeZoneOffset = get(m, 80); wifiName = text(m, 84, 32); wifiSsid = text(m, 116, 32);
                    wifiPassword = text(m, 148, 64); wifiDst = get(m, 212);
                    if (!wifiName.isEmpty()) name = wifiName;
                    dst = wifiDst; settingCommand = 118; bootReply = 5;
                    break;
                case 119: reply = header(152, seq, rword, 119); put(reply, 80, settingCommand); put(reply, 84, bootReply); break;
                case 120: case 121: {
                    int[] t = sub == 120 ? sunrise : sunset;
                    for (int i = 0; i < 366; i++) t[i] = (m[80 + 2 * i] & 0xFF) | (m[81 + 2 * i] & 0xFF) << 8;
                    if (sub == 120) sunriseTotal = get(m, 812); else sunsetTotal = get(m, 812);
                    break;
                }
                case 122: reply = scanReply(seq, rword); break;
                case 131: reply = powerReply(seq, rword, (m[96] & 0xFF) | (m[97] & 0xFF) << 8, (m[98] & 0xFF) | (m[99] & 0xFF) << 8); break;
                default: break;
            }
        }
        if (reply != null) {
            xor(reply, 8, 76);
            send(reply, from);
        }
    }

    /** Stores a 16-byte SubRecord by its id, as 109/111 do (tests seed the table with it). */
    public synchronized void putRecord(byte[] r) {
        for (int i = 0; i < schedule.size(); i++) if (schedule.get(i)[0] == r[0]) { schedule.set(i, r); return; }
        if (schedule.size() < 36) schedule.add(r);
    }

    private byte[] header(int size, int seq, int word, int sub) {
        byte[] b = new byte[size];
        put(b, 0, seq); put(b, 4, word); put(b, 12, o.id);
        str(b, 16, 12, sn); put(b, 32, o.firmware); str(b, 36, 28, password); put(b, 64, key);
        put(b, 76, sub);
        return b;
    }

    private byte[] state(int seq, int word, int sub) {
        byte[] b = header(152, seq, word, sub);
        put(b, 80, on ? 1 : 0); put(b, 84, dim);
        put(b, 96, (int) (System.currentTimeMillis() / 1000));
        b[104] = (byte) dst;
        str(b, 108, 32, name);
        // Power and current are the fixed Options values whenever the plug is on, and zero when it
        // is off. They do not follow any load, as a real plug's measured readings would.
        put(b, 140, on ? o.rawPower : 0); put(b, 144, on ? o.rawCurrent : 0); put(b, 148, o.rawVoltage);
        return b;
    }

    private byte[] scheduleReply(int seq, int word) {
        byte[] b = header(660, seq, word, 108);
        b[81] = (byte) scheduleMode;
        int n = 0;
        for (int pass = 0; pass < 2; pass++)                           // valid records first
            for (byte[] r : schedule)
                if (valid(r) == (pass == 0)) System.arraycopy(r, 0, b, 84 + 16 * n++, 16);
        return b;
    }

    private static boolean valid(byte[] r) { return r[3] > 0 && r[1] > 0 && r[1] < 5; }

    /**
     * The networks come from Options.wifi, in list order, and no radio is scanned. The list is
     * capped at 20 entries, and entries whose SSID is empty are skipped.
     */
    private byte[] scanReply(int seq, int word) {
        byte[] b = header(816, seq, word, 122);
        int n = 0;
        for (Wifi w : o.wifi) {
            if (n == 20) break;
            byte[] s = utf8(w.ssid, 32);
            if (s.length == 0) continue;
            int at = 80 + 36 * n++;
            b[at] = (byte) w.channel; b[at + 1] = (byte) w.rssi; b[at + 2] = (byte) w.auth; b[at + 3] = (byte) s.length;
            System.arraycopy(s, 0, b, at + 4, s.length);
        }
        return b;
    }

    private byte[] powerReply(int seq, int word, int begin, int end) {
        byte[] b = header(152, seq, word, 131);
        int days = end >= begin ? end - begin + 1 : end + 366 - begin + 1;
        put(b, 80, o.powerScale); put(b, 84, o.currentScale); put(b, 88, o.voltageScale);
        put(b, 100, o.energyPerDay * days);
        put(b, 104, on ? o.rawPower : 0); put(b, 108, on ? o.rawCurrent : 0); put(b, 112, o.rawVoltage);
        return b;
    }

    // ---- accessors for tests ----

    public int getId() { return o.id; }
    /** The UDP port it listens on (the one last bound, or the configured one before start()). */
    public int getPort() { return boundPort != 0 ? boundPort : o.port; }
    public int getKey() { return key; }
    public String getSn() { return sn; }
    public String getPassword() { return password; }
    public String getMac() { return String.format("02:78:%02X:%02X:%02X:%02X", o.id >>> 24, o.id >> 16 & 0xFF, o.id >> 8 & 0xFF, o.id & 0xFF); }
    public synchronized boolean isOn() { return on; }
    public synchronized void setOn(boolean v) { on = v; }
    public synchronized int getDim() { return dim; }
    public synchronized String getName() { return name; }
    public synchronized int getDst() { return dst; }
    public synchronized int getScheduleMode() { return scheduleMode; }
    /** The stored schedule records (16 bytes each, copies), in the order they were added. */
    public synchronized List<byte[]> getSchedule() { List<byte[]> l = new ArrayList<>(); for (byte[] r : schedule) l.add(r.clone()); return l; }
    public synchronized String getWifiSsid() { return wifiSsid; }
    public synchronized String getWifiPassword() { return wifiPassword; }
    public synchronized String getWifiName() { return wifiName; }
    public synchronized int getTimeZoneOffset() { return timeZoneOffset; }
    public synchronized int getWifiDst() { return wifiDst; }
    public synchronized int getBootSettingCommand() { return settingCommand; }
    public synchronized int getBootReply() { return bootReply; }
    public synchronized int[] getSunrise() { return sunrise.clone(); }
    public synchronized int[] getSunset() { return sunset.clone(); }
    public synchronized int getSunriseTotal() { return sunriseTotal; }
    public synchronized int getSunsetTotal() { return sunsetTotal; }
    /** Sub-commands handled, one entry per distinct (seq, sub) in a row. */
    public synchronized List<Integer> getHandledCommands() { return new ArrayList<>(handled); }

    // ---- bytes ----

    private int serverPort() { return o.serverPort != 0 ? o.serverPort : getPort(); }
    static void xor(byte[] b, int from, int to) { for (int i = from; i < Math.min(to, b.length); i++) b[i] ^= KEY[i % 9]; }
    static void put(byte[] b, int at, int v) { for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> 8 * i); }
    static int get(byte[] b, int at) { return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24; }
    static void str(byte[] b, int at, int max, String s) { byte[] u = utf8(s, max); System.arraycopy(u, 0, b, at, u.length); }

    /** UTF-8 of s, cut to at most max bytes on a character boundary. */
    static byte[] utf8(String s, int max) {
        byte[] u = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        if (u.length <= max) return u;
        int n = max;
        while (n > 0 && (u[n] & 0xC0) == 0x80) n--;
        return Arrays.copyOf(u, n);
    }

    /** Text up to the first NUL within [at, at+max), UTF-8, trimmed. */
    static String text(byte[] b, int at, int max) {
        int n = 0;
        while (n < max && at + n < b.length && b[at + n] != 0) n++;
        return new String(b, at, n, StandardCharsets.UTF_8).trim();
    }

    // ---- standalone ----

    public static void main(String[] args) throws Exception {
        Options o = new Options();
        o.verbose = true;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) throw new IllegalArgumentException("no value for " + args[i]);
            String v = args[i + 1];
            switch (args[i]) {
                case "--id": o.id = Integer.decode(v); break;
                case "--name": o.name = v; break;
                case "--port": o.port = Integer.parseInt(v); break;
                case "--firmware": o.firmware = Integer.parseInt(v); break;
                case "--sn": o.sn = v; break;
                case "--password": o.password = v; break;
                case "--key": o.key = Integer.decode(v); break;
                case "--on": o.on = Boolean.parseBoolean(v) || v.equals("1"); break;
                case "--dim": o.dim = Integer.parseInt(v); break;
                case "--power": o.rawPower = Integer.parseInt(v); break;
                case "--current": o.rawCurrent = Integer.parseInt(v); break;
                case "--voltage": o.rawVoltage = Integer.parseInt(v); break;
                case "--power-scale": o.powerScale = Integer.parseInt(v); break;
                case "--current-scale": o.currentScale = Integer.parseInt(v); break;
                case "--voltage-scale": o.voltageScale = Integer.parseInt(v); break;
                case "--energy": o.energyPerDay = Integer.parseInt(v); break;
                case "--interval": o.announceMs = Integer.parseInt(v); break;
                case "--wifi":
                    o.wifi = new ArrayList<>();
                    for (String w : v.split(",")) {
                        String[] f = w.split(":");   // ssid:rssi:auth[:channel]
                        o.wifi.add(new Wifi(f[0], f.length > 1 ? Integer.parseInt(f[1]) : -50, f.length > 2 ? Integer.parseInt(f[2]) : 0,
                                f.length > 3 ? Integer.parseInt(f[3]) : 6));
                    }
                    break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        PlugStandIn plug = new PlugStandIn(o);
        plug.start();
        System.out.printf("plug %06X \"%s\" on 127.0.0.1:%d (ECO-78%06X, key %d)%n", o.id, o.name, plug.getPort(), o.id, plug.getKey());
        Runtime.getRuntime().addShutdownHook(new Thread(plug::stop));
        Thread.currentThread().join();
    }
}
