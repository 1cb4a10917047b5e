package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.AccountApi;

/** Test helper for the account screens (LoginActivity) and the cloud stand-in's account store. */
public class LoginFlow {
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the view and returns the message of the alert that follows (the progress dialog is passed over). */
    public static String alertAfter(Activity a, int id) throws InterruptedException {
        // The alert shown before the press is remembered, so the wait ends only on a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(id).performClick();
        // A ProgressDialog is itself an AlertDialog, so it is excluded or the wait would end on
        // the spinner.
        AppHarness.waitFor("an alert", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses the view and waits until the screen finishes; returns its result code. */
    public static int resultAfter(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        AppHarness.waitFor("the screen to close", 15000, a::isFinishing);
        return shadowOf(a).getResultCode();
    }

    /** A device entry as DeviceStore stores it. */
    public static JSONObject plug(int id, int time, boolean en, int port, String sn) throws Exception {
        // Only the ID, Port, SN, En and Time vary; the ID takes the number as six hex digits, so
        // 0x01ED59 gives "ECO-7801ED59".
        return new JSONObject().put("ID", String.format("ECO-78%06X", id)).put("Ver", "V1.2.3")
                .put("Server", "127.0.0.1").put("Port", port).put("SN", sn).put("Pass", "pw").put("Key", 0x1234)
                .put("En", en).put("Gen", false).put("Aen", false).put("Time", time);
    }

    /** Stores the account's device list on the cloud stand-in through the app's own update call. */
    public static void storeOnServer(String user, String pass, JSONArray data) throws InterruptedException {
        // A one-element array lets the callback lambda write the status; 0 stands for "no reply
        // yet".
        int[] status = {0};
        // init runs before getInstance, as MainActivity does before using the API.
        AccountApi.init();
        AccountApi.getInstance().updateData(user, pass, data, (code, json) -> status[0] = code);
        AppHarness.waitFor("the update reply", 15000, () -> status[0] != 0);
        assertEquals(200, status[0]);
    }
}
