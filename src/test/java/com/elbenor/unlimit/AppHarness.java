/*
 * Supplies the Robolectric tests with shared steps: seeding the SharedPreferences the app reads at
 * start, starting PlugStandIn plugs, starting MainActivity and reaching its screens through the
 * row long-press menu. Tests call skipLogin and storePlug before startMain, since MainActivity
 * reads the stored list when it starts; startApp runs those three in that order. The waits drive
 * the main looper from the test thread while network replies arrive on other threads, and the
 * schedule helpers chain choose, editor, handBack and the pickers in the order a user takes them.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
    /**
     * The application of the Robolectric run; every preference helper here reads and writes
     * through it, so all see the same store.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the login as skipped, as LoginActivity's skip button stores it. */
    public static void skipLogin() {
        // commit() writes synchronously, so the flag is in place before the next activity is
        // built.
        context().getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putInt("skip", 1).commit();
    }

    /** Stores the plug in "DevicesInfo"/"devicesSave" as the setup screen saves a paired plug. */
    public static void storePlug(PlugStandIn plug, boolean enabled) throws Exception {
        JSONObject d = new JSONObject();
        // Six zero-padded uppercase hex digits after "ECO-78", e.g. id 0x01ED59 gives
        // "ECO-7801ED59".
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
        // Reads the saved list, or an empty one if none was saved, and appends; calling it twice
        // for one plug stores two records.
        JSONObject json = new JSONObject(p.getString("devicesSave", "{\"devices\":[]}"));
        json.getJSONArray("devices").put(d);
        p.edit().putString("devicesSave", json.toString()).commit();
    }

    /**
     * Only id, name and announceMs differ from the Options defaults, which tests use for their
     * expected readings.
     */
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
        // setup() runs create, start, resume and visible, so MainActivity's start-up code has run
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time; with a zero or negative timeout the loop never runs and
        // the call fails without checking the condition.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever other threads posted to the main looper, so the condition
            // sees their effects; the sleep then gives those threads time without spinning.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // fail throws AssertionError, ending the test with the name passed in.
        fail("timed out waiting for " + what);
    }

    /** As waitFor, but the main looper's clock follows real time, so delayed posts (timers) run too. */
    public static void waitOnClock(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 50 ms, so a post delayed 1000 ms runs after
            // about 20 passes, at least one real second since each pass also sleeps 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Long-presses MainActivity's row, picks the menu item and starts the screen it opens. */
    public static <T extends Activity> T openFromMenu(MainActivity main, int row, int item, Class<T> screen) {
        ListView list = list(main);
        // The listener is called directly with a null view; row is passed as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // getNextStartedActivity removes the recorded intent, so this sees the screen the click
        // started as long as nothing else started one since.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so the extras the menu put there reach the screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static ListView list(MainActivity main) {
        // Takes the list to be the first child of the content view; rows() and openFromMenu both
        // find MainActivity's list this way.
        return (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The rows MainActivity shows. */
    public static String rows(MainActivity main) {
        ListView list = list(main);
        StringBuilder sb = new StringBuilder();
        // Each item's text is followed by a newline, so tests match a row with contains, e.g.
        // "Desk lamp  ON".
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(list.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    public static JSONArray storedDevices() throws Exception {
        // Same default as storePlug, so with nothing saved the result is an empty array.
        return new JSONObject(context().getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE)
                .getString("devicesSave", "{\"devices\":[]}")).getJSONArray("devices");
    }

    // ---- schedules (kabTimeActivity and its editors) ----

    /** A valid task record (flagB 3, as kabTimeActivity sends it) for seeding the stand-in's table. */
    public static KabNetDefine.SubRecord task(int id, int type) {
        KabNetDefine.SubRecord r = new KabNetDefine.SubRecord();
        r.taskId = id;
        r.type = type;
        r.flagB = 3;
        return r;
    }

    /** Starts MainActivity beside the (stored, enabled) plug and waits until it is listed. */
    public static MainActivity startApp(PlugStandIn plug) throws Exception {
        skipLogin();
        storePlug(plug, true);
        MainActivity main = startMain().get();
        waitFor("the plug", 10000, () -> rows(main).contains(plug.getName()));
        return main;
    }

    /** Long-presses the first plug, picks menu item 0 and starts the schedule screen it asks for; waits for the 108 reply. */
    public static kabTimeActivity schedules(MainActivity main) throws InterruptedException {
        ListView list = list(main);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A one-element array so the receiver can count while the lambda below reads the count.
        int[] lists = { 0 };
        BroadcastReceiver r = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                if (i.getIntExtra("MsgType", 0) == 108) lists[0]++;
            }
        };
        // Registered before the screen is built so a 108 broadcast sent during setup is counted;
        // it is unregistered once seen, so each call uses its own receiver.
        context().registerReceiver(r, new IntentFilter("TimerSetBroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);
        // The intent that menu item 0 started; the activity is built from it so its extras reach
        // the schedule screen.
        kabTimeActivity t = Robolectric.buildActivity(kabTimeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the 108 reply", 10000, () -> lists[0] > 0);
        context().unregisterReceiver(r);
        return t;
    }

    /** The schedule screen's list. */
    public static ListView tasks(kabTimeActivity t) {
        return (ListView) t.findViewById(R.id.task_list_view);
    }

    /** Long-presses the task row and picks item k of the context menu it opens (0 Edit, 1 Remove). */
    public static void taskMenu(kabTimeActivity t, int row, int k) {
        // getChildAt counts the child views currently laid out, so row indexes the visible rows.
        tasks(t).getChildAt(row).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(k);
        // Runs the chosen item's work on the main looper before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks add and picks chooser item k; returns the editor's intent as started for result. */
    public static IntentForResult choose(kabTimeActivity t, int k) {
        t.findViewById(R.id.tool_bar_add_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(k);
        // The chooser's item starts the editor for a result; the returned record holds the intent
        // that editor and handBack reuse.
        return shadowOf(t).getNextStartedActivityForResult();
    }

    public static <T extends Activity> T editor(Class<T> c, IntentForResult i) {
        return Robolectric.buildActivity(c, i.intent).setup().get();
    }

    /** Hands the finished editor's result back to the schedule screen (its onActivityResult). */
    public static void handBack(kabTimeActivity t, IntentForResult i, Activity editor) {
        // Only a finished editor's result is handed back, so the test fails here rather than going
        // on with no result.
        if (!editor.isFinishing()) fail("the editor did not finish");
        // Replays the editor's result code and data into the schedule screen as the answer to the
        // intent that started it.
        shadowOf(t).receiveResult(i.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Clicks v, sets the time picker it opens and confirms it. */
    public static void pickTime(View v, int hour, int minute) {
        v.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                        // the button's message calls the listener
    }

    /** Clicks v, sets the date picker it opens (month 0..11) and confirms it. */
    public static void pickDate(View v, int year, int month, int day) {
        v.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button and the idle after it deliver the
        // date to the listener.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in's table holds n records. */
    public static void waitForTable(PlugStandIn plug, int n) throws InterruptedException {
        // Checks the count only; stored reads the records themselves.
        waitFor(n + " records on the plug", 10000, () -> plug.getSchedule().size() == n);
    }

    /** The stand-in's record at index i, read with the app's own parser. */
    public static KabNetDefine.SubRecord stored(PlugStandIn plug, int i) {
        KabNetDefine.SubRecord r = new KabNetDefine.SubRecord();
        // The raw record goes through SubRecord.parse, so tests check what the app itself would
        // read back.
        r.parse(plug.getSchedule().get(i));
        return r;
    }
}
