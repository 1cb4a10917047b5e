/*
 * Settings screen for the current device in the application-wide Global: it shows the device name,
 * firmware and account details, renames the device, switches a local-control setting, marks the
 * device in or out of the cloud, and links it to Alexa or Google Assistant. Rename and
 * local-control requests go out as broadcasts to "MainBroadcastReceiver", limited to this package,
 * with MsgType 115 or 117. Replies arrive on "SettingsBroadcastReceiver" and are handled by
 * settingsReceiver, which closes the shared progress dialog. Voice-assistant link flags are read
 * from DeviceStore in onCreate and written back only after a server call succeeds. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.elbenor.kabDevice;

import app.api.DataApi;
import app.api.DeviceUpdateActivity;
import R.DeviceStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elbenor.hello.LoginActivity;
import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.WebShowHowToAlexa;
import com.elbenor.unlimit.WebShowHowToGoogle;
import com.elbenor.unlimit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are filled by findViewById in onCreate, and no click handler can run before that.
 * The link flags and originalName are state that the save handler reads later.
 */
public class kabSettingsActivity extends Activity {
    /**
     * Shared tag for every log call in this class, including the device-field dump in
     * buildDeviceJson.
     */
    static String LOG_TAG = "Myinfo";
    EditText nameEdit;
    ImageButton saveButton;
    ImageButton backButton;
    TextView accountView;
    TextView versionView;
    /**
     * Device name when the screen opened. Save compares the edited text with it to decide between
     * just closing and sending a rename.
     */
    String originalName = null;
    TextView deviceNameView;
    /**
     * One slot shared by every flow. Each flow puts a new dialog here before showing it, and the
     * receiver or server callback cancels whatever dialog the slot holds when the reply arrives.
     */
    ProgressDialog progressDialog;
    CheckBox localControlCheckBox;
    CheckBox alexaCheckBox;
    CheckBox googleCheckBox;
    Button cloudButton;
    boolean busy = false;
    AbsoluteLayout rootLayout = null;
    TextView titleView;
    /**
     * Seeded from DeviceStore's Aen flag in onCreate and changed only by toggleAlexa's result
     * callbacks. The save handler reads it to decide whether to send the new name to the Alexa
     * side.
     */
    boolean alexaConnected = false;
    String statusText = null;
    String lastError = null;
    TextView alexaHelpLink = null;
    TextView googleHelpLink = null;
    /**
     * Seeded from DeviceStore's Gen flag in onCreate and changed only by toggleGoogleAssistant's
     * result callbacks. The save handler reads it to decide whether to call DataApi.renameData.
     */
    boolean googleConnected = false;
    /**
     * Application context cast to Global. It supplies currentDevice, account, password, deviceName
     * and the version strings that every flow here reads.
     */
    Global appGlobal = null;
    /**
     * One-shot guard that makes the next onCheckedChanged of the local-control box return without
     * broadcasting. The receiver sets it just before it applies a device-reported state that
     * differs from the box.
     */
    boolean ignoreCheckChange;

    /**
     * Handles replies sent to "SettingsBroadcastReceiver". The progress dialog is closed first on
     * every reply, so even a reply with an unknown MsgType ends the wait.
     */
    BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing MsgType gives 0, which matches no case, so such a reply only cancels the
            // dialog.
            int MsgType = intent.getIntExtra("MsgType", 0);
            Bundle extras = intent.getExtras();
            // getInt without a default gives 0 for a missing key, so only an explicit status of 3
            // counts as failure.
            int CmdReturnStatus = extras.getInt("CmdReturnStatus");
            String EcoID = Integer.toString(extras.getInt("EcoID"));
            // Missing DstSetting gives 0, which maps to an unchecked box below.
            int DstSetting = extras.getInt("DstSetting", 0);

            // Null when no flow has opened a dialog yet in this activity, for example when a reply
            // comes before any request was made.
            if (progressDialog != null)
                progressDialog.cancel();

