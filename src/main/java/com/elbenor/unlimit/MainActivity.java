/*
 * Builds the plug list screen and the message plumbing behind it. onCreate restores the stored
 * login into Global and creates NetController with netHandler as the sink for its replies. It then
 * starts DeviceStore's update with both managers and registers mainReceiver. From then on, the
 * device screens send commands as broadcasts that mainReceiver forwards to NetController, and
 * replies return through netHandler, which rebroadcasts them and refreshes the list. The devices
 * field links list rows to clicks: showDevices replaces it, and the click handlers index into it
 * by row position.
 */
package com.elbenor.unlimit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.NetController;
import com.elbenor.hello.LoginActivity;
import com.elbenor.kabDevice.kabInitializationDeviceActivity;
import com.elbenor.kabDevice.kabPowerActivity;
import com.elbenor.kabDevice.kabSettingsActivity;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elrevex.net.FtNetManager;

import java.util.ArrayList;
import java.util.List;

import R.DeviceStore;
import app.api.AccountApi;

/**
 * The app's start: joins NetController, FtNetManager and DeviceStore, relays the screens'
 * "MainBroadcastReceiver" commands to the chosen plug and NetController's replies back to the
 * screens, and lists the plugs.
 */
public class MainActivity extends Activity
{
	public static class StatusItem {
		public String ssid;
		public int rssi;
		public String security;
	}

	public static class InfoWiFiClass {
		public String ssid;
		public String auth;
		public int rssi;
	}

	public NetController netController;
	public FtNetManager ftNetManager;
	Global app;
	/**
	 * Kept in the same order as the adapter's rows, so a row position indexes it directly; every
	 * showDevices call replaces it.
	 */
	List<KabNetDefine.DeviceConfig> devices = new ArrayList<KabNetDefine.DeviceConfig>();
	ArrayAdapter<String> adapter;

	// NetController's replies go to the screens as package-local broadcasts, by MsgType
	Handler netHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper, so it can update the adapter. The whole bundle is passed on, so
		// receivers read the same keys NetController put in it.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int msgType = bundle.getInt("MsgType");
			String action = null;
			// Types outside these ranges send no broadcast, but they still refresh the list below.
			if (msgType >= 108 && msgType <= 111) action = "TimerSetBroadcastReceiver";
			else if (msgType == 105 || msgType == 106) action = "PowerBroadcastReceiver";
			else if (msgType == 131) action = "MsgGetPowerBriefingReceiver";
			else if (msgType == 115 || msgType == 117) action = "SettingsBroadcastReceiver";
			else if (msgType == 119 || msgType == 122) action = "SettingsKABDeviceBroadcastReceiver";
			if (action != null) {
				Intent intent = new Intent(action);
				intent.putExtras(bundle);
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
			showDevices();
		}
	};

	// the screens' commands go to the chosen plug
	BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		// The command type travels in MsgType and the whole extras bundle goes with it. While no
		// plug has been chosen (currentDevice null), the command is dropped silently.
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (app.currentDevice != null)
				netController.sendCmd(app.currentDevice.ecoId, extras.getInt("MsgType"), extras);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Global) getApplicationContext();
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		setContentView(list);

		// Missing keys read as empty strings, so a first run passes an empty account and password.
		SharedPreferences login = getSharedPreferences("UserLogin", MODE_PRIVATE);
		app.setAccountAndPassword(login.getString("user", ""), login.getString("pass", ""));
		AccountApi.init();
		// NetController must exist before DeviceStore and showDevices, which both use it.
		netController = new NetController(this, netHandler);
		ftNetManager = new FtNetManager();
		DeviceStore.getInstance().startDeviceUpdate(this, netController, ftNetManager, 0);
		// Registered only after netController is built, since the receiver forwards to it;
		// onDestroy unregisters it.
		registerReceiver(mainReceiver, new IntentFilter("MainBroadcastReceiver"), Context.RECEIVER_NOT_EXPORTED);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KabNetDefine.DeviceConfig dev = devices.get(position);
				Bundle bundle = new Bundle();
				// Toggles the output: a plug with outState 0 is sent 1, any other value is sent 0,
				// and its current dimValue is kept.
				bundle.putInt("ds_OutState", dev.outState == 0 ? 1 : 0);
				bundle.putInt("ds_DimmableValue", dev.dimValue);
				netController.sendCmd(dev.ecoId, 106, bundle);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The chosen item's index selects the screen in openScreen, so the order of
				// device_menu has to match the screens array there.
				new AlertDialog.Builder(MainActivity.this).setItems(R.array.device_menu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openScreen(position, which);
					}
				}).show();
				// Returning true consumes the long press, so the short-click toggle does not fire
				// as well.
				return true;
			}
		});
		showDevices();

		// LoginActivity answers 10001 (logged in) or 10002 (skipped) and stores either itself;
		// DeviceStore's login loop then picks the account up
		if (login.getString("user", "").isEmpty() && login.getInt("skip", 0) == 0)
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
	}

	// sets the Global fields the plug's screens read, then opens the chosen one
	void openScreen(int position, int which) {
		KabNetDefine.DeviceConfig dev = devices.get(position);
		app.currentDevice = dev;
		app.deviceName = dev.deviceName;
		app.ecoId = Integer.toString(dev.ecoId);
		app.selectedIndex = position;
		app.shownAccount = app.account;
		app.deviceVersion = dev.versionText;
		app.firmwareVersion = dev.versionText;
		// Indexed by the menu choice: 0 time, 1 power, 2 settings, 3 initialization. Any choice
		// beyond 3 throws ArrayIndexOutOfBoundsException.
		Class<?>[] screens = { kabTimeActivity.class, kabPowerActivity.class, kabSettingsActivity.class,
				kabInitializationDeviceActivity.class };
		startActivity(new Intent(this, screens[which]));
	}

	void showDevices() {
		// Each row shows name, on/off text and level text. out_states index 0 is used for outState
		// 0 and index 1 for any other value, while localState indexes device_levels directly.
		String[] outStates = getResources().getStringArray(R.array.out_states);
		String[] levels = getResources().getStringArray(R.array.device_levels);
		// Replaces the list wholesale with NetController's current snapshot, then rebuilds every
		// row from it.
		devices = netController.getAllDeviceStates();
		adapter.clear();
		for (KabNetDefine.DeviceConfig dev : devices)
			adapter.add(dev.deviceName + "  " + outStates[dev.outState == 0 ? 0 : 1] + "  " + levels[dev.localState]);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mainReceiver);
	}
}
