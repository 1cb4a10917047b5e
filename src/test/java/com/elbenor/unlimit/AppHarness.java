package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PlugStandIn;

/**
 * Test helper: starts the app as its launcher does (MainActivity) beside plug stand-ins, and waits
 * on real time while the main looper runs. NetController binds fixed ports, so each test class
 * that starts MainActivity runs in its own JVM (surefire reuseForks=false) and starts it once.
 */
public class AppHarness {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the login as skipped, as LoginActivity's skip button stores it. */
    public static void skipLogin() {
        context().getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putInt("skip", 1).commit();
    }

    /** Stores the plug in "DevicesInfo"/"devicesSave" as the setup screen saves a paired plug. */
    public static void storePlug(PlugStandIn plug, boolean enabled) throws Exception {
        JSONObject d = new JSONObject();
        d.put("ID", String.format("ECO-78%06X", plug.getId()));
        d.put("Ver", "V1.2.3");
        d.put("Server", "127.0.0.1");
        d.put("Port", plug.getPort());
        d.put("SN", plug.getSn());
        d.put("Pass", plug.getPassword());
        d.put("Key", plug.getKey());
        d.put("En", enabled);
        d.put("Gen", false);
        d.put("Aen", false);
        d.put("Time", 1428364106);
        android.content.SharedPreferences p = context().getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE);
        JSONObject json = new JSONObject(p.getString("devicesSave", "{\"devices\":[]}"));
        json.getJSONArray("devices").put(d);
        p.edit().putString("devicesSave", json.toString()).commit();
    }

    public static PlugStandIn startPlug(int id, String name) throws Exception {
        PlugStandIn.Options o = new PlugStandIn.Options();
        o.id = id;
        o.name = name;
        o.announceMs = 500;
        PlugStandIn plug = new PlugStandIn(o);
        plug.start();
        return plug;
    }

    /** A plug that reports the given networks (the list stays the test's, to change between scans). */
    public static PlugStandIn startPlug(int id, String name, List<PlugStandIn.Wifi> wifi) throws Exception {
        PlugStandIn.Options o = new PlugStandIn.Options();
        o.id = id;
        o.name = name;
        o.announceMs = 500;
        o.wifi = wifi;
        PlugStandIn plug = new PlugStandIn(o);
        plug.start();
        return plug;
    }

    public static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** As waitFor, but the main looper's clock follows real time, so delayed posts (timers) run too. */
    public static void waitOnClock(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Long-presses MainActivity's row, picks the menu item and starts the screen it opens. */
    public static <T extends Activity> T openFromMenu(MainActivity main, int row, int item, Class<T> screen) {
        ListView list = list(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static ListView list(MainActivity main) {
        return (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The rows MainActivity shows. */
    public static String rows(MainActivity main) {
        ListView list = list(main);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(list.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    public static JSONArray storedDevices() throws Exception {
        return new JSONObject(context().getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE)
                .getString("devicesSave", "{\"devices\":[]}")).getJSONArray("devices");
    }
}
