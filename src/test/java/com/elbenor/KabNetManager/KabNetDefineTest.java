/*
 * Checks KabNetDefine's MessageCodec and BroadcastParser against byte arrays built by hand.
 * Helpers write little-endian words with ByteBuffer and apply the XOR cipher themselves, so both
 * the codec's offsets and its cipher are compared with an independent encoding. Commands are built
 * with toBytes and then inspected. Replies are laid out plain, encrypted by parse(), decoded, and
 * compared field by field. Announcements carry a checksum and are tested for acceptance and for
 * every refusal path.
 */
package com.elbenor.KabNetManager;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug protocol codecs against notes/plug-protocol.md. Run under Robolectric so that the
 * native library is loaded by the same sandbox class loader as in the screen tests (a JNI library
 * can be bound to only one class loader per JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class KabNetDefineTest {
    /**
     * Nine ASCII bytes. The cipher repeats them with period 9 counted from absolute array index 0,
     * not from the start of the range.
     */
    private static final byte[] KEY = "ECO Plugs".getBytes(StandardCharsets.US_ASCII);

    /** The agreed cipher, done independently of the native library. */
    private static void xor(byte[] b, int from, int to) {
        // XOR is its own inverse, so the same call encrypts a built reply and decrypts an encoded
        // command.
        for (int i = from; i < to; i++) b[i] ^= KEY[i % 9];
    }

    /**
     * Wraps without copying, so absolute puts and gets act directly on b.
     */
    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void put(byte[] b, int at, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        // No terminator is written, so the target bytes must already be zero for the codec's
        // zero-stop reading to end the string there.
        System.arraycopy(t, 0, b, at, t.length);
    }

    /** A plug's reply: seq, word 23, id, firmware, sub-command; [8,76) encrypted. */
    private static byte[] reply(int length, int sub) {
        byte[] b = new byte[length];
        // Only plain values are written here. parse() later encrypts [8,76), which covers the id
        // at 12 and firmware at 32 but not seq, word or sub-command.
        le(b).putInt(0, 777).putInt(4, 23).putInt(12, 0x01ED59).putInt(32, 123).putInt(76, sub);
        return b;
    }

    private static KabNetDefine.MessageCodec parse(byte[] plain) {
        // Encrypts in place and so changes the caller's array; each test builds a fresh reply for
        // each parse.
        xor(plain, 8, 76);
        KabNetDefine.MessageCodec m = new KabNetDefine.MessageCodec();
        m.parse(plain);
        return m;
    }

    @Test
    public void commandCarriesSeqWordIdKeyAndSubCommandLittleEndian() {
        KabNetDefine.MessageCodec c = new KabNetDefine.MessageCodec();
        c.sequence = 0x11223344;
        c.command = 23;
        c.ecoId = 0x01ED59;
        c.serialNumber = "SN0001";
        c.pass = "pw";
        c.key = 0x0A0B0C0D;
        c.subCommand = 106;
        c.outState = 1;
        c.dimValue = 55;
        // Every header field is filled so that both plain and encrypted words can be checked.
        byte[] b = c.toBytes();

        // A sub-command 106 command is 152 bytes long.
        assertEquals(152, b.length);
        assertEquals(0x11223344, le(b).getInt(0));
        assertEquals(23, le(b).getInt(4));
        assertEquals(106, le(b).getInt(76));
        assertEquals(1, le(b).getInt(80));
        assertEquals(55, le(b).getInt(84));
        // Decrypts in place so the id, serial, pass and key inside [8,76) read plainly. The words
        // at 0, 4 and 76..87 lie outside that range and were checked before.
        xor(b, 8, 76);
        assertEquals(0x01ED59, le(b).getInt(12));
        assertEquals("SN0001", new String(b, 16, 6, StandardCharsets.US_ASCII));
        assertEquals("pw", new String(b, 36, 2, StandardCharsets.US_ASCII));
        assertEquals(0x0A0B0C0D, le(b).getInt(64));
    }

    @Test
    public void subCommandParametersSitWhereThePlugReadsThem() {
        KabNetDefine.MessageCodec c = new KabNetDefine.MessageCodec();
        c.subCommand = 131;
        c.beginDay = 10;
        c.endDay = 300;
        byte[] b = c.toBytes();
        // The 131 request stores begin and end day as little-endian shorts at 96 and 98.
        assertEquals(10, le(b).getShort(96));
        assertEquals(300, le(b).getShort(98));

        c = new KabNetDefine.MessageCodec();
        c.subCommand = 118;
        c.timeZoneOffset = -18000;
        c.setupDeviceName = "Porch";
        c.wifiSsid = "HomeNet";
        c.wifiPassword = "secret";
        c.setupDstSetting = 1;
        b = c.toBytes();
        // Sub-command 118 gives 228 bytes: offset at 80, name at 84, SSID at 116, password at 148,
        // DST word at 212. Field widths follow from the offsets: name and SSID 32 bytes each,
        // password 64.
        assertEquals(228, b.length);
        assertEquals(118, le(b).getInt(76));
        // The offset is stored as a signed int, so -18000 reads back negative.
        assertEquals(-18000, le(b).getInt(80));
        assertEquals("Porch", new String(b, 84, 5, StandardCharsets.UTF_8));
        assertEquals("HomeNet", new String(b, 116, 7, StandardCharsets.UTF_8));
        assertEquals("secret", new String(b, 148, 6, StandardCharsets.US_ASCII));
        assertEquals(1, le(b).getInt(212));

        c = new KabNetDefine.MessageCodec();
        c.subCommand = 120;
        c.dayCounter.counts[0] = 300;
        c.dayCounter.counts[365] = 420;
        b = c.toBytes();
        // 366 two-byte counts from 80 end at 80 + 732 = 812, leaving one word for the total at
        // 812: 300 + 420 = 720.
        assertEquals(816, b.length);
        assertEquals(120, le(b).getInt(76));
        assertEquals(300, le(b).getShort(80));
        assertEquals(420, le(b).getShort(80 + 365 * 2));
        assertEquals(720, le(b).getInt(812));

        c = new KabNetDefine.MessageCodec();
        c.subCommand = 109;
        c.subRecord.taskId = 4;
        c.subRecord.type = 1;
        c.subRecord.flagB = 1;
        c.subRecord.weekMask = 0x41;
        c.subRecord.weeklyStart = 3600;
        c.subRecord.weeklyEnd = 7200;
        b = c.toBytes();
        // The word at 80 stays 0 when only subRecord is filled; the record itself starts at 84.
        assertEquals(0, le(b).getInt(80));
        // Record bytes 84..88 are taskId, type, a zero byte, flagB and weekMask, in that order.
        assertArrayEquals(new byte[]{4, 1, 0, 1, 0x41}, java.util.Arrays.copyOfRange(b, 84, 89));
        // Start and end follow as little-endian ints at 92 and 96, after bytes 89..91.
        assertEquals(3600, le(b).getInt(92));
        assertEquals(7200, le(b).getInt(96));
    }

    @Test
    public void stateReplyParsesIntoItsFields() {
        byte[] b = reply(152, 105);
        // Key at 64, out state 80, dim 84, timestamp 96, and raw power, current and voltage at
        // 140, 144 and 148.
        le(b).putInt(64, 99).putInt(80, 1).putInt(84, 40).putInt(96, 1700000000)
                .putInt(140, 5000).putInt(144, 6000).putInt(148, 7000);
        // dstSetting is a single byte at 104.
        b[104] = 1;
        // The name includes a non-ASCII character, so this checks UTF-8 decoding of a two-byte
        // sequence.
        put(b, 108, "K\u00fcche");
        KabNetDefine.MessageCodec m = parse(b);

        assertEquals(777, m.sequence);
        assertEquals(23, m.command);
        assertEquals(0x01ED59, m.ecoId);
        assertEquals(123, m.firmwareVersion);
        assertEquals(99, m.key);
        assertEquals(105, m.subCommand);
        assertEquals(1, m.outState);
        assertEquals(40, m.dimValue);
        assertEquals(1700000000L, m.timestamp);
        assertEquals(1, m.dstSetting);
        assertEquals("K\u00fcche", m.deviceName);
        assertEquals(5000, m.rawPower);
        assertEquals(6000, m.rawCurrent);
        assertEquals(7000, m.rawVoltage);
    }

    @Test
    public void scheduleReplyKeepsOnlyValidRecordsPackedToTheFront() {
        byte[] b = reply(660, 108);
        // Byte 81 carries the table's mode.
        b[81] = 2;
        // Records are 16 bytes apart, at 84, 100 and 116. This one is taskId 1, type 1, flagB 1,
        // all seven days, with start and end at 92 and 96.
        byte[] weekly = {1, 1, 0, 1, 0x7F, 0, 0, 0};
        System.arraycopy(weekly, 0, b, 84, 8);
        le(b).putInt(92, 3600).putInt(96, 7200);
        byte[] unused = {2, 2, 0, 0};              // flagB 0: not valid
        System.arraycopy(unused, 0, b, 100, 4);
        byte[] sun = {3, 3, 0, 1, 2, 0x7F, 1, 0};  // start 2 (sunset before), end 1 (sunrise after)
        System.arraycopy(sun, 0, b, 116, 8);
        // Offsets may be negative: this record starts 600 s before its reference.
        le(b).putInt(124, -600).putInt(128, 900);
        KabNetDefine.MessageCodec m = parse(b);

        KabNetDefine.SlotTable t = m.slotTable;
        assertEquals(2, t.mode);
        // Two of three records are valid, and they are packed forward, so the record at 116 comes
        // back as slots[1], not slots[2].
        assertEquals(2, t.validCount);
        assertEquals(1, t.slots[0].type);
        assertEquals(0x7F, t.slots[0].weekMask);
        assertEquals(3600, t.slots[0].weeklyStart);
        assertEquals(7200, t.slots[0].weeklyEnd);
        assertEquals(3, t.slots[1].taskId);
        assertEquals(3, t.slots[1].type);
        assertEquals(2, t.slots[1].sunStartRef);
        assertEquals(1, t.slots[1].sunEndRef);
        assertEquals(-600, t.slots[1].sunStartOffset);
        assertEquals(900, t.slots[1].sunEndOffset);
    }

    @Test
    public void wifiScanReplyParsesEntriesAndRejectsBadLengths() {
        byte[] b = reply(816, 122);
        // Entries are 36 bytes apart, at 80, 116 and 152: channel, rssi, auth, SSID length, then
        // 32 SSID bytes. Here that is channel 6, rssi -60, auth 0 and length 7.
        byte[] e0 = {6, -60, 0, 7};
        System.arraycopy(e0, 0, b, 80, 4);
        put(b, 84, "HomeNet");
        byte[] e1 = {11, -70, 3, 33};              // length over 32: refused
        System.arraycopy(e1, 0, b, 116, 4);
        byte[] e2 = {1, -80, 4, 32};
        System.arraycopy(e2, 0, b, 152, 4);
        // Exactly 32 bytes with no zero after them, so the full-length case is read to the field's
        // end.
        put(b, 156, "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345");
        KabNetDefine.MessageCodec m = parse(b);

        KabNetDefine.EntryTable t = m.entryTable;
        // Unlike the schedule table, entries are not packed: validCount is 2, but the refused
        // entry keeps index 1 with an empty SSID and the next stays at index 2.
        assertEquals(2, t.validCount);
        assertEquals("HomeNet", t.entries[0].ssid);
        assertEquals(6, t.entries[0].channel);
        assertEquals(-60, t.entries[0].rssi);
        assertEquals(0, t.entries[0].auth);
        assertEquals("", t.entries[1].ssid);
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345", t.entries[2].ssid);
    }

    @Test
    public void powerReplyParsesScalesTotalAndRawWords() {
        byte[] b = reply(116, 131);
        // Scales at 80, 84 and 88, total at 100, and raw readings at 104..115; bytes 92..99 are
        // left zero.
        le(b).putInt(80, 100).putInt(84, 200).putInt(88, 300).putInt(100, 123456)
                .putInt(104, 4000).putInt(108, 5000).putInt(112, 6000);
        KabNetDefine.MessageCodec m = parse(b);

        assertEquals(100, m.powerScale);
        assertEquals(200, m.currentScale);
        assertEquals(300, m.voltageScale);
        assertEquals(123456, m.powerTotal);
        assertEquals(4000, m.rawPower);
        assertEquals(5000, m.rawCurrent);
        assertEquals(6000, m.rawVoltage);
    }

    @Test
    public void shortRepliesLeaveFieldsAndRelayPacketIsReadPlain() {
        KabNetDefine.MessageCodec m = new KabNetDefine.MessageCodec();
        // One byte short of the 80 bytes that reach the sub-command, so parse leaves every field
        // at its default, even sequence.
        m.parse(java.util.Arrays.copyOf(reply(80, 105), 79));
        assertEquals(0, m.sequence);
        // One byte short of the 152-byte state reply: the sub-command is read, but outState, set
        // to 1 at 80, stays 0.
        byte[] b = reply(151, 105);
        le(b).putInt(80, 1);
        m = parse(b);
        assertEquals(105, m.subCommand);
        assertEquals(0, m.outState);
        // One byte short of the 660-byte schedule reply, so no slots are read.
        m = parse(reply(659, 108));
        assertEquals(0, m.slotTable.validCount);

        // A 0x69 packet (relay address) is not encrypted: host at 24, port big-endian at 28.
        byte[] r = new byte[40];
        le(r).putInt(4, 0x69).putInt(12, 0x01ED59);
        r[24] = 10; r[25] = 0; r[26] = 0; r[27] = 5;
        // Read big-endian, 0x1F90 gives 8080; read little-endian it would give 36895.
        r[28] = 0x1F; r[29] = (byte) 0x90;
        m = new KabNetDefine.MessageCodec();
        m.parse(r);
        assertEquals(0x69, m.command);
        assertEquals(0x01ED59, m.ecoId);
        assertEquals("10.0.0.5", m.relayHost);
        assertEquals(8080, m.relayPort);
    }

    /** An announcement per plug-protocol.md inside the app's 1024-byte receive buffer. */
    private static byte[] announcement() {
        byte[] b = new byte[1024];
        java.util.Arrays.fill(b, 272, 1024, (byte) 0x5A);   // leftovers of an earlier packet
        // Fixed header bytes at 5..8 and a 9-byte ASCII tag at 10..18, both checked by the parser.
        b[5] = 0x55; b[6] = (byte) 0xAA; b[7] = 0x55; b[8] = (byte) 0xAA;
        put(b, 10, "ECO Plugs");
        // Word layout: firmware 20, plug time 28, id 36, LAN port 76, out state 240, dim 244,
        // server port 260, key 264.
        le(b).putInt(20, 123).putInt(28, 1700000000).putInt(36, 0x01ED59).putInt(76, 40123)
                .putInt(240, 1).putInt(244, 60).putInt(260, 8000).putInt(264, 4242);
        // String fields: device id text 44, server host 80, serial 152, pass 164, name 196.
        put(b, 44, "ECO-7801ED59");
        put(b, 80, "127.0.0.1");
        put(b, 152, "SN0001");
        put(b, 164, "pw");
        put(b, 196, "K\u00fcche");
        // The checksum is the unsigned sum of bytes 0..267, taken before encryption and stored at
        // 268.
        int sum = 0;
        for (int i = 0; i < 268; i++) sum += b[i] & 0xFF;
        le(b).putInt(268, sum);
        // Only [20,268) is encrypted, so the header, tag and checksum stay plain while the payload
        // does not.
        xor(b, 20, 268);
        return b;
    }

    @Test
    public void announcementWithItsChecksumParses() {
        KabNetDefine.BroadcastParser p = new KabNetDefine.BroadcastParser();
        // parse returns true and fills the fields only when header, tag, length and checksum all
        // match.
        assertTrue(p.parse(announcement()));
        assertEquals(123, p.firmwareVersion);
        assertEquals(1700000000, p.plugTime);
        assertEquals(0x01ED59, p.ecoId);
        assertEquals("ECO-7801ED59", p.deviceIdText);
        assertEquals(40123, p.lanPort);
        assertEquals("127.0.0.1", p.serverHost);
        assertEquals("SN0001", p.serialNumber);
        assertEquals("pw", p.pass);
        assertEquals("K\u00fcche", p.deviceName);
        assertEquals(1, p.outState);
        assertEquals(60, p.dimValue);
        assertEquals(8000, p.serverPort);
        assertEquals(4242, p.key);
    }

    @Test
    public void announcementWithWrongChecksumHeaderOrLengthIsRefused() {
        KabNetDefine.BroadcastParser p = new KabNetDefine.BroadcastParser();
        byte[] b = announcement();
        // A changed stored checksum is refused, and the fields stay at their defaults, so ecoId is
        // 0.
        b[268]++;
        assertFalse(p.parse(b));
        assertEquals(0, p.ecoId);

        b = announcement();
        b[200] ^= 1;   // a changed payload byte no longer matches the checksum
        assertFalse(p.parse(b));

        b = announcement();
        // A single wrong header byte is enough for refusal.
        b[6] = 0x55;
        assertFalse(p.parse(b));

        b = announcement();
        b[18] = 'x';   // "ECO Plugx"
        assertFalse(p.parse(b));

        // Header through checksum takes 272 bytes, so 271 is refused. A failed parse leaves ecoId
        // at 0 even after earlier failures on the same parser.
        assertFalse(p.parse(java.util.Arrays.copyOf(announcement(), 271)));
        assertEquals(0, p.ecoId);
    }
}
