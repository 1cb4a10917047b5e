/*
 * Runs the phone side of setting up a device over Wi-Fi. It asks for nearby access points, lets
 * the user pick one or type a name, and collects the region, postal code, device name and Wi-Fi
 * credentials. Requests go out as package-local broadcasts to the "MainBroadcastReceiver" action,
 * tagged with an integer MsgType, and replies come back on the
 * "SettingsKABDeviceBroadcastReceiver" action. A valid code is turned into coordinates using a
 * SQLite file copied from the app assets, and those coordinates feed a year of sunrise and sunset
 * minutes that is sent ahead of the device settings. After submitting, a one-second poll asks for
 * boot state. A reply of 5, or four polls in a row without the device-network address, saves the
 * device into shared preferences, and the app restarts itself once that address is gone.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import astro.solar.SolarCalculator;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.hello.LoginActivity;
import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.ItemListAdapter;
import com.elbenor.unlimit.MainActivity;
import com.elbenor.unlimit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two screens share this window. showDeviceList and showSettings each call setContentView and look
 * their views up again, so each view field refers to the layout inflated by the last call of the
 * method that set it. A later submit or pairing reply replaces the screen with a status layout.
 */
public class kabInitializationDeviceActivity extends Activity {
    /**
     * Result of lookupZip. valid stays false unless a database row or the fixed region-2 entry
     * filled the other fields, and dst is filled only from the usa_zip table.
     */
    public class ZipLocation {
        public boolean valid = false;
        public String state = "";
        public String city = "";
        public int zip = 0;
        public double latitude = 0.0;
        public double longitude = 0.0;
        public double timezone = 0.0;
        public byte dst = 0;
    }

    /**
     * Copied from LoginActivity.debugMode once, when this class is initialized. When it is true,
     * showSettings pre-fills the device name and password fields with fixed values.
     */
    public static boolean testMode = LoginActivity.debugMode;

    // ************************** 相关基本参数 ***************************
    static String logTag = "Myinfo";

    // ************************** 控件/变量 ***************************
    Global appState;

    /**
     * Recreated each time a scan starts. It is cancelled by the scan reply in settingsReceiver, or
     * by dismissRunnable.
     */
    ProgressDialog progressDialog;

    /**
     * True while the settings screen is up, and cleared by the back button. The zip focus listener
     * warns about an empty code only while this is true.
     */
    public boolean settingsShown;

    /**
     * Each scan reply appends every name in scanResults to this list, in sorted order. Nothing in
     * the shown code clears it.
     */
    private List ssidNameList;

    /**
     * Renders scanResults. A new adapter over the same list is built every time the list screen is
     * shown.
     */
    ItemListAdapter deviceAdapter;

    /**
     * MainActivity.StatusItem entries from scan replies, sorted by signal strength. The item click
     * listener uses its position argument directly as an index into this list.
     */
    private List scanResults;

    /**
     * SSID strings already added to scanResults, used to skip duplicates across replies. It is
     * cleared only when showDeviceList starts a scan.
     */
    private List scanSsids;

    /**
     * Built over scanSsids and notified after each scan reply.
     */
    private ArrayAdapter ssidAdapter;

    /**
     * Trimmed text of the zip field at save time. After a focus-out lookup it can include the city
     * suffix; submitSettings only checks that it is not empty.
     */
    String zipCode;

    /**
     * These hold the trimmed field values captured by the save button or by the Enter key on the
     * password field. showSettings writes them back when it restores a screen.
     */
    String deviceName;
    String wifiSsid;
    String wifiPass;
    /**
     * Shown in locationText whenever showSettings runs, if it is not null.
     */
    String statusMessage;

    /**
     * The region is kept in two forms, set together by the radio listeners: "001"/0 for usaRadio,
     * "002"/1 for canadaRadio and "003"/2 for taiwanRadio. regionCode chooses the DST setting and
     * the radio to restore. regionType chooses the lookup table and the postcode or zip wording of
     * messages.
     */
    String regionCode;
    byte regionType;

    /**
     * Last lookup result. It is null until a lookup or the Taiwan radio sets it, and it is reset
     * to null when settings open for a new entry.
     */
    ZipLocation zipLocation;
    /**
     * Zip parsed from the field. A value of 0 means no looked-up value is held: the field is
     * empty, is focused for editing, or failed its lookup on save.
     */
    int zipNumber;

    /**
     * Whether zipLocation matched at the last lookup. The save button relies on it whenever
     * zipNumber is not zero.
     */
    boolean zipValid;

    // ************************** 控件/变量 ***************************

    TextView titleText;
    ImageButton refreshButton;
    ImageButton addDeviceButton;
    ImageButton backButton;
    Button saveButton;
    ListView deviceList;

    TextView locationText;

    LinearLayout settingsLayout;

    RadioButton usaRadio;
    RadioButton canadaRadio;
    RadioButton taiwanRadio;

    TextView zipLabel;
    TextView deviceNameLabel;
    TextView wifiSsidLabel;
    TextView wifiPassLabel;

    EditText zipInput;
    EditText deviceNameInput;
    EditText wifiSsidInput;
    EditText wifiPassInput;

    TextView subtitleText;

    // 记录原始SSID 与 变化次数
    String initialSsid;
    /**
     * Counts bootStateRunnable runs in a row that found no device-network address. Any run that
     * finds the address resets it.
     */
    int ssidChangeCount;

    // 保存的设备名称
    String savedDeviceName;

    // 获取scan时的线程与对象
    boolean scanning;
    /**
     * Used only to post the first scanRunnable 100 ms after a scan starts; the repeats go through
     * pollHandler.
     */
    Handler scanHandler;

    /**
     * The "DevicesInfo" preferences, opened in onCreate. saveDeviceJson keeps the device list
     * there under "devicesSave".
     */
    SharedPreferences prefs;

    // 提交设置时的线程与对象
    Handler rebootHandler;

    // 提交设置时获取设备状态的初始线程与对象
    Handler bootStateHandler;

    // 提交设置时获取设备状态的线程计计数
    public int bootStateCount;

    // scan 期间每3秒重发获取AP列表的请求
    Handler pollHandler;

    // 关闭进度框的检测
    Handler idleHandler;
    /**
     * Read by dismissRunnable: while this is true, the dialog stays open and the check repeats.
     */
    boolean progressPending;

    Handler uiHandler;

    /**
     * Runs before onCreate, so only plain fields, lists and handlers are set up here. Anything
     * that needs the Context, such as preferences, the receiver or the SSID, waits for onCreate.
     */
    public kabInitializationDeviceActivity() {
        this.zipCode = null;
        this.deviceName = null;
        this.wifiSsid = null;
        this.wifiPass = null;
        this.statusMessage = null;
        this.regionCode = null;
        this.regionType = 0;
        this.zipLocation = null;
        this.initialSsid = null;
        this.ssidChangeCount = 0;
        this.savedDeviceName = null;
        this.progressPending = false;
        this.bootStateCount = 0;

        this.scanning = false;
        // rebootRunnable waits in a loop, so it runs on its own thread, not the main one
        HandlerThread rebootThread = new HandlerThread("reboot");
        // The thread runs until the process ends; onDestroy kills the process.
        rebootThread.start();
        rebootHandler = new Handler(rebootThread.getLooper());
        // Handlers built without a Looper argument bind to the looper of the creating thread.
        // Runnables posted to bootStateHandler, pollHandler and scanHandler therefore run one at a
        // time on that thread, interleaved with its other callbacks.
        bootStateHandler = new Handler();

        pollHandler = new Handler();
        idleHandler = new Handler();
        uiHandler = new Handler();
        ssidNameList = new ArrayList();
        scanResults = new ArrayList();
        scanSsids = new ArrayList();
        scanHandler = new Handler();
    }

