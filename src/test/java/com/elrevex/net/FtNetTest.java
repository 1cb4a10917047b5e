/*
 * Tests the Ft networking pieces. The search reply and task table must survive toBytes then
 * ParseBytes unchanged at fixed sizes. The ring buffer keeps one slot free and returns null or -1
 * instead of throwing. The SQLite helper must create its tables, keep a device row holding a
 * serialised BoxSetting blob, and empty it on a version bump. sampleRespond supplies one filled
 * reply for both the round-trip and database tests.
 */
package com.elrevex.net;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FtNetTest {

    /**
     * Sets a value in every nested part of the setting to catch a wrong field offset or width as a
     * mismatch. These include a negative offset, a negative flag, the last exconfig slot and a
     * non-ASCII alias.
     */
    private static FtSmartDefine.DvsSearchRespond sampleRespond() {
        FtSmartDefine.DvsSearchRespond r = new FtSmartDefine.DvsSearchRespond();
        r.req_type = 1;
        FtSmartDefine.BoxSetting s = r.setting;
        s.boxInfor.version = "V1.2";
        s.boxInfor.name = "FT-0001";
        s.boxInfor.alias = "K\u00fcche \u706f";     // the one UTF-8 field
        s.boxInfor.password = "pw";
        s.timeZone.iYear = 2024;
        s.timeZone.iMonth = 6;
        s.timeZone.iDay = 21;
        s.timeZone.iTimes = 1718928000;
        s.timeZone.offsetSeconds = -18000;
        s.wifiInfor.wifissid = "HomeNet";
        s.wifiInfor.wifipsw = "secret";
        s.wifiInfor.nflag = -2;
        s.areainfor.ncountrycode = "US";
        s.areainfor.ncitycode = "10001";
        s.p2pInfor.mainP2P = "10.0.0.1";
        s.p2pInfor.nPort2 = 65000;
        s.config.isOnRouter = 1;
        s.config.exconfig[31] = 7;
        r.mac_addr = "AA:BB:CC:DD:EE:FF";
        r.local_ip = "192.168.100.200";
        r.port = 6000;
        return r;
    }

    @Test
    public void dvsSearchRespondRoundTrips() {
        byte[] b = sampleRespond().toBytes();
        // The serialised reply is 408 bytes; the port is a little-endian int at offset 404, the
        // final four bytes.
        assertEquals(408, b.length);
        assertEquals(6000, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(404));

        FtSmartDefine.DvsSearchRespond r = new FtSmartDefine.DvsSearchRespond();
        // Parses into a fresh object, so every value compared below must come from the bytes.
        r.ParseBytes(b);
        FtSmartDefine.BoxSetting s = r.setting;
        assertEquals(1, r.req_type);
        assertEquals("V1.2", s.boxInfor.version);
        assertEquals("FT-0001", s.boxInfor.name);
        assertEquals("K\u00fcche \u706f", s.boxInfor.alias);
        assertEquals("pw", s.boxInfor.password);
        assertEquals(2024, s.timeZone.iYear);
        assertEquals(6, s.timeZone.iMonth);
        assertEquals(21, s.timeZone.iDay);
        assertEquals(1718928000, s.timeZone.iTimes);
        assertEquals(-18000, s.timeZone.offsetSeconds);
        assertEquals("HomeNet", s.wifiInfor.wifissid);
        assertEquals("secret", s.wifiInfor.wifipsw);
        assertEquals(-2, s.wifiInfor.nflag);
        assertEquals("US", s.areainfor.ncountrycode);
        assertEquals("10001", s.areainfor.ncitycode);
        assertEquals("10.0.0.1", s.p2pInfor.mainP2P);
        assertEquals(65000, s.p2pInfor.nPort2);
        assertEquals(1, s.config.isOnRouter);
        assertEquals(7, s.config.exconfig[31]);
        assertEquals("AA:BB:CC:DD:EE:FF", r.mac_addr);
        assertEquals("192.168.100.200", r.local_ip);
        assertEquals(6000, r.port);
    }

    @Test
    public void taskTableRoundTripsSignedShortsAndInts() {
        FtSmartDefine.TaskTable t = new FtSmartDefine.TaskTable();
        t.nTaskId = 3;
        t.nTaskType = 3;
        t.nDate = 0x7F;
        t.iStartAfter = 2;
        // -1800 is the negative case and 32767 the largest positive 16-bit value; a sign or width
        // slip would change either one on the way back.
        t.iStartAfterSecond = -1800;
        t.iEndAfter = 1;
        t.iEndAfterSecond = 32767;
        t.iStartYear = 2024;
        t.iStartMonths = 12;
        t.iStartDay = 31;
        t.iStartTimes = 86399;
        t.iStartStatus = 1;
        t.iEndYear = 2025;
        t.iEndMonths = 1;
        t.iEndDay = 2;
        // -1 must come back as -1, not as a large unsigned value.
        t.iEndTimes = -1;
        byte[] b = t.toBytes();
        assertEquals(32, b.length);

        FtSmartDefine.TaskTable r = new FtSmartDefine.TaskTable();
        r.ParseBytes(b);
        // Serialising the parsed table again must give the same bytes, which checks every field
        // and not only those asserted below.
        assertArrayEquals(b, r.toBytes());
        assertEquals(-1800, r.iStartAfterSecond);
        assertEquals(32767, r.iEndAfterSecond);
        assertEquals(2024, r.iStartYear);
        assertEquals(86399, r.iStartTimes);
        assertEquals(2025, r.iEndYear);
        assertEquals(-1, r.iEndTimes);
        assertEquals(0x7F, r.nDate);
    }

    @Test
    public void ringBufferWritesReadsAndPeeksAcrossTheWrap() {
        // Trace with capacity 8: five bytes fill slots 0 to 4, reading three leaves 4 and 5 at
        // slots 3 and 4, and the next write wraps, leaving six readable.
        FtTCPRingBuffer rb = new FtTCPRingBuffer();
        assertEquals(0, rb.RB_Init(8));
        assertEquals(5, rb.RB_Write_X(new byte[]{1, 2, 3, 4, 5}, 5));
        assertArrayEquals(new byte[]{1, 2, 3}, rb.RB_Read_X(3));
        assertEquals(4, rb.RB_Write_X(new byte[]{6, 7, 8, 9}, 4));   // 6,7,8 at the end, 9 at 0
        assertEquals(6, rb.RB_MaxReadSize());
        // The peek reads across the wrap, returning 4 to 9 in order.
        assertArrayEquals(new byte[]{4, 5, 6, 7, 8, 9}, rb.RB_Get_FirstXB(6));
        assertEquals(6, rb.RB_MaxReadSize());                         // a peek consumes nothing
        assertArrayEquals(new byte[]{4, 5, 6, 7}, rb.RB_Read_X(4));
        assertArrayEquals(new byte[]{8, 9}, rb.RB_Read_X(2));
        assertEquals(0, rb.RB_MaxReadSize());
        // initialised again with a larger size, it holds that many bytes
        assertEquals(0, rb.RB_Init(16));
        // After initialising again with 16, ten bytes fit, more than capacity 8 could hold.
        byte[] ten = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        assertEquals(10, rb.RB_Write_X(ten, 10));
        assertArrayEquals(ten, rb.RB_Read_X(10));
    }

    @Test
    public void ringBufferRefusesWhenFullOrEmpty() {
        FtTCPRingBuffer rb = new FtTCPRingBuffer();
        rb.RB_Init(8);
        assertNull(rb.RB_Read_X(1));
        assertNull(rb.RB_Get_FirstXB(1));
        // A write of the full capacity fails with -1 and stores nothing, so the write of 7 that
        // follows still fits.
        assertEquals(-1, rb.RB_Write_X(new byte[8], 8));     // one byte always stays free
        assertEquals(7, rb.RB_Write_X(new byte[]{1, 2, 3, 4, 5, 6, 7}, 7));
        // With 7 stored the buffer is full, and even one more byte is refused.
        assertEquals(-1, rb.RB_Write_X(new byte[]{8}, 1));
        assertEquals(7, rb.RB_MaxReadSize());
        // A read or peek larger than what is stored returns null, not a partial result.
        assertNull(rb.RB_Read_X(8));                          // more than is there
        assertNull(rb.RB_Get_FirstXB(8));
        // A zero-length write and a zero capacity are both refused with -1, and the failed
        // RB_Init(0) leaves the stored bytes in place, as the final read shows.
        assertEquals(-1, rb.RB_Write_X(new byte[0], 0));
        assertEquals(-1, rb.RB_Init(0));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, rb.RB_Read_X(7));
    }

    @Test
    public void databaseHasItsSeventeenTablesAndKeepsADeviceInfoRow() {
        FtDatabaseHelper helper = new FtDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> tables = new ArrayList<>();
        // Lists user tables only, leaving out SQLite's and Android's own bookkeeping tables.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN "
                + "('sqlite_sequence','android_metadata') ORDER BY name", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 16; i++) expected.add("AstromicTable" + i);
        expected.add(FtDatabaseHelper.Device_INFO);
        // Natural String order matches SQLite's ORDER BY on these ASCII names, so
        // "AstromicTable10" sorts before "AstromicTable2" in both lists.
        expected.sort(null);
        assertEquals(expected, tables);

        // The BoxSetting bytes are stored as a blob and parsed back after the query below.
        byte[] setting = sampleRespond().setting.toBytes();
        ContentValues v = new ContentValues();
        v.put("DeviceId", "FT-0001");
        v.put("AstromicTable", FtDatabaseHelper.TABLE_NAME3);
        v.put("DerectLinkFlag", 1);
        v.put("devIP", "192.168.100.200");
        v.put("devPort", 6000);
        v.put("Setting", setting);
        // insert returns the new row id, or -1 on failure, so a positive value means the row was
        // written.
        assertTrue(db.insert(FtDatabaseHelper.Device_INFO, null, v) > 0);

        try (Cursor c = db.query(FtDatabaseHelper.Device_INFO,
                new String[]{"AstromicTable", "DerectLinkFlag", "devIP", "devPort", "Setting"},
                "DeviceId = ?", new String[]{"FT-0001"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("AstromicTable3", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals("192.168.100.200", c.getString(2));
            assertEquals(6000, c.getInt(3));
            FtSmartDefine.BoxSetting s = new FtSmartDefine.BoxSetting();
            s.ParseBytes(c.getBlob(4));
            assertEquals("K\u00fcche \u706f", s.boxInfor.alias);
            assertEquals("HomeNet", s.wifiInfor.wifissid);
        }
        helper.close();

        // a higher version on the same file drops the tables and creates them again
        FtDatabaseHelper upgraded = new FtDatabaseHelper(RuntimeEnvironment.getApplication(), "AstromicDB.db", null, 2);
        try (Cursor c = upgraded.getWritableDatabase().query(FtDatabaseHelper.Device_INFO, null, null, null, null, null, null)) {
            // The device row inserted above must be gone.
            assertEquals(0, c.getCount());
        }
        upgraded.close();
    }
}
