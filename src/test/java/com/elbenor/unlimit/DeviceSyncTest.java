/*
 * Checks how MainActivity merges the device list saved on the phone with the one CloudStandIn
 * keeps for the logged-in account. Each test seeds both lists, stores the account so start-up logs
 * in, starts MainActivity and waits until the merged list is saved locally, and in the first test
 * also posted back to the cloud. It then checks the order, which copy won for each id, and which
 * plugs netController registered. JUnit makes a new instance per test, so each test starts and
 * stops its own CloudStandIn.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.*;

import android.content.Context;

import com.elbenor.KabNetManager.KabNetDefine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeSet;

import R.DeviceStore;
import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {
    static final String MAIL = "owner@mail.example", PASS = "Password1";
    CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    static String ids(JSONArray a) throws Exception {
        StringBuilder sb = new StringBuilder();
        // substring(6) drops "ECO-78", so "ECO-7800000A" becomes "00000A"; ids are joined by
        // single spaces with the trailing one trimmed.
        for (int i = 0; i < a.length(); i++) sb.append(a.getJSONObject(i).getString("ID").substring(6)).append(' ');
        return sb.toString().trim();
    }

    /** The phone's saved list and account, as the app keeps them. */
    static void storeLocallyAndLogIn(JSONArray local) throws Exception {
        Context c = AppHarness.context();
        c.getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE).edit()
                .putString("devicesSave", new JSONObject().put("devices", local).toString()).commit();
        // Only user and pass are stored, with no skip flag, so MainActivity logs in with them when
        // it starts.
        c.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putString("user", MAIL).putString("pass", PASS).commit();
    }

    @Test
    public void mergesServerAndLocalListsByIdAndTime() throws Exception {
        cloud.addUser(MAIL, PASS);
        // The second argument of LoginFlow.plug comes back as Time and the last as SN, as the
        // asserts below read them.
        LoginFlow.storeOnServer(MAIL, PASS, new JSONArray()
                .put(LoginFlow.plug(0xA, 1000, true, 40001, "server"))    // older than the local copy
                .put(LoginFlow.plug(0xB, 3000, true, 40002, "server"))    // newer than the local copy
                .put(LoginFlow.plug(0xE, 1000, true, 40005, "server")));  // only on the server
        JSONArray local = new JSONArray()
                .put(LoginFlow.plug(0xA, 2000, true, 40011, "local"))
                .put(LoginFlow.plug(0xB, 2000, true, 40012, "local"))
                .put(LoginFlow.plug(0xC, 2000, true, 40013, "local"))     // only here
                .put(LoginFlow.plug(0xD, 2000, false, 40014, "local"));   // only here, disabled
        storeLocallyAndLogIn(local);

        MainActivity main = AppHarness.startMain().get();
        // The cloud copy and the saved copy arrive at different times, so both waits must pass
        // before comparing.
        AppHarness.waitFor("the merge posted back", 15000, () -> cloud.storedDevices(MAIL).length() == 5);
        // A parse failure counts as not yet saved instead of ending the wait.
        AppHarness.waitFor("the merge saved", 15000, () -> { try { return AppHarness.storedDevices().length() == 5; }
                catch (Exception e) { return false; } });
        JSONArray merged = cloud.storedDevices(MAIL);
        // Server records come first in server order (A, B, E), then local-only ones in local order
        // (C, D); seven records give five ids because A and B are on both sides.
        assertEquals("00000A 00000B 00000E 00000C 00000D", ids(merged));
        // The larger Time wins: for A the local 2000 beats the server's 1000, for B the server's
        // 3000 beats the local 2000.
        assertEquals("local", merged.getJSONObject(0).getString("SN"));
        assertEquals(2000, merged.getJSONObject(0).getInt("Time"));
        assertEquals("server", merged.getJSONObject(1).getString("SN"));
        assertEquals(3000, merged.getJSONObject(1).getInt("Time"));
        // Phone and cloud hold the identical merged list.
        assertEquals(merged.toString(), AppHarness.storedDevices().toString());

        TreeSet<String> registered = new TreeSet<>();
        for (KabNetDefine.DeviceConfig d : (List<KabNetDefine.DeviceConfig>) main.netController.getAllDeviceStates()) {
            registered.add(d.deviceIdText);
            // D is disabled and is not registered, so every registered plug is enabled; E, only on
            // the server, is registered.
            assertTrue(d.deviceIdText, d.enabled);
        }
        // The TreeSet sorts the ids, so the check ignores registration order.
        assertEquals("[ECO-7800000A, ECO-7800000B, ECO-7800000C, ECO-7800000E]", registered.toString());
    }

    @Test
    public void listsOfOneLengthRegisterServerPlugsAndKeepEditsMadeWhileTheLoginWaits() throws Exception {
        cloud.addUser(MAIL, PASS);
        LoginFlow.storeOnServer(MAIL, PASS, new JSONArray()
                .put(LoginFlow.plug(0xA, 1000, true, 40001, "server"))
                .put(LoginFlow.plug(0xE, 1000, true, 40005, "server")));   // only on the server
        JSONArray local = new JSONArray()
                .put(LoginFlow.plug(0xA, 2000, true, 40011, "local"))
                .put(LoginFlow.plug(0xC, 2000, true, 40013, "local"));
        storeLocallyAndLogIn(local);

        MainActivity main = AppHarness.startMain().get();
        // Only the id is set; the Aen save is made right after start-up, while the login is still
        // running.
        KabNetDefine.DeviceConfig plugC = new KabNetDefine.DeviceConfig();
        plugC.deviceIdText = "ECO-7800000C";
        DeviceStore.getInstance().saveAenState(plugC, true);   // as the settings screen's Alexa box does
        AppHarness.waitFor("the merge saved", 15000, () -> { try { return AppHarness.storedDevices().length() == 3; }
                catch (Exception e) { return false; } });
        JSONArray merged = AppHarness.storedDevices();
        assertEquals("00000A 00000E 00000C", ids(merged));
        // C, local-only, comes third after A and E and keeps the Aen saved during the login, so
        // the merge does not drop that edit.
        assertTrue(merged.getJSONObject(2).getBoolean("Aen"));

        TreeSet<String> registered = new TreeSet<>();
        for (KabNetDefine.DeviceConfig d : (List<KabNetDefine.DeviceConfig>) main.netController.getAllDeviceStates())
            registered.add(d.deviceIdText);
        // With two plugs on each side, E from the server is still registered beside A and C.
        assertEquals("[ECO-7800000A, ECO-7800000C, ECO-7800000E]", registered.toString());
    }
}