    // 选择列表中的AP后进入设置界面
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the settings screen for a new entry, with the SSID of the tapped scan result
        // prefilled. scanResults is the same list given to deviceAdapter.
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Log.d("Myinfo", String.format("ItemClick Position=%d id=%d", position, id));
            Log.d("Myinfo", ((MainActivity.StatusItem)(kabInitializationDeviceActivity.this.scanResults.get(position))).ssid);
            kabInitializationDeviceActivity.this.showSettings(((MainActivity.StatusItem)(kabInitializationDeviceActivity.this.scanResults.get(position))).ssid, false);
        }
    };
    
    // 请求获取AP列表，直到收到回应
    Runnable scanRunnable = new Runnable() {
        // Repeats every 3 s for as long as scanning is true. The reply to MsgType 122 clears the
        // flag, so the next run does nothing and the chain stops. For example, a reply at 7 s
        // follows requests at 0.1, 3.1 and 6.1 s, and the run at 9.1 s ends the chain.
        public void run() {
            if(kabInitializationDeviceActivity.this.scanning) {
                kabInitializationDeviceActivity.this.pollHandler.postDelayed(this, 3000L);
                Intent intent = new Intent("MainBroadcastReceiver");
                intent.putExtra("MsgType", 122);
                intent.setPackage(kabInitializationDeviceActivity.this.getPackageName());
                kabInitializationDeviceActivity.this.sendBroadcast(intent);
            }
        }
    };
    
    Runnable noopRunnable = new Runnable() {
        public void run() {
        }
    };

    /**
     * While progressPending is true, this re-posts itself every 3 s on idleHandler. Once the flag
     * is false, it cancels progressDialog if one exists.
     */
    Runnable dismissRunnable = new Runnable() {
        public void run() {
            if(kabInitializationDeviceActivity.this.progressPending) {
                kabInitializationDeviceActivity.this.idleHandler.postDelayed(this, 3000L);
            }
            else {
                Dialog dialog = kabInitializationDeviceActivity.this.progressDialog;
                if(dialog != null) {
                    dialog.cancel();
                }
            }
        }
    };
    
    boolean unusedFlag = false;

    /**
     * Rebuilds the list screen and wires its buttons. With startScan true, it also starts a scan,
     * as the refresh button does, after clearing the duplicate filter.
     */
    public void showDeviceList(boolean startScan) {
        deviceAdapter = new ItemListAdapter(kabInitializationDeviceActivity.this, scanResults);
        setContentView(R.layout.devicelist);
        refreshButton = (ImageButton)findViewById(R.id.devlist_refresh_button);
        addDeviceButton = (ImageButton)findViewById(R.id.devlist_add_button);
        subtitleText = (TextView)findViewById(R.id.devlist_sub_title);
        deviceList = (ListView)findViewById(R.id.devlist_devlist); // 设备列表的控件
        titleText = (TextView)findViewById(R.id.devlist_title); // 标题的控件
        titleText.setText(this.getString(R.string.MyDevice));
        if(startScan){ // 第一次进入时启动Scan功能
            this.scanSsids.clear(); // 将数据先清空先   
            subtitleText.setText(this.getString(R.string.Usemyaccount) + "["+ appState.shownAccount + "]:" + appState.deviceVersion);
            progressDialog = new ProgressDialog(this); // 显示相关进度的界面
            progressDialog.setMessage(this.getString(R.string.Scanpleasewait));
            progressDialog.show();
            this.scanning = true; // 正在Scan
            this.scanHandler.postDelayed(this.scanRunnable, 100L); // 启动后台线程，去搜索
        } else{ 
            subtitleText.setText(this.getString(R.string.Usemyaccount) + "["+ appState.shownAccount + "] V:" + appState.deviceVersion);
        }
        // 响应新增设备
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A single space is prefilled as the SSID, and the save path trims it away.
                showSettings(" ", false);
            }
        });
        this.ssidAdapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, this.scanSsids);
        // 对设备列表Listview控件 初始化
        deviceList.setAdapter(this.deviceAdapter); // 与相关的数组进行绑定，只要数组发生变化，将反映到Listview  上
        // 刷新按钮
        refreshButton.setOnClickListener(new View.OnClickListener() {
            // Starts another scan without clearing scanSsids, so names already listed are not
            // added again.
            public void onClick(View v) {
                progressDialog = new ProgressDialog(kabInitializationDeviceActivity.this);
                progressDialog.setMessage(kabInitializationDeviceActivity.this.getString(R.string.Scanpleasewait));
                progressDialog.show();
                kabInitializationDeviceActivity.this.scanning = true;
                kabInitializationDeviceActivity.this.scanHandler.postDelayed(kabInitializationDeviceActivity.this.scanRunnable, 100L);
            }
        });

        this.deviceList.setOnItemClickListener(this.itemClickListener);
    }

    /**
     * Inflates the settings screen and attaches its listeners. With loadSettings true, the fields,
     * radios and region are restored from the values captured at the last submit; this needs
     * regionCode to have been set earlier. Otherwise the SSID is set to assignSsid, and the
     * region, zip and lookup state return to the usaRadio defaults. The radios are set before
     * their listeners are attached, so restoring a region does not clear the restored zip text.
     */
    public void showSettings(String assignSsid, boolean loadSettings) {
        this.settingsShown = true;
        setContentView(R.layout.settings);
        this.settingsLayout = new LinearLayout(this); // 设置窗体的显示界面
        this.settingsLayout = (LinearLayout)findViewById(R.id.settings_layout);
        this.backButton = (ImageButton)findViewById(R.id.settings_back); // 返回按钮,可以直接返回到设备列表
        this.usaRadio = (RadioButton)findViewById(R.id.settings_usa_button); // 美国
        this.canadaRadio = (RadioButton)findViewById(R.id.settings_canada_button); // 加拿大
        this.taiwanRadio = (RadioButton)findViewById(R.id.settings_taiwan_button); // 台湾
        this.zipLabel = (TextView)findViewById(R.id.settings_zip_label); // Zip 代码标题(根据地区)
        this.zipInput = (EditText)findViewById(R.id.settings_zipcode);   // Zip输入框
        this.deviceNameInput = (EditText)findViewById(R.id.settings_device_name);  // 设置设备的名称
        this.wifiSsidInput = (EditText)findViewById(R.id.settings_ssid);  // SSID名称
        this.wifiPassInput = (EditText)findViewById(R.id.settings_pass);  // 密码
        this.locationText = (TextView)findViewById(R.id.settings_location_text);
        this.saveButton = (Button)findViewById(R.id.settings_save_button); // 保存按钮
        this.deviceNameLabel = (TextView)findViewById(R.id.settings_device_name_label); // 名称标题
        this.wifiSsidLabel = (TextView)findViewById(R.id.settings_ssid_label);
        this.wifiPassLabel = (TextView)findViewById(R.id.settings_pass_label);

        this.usaRadio.setText(this.getString(R.string.settings_usa_button));
        this.canadaRadio.setText(this.getString(R.string.settings_canada_button));
        this.taiwanRadio.setText(this.getString(R.string.settings_taiwan_button));
        this.zipLabel.setText(this.getString(R.string.settings_zip));
        this.deviceNameLabel.setText(this.getString(R.string.SetsensorName));
        this.wifiSsidLabel.setText(this.getString(R.string.Enteryourwifinetworkname));
        this.wifiPassLabel.setText(this.getString(R.string.Enteryourwifinetworkpassword));
        this.saveButton.setText(this.getString(R.string.Save));

        if(testMode) { // 测试模地下，会自动填写 名称与密码
            this.deviceNameInput.setText("cookie");
            this.wifiPassInput.setText("test_wifi_password");
        }

        String errText = this.statusMessage; // 显示出来
        if(errText != null) {
            this.locationText.setText(errText);
        }
        if(loadSettings) { // 恢复已保存的输入
            if(this.regionCode.equals("001")) {
                this.usaRadio.setChecked(true);
                this.canadaRadio.setChecked(false);
                this.taiwanRadio.setChecked(false);
            }
            else if(this.regionCode.equals("002")) {
                this.usaRadio.setChecked(false);
                this.canadaRadio.setChecked(true);
                this.taiwanRadio.setChecked(false);
            }
            else {
                this.usaRadio.setChecked(false);
                this.canadaRadio.setChecked(false);
                this.taiwanRadio.setChecked(true);
            }

            this.wifiPassInput.setFocusable(true);
            this.wifiPassInput.setFocusableInTouchMode(true);
            this.wifiPassInput.requestFocus();
            this.wifiPassInput.setText(this.wifiPass);
            // zipNumber, zipValid and zipLocation keep their values from before the submit, and
            // the restored zipCode may carry the city suffix.
            this.zipInput.setText(this.zipCode);

            this.deviceNameInput.setText(this.deviceName);
            this.wifiSsidInput.setText(this.wifiSsid);
        }
        else {
            this.wifiSsidInput.setText(assignSsid);
            // Clears any earlier lookup, so a save for this new entry must look the code up again.
            this.zipNumber = 0;
            this.zipValid = false;
            this.zipLocation = null;
            this.usaRadio.setChecked(true); // 默认 Region是美国
            this.canadaRadio.setChecked(false);
            this.taiwanRadio.setChecked(false);
            this.regionCode = "001";
            this.regionType = 0;
        }

        // 按钮响应部分
        // Zip 输入焦点的变化检测 (当失去焦点时，将弹出对应的城市) 
        this.zipInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Leaving the field looks the code up for the current region and shows it with the
            // city or with the invalid marker; for example, 10001 becomes "10001 (city)". Entering
            // the field strips this back to the bare number and sets zipNumber to 0, so a save
            // made while the field is focused looks the code up again.
            public void onFocusChange(View v, boolean hasFocus) {
                if(!kabInitializationDeviceActivity.this.zipInput.hasFocus()) {
                    Log.d("Myinfo", "editTextZipCode hasFocus=false ");
                    String zipValue = kabInitializationDeviceActivity.this.zipInput.getText().toString();
                    if(zipValue.length() == 0) {
                        if(kabInitializationDeviceActivity.this.settingsShown) {
                            if(kabInitializationDeviceActivity.this.regionType == 1) { // 加拿大部分
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Pleaseentervalidpostcode));
                            }
                            else {
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Pleaseentervalidzip));
                            }
                        }
                        kabInitializationDeviceActivity.this.zipNumber = 0;
                    }
                    else {
                        kabInitializationDeviceActivity.this.zipNumber = Integer.parseInt(zipValue);
                        kabInitializationDeviceActivity.this.zipValid = false;
                        // regionType is boxed to Byte for lookupZip, and zipValid is copied from
                        // the result.
                        kabInitializationDeviceActivity.this.zipLocation = kabInitializationDeviceActivity.this.lookupZip(kabInitializationDeviceActivity.this.zipNumber, kabInitializationDeviceActivity.this.regionType);
                        kabInitializationDeviceActivity.this.zipValid = kabInitializationDeviceActivity.this.zipLocation.valid;
                        if(kabInitializationDeviceActivity.this.zipValid) {
                            kabInitializationDeviceActivity.this.zipInput.setText(String.format("%d (%s)", kabInitializationDeviceActivity.this.zipNumber, kabInitializationDeviceActivity.this.zipLocation.city));
                        }
                        else {
                            kabInitializationDeviceActivity.this.zipInput.setText(String.format("%d (%s)", kabInitializationDeviceActivity.this.zipNumber, 
                                    kabInitializationDeviceActivity.this.getString(R.string.zip_invalid)));
                            if(kabInitializationDeviceActivity.this.regionType == 1) {
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40postcode));
                            }
                            else {
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40zipcode));
                            }
                        }
                    }
                }
                else {
                    // With nothing to restore, the field is emptied, which also removes any
                    // leftover text.
                    if(kabInitializationDeviceActivity.this.zipNumber == 0) {
                        kabInitializationDeviceActivity.this.zipInput.setText("");
                        return;
                    }
                    kabInitializationDeviceActivity.this.zipInput.setText(String.format("%d", kabInitializationDeviceActivity.this.zipNumber));
                    kabInitializationDeviceActivity.this.zipNumber = 0;
                }
            }
        });

        // 返回按钮
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Myinfo", "OnClickButtonBack ");
                // Hides the keyboard for every input, then returns to the list without starting a
                // new scan.
                InputMethodManager inputManager = (InputMethodManager)kabInitializationDeviceActivity.this.getSystemService("input_method");
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.zipInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.deviceNameInput.getWindowToken(), 0);

                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.wifiSsidInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.wifiPassInput.getWindowToken(), 0);

                kabInitializationDeviceActivity.this.settingsShown = false;
                kabInitializationDeviceActivity.this.showDeviceList(false);
            }
        });

        // 对按钮的按钮处理(这一部分非常关健)
        this.saveButton.setOnClickListener(new View.OnClickListener() { // 保存部分
            // Captures all four fields, then checks the code. If zipNumber is 0, the field still
            // holds raw text, because it was never left or was just refocused, so it is looked up
            // here. Otherwise the result of the last focus-out lookup decides. Only a valid match
            // reaches submitSettings, which can still refuse an empty name.
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)kabInitializationDeviceActivity.this.getSystemService("input_method");
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.zipInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.deviceNameInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.wifiSsidInput.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(kabInitializationDeviceActivity.this.wifiPassInput.getWindowToken(), 0);

                kabInitializationDeviceActivity.this.wifiPass = kabInitializationDeviceActivity.this.wifiPassInput.getText().toString().trim();
                kabInitializationDeviceActivity.this.zipCode = kabInitializationDeviceActivity.this.zipInput.getText().toString().trim();

                kabInitializationDeviceActivity.this.deviceName = kabInitializationDeviceActivity.this.deviceNameInput.getText().toString().trim();
                kabInitializationDeviceActivity.this.wifiSsid = kabInitializationDeviceActivity.this.wifiSsidInput.getText().toString().trim();

                if(kabInitializationDeviceActivity.this.zipNumber == 0) { // 检查 zip的合法性
                    String zipValue = kabInitializationDeviceActivity.this.zipInput.getText().toString();
                    if(zipValue.length() == 0) {
                        if(kabInitializationDeviceActivity.this.regionType == 1) {
                            kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Pleaseentervalidpostcode));
                        }
                        else {
                            kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Pleaseentervalidzip));
                        }
                        kabInitializationDeviceActivity.this.zipNumber = 0;
                    }
                    else {
                        kabInitializationDeviceActivity.this.zipNumber = Integer.parseInt(zipValue);
                        kabInitializationDeviceActivity.this.zipValid = false;
                        kabInitializationDeviceActivity.this.zipLocation = kabInitializationDeviceActivity.this.lookupZip(kabInitializationDeviceActivity.this.zipNumber, kabInitializationDeviceActivity.this.regionType);
                        kabInitializationDeviceActivity.this.zipValid = kabInitializationDeviceActivity.this.zipLocation.valid;
                        if(!kabInitializationDeviceActivity.this.zipValid) {
                            // On a failed lookup, the field is emptied and zipNumber is reset, so
                            // the next save asks for the code again.
                            kabInitializationDeviceActivity.this.zipInput.setText("");
                            if(kabInitializationDeviceActivity.this.regionType == 1) { // CA
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40postcode));
                            }
                            else {
                                kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40zipcode));
                            }

                            kabInitializationDeviceActivity.this.zipNumber = 0;
                        }
                        else {
                            kabInitializationDeviceActivity.this.submitSettings();
                        }
                    }
                }
                else {
                    // zipValid here comes from the lookup made when focus last left the field.
                    if(!kabInitializationDeviceActivity.this.zipValid) {
                        if(kabInitializationDeviceActivity.this.regionType == 1) {
                            kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40postcode));
                        }
                        else {
                            kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(R.string.Please40zipcode));
                        }
                        return;
                    } else {
                        Log.d("Myinfo", String.format("button SaveSeting ------------------"));
                        kabInitializationDeviceActivity.this.logDeviceInfo(kabInitializationDeviceActivity.this.appState.currentDevice);
                        // 提交按钮的处理 
                        kabInitializationDeviceActivity.this.submitSettings();
                    }
                }
            }
        });

        this.wifiPassInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter down captures the password. Enter up writes it back, captures the other
                // fields and submits directly, without the zip checks the save button makes.
                if(((keyCode == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    kabInitializationDeviceActivity.this.wifiPass = kabInitializationDeviceActivity.this.wifiPassInput.getText().toString().trim();
                }

                if(keyCode == KeyEvent.KEYCODE_ENTER & (event.getAction() == KeyEvent.ACTION_UP)) {
                    kabInitializationDeviceActivity.this.wifiPassInput.setText(kabInitializationDeviceActivity.this.wifiPass); // 设置密码文本
                    kabInitializationDeviceActivity.this.zipCode = kabInitializationDeviceActivity.this.zipInput.getText().toString().trim();

                    kabInitializationDeviceActivity.this.deviceName = kabInitializationDeviceActivity.this.deviceNameInput.getText().toString().trim();
                    kabInitializationDeviceActivity.this.wifiSsid = kabInitializationDeviceActivity.this.wifiSsidInput.getText().toString().trim();
                    kabInitializationDeviceActivity.this.submitSettings();
                    Log.d("Myinfo", String.format(
                            "Keycode=%d event=%d", keyCode, event.getAction()));
                }

                // Returning false leaves the key event to the field's own handling.
                return false;
            }
        });

        //  - Region 按钮时美国
        this.usaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each radio listener unchecks the other two itself, and those radios then call their
            // own listeners with false, which do nothing. Switching region clears the code and
            // zipNumber, since a code is looked up against the table of the region selected at
            // that moment.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    kabInitializationDeviceActivity.this.usaRadio.setChecked(true);
                    kabInitializationDeviceActivity.this.canadaRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.taiwanRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.regionCode = "001";
                    kabInitializationDeviceActivity.this.regionType = 0;
                    kabInitializationDeviceActivity.this.zipLabel.setText(kabInitializationDeviceActivity.this.getString(R.string.settings_zip));
                    kabInitializationDeviceActivity.this.zipInput.setText("");
                    kabInitializationDeviceActivity.this.zipNumber = 0;
                }
            }
        });

        //  - 选择加拿大
        this.canadaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    kabInitializationDeviceActivity.this.usaRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.canadaRadio.setChecked(true);
                    kabInitializationDeviceActivity.this.taiwanRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.regionCode = "002";
                    kabInitializationDeviceActivity.this.regionType = 1;
                    kabInitializationDeviceActivity.this.zipLabel.setText(kabInitializationDeviceActivity.this.getString(R.string.settings_canada_zip));
                    kabInitializationDeviceActivity.this.zipInput.setText("");
                    kabInitializationDeviceActivity.this.zipNumber = 0;
                }
            }
        });

        //  - 选择台湾
        this.taiwanRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    kabInitializationDeviceActivity.this.usaRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.canadaRadio.setChecked(false);
                    kabInitializationDeviceActivity.this.taiwanRadio.setChecked(true);
                    kabInitializationDeviceActivity.this.regionCode = "003";
                    kabInitializationDeviceActivity.this.regionType = 2;
                    kabInitializationDeviceActivity.this.zipLabel.setText(kabInitializationDeviceActivity.this.getString(R.string.settings_zip));
                    // Taiwan has one fixed entry: the field shows "00886", zipNumber is 886, and
                    // lookupZip fills fixed values without querying a table.
                    kabInitializationDeviceActivity.this.zipInput.setText("00886");
                    kabInitializationDeviceActivity.this.zipNumber = 886;
                    kabInitializationDeviceActivity.this.zipLocation = kabInitializationDeviceActivity.this.lookupZip(kabInitializationDeviceActivity.this.zipNumber, kabInitializationDeviceActivity.this.regionType);
                    kabInitializationDeviceActivity.this.zipValid = kabInitializationDeviceActivity.this.zipLocation.valid;
                }
            }
        });
    }
    
    /**
     * Inserts or updates this device in the "devicesSave" preference, keyed by "ID" equal to
     * deviceIdText. Every matching entry is overwritten in place; with no match, a new entry is appended.
     * The option flags, their intervals and the "addit" list are reset on each save. The stored
     * object is rewritten as {"update":1,"devices":[...]}, so no other top-level keys are kept.
     * Any JSONException, such as an entry without "ID", skips the whole save.
     */
    public void saveDeviceJson(KabNetDefine.DeviceConfig deviceInfo){
        // The saved Name comes from this copy of deviceName, not from deviceInfo.
        this.savedDeviceName = this.deviceName;
        JSONObject json = new JSONObject();
        boolean FindOK = false;
        try {
            // A missing key falls back to an empty device list.
            JSONObject devicesJson = new JSONObject(prefs.getString("devicesSave", "{\"devices\":[]}"));
            
            // 取出原有保存设备的数组devices
            JSONArray devices = devicesJson.optJSONArray("devices");
            Log.d(logTag, String.format("11-----Read Old devices count=%d", devices.length()));
            
            Log.d(logTag, String.format("11-----To Save Device=%s", deviceInfo.deviceIdText));
            for(int i=0;i<devices.length();i++){
                JSONObject oj = devices.getJSONObject(i);
                String objID = oj.getString("ID");
                Log.d(logTag, String.format("11----- list %d for Old objID=%s", i, objID));
                
                if (objID.equals(deviceInfo.deviceIdText)){
                    Log.d(logTag, String.format("11----- list %d for Old objID=%s  FindOK!!!", i, objID));
                    oj.put("Ver", deviceInfo.versionText);   
                    oj.put("Server", deviceInfo.serverHost);   
                    oj.put("Port", deviceInfo.serverPort);   
                    oj.put("SN", deviceInfo.serialNumber);
                    oj.put("Name", this.savedDeviceName);
                    oj.put("Pass", deviceInfo.pass);
                    // Key is stored as signed decimal text. A key with all bits set is saved as
                    // "-1", while the log line below prints it in hex as FFFFFFFF.
                    oj.put("Key", Integer.toString(deviceInfo.key));
                    oj.put("En", true);          //启用
                    oj.put("Gen", false);   //定位
                    oj.put("Gti", 0);
                    oj.put("Aen", false);   //变化
                    oj.put("Ati", 0);
                    oj.put("Ien", false);   //红外
                    oj.put("Iti", 0);
                    oj.put("Hen", false);   //心跳
                    oj.put("Hti", 0);
                    oj.put("addit", new JSONArray());   //附加列表
                    Time tne = new Time();
                    tne.setToNow();          //获得当前本地时间
                    // normalize(true) returns milliseconds since the epoch, and dividing by 1000
                    // stores whole seconds as text; for example, 12345678 ms is saved as "12345".
                    long millis = tne.normalize(true);
                    oj.put("Time", String.format("%d", millis/1000));
                    FindOK = true;
                }
            }
            if (FindOK == false)
            {
                Log.d(logTag, String.format("11----- FindOK == false !!!!!!!!!"));
                JSONObject oj = new JSONObject();
                
                oj.put("Ver", deviceInfo.versionText);   
                oj.put("ID", deviceInfo.deviceIdText);
                oj.put("Server", deviceInfo.serverHost);   
                oj.put("Port", deviceInfo.serverPort);   
                oj.put("SN", deviceInfo.serialNumber);
                oj.put("Name", this.savedDeviceName);
                oj.put("Pass", deviceInfo.pass);
                oj.put("Key", Integer.toString(deviceInfo.key));
                oj.put("En", true);          //启用
                oj.put("Gen", false);   //定位
                oj.put("Gti", 0);
                oj.put("Aen", false);   //变化
                oj.put("Ati", 0);
                oj.put("Ien", false);   //红外
                oj.put("Iti", 0);
                oj.put("Hen", false);   //心跳
                oj.put("Hti", 0);
                oj.put("addit", new JSONArray());   //附加列表
                Time tne = new Time();
                tne.setToNow();          //获得当前本地时间
                long millis = tne.normalize(true);
                oj.put("Time", String.format("%d", millis/1000));
                
                // A new device is appended after the existing entries.
                devices.put(oj);
            }
            Log.d(logTag, String.format("DeviceUUID             = %d %X", deviceInfo.key, deviceInfo.key));
            Log.d(logTag, String.format("DeviceUUID toString    = %s ",Integer.toString(deviceInfo.key)));
            // 将设备数组加入到JSON里
            json.put("update", 1);
            json.put("devices",devices);
            Log.d(logTag, String.format("11-----Save devices count=%d", devices.length()));
            // commit writes synchronously, and its boolean result is ignored.
            prefs.edit().putString("devicesSave", json.toString()).commit();
        }
        catch(JSONException e){
            
        }
    }
    
    // 发送设备信息(一系列)
    public void sendDeviceSettings(double latitude, double longitude, double timezone, String deviceName, String wifiSsid, String wifiPass) {
        // Shows the pairing screen, then sends the sunrise table, the sunset table and the
        // settings message in that order, and restarts boot-state polling. Each sleep blocks the
        // thread that called this method.
        setContentView(R.layout.sunsetrise);
        TextView titleView = (TextView)this.findViewById(R.id.sunsetsriseTitle); // 设置Title
        titleView.setText(this.getString(R.string.Device_paring));

        Time localTime = new Time();
        localTime.setToNow();
        // gmtoff is the local offset in seconds. While isDst is positive, a fixed 0xE10 seconds is
        // subtracted before the value is sent as TimeZoneOff.
        int timezoneOffset = (int)localTime.gmtoff;
        if(localTime.isDst > 0) {
            timezoneOffset -= 0xE10;
        }

        Log.i("Myinfo", String.format("TimeZoneOff=%d", timezoneOffset));
        // 发送日出/日落时间
        this.sendSunTimes(latitude, longitude, timezone);
        // 延时
        try {
            Thread.sleep(500);
        }
        catch(InterruptedException e) {
        }

        Intent settingsIntent = new Intent("MainBroadcastReceiver");
        Bundle extras = new Bundle();
        extras.putInt("TimeZoneOff", timezoneOffset);
        extras.putString("DeviceName", deviceName.trim());
        extras.putString("WiFiSSID", wifiSsid.trim());
        extras.putString("WiFiPass", wifiPass.trim());
        // DstSetting is 1 only when regionCode is "001"; every other region sends 0.
        if(this.regionCode.equals("001")) {
            extras.putInt("DstSetting", 1);
        }
        else {
            extras.putInt("DstSetting", 0);
        }

        settingsIntent.putExtra("MsgType", 118);
        settingsIntent.putExtras(extras);
        settingsIntent.setPackage(this.getPackageName());
        this.sendBroadcast(settingsIntent);
        // 提交结束后，开始读取相关的设备状态信息
        this.bootStateHandler.removeCallbacks(this.bootStateRunnable);
        this.bootStateHandler.postDelayed(this.bootStateRunnable, 500L);
        this.bootStateCount = 0;
    }  

    /**
     * Needs deviceName and zipCode to be non-null and zipLocation to be set. An empty name or code
     * shows a message. A location that is not valid is dropped with no message, so only a valid
     * location passes its coordinates and timezone on.
     */
    public void submitSettings() {
        if(this.deviceName.equals("")) {
            this.showMessage(this.getString(R.string.deviceNameIsVoid));
            return;
        }

        double latitude;
        double longitude;
        double timezone;

        if(this.zipCode.equals("")) {
            this.showMessage("ZipCode is empty!!");
            return;
        }

        if(this.zipLocation.valid) {
            latitude = this.zipLocation.latitude;
            longitude = this.zipLocation.longitude;
            timezone = this.zipLocation.timezone;
            this.sendDeviceSettings(latitude, longitude, timezone, this.deviceName, this.wifiSsid, this.wifiPass);
        }
    }
    
    /**
     * Builds 366 daily entries starting on 1 January of a leap year, so every calendar day has a
     * slot, including 29 February; index 0 is 1 January and index 59 is 29 February. Each count is
     * the calculator's value divided by 60 and truncated, so 23459 becomes 390. The two tables go
     * out as MsgType 120 and 121, each followed by a 10 ms pause.
     */
    void sendSunTimes(double latitude, double longitude, double timezone) {
        SolarCalculator calc = new SolarCalculator();
        KabNetDefine.DayCounter sunrise = new KabNetDefine.DayCounter();
        KabNetDefine.DayCounter sunset = new KabNetDefine.DayCounter();
        int i;
        for(i = 0; i < 366; ++i) {
            Calendar cal = Calendar.getInstance();
            // Starting from time 0 gives every iteration the same values in the fields that set()
            // leaves alone, such as the hour, before the date is replaced.
            cal.setTimeInMillis(0L);
            int year = 2016; // set to the leap year.
            cal.set(year, 0, 1);  // set to January 1 of that year.
            // Moves forward i whole days of 86400 seconds. Only the resulting year, month and day
            // are passed to the calculator, with the month made 1-based.
            cal.setTimeInMillis((cal.getTimeInMillis() / 1000 + 86400 * i) * 1000);  // change day forward to 1 day later
            calc.calculate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), latitude, longitude, timezone);

            int sunrise_minute = calc.sunriseSeconds / 60;
            int sunset_minute = calc.sunsetSeconds / 60;

            sunrise.counts[i] = sunrise_minute * 60 / 60;
            sunset.counts[i] = sunset_minute * 60 / 60;
        }

        Intent sunriseIntent = new Intent("MainBroadcastReceiver");
        sunriseIntent.putExtra("MsgType", 120);
        sunriseIntent.putExtra("sunriseDate", sunrise);
        sunriseIntent.setPackage(this.getPackageName());
        this.sendBroadcast(sunriseIntent);

        try {
            Thread.sleep(10);
        }
        catch(InterruptedException e) {
        }

        Intent sunsetIntent = new Intent("MainBroadcastReceiver");
        sunsetIntent.putExtra("MsgType", 121);
        sunsetIntent.putExtra("sunsetDate", sunset);
        sunsetIntent.setPackage(this.getPackageName());
        this.sendBroadcast(sunsetIntent);

        try {
            Thread.sleep(10);
        }
        catch(InterruptedException e) {
        }
    }
    
    BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
    // 广播的处理
        public void onReceive(Context context, Intent intent) {
            // Only MsgType 119 and 122 are handled, and any other type falls through and is
            // ignored.
            int msgType = intent.getIntExtra("MsgType", 0);
            int ix;
            switch(msgType) {
                case 119: {
                    // 设备状态
                    int settingCommand = intent.getIntExtra("SettingCommand", 0);
                    int reply = intent.getIntExtra("Reply", 0);
                    Log.d(logTag, String.format("收到装置 MsgGetDeviceBootState 回应 SettingCommand=%d Reply=%d", settingCommand, reply));
                    // reply 5 is the only state acted on, and the screen then shows the
                    // pairing-complete text. Boot-state polling is stopped first so that chain
                    // cannot also save and restart. Then the device is saved, and rebootRunnable
                    // waits 5 s before it starts watching the address.
                    if(reply == 5) { 
                        // 更新界面
                        kabInitializationDeviceActivity.this.setContentView(2131427403);
                        TextView statusView = (TextView)kabInitializationDeviceActivity.this.findViewById(R.id.sunsetsriseSN);
                        statusView.setText(kabInitializationDeviceActivity.this.getString(R.string.Paringcomplete));
                        
                        // 停止获取设备状态
                        bootStateHandler.removeCallbacks(bootStateRunnable);
                        
                        Log.d(logTag, String.format("11----- if (Reply==5)"));
                        // 打印Device信息
                        logDeviceInfo(appState.currentDevice);
                        
                        // 保存配对成员信息
                        saveDeviceJson(appState.currentDevice);
                        
                        // 5秒后开始监听SSID改变
                        rebootHandler.removeCallbacks(rebootRunnable);
                        rebootHandler.postDelayed(rebootRunnable, 5000);
                    }
                    return;
                }
                case 122: {
                    // 获取AP列表返回
                    KabNetDefine.EntryTable apList = (KabNetDefine.EntryTable)intent.getSerializableExtra("GetAPSSID");
                    Log.d(logTag, String.format("----- SSID size= %d", apList.validCount));
                    // Clearing scanning ends the 3 s resend chain.
                    scanning = false;
                    kabInitializationDeviceActivity.this.progressDialog.cancel(); // 取消进度框
                    // 打印AP列表
                    for(int k = 0; k < apList.validCount; ++k){
                        Log.d(logTag, String.format(" %2d: len=%2d, auth=%d, ch=%2d, rssi=%3d, SSID=%s", k + 1, apList.entries[k].ssidLength, apList.entries[k].auth, apList.entries[k].channel, apList.entries[k].rssi, apList.entries[k].ssid));
                    }
                    int i, j;
                    // A name already in scanSsids is skipped, including one seen earlier in the
                    // same reply.
                    for (i = 0; i < apList.validCount; ++i) {
                        boolean addFlag = true;
                        for (j = 0; j < scanSsids.size(); j++){
                            if (((String)(scanSsids.get(j))).equals(apList.entries[i].ssid)){
                                addFlag = false;
                                break;
                            }
                        }
                        if (addFlag){
                            MainActivity.StatusItem item = new MainActivity.StatusItem();
                            // An auth value of 0 is labelled OPEN; every other value is labelled
                            // WEP.
                            item.security = apList.entries[i].auth == 0 ? "OPEN" : "WEP";
                            item.ssid = apList.entries[i].ssid;
                            item.rssi = apList.entries[i].rssi;
                            // Names of exactly 12 characters that begin with the fixed prefix are
                            // left out and are not recorded in scanSsids. A 12-character name with
                            // a different start, or a longer name with the prefix, is kept.
                            if ((item.ssid.length() != 12) || (item.ssid.indexOf("ECO-78") != 0)){
                                scanResults.add(item);
                                scanSsids.add(apList.entries[i].ssid);
                            }
                        }
                    }
                    
                    // ssidNameList is created in the constructor and not reassigned in the shown
                    // code, so this block runs for every reply.
                    if (kabInitializationDeviceActivity.this.ssidNameList != null) {
                        Log.i(logTag, "----- before:");
                        for (ix = 0; ix < scanResults.size(); ix++) {
                            Log.i(logTag, String.format("before %d rssi=%2d  SSID=%s ", ix, ((MainActivity.StatusItem)(scanResults.get(ix))).rssi, ((MainActivity.StatusItem)(scanResults.get(ix))).ssid));
                        }
                        
                        // Compares in reverse so the strongest signal comes first; an rssi of -40
                        // sorts before -70.
                        Collections.sort(scanResults, new Comparator() { 
                            public int compare(Object obj1, Object obj2) {
                                return Integer.compare(((MainActivity.StatusItem)obj2).rssi, ((MainActivity.StatusItem)obj1).rssi);
                            }
                        });
                        Log.i(logTag, "---- after:");
                        for (ix = 0; ix < scanResults.size(); ix++) {
                            ssidNameList.add(((MainActivity.StatusItem)(scanResults.get(ix))).ssid);
                            Log.i(logTag, String.format("after  %d rssi=%2d  SSID=%s ", ix, ((MainActivity.StatusItem)(scanResults.get(ix))).rssi, ((MainActivity.StatusItem)(scanResults.get(ix))).ssid));
                        }
                        // Both adapters are notified so their views pick up the changed lists.
                        ssidAdapter.notifyDataSetChanged(); // 更新窗体....
                        deviceAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    };
    
    // 等待手机离开设备的AP后重启应用
    final Runnable rebootRunnable = new Runnable() {
        // Runs on the reboot thread and never returns. Every 100 ms it checks for a device-network
        // address. Once none is found, it sets an RTC alarm to relaunch the app's launch activity
        // 100 ms later and kills its own process.
        public void run() {
            Log.d(logTag, "Initlall Setting Successfully:" + kabInitializationDeviceActivity.this.initialSsid);
            while(true) {
                kabInitializationDeviceActivity.this.getCurrentSsid();
                if(!kabInitializationDeviceActivity.this.hasDeviceAddress()) {
                    Log.d(logTag, "System.exit");
                    Intent launchIntent = kabInitializationDeviceActivity.this.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(kabInitializationDeviceActivity.this.getBaseContext().getPackageName());
                    PendingIntent activity = PendingIntent.getActivity(kabInitializationDeviceActivity.this.getApplicationContext(), 0, launchIntent, 1140850688);
                    ((AlarmManager)kabInitializationDeviceActivity.this.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 100L, activity);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    try {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException e) {
                    }
                }
                try {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e) {
                }
            }
        }
    };

    /**
     * Logs the device as JSON indented by 4, with the password replaced by asterisks so the
     * credential stays out of the log. Name comes from savedDeviceName, which only saveDeviceJson
     * sets. A JSONException skips the log line.
     */
    public void logDeviceInfo(KabNetDefine.DeviceConfig deviceInfo) {
        Log.d(logTag, String.format("kabInitializationDevice Device all Count = %d", appState.selectedIndex));
        try{
            JSONObject deviceJson = new JSONObject();
            
            deviceJson.put("Ver", deviceInfo.versionText);   
            deviceJson.put("ID", deviceInfo.deviceIdText);
            deviceJson.put("Server", deviceInfo.serverHost);   
            deviceJson.put("Port", deviceInfo.serverPort);   
            deviceJson.put("SN", deviceInfo.serialNumber);
            deviceJson.put("Name", this.savedDeviceName);
            deviceJson.put("Pass", "***");
            deviceJson.put("Key", Integer.toString(deviceInfo.key));
            deviceJson.put("En", true);          //启用
            Log.d(logTag, String.format("------- debug Device Info ----- JSON=%s", deviceJson.toString(4)));
        }
         catch(JSONException e) {
            
        }
        
    }

    /**
     * Looks up zip for the given region: 0 queries usa_zip by zip, 1 queries canada_area by area,
     * 2 returns fixed values, and any other value returns an invalid result. The database at
     * getAstroDbPath is opened on every call. Each matching row overwrites the result, so the last
     * row wins, and with no match valid stays false. Any exception is logged, and the partly
     * filled result is returned.
     */
    public ZipLocation lookupZip(int zip, Byte region) {

        String id = null;
        String state = null;
        String city = null;
        String zipcode = null;
        String latitude = null;
        String longitude = null;
        String timezone = null;
        String dst = null; 
        ZipLocation zipLocation = new ZipLocation();
        try
        {
            SQLiteDatabase sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(getAstroDbPath(), null);
            switch(region){ 
                case 0:{   //USA
                    String args_value = String.format("%d", zip); 
                    String []args = {args_value};
                    Cursor cursor = sqliteDatabase.query("usa_zip", new String[]{"id", "state", "city", "zip", "latitude", "longitude", "timezone", "dst"}, "zip=?", args, null, null, null);
                    while(cursor.moveToNext()) {
                        id = cursor.getString(cursor.getColumnIndex("id"));
                        state = cursor.getString(cursor.getColumnIndex("state"));
                        city = cursor.getString(cursor.getColumnIndex("city"));
                        zipcode = cursor.getString(cursor.getColumnIndex("zip"));
                        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                        timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                        dst = cursor.getString(cursor.getColumnIndex("dst"));
                        Log.d("Myinfo", "id:" + id + ",state:" + state
                                + ",city:" + city + ",zip:" + zipcode 
                                + ",latitude:" + latitude + ",longitude:" + longitude 
                                + ",timezone:" + timezone + ",dst:" + dst);
                        zipLocation.valid = true;
                        zipLocation.state = state;
                        zipLocation.city = city;
                        zipLocation.zip = Integer.parseInt(zipcode);
                        // Values are parsed as float and then widened to double, so "40.7128" is
                        // stored as about 40.712799.
                        zipLocation.latitude = Float.parseFloat(latitude);
                        zipLocation.longitude = Float.parseFloat(longitude);
                        zipLocation.timezone = Float.parseFloat(timezone);
                        zipLocation.dst = (byte)Integer.parseInt(dst);
                    }
                    cursor.close();
                    break;
                }
                case 1:{
                    String args_value = String.format("%d", zip); 
                    String []args = {args_value};
                    Cursor cursor = sqliteDatabase.query("canada_area", new String[]{"id", "city", "area", "latitude","longitude","timezone"}, "area=?", args, null, null, null);
                    while(cursor.moveToNext()) {
                        id = cursor.getString(cursor.getColumnIndex("id"));
                        city = cursor.getString(cursor.getColumnIndex("city"));
                        zipcode = cursor.getString(cursor.getColumnIndex("area"));
                        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                        timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                        Log.d("Myinfo", "id:" + id + ",city:" + city + ",zip:" + zipcode + ",latitude:" + latitude + ",longitude:" + longitude + ",timezone:" + timezone);
                        zipLocation.valid = true;
                        zipLocation.city = city;
                        zipLocation.zip = Integer.parseInt(zipcode);
                        zipLocation.latitude = Float.parseFloat(latitude);
                        zipLocation.longitude = Float.parseFloat(longitude);
                        zipLocation.timezone = Float.parseFloat(timezone);
                    }
                    cursor.close();
                    break;
                }
                case 2:{
                    zipLocation.valid = true;
                    zipLocation.city = "Taiwan";
                    zipLocation.zip = zip;
                    zipLocation.latitude = 23.036;
                    zipLocation.longitude = 114.082;
                    zipLocation.timezone = 8.0;
                    break;
                }
                default:
                    break;
            }
          sqliteDatabase.close();
        }
        catch(Exception e) {
            Log.d("Myinfo", e.toString());
        }
        return zipLocation;
    }

	/**
	 * Joins every interface address into one newline-separated string, then reports whether it
	 * holds any of eight fixed addresses from one subnet. An error while enumerating keeps
	 * whatever was collected so far, and an empty string gives false.
	 */
	public Boolean hasDeviceAddress() {
		String ifconfig = "";
		try {
		     for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		         NetworkInterface intf = en.nextElement();
		         for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		             InetAddress inetAddress = enumIpAddr.nextElement();
		             ifconfig+=inetAddress.getHostAddress()+"\n";
		         }
		     }
		 } catch (Exception ex) {
		 }

         // 检查本机地址中是否有 192.168.5.2 ~ 192.168.5.9
		Boolean hasAddress = true;
      
      	// Each address is matched together with its trailing newline, so an address that only
      	// starts with a listed one and has more digits after it does not match.
      	if ((ifconfig.indexOf("192.168.5.2\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.3\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.4\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.5\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.6\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.7\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.8\n") != -1) ||
      	    (ifconfig.indexOf("192.168.5.9\n") != -1)) {
      	    Log.i(logTag, "Find 192.168.5.");
      	    hasAddress = true;
      	} else{
      	    Log.i(logTag, "Not Find 192.168.5.");
      	    hasAddress = false;
      	}		
		
		return hasAddress;
	}

    /**
     * Reads the SSID of the current Wi-Fi connection and returns a fixed placeholder string when
     * it is null.
     */
    public String getCurrentSsid() {
        WifiManager wifiMng = (WifiManager)this.getApplicationContext().getSystemService("wifi");
        WifiInfo info = wifiMng.getConnectionInfo();
        String ssid = info.getSSID();
        if(ssid == null) {
            ssid = "<nuknown ssid>";
        }

        return ssid;
    }

    /**
     * Copies the asset "Astronomic.dat" to files/ast/ast.dat only when that file does not exist
     * yet, then returns the path in every case. A copy that fails is deleted, so the next call
     * copies again.
     */
    public String getAstroDbPath() {
        String path = getFilesDir().getPath();
        File fileAstro = new File(path + "/ast/ast.dat");
        if(!fileAstro.exists()) {
            try {
                File astDir = new File(path + "/ast");
                Log.i("Myinfo", "AstronomicPath: " + astDir.getPath());
                // The directory is created first because FileOutputStream does not create missing
                // parent directories.
                astDir.mkdirs();
                InputStream is = getBaseContext().getAssets().open("Astronomic.dat");
                FileOutputStream fos = new FileOutputStream(fileAstro);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();

            } catch (IOException e1){
                fileAstro.delete();
            }
        }
        return path + "/ast/ast.dat";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set; the first setContentView happens in showDeviceList
        // below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("DevicesInfo", Context.MODE_PRIVATE); // 打开读取偏记的对象
        // The application object is cast to Global, which supplies the account, device version,
        // selected index and current device used in this class.
        appState = (Global)getApplicationContext();
        IntentFilter filter = new IntentFilter("SettingsKABDeviceBroadcastReceiver");
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps, while the app's own replies
        // still arrive.
        this.registerReceiver(this.settingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        Log.d(logTag, "注册自定义广播 SettingsKABDeviceBroadcastReceiver");
        // Captured before any scan; later code only logs it.
        initialSsid = getCurrentSsid(); // 记录初始化的SSID
        showDeviceList(true);
      
    }

    @Override
    protected void onDestroy() {
        // Stops polling, unregisters the receiver, then kills the process, which also ends the
        // reboot thread and anything still queued on the handlers.
        super.onDestroy();
        // 停止相关线成
        this.bootStateHandler.removeCallbacks(this.bootStateRunnable);
        this.unregisterReceiver(this.settingsReceiver);
        Log.d(logTag, "注消自定义广播 SettingsKABDeviceBroadcastReceiverAction");
        Log.i("Myinfo", "onDestory called.");

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Shows a modal alert that can only be closed with its OK button. The call does not block, so
     * the caller continues at once.
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).show();
    }

    // 每秒获取一次设备状态，并检查手机是否已离开设备的AP
    final Runnable bootStateRunnable = new Runnable() {
        // Each run asks for boot state with MsgType 119 and checks for the device-network address.
        // A run that finds the address resets the miss count. Runs repeat every second, starting
        // 500 ms after submit, so the 20th run comes about 19.5 s after submit.
        public void run() {
            Intent intent = new Intent("MainBroadcastReceiver");
            intent.putExtra("MsgType", 119);
            intent.setPackage(kabInitializationDeviceActivity.this.getPackageName());
            kabInitializationDeviceActivity.this.sendBroadcast(intent);
            String nowSsid = kabInitializationDeviceActivity.this.getCurrentSsid();
            if(!kabInitializationDeviceActivity.this.hasDeviceAddress()) {
                Log.d(logTag, String.format("OldSSID =%s NewSSID=%s ", kabInitializationDeviceActivity.this.initialSsid, nowSsid));
                Log.d(logTag, "Successfully Count= " + Integer.toString(++kabInitializationDeviceActivity.this.ssidChangeCount));
                // The check follows the increment, so the fourth miss in a row is the first to
                // save the device and restart the app through an alarm and a process kill.
                if(kabInitializationDeviceActivity.this.ssidChangeCount > 3) {
                    Log.d(logTag, String.format("11----- if (CurrentSSIDChangeCount>3)"));
                    kabInitializationDeviceActivity.this.logDeviceInfo(kabInitializationDeviceActivity.this.appState.currentDevice);
                    kabInitializationDeviceActivity.this.saveDeviceJson(kabInitializationDeviceActivity.this.appState.currentDevice);
                    kabInitializationDeviceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(logTag, "Successfully");
                            Intent launchIntent = kabInitializationDeviceActivity.this.getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(kabInitializationDeviceActivity.this.getBaseContext().getPackageName());
                            PendingIntent activity = PendingIntent.getActivity(kabInitializationDeviceActivity.this.getApplicationContext(), 0, launchIntent, 1140850688);
                            ((AlarmManager)kabInitializationDeviceActivity.this.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 100L, activity);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
            }
            else {
                kabInitializationDeviceActivity.this.ssidChangeCount = 0;
            }
            int count = ++kabInitializationDeviceActivity.this.bootStateCount;
            Log.d(logTag, String.format("NowSSID=%s,GetDeviceBootStateCount =%d ", nowSsid, count));
            // Below 20, the next run is scheduled. The 20th run schedules none; it shows a message
            // and reopens the settings with the submitted values so they can be corrected and sent
            // again.
            if(kabInitializationDeviceActivity.this.bootStateCount < 20) {
                kabInitializationDeviceActivity.this.bootStateHandler.postDelayed(this, 1000L);
            }
            else {
                kabInitializationDeviceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        kabInitializationDeviceActivity.this.showMessage(kabInitializationDeviceActivity.this.getString(2131558483));
                        kabInitializationDeviceActivity.this.showSettings("", true);
                    }
                });
            }
        }
    };
}