            // Checked before the switch, so a failed rename (115) keeps the screen open and a
            // failed 117 leaves the box as the user set it.
            if (CmdReturnStatus == 3) {
                showMessageDialog(getString(R.string.operation_failed));
                return;
            }
            switch (MsgType) {
                // Rename acknowledged by the other side, so the screen closes. This is where the
                // save handler's flow ends when the name changed.
                case 115:
                    kabSettingsActivity.this.finish();
                    break;

                case 117:
                    // a state that differs from the box is shown without sending it back
                    ignoreCheckChange = localControlCheckBox.isChecked() != (DstSetting > 0);
                    // Example: the box is checked and DstSetting is 0, so the guard becomes true
                    // and setChecked(false) fires the listener, which clears the guard and
                    // returns. When the states already match, setChecked does not call the
                    // listener, so the guard must stay false or it would swallow the user's next
                    // real tap.
                    localControlCheckBox.setChecked(DstSetting > 0);
                    break;
            }
        }
    };

    /**
     * Request code 100 belongs to the login screen opened from both voice-assistant checkboxes.
     * The result is only logged, and both click handlers read appGlobal.account again on each tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                Log.i(LOG_TAG, String.format("----- onActivityResult %d ", resultCode));
            default:
                break;
        }
    }

    /**
     * Builds the screen. The receiver is registered before any listener that can send a request is
     * attached, so no reply is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kabsettings);
        // Cast needs the app's application class to be Global; any other class throws
        // ClassCastException here.
        appGlobal = (Global) this.getApplicationContext();

        backButton = (ImageButton) findViewById(R.id.settings_back_button);
        deviceNameView = (TextView) findViewById(R.id.settings_device_name);
        saveButton = (ImageButton) findViewById(R.id.settings_save_button);
        accountView = (TextView) findViewById(R.id.account_view);
        versionView = (TextView) findViewById(R.id.version_view);
        nameEdit = (EditText) findViewById(R.id.device_name_edit);
        cloudButton = (Button) findViewById(R.id.cloud_button);
        localControlCheckBox = (CheckBox) findViewById(R.id.local_control_cb);
        titleView = (TextView) findViewById(R.id.ut_title);
        alexaHelpLink = (TextView) findViewById(R.id.helpAlex);
        googleHelpLink = (TextView) findViewById(R.id.helpGoogle);
        alexaCheckBox = (CheckBox) findViewById(R.id.alexa_cb);

        IntentFilter intentFilter = new IntentFilter("SettingsBroadcastReceiver");
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app. The outgoing intents below
        // are also limited to this package with setPackage.
        this.registerReceiver(this.settingsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        titleView.setText(getString(R.string.local_control_title));
        localControlCheckBox.setText(getString(R.string.local_control_setting));
        // The listener is attached only after the initial setChecked, so seeding the box from
        // dstSetting sends no request. The guard starts false so the user's first tap is acted on.
        ignoreCheckChange = false;
        // Any dstSetting above 0 shows as checked: 1 gives checked, 0 gives unchecked.
        localControlCheckBox.setChecked(appGlobal.currentDevice.dstSetting > 0);
        localControlCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Consumes the guard that the receiver's 117 case set, so a state pushed from the
                // device is not sent back as a new request.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }
                // Stays up until settingsReceiver gets the 117 reply or a status-3 failure.
                progressDialog = new ProgressDialog(kabSettingsActivity.this);
                progressDialog.setMessage(getString(R.string.wait));
                progressDialog.show();
                Intent intent = new Intent("MainBroadcastReceiver");
                intent.putExtra("MsgType", 117);
                // Sent as 1 or 0, the same encoding the receiver turns back into a box state with
                // DstSetting > 0.
                intent.putExtra("DstSetting", isChecked ? 1 : 0);
                // Limits delivery to receivers in this app's own package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            }
        });
        alexaHelpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(kabSettingsActivity.this, WebShowHowToAlexa.class);
                startActivity(intent);
            }
        });

        googleHelpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(kabSettingsActivity.this, WebShowHowToGoogle.class);
                startActivity(intent);
            }
        });



        boolean inCloud;
        // Read once and captured as effectively final by the click listener, so both the button
        // label and the dialog branch chosen on click use the value read here.
        inCloud = DeviceStore.getInstance().isEnabled(appGlobal.currentDevice.deviceIdText);
        Log.d(LOG_TAG, String.format("----- inCloud = %b", inCloud));
        if (inCloud) {
            cloudButton.setText("Remove device from the cloud                ");
        } else {
            cloudButton.setText("Add device to the cloud                     ");
        }
        cloudButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Log.d(LOG_TAG, String.format("appGlobal.CurrentDevice.LocalState = %d  %b", appGlobal.currentDevice.localState, inCloud));
                // When inCloud is true the user is asked to confirm removal, and YES stores false
                // through saveEnState. Otherwise YES stores true. NO only logs in both cases.
                if (inCloud) {
                    new AlertDialog.Builder(kabSettingsActivity.this)
                            .setMessage("When the device is not connected to the cloud it can only be controlled by the home Wi-Fi router.")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    DeviceStore.getInstance().saveEnState(appGlobal.currentDevice, false);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d(LOG_TAG, "NO");
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(kabSettingsActivity.this)
                            .setMessage("When the device is connected to the cloud it can be controlled by mobile internet (3G/4G/LTE) or Wi-Fi network.")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    DeviceStore.getInstance().saveEnState(appGlobal.currentDevice, true);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d(LOG_TAG, "NO");
                                }
                            })
                            .show();
                }

            }


        });

        // Back leaves without saving. The keyboard is hidden first so it does not stay open over
        // the previous screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                finish();
            }
        });

        // The header and the editor both start from appGlobal.deviceName. originalName keeps this
        // baseline for the save check.
        deviceNameView.setText(appGlobal.deviceName);
        originalName = appGlobal.deviceName;
        nameEdit.setText(originalName);

        // Label and firmware version joined by one space.
        versionView.setText(getString(R.string.version_string) + ' ' + appGlobal.firmwareVersion);
        // Example: label "Account", shownAccount "user1" and deviceVersion "2" give "Account:
        // user1 (2)".
        String accountDesc = String.format("%s: %s (%s)", getString(R.string.account),
                appGlobal.shownAccount, appGlobal.deviceVersion);
        accountView.setText(accountDesc);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                // Exact string match, so a change in case or spacing counts as a rename. If
                // deviceName was null, equals(null) is false and even empty text is sent as a new
                // name.
                if (nameEdit.getText().toString().equals(originalName)) {
                    finish();
                } else {
                    Log.i(LOG_TAG, String.format("yes rename"));
                    // Voice-assistant backends get the new name only when an account is set and
                    // that link flag is true. The local rename broadcast below is sent in every
                    // case.
                    if (!appGlobal.account.isEmpty()) {
                        // renameData takes the account credentials and the device id. Its failure
                        // shows a dialog but does not stop the local rename.
                        if (googleConnected) {
                            //Update to server
                            DataApi.getInstance().renameData(appGlobal.account, appGlobal.password, appGlobal.currentDevice.deviceIdText, nameEdit.getText().toString(), new DataApi.ResponseCallback() {

                                @Override
                                public void onResponse(int code, JSONObject body) {
                                    // Only 200 counts as success. Any other code opens a
                                    // non-cancelable dialog with a single OK.
                                    if (code == 200) {
                                        Log.d(LOG_TAG, "google home Rename OK");
                                    } else {
                                        Log.d(LOG_TAG, "google home Rename Err");
                                        new AlertDialog.Builder(kabSettingsActivity.this)
                                                .setCancelable(false)
                                                .setTitle("Rename Google Assistant err")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            });
                        }

                        // The Alexa-side rename is keyed by deviceIdText alone; no account or
                        // password is passed, unlike renameData above.
                        if (alexaConnected) {
                            DeviceUpdateActivity.getInstance().renameDevice(appGlobal.currentDevice.deviceIdText, nameEdit.getText().toString(), new DeviceUpdateActivity.ResponseCallback() {
                                @Override
                                public void onResult(int responseCode, JSONObject responseBody) {
                                    if (responseCode == 200) {
                                        Log.d(LOG_TAG, "Alexa  Rename OK");
                                    } else {
                                        Log.d(LOG_TAG, "Alexa  Rename Err");
                                        new AlertDialog.Builder(kabSettingsActivity.this)
                                                .setCancelable(false)
                                                .setTitle("Rename Alexa err")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            });
                        }


                    }

                    // MsgType 115 carries the new name. The dialog opened next is closed by
                    // settingsReceiver, which also finishes the activity on a 115 reply, or shows
                    // a failure and keeps the screen open on status 3.
                    Intent intent = new Intent("MainBroadcastReceiver");
                    intent.putExtra("MsgType", 115);
                    intent.putExtra("NewName", nameEdit.getText().toString());
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    progressDialog = new ProgressDialog(kabSettingsActivity.this);
                    progressDialog.setMessage(getString(R.string.wait));
                    progressDialog.show();

                }
            }
        });

        /* alexa */

        alexaConnected = DeviceStore.getInstance().isAenEnabled(this, appGlobal.currentDevice.deviceIdText);
        // The box starts from the stored Aen flag for this device id.
        alexaCheckBox.setChecked(alexaConnected);
        // A click listener rather than a checked-change listener, so the setChecked calls in
        // toggleAlexa's callbacks do not trigger it again. By the time onClick runs the box
        // already shows the requested state, and toggleAlexa reads that state.
        alexaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an account the tap is undone. Example: tapping an unchecked box checks
                // it, this resets it to false, and a login prompt opens.
                if (appGlobal.account.isEmpty()) {

                    alexaCheckBox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(kabSettingsActivity.this);
                    builder.setMessage("Please tap OK to login with your account, then check to connect with it.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(LOG_TAG, "登陆账号");
                            SharedPreferences user_login = getSharedPreferences("UserLogin", Activity.MODE_PRIVATE);
                            // commit writes synchronously, so "skip" is 0 in the private UserLogin
                            // preferences before LoginActivity starts.
                            user_login.edit().putInt("skip", 0).commit();
                            Intent intent = new Intent();
                            intent.setClass(kabSettingsActivity.this, LoginActivity.class);
                            // Request code 100 is the case that onActivityResult checks.
                            startActivityForResult(intent, 100);                      // 跳转登陆界面
                        }
                    }).show();

                } else {
                    toggleAlexa();
                }
            }
        });

        /* google */
        googleCheckBox = (CheckBox) findViewById(R.id.google_cb);
        // The box starts from the stored Gen flag for this device id.
        googleConnected = DeviceStore.getInstance().isGenEnabled(this, appGlobal.currentDevice.deviceIdText);
        googleCheckBox.setChecked(googleConnected);
        // Built once and captured as final, so every connect or disconnect sends the payload made
        // from the name and device fields at screen open.
        final JSONArray devices = buildDeviceJson();
        googleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check as the Alexa box: no account resets the box to unchecked and
                // offers the login screen.
                if (appGlobal.account.isEmpty()) {
                    googleCheckBox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(kabSettingsActivity.this);
                    builder.setMessage("Please tap OK to login with your account, then check to connect with it.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(LOG_TAG, "登陆账号");
                            SharedPreferences user_login = getSharedPreferences("UserLogin", Activity.MODE_PRIVATE);
                            user_login.edit().putInt("skip", 0).commit();
                            Intent intent = new Intent();
                            intent.setClass(kabSettingsActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 100);                      // 跳转登陆界面
                        }
                    }).show();

                } else {
                    toggleGoogleAssistant(devices);
                }

            }
        });
    }


    /**
     * Builds a one-element array that describes the current device as an outlet with an on/off
     * trait, carrying its connection details in customData. The device fields are logged first
     * with the password and key masked. The returned array is what toggleGoogleAssistant sends to
     * DataApi.
     */
    public JSONArray buildDeviceJson() {
        Log.i(LOG_TAG, "----------------------------");
        Log.i(LOG_TAG, String.format("ID         =%s", appGlobal.currentDevice.deviceIdText));
        Log.i(LOG_TAG, String.format("Server     =%s", appGlobal.currentDevice.serverHost));
        Log.i(LOG_TAG, String.format("SN         =%s", appGlobal.currentDevice.serialNumber));
        // Masked so the secret never reaches the log; the real value goes only into the JSON.
        Log.i(LOG_TAG, String.format("Pass       =%s", "***"));
        Log.i(LOG_TAG, String.format("Key        =%s", "***"));
        Log.i(LOG_TAG, String.format("Name       =%s", appGlobal.deviceName));

        JSONArray devices = new JSONArray();   //Google Devices
        JSONObject device = new JSONObject();  //states and properties

        JSONObject states = new JSONObject();  //Google States
        JSONObject properties = new JSONObject();  //Google Properties

        JSONArray traits = new JSONArray();  //Google Properties-traits
        JSONObject name = new JSONObject(); //Google Properties-name
        JSONObject customDataJson = new JSONObject();
        // Every put is in one try, so an exception stops building partway. put with a null value
        // removes the key, so a null serial number or key leaves that field out rather than
        // failing.
        try {
             /*1.states */
            states.put("online", true);  //是否在线
            states.put("on", false);  //开关状态
            states.put("En", true);  //开关是否使能

            /*2.properties*/
            traits.put("action.devices.traits.OnOff");  //处理开关命令

            /*2.2 name*/
            name.put("name", appGlobal.deviceName);

            /*2.3. customData*/
            customDataJson.put("ver", "2.00");
            // customData carries the connection fields Server, SN, Pass and Key, next to the "ver"
            // tag.
            customDataJson.put("Server", appGlobal.currentDevice.serverHost);    ///加入当前设备相关信息
            customDataJson.put("SN", appGlobal.currentDevice.serialNumber);
            customDataJson.put("Pass", appGlobal.currentDevice.pass);
            customDataJson.put("Key", appGlobal.currentDevice.key);

            /*2.1properties*/
            properties.put("type", "action.devices.types.OUTLET"); //当前设备类型
            properties.put("traits", traits);   //properties-traits
            properties.put("name", name);  //自定义名字
            properties.put("willReportState", true);  //允许向服务器报告状态
            properties.put("customData", customDataJson);
            // The id inside properties repeats the top-level ID, so both hold deviceIdText.
            properties.put("id", appGlobal.currentDevice.deviceIdText);

            device.put("ID", appGlobal.currentDevice.deviceIdText);
            device.put("states", states);
            device.put("properties", properties);
            device.put("executionStates", new JSONArray());

            // The array holds exactly this one device, which is what the masking step reads at
            // index 0.
            devices.put(device);

        } catch (JSONException ignored) {

        }
        Log.i(LOG_TAG, "----------------------------");
        try {

            // Indents the dump by four spaces per level. The catch only covers the checked
            // exception that the copy and toString(int) declare.
            JSONArray logged = new JSONArray(devices.toString());   // the password and key stay out of the log
            // If building stopped early and left out properties or customData, getJSONObject
            // throws here, and nothing is logged.
            logged.getJSONObject(0).getJSONObject("properties").getJSONObject("customData").put("Pass", "***").put("Key", "***");
            Log.i(LOG_TAG, logged.toString(4));
        } catch (JSONException ignored) {

        }
        // Returns the original array with the real Pass and Key. Masking touched only the copy
        // parsed from the string form.
        return devices;
    }

    /**
     * Runs after a click on a logged-in account, with the box already flipped. Checked asks to
     * connect and unchecked asks to disconnect, and each sends updateDevice with isAlexa true or
     * false. NO puts the box back. A server result either stores the new Aen flag and keeps the
     * box, or reverts both the box and alexaConnected and shows an error.
     */
    public void toggleAlexa() {
        if (alexaCheckBox.isChecked()) {
            // Not focusable and with no cursor, so it only displays the account that will be used.
            EditText accountName = new EditText(this);
            accountName.setCursorVisible(false);

            accountName.setFocusable(false);

            accountName.setFocusableInTouchMode(false);

            accountName.setText(appGlobal.account);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Login Alexa using this account:")
                    .setCancelable(false)
                    .setView(accountName);
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the connect puts the box back to unchecked; nothing is sent.
                    alexaCheckBox.setChecked(false);
                }
            });
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shared dialog, cancelled in the callback whatever the result code.
                            progressDialog = new ProgressDialog(kabSettingsActivity.this);
                            progressDialog.setMessage("Connecting...");
                            progressDialog.show();
                            // Same device fields as customData in buildDeviceJson, plus the name
                            // and the isAlexa direction flag.
                            JSONObject device = new JSONObject();
                            try {
                                device.put("ID", appGlobal.currentDevice.deviceIdText);
                                device.put("Server", appGlobal.currentDevice.serverHost);
                                device.put("SN", appGlobal.currentDevice.serialNumber);
                                device.put("Pass", appGlobal.currentDevice.pass);
                                device.put("Key", appGlobal.currentDevice.key);
                                device.put("Name", appGlobal.deviceName);
                                device.put("isAlexa", true);
                            } catch (JSONException ignored) {
                            }
                            DeviceUpdateActivity.getInstance().updateDevice(appGlobal.account, appGlobal.password, device, new DeviceUpdateActivity.ResponseCallback() {
                                @Override

                                public void onResult(int responseCode, JSONObject responseBody) {
                                    Log.v(LOG_TAG, "Response body: = " + responseBody.toString());
                                    Log.v(LOG_TAG, "Response code = " + responseCode);
                                    progressDialog.cancel();
                                    // Connect accepts only 200. Any other code leaves the box
                                    // unchecked and the stored flag unchanged.
                                    if (responseCode == 200) {
                                        // The flag is stored before the box and field are set, so
                                        // DeviceStore and the screen agree after success.
                                        DeviceStore.getInstance().saveAenState(appGlobal.currentDevice, true);
                                        alexaCheckBox.setChecked(true);
                                        alexaConnected = true;

                                    } else {
                                        alexaCheckBox.setChecked(false);
                                        alexaConnected = false;
                                        showMessageDialog("No internet connection or the server is busying, please try again later.");
                                    }
                                }
                            });
                        }

                    }).show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Would you like to disconnect to Alexa?");
            builder.setCancelable(false);
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the disconnect puts the box back to checked; nothing is sent.
                    alexaCheckBox.setChecked(true);
                }
            });
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = new ProgressDialog(kabSettingsActivity.this);
                            progressDialog.setMessage("Connecting...");
                            progressDialog.show();
                            JSONObject device = new JSONObject();
                            try {
                                device.put("ID", appGlobal.currentDevice.deviceIdText);
                                device.put("Server", appGlobal.currentDevice.serverHost);
                                device.put("SN", appGlobal.currentDevice.serialNumber);
                                device.put("Pass", appGlobal.currentDevice.pass);
                                device.put("Key", appGlobal.currentDevice.key);
                                device.put("Name", appGlobal.deviceName);
                                device.put("isAlexa", false);
                            } catch (JSONException ignored) {
                            }
                            DeviceUpdateActivity.getInstance().updateDevice(appGlobal.account, appGlobal.password, device, new DeviceUpdateActivity.ResponseCallback() {
                                @Override

                                public void onResult(int responseCode, JSONObject responseBody) {
                                    Log.v(LOG_TAG, "Response body: = " + responseBody.toString());
                                    Log.v(LOG_TAG, "Response code = " + responseCode);
                                    progressDialog.cancel();
                                    // Disconnect accepts 200 or 999. Example: a 999 reply still
                                    // stores false and unchecks the box; any other code keeps the
                                    // link shown as on.
                                    if (responseCode == 200 | responseCode == 999 ) {
                                        DeviceStore.getInstance().saveAenState(appGlobal.currentDevice, false);
                                        alexaCheckBox.setChecked(false);
                                        alexaConnected = false;

                                    } else {
                                        alexaCheckBox.setChecked(true);
                                        alexaConnected = true;
                                        showMessageDialog("No internet connection or the server is busying, please try again later.");
                                    }
                                }
                            });
                        }

                    }).show();
        }
    }

    /**
     * Unlike toggleAlexa, the box is set back to its previous state while the dialog is open and
     * changes only when the server returns 200. Connect sends the captured array through
     * updateData, and disconnect sends the same array through deleteData.
     */
    public void toggleGoogleAssistant(final JSONArray devices) {
        if (googleCheckBox.isChecked()) {
            // Example: tapping an unchecked box checks it, this resets it to false, and only a 200
            // from updateData sets it to true.
            googleCheckBox.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Would you like to Connect to Google Assistant?");
            builder.setMessage("Account is " + appGlobal.account);
            builder.setCancelable(false);

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeps the box at the value already set above; no request goes out.
                    googleCheckBox.setChecked(false);
                }
            });
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(LOG_TAG, "打开Google Home语音支持");
                            Log.d(LOG_TAG, "user = " + appGlobal.account);

                            progressDialog = new ProgressDialog(kabSettingsActivity.this);
                            progressDialog.setMessage("Connecting...");
                            progressDialog.show();

                            // The whole captured array is sent, including Pass and Key inside
                            // customData.
                            DataApi.getInstance().updateData(appGlobal.account, appGlobal.password, devices, new DataApi.ResponseCallback() {
                                @Override

                                public void onResponse(int responseCode, JSONObject body) {
                                    Log.d(LOG_TAG, "onResult: " + Integer.toString(responseCode));
                                    progressDialog.cancel();
                                    if (responseCode == 200) {
                                        // Stored before the UI changes, matching the Alexa path.
                                        DeviceStore.getInstance().saveGenState(appGlobal.currentDevice, true);
                                        googleCheckBox.setChecked(true);
                                        googleConnected = true;
                                        new AlertDialog.Builder(kabSettingsActivity.this)
                                                .setCancelable(false)
                                                .setTitle("Set Google Assistant SUCCESS")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .show();
                                    } else {
                                        googleCheckBox.setChecked(false);
                                        googleConnected = false;
                                        showMessageDialog("No internet connection or the server is busying, please try again later.");
                                    }
                                }
                            });
                        }

                    }).show();


        } else {
            // Mirror of the connect path: the box shows checked until deleteData returns 200.
            googleCheckBox.setChecked(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Would you like to disconnect to Google Assistant?");
            builder.setMessage("Account is " + appGlobal.account);
            builder.setCancelable(false);
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    googleCheckBox.setChecked(true);
                }
            });
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(LOG_TAG, "关闭Google Home语音支持");
                            progressDialog = new ProgressDialog(kabSettingsActivity.this);
                            progressDialog.setMessage("Connecting...");
                            progressDialog.show();

                            Log.d(LOG_TAG, "user = " + appGlobal.account);

                            // Same array as the connect call; the device is identified by the ID
                            // inside it.
                            DataApi.getInstance().deleteData(appGlobal.account, appGlobal.password, devices, new DataApi.ResponseCallback() {
                                @Override

                                public void onResponse(int responseCode, JSONObject body) {
                                    Log.d(LOG_TAG, "onResult: " + Integer.toString(responseCode));
                                    progressDialog.cancel();
                                    // Only 200 counts here; there is no 999 case as in the Alexa
                                    // disconnect.
                                    if (responseCode == 200) {
                                        DeviceStore.getInstance().saveGenState(appGlobal.currentDevice, false);
                                        googleCheckBox.setChecked(false);
                                        googleConnected = false;

                                        new AlertDialog.Builder(kabSettingsActivity.this)
                                                .setCancelable(false)
                                                .setTitle("Set Google Assistant SUCCESS")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // OK sets unchecked again, which the success branch
                                                        // has already done.
                                                        googleCheckBox.setChecked(false);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // Failure keeps the link shown as on, both in the box and
                                        // in googleConnected.
                                        googleCheckBox.setChecked(true);
                                        googleConnected = true;
                                        showMessageDialog("No internet connection or the server is busying, please try again later.");
                                    }
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Non-cancelable dialog with one OK that does nothing else. It is used for status-3 replies
     * and failed server calls.
     */
    public void showMessageDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. After this no reply reaches settingsReceiver.
        unregisterReceiver(this.settingsReceiver);
    }

}
