/*
 * Robolectric test that runs DeviceSyncManager's PIN workflow end to end against the cloud object,
 * which is started and stopped around each test. It registers two plugs under a freshly issued
 * PIN. It then checks that a lookup returns them with their echo and connection settings, changes
 * one echo setting, and finally shows that a plug with no connection type makes the whole lookup
 * report null.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.CloudStandIn;

/** DeviceSyncManager (no caller in the app) called as a caller would, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EchoPinTest {
    CloudStandIn cloud = new CloudStandIn();
    /**
     * The callbacks write these fields, and the assertions read them right after each call, so the
     * test relies on the callbacks having run before the call returns.
     */
    int code;
    List<DeviceInfo> result;

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    /**
     * Name and serial are derived from the MAC, so each MAC gives distinct values.
     */
    static DeviceInfo plug(String mac, ConnectionType type, boolean echo) {
        DeviceInfo d = new DeviceInfo();
        d.setMac(mac);
        d.setName("Plug " + mac);
        d.setSn("SN" + mac);
        d.setP2p("127.0.0.1");
        d.setConnectType(type);
        d.setEchoSwitch(echo);
        return d;
    }

    static boolean valid(DeviceInfo d) throws Exception {   // DeviceInfo has no getter for it
        // Reads the private field by reflection; renaming that field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = DeviceInfo.class.getDeclaredField("valid");
        f.setAccessible(true);
        return f.getBoolean(d);
    }

    @Test
    public void refreshCheckAndSwitch() throws Exception {
        String pin = cloud.issuePin();
        DeviceSyncManager.init();
        DeviceSyncManager sync = DeviceSyncManager.getInstance();
        DeviceInfo a = plug("ECO-7801ED59", ConnectionType.WLANConnectedType, true);
        DeviceInfo b = plug("ECO-7801ED5A", ConnectionType.WWANConnectedType, false);
        // Registers a and b under the PIN; 200 is the status code the callback reports on success.
        sync.refreshPin(pin, List.of(a, b), (c, d) -> code = c);
        assertEquals(200, code);

        // Asks for three plugs, the third never registered, in a mutable list so another can be
        // added later.
        List<DeviceInfo> asked = new ArrayList<>(List.of(a, b, plug("ECO-78000001", ConnectionType.WLANConnectedType, true)));
        sync.checkPin(pin, asked, list -> result = list);
        // Every asked plug comes back in asked order. Unregistered ones are marked not valid
        // rather than dropped.
        assertEquals(3, result.size());
        assertEquals("ECO-7801ED59", result.get(0).getMac());
        assertTrue(result.get(0).isEchoSwitch());
        assertTrue(valid(result.get(0)));
        assertEquals(ConnectionType.WLANConnectedType, result.get(0).getConnectType());
        assertFalse(result.get(1).isEchoSwitch());
        assertTrue(valid(result.get(1)));
        assertEquals(ConnectionType.WWANConnectedType, result.get(1).getConnectType());
        assertFalse(valid(result.get(2)));   // never registered under this PIN

        // The local flag is changed first because updateEchoSwitch sends the plug's current value.
        b.setEchoSwitch(true);
        sync.updateEchoSwitch(pin, b, (c, d) -> code = c);
        assertEquals(200, code);
        // Reads the cloud's stored value directly, then a fresh checkPin confirms that the lookup
        // reflects it.
        assertTrue(cloud.echoSwitch(pin, "ECO-7801ED5A"));
        sync.checkPin(pin, List.of(b), list -> result = list);
        assertTrue(result.get(0).isEchoSwitch());

        asked.add(plug("ECO-78000002", null, false));   // no connection type
        // result is made non-null first, so assertNull proves the callback delivered null rather
        // than never running.
        result = new ArrayList<>();
        sync.checkPin(pin, asked, list -> result = list);
        assertNull(result);
    }
}
