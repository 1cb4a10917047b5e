/*
 * Shows live electrical readings and an estimated cost for one device, and exchanges broadcasts
 * with the app's own receivers to get them. onCreate binds the views, sends a request for totals
 * over the last 30 days, and posts a delayed status request (MsgType 105). Live broadcasts and
 * period-summary broadcasts for this ecoId both go through updatePowerDisplay. The summary also
 * replaces the three scale fields and energyTotal, which later readings and price edits use. Both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

import java.util.Calendar;

/**
 * Shows live power, voltage, current and power-factor readings, and an average cost over a chosen
 * date range, for the device in app.deviceName.
 */
public class kabPowerActivity extends Activity {
	static String LOG_TAG = "Myinfo";
	TextView nameText;
	TextView dateRangeText;
	TextView currentText;
	TextView averageCostText;
	TextView ratioText;
	TextView voltageText;
	TextView wattsText;
	TextView priceText;
	ImageButton backButton;
	SharedPreferences prefs;
	boolean resumed = false;
	/**
	 * Per-kWh price times 100, stored under "NowPrice"; for example the default 12 is shown as
	 * $0.120 and enters cost as 12 / 100.
	 */
	float price;

	/**
	 * Start of the cost range; it is set to 30 days ago in onCreate and replaced by the date
	 * picker, and its zero-based day of year becomes the "begin" extra.
	 */
	Calendar startDate = null;

	RelativeLayout backgroundLayout = null; // RL1_bacground
	/**
	 * Background band applied last, 1 to 3; it starts at 1, so the background is only set once a
	 * reading falls in band 2 or 3.
	 */
	byte colourLevel = 1;
	/**
	 * Divisors for converting raw readings; these defaults apply until a summary broadcast
	 * overwrites them with the device's own values.
	 */
	int powerScale = 2474;
	int currentScale = 544;
	int voltageScale = 668;
	boolean ready;

	/**
	 * Energy for the chosen range from the last summary; it is kept so a price edit can recompute
	 * the cost without a new request.
	 */
	double energyTotal = 0;

	Handler handler = new Handler();
	Global app = null;

	Runnable requestRunnable = new Runnable() {
		// Asks the app's main receiver for device state (MsgType 105); it is posted once from
		// onCreate and does not repost itself.
		public void run() {
			// 申请设备状态
			Intent in = new Intent("MainBroadcastReceiver");
			in.putExtra("MsgType", 105);
			in.setPackage(getPackageName());
			sendBroadcast(in);
			Log.d(LOG_TAG, "--------------------111111111111");
		}
	};
	// 实时 Power 信息刷新
	BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		// Live readings: messages for another ecoId, or without a DeviceState extra, change
		// nothing, and the current scale fields are used unchanged.
		public void onReceive(Context context, Intent intent) {
			Bundle bdBroadcast = intent.getExtras();
			int msgType = bdBroadcast.getInt("MsgType");
			int cmdReturnStatus = bdBroadcast.getInt("CmdReturnStatus");
			// 过滤ecoID不相同的消息
			String msgEcoID = Integer.toString(bdBroadcast.getInt("EcoID"));
			// The incoming int EcoID is turned into a string because app.ecoId is compared as a
			// string.
			if (!app.ecoId.equals(msgEcoID))
				return;
			// 更新UI
			KabNetDefine.DeviceConfig device = (KabNetDefine.DeviceConfig) intent.getSerializableExtra("DeviceState");
			if (device != null) {
				updatePowerDisplay(device);
			}
		}
	};

	// 概况信息刷新
	BroadcastReceiver briefingReceiver = new BroadcastReceiver() {
		// Period summary: it stores the device's scales and energy total, then refreshes the live
		// figures from the same DeviceConfig.
		public void onReceive(Context context, Intent intent) {
			// get data
			Bundle bdBroadcast = intent.getExtras();
			// 获取消息内容
			int msgType = bdBroadcast.getInt("MsgType");
			// 过滤ecoID不相同的消息
			String msgEcoID = Integer.toString(bdBroadcast.getInt("EcoID"));
			if (!app.ecoId.equals(msgEcoID))
				return;
			KabNetDefine.DeviceConfig device = (KabNetDefine.DeviceConfig) intent.getSerializableExtra("DeviceState");
			if (device == null)
				return;
			// The scales are assigned before updatePowerDisplay so this and later readings use the
			// device's values.
			powerScale = device.powerScale;
			currentScale = device.currentScale;
			voltageScale = device.voltageScale;

			Log.d(LOG_TAG, String.format("dp_PowerDesignateTotal = %d", device.powerTotal));
			// With powerScale 2474 the divisor is 1000000 / 2474 / 1800 * 1000 ≈ 224.56, so a
			// powerTotal of 22456 gives about 100, costing $12.0000 at price 12.
			energyTotal = device.powerTotal / (1000000d / powerScale / 1800 * 1000);
			if (averageCostText != null)
				averageCostText.setText(String.format("Average Cost: $%5.4f", energyTotal * price / 100.0d));

			updatePowerDisplay(device);
		}
	};

	/**
	 * Turns raw readings into watts, amps and volts, fills the text views, and recolours the
	 * background by wattage; a raw value of 0 leaves that figure at 0 and avoids dividing by zero.
	 */
	void updatePowerDisplay(KabNetDefine.DeviceConfig device) {
		double watts = 0;
		double cur = 0;
		double voltage = 0;

		// current is only evaluated when a power reading is present
		if (device.rawPower != 0) { // power
			// Raw values are inverse to the quantity: with powerScale 2474 and rawPower 4948, 1800
			// * 2474 / 4948 = 900 W; with currentScale 544 and rawCurrent 2040, 15 * 544 / 2040 =
			// 4 A.
			watts = (double) (1800 * powerScale) / device.rawPower;
			if (device.rawCurrent != 0) // current
				cur = (double) (15 * currentScale) / device.rawCurrent;
		}
		// Voltage is proportional instead: rawVoltage 668 with voltageScale 668 gives 220 V.
		if (device.rawVoltage != 0) // voltage
			voltage = 220.0d * device.rawVoltage / voltageScale;

		Log.d(LOG_TAG, String.format("---------- Power ID = %s  P=%.3f[%d]  V=%.3f[%d]  I=%.3f[%d]   name=%s \n", device.deviceIdText,
				watts, device.rawPower, voltage, device.rawVoltage, cur, device.rawCurrent, device.deviceName));

		voltageText.setText(String.format("%3.1f V", voltage));
		currentText.setText(String.format("%2.3f A", cur));
		// Power factor is watts over volt-amps, capped at 1.00: 900 W against 4 A × 220 V = 880 VA
		// shows 1.00, and 660 W shows 0.75.
		if (ratioText != null) {
			double voltAmps = cur * voltage;
			if (watts >= voltAmps)
				ratioText.setText("1.00");
			else
				ratioText.setText(String.format("%1.2f", watts / voltAmps));
		}
		if (wattsText != null) {
			wattsText.setText(String.format("%5.0f W", watts));

			// 根据Power值，确定powerLevel
			byte colour = (byte) ((watts < 800) ? 1 : (watts < 1250) ? 2 : 3);
			Log.i("MyMore3info", (String.format("Colour=%d,ColourOld=%d", colour, colourLevel)));
			// Bands are below 800 W blue, below 1250 W orange, else red; 900 W selects orange, and
			// the drawable is only reset when the band changes.
			if (colour != colourLevel) {
				colourLevel = colour;
				if (colour == 3)
					backgroundLayout.setBackgroundResource(R.drawable.bkg_red);
				else if (colour == 2)
					backgroundLayout.setBackgroundResource(R.drawable.bkg_orange);
				else
					backgroundLayout.setBackgroundResource(R.drawable.bkg_blue);
			}
		}
	}

	/**
	 * Modal notice that can only be closed with its OK button.
	 */
	public void showMessage(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.OK_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (Global) getApplicationContext();
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		setContentView(R.layout.rportpowerxx);
		backgroundLayout = new RelativeLayout(this);
		backgroundLayout = (RelativeLayout) findViewById(R.id.RL1_bacground);
		colourLevel = 1;
		backButton = (ImageButton) findViewById(R.id.IB1_back);
		wattsText = (TextView) findViewById(R.id.TV3_watts);
		nameText = (TextView) findViewById(R.id.TV3_more_name);
		dateRangeText = (TextView) findViewById(R.id.TV3_watts_dateRange);
		averageCostText = (TextView) findViewById(R.id.TV3_watts_averageCost);
		priceText = (TextView) findViewById(R.id.TV3_watts_price);
		ratioText = (TextView) findViewById(R.id.TV3_ratio);
		voltageText = (TextView) findViewById(R.id.TV3_voltage);
		currentText = (TextView) findViewById(R.id.TV3_current);
		resumed = true;
		ready = true;

		nameText.setText(app.deviceName);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				kabPowerActivity.this.resumed = false;
				finish();
			}
		});

		startDate = Calendar.getInstance();

		// 30 days back
		startDate.setTimeInMillis(Calendar.getInstance().getTime().getTime() - 2592000000L);
		dateRangeText.setText(String.format("From %02d/%02d/%04d to Current Day", startDate.get(Calendar.MONTH) + 1,
				startDate.get(Calendar.DATE), startDate.get(Calendar.YEAR)));
		if (averageCostText != null)
			averageCostText.setText(String.format("Average Cost: $%5.4f", 0.0d));

		// Picking a date updates the label, moves startDate and re-requests totals; the picker
		// allows dates from one year back up to now.
		dateRangeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog dateDialog = new DatePickerDialog(kabPowerActivity.this, android.R.style.Theme_Holo_Light_Dialog,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								dateRangeText.setText(String.format("From %02d/%02d/%04d to Current", monthOfYear + 1,
										dayOfMonth, year));
								startDate.set(year, monthOfYear, dayOfMonth);

								// The range is sent as zero-based days of the year: the 32nd day
								// gives 31, and today gives its own index as "end".
								int begin =  startDate.get(Calendar.DAY_OF_YEAR)-1; 
								int end = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)-1;
								Log.d(LOG_TAG, String.format("-------- DatePickerDialog  Power begin = %d end =%d", begin, end));
								Intent in = new Intent("MainBroadcastReceiver");
								in.putExtra("MsgType", 131);
								in.putExtra("begin", begin);
								in.putExtra("end", end);
								in.setPackage(getPackageName());
								sendBroadcast(in);
							}
						}, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
				DatePicker datePicker = dateDialog.getDatePicker();
				Calendar now = Calendar.getInstance();
				// 364 days and one second back
				datePicker.setMinDate(now.getTime().getTime() - 31449601000L);
				datePicker.setMaxDate(now.getTime().getTime());
				dateDialog.show();
			}
		});
		// The saved price, or 12 when none is stored, must be loaded before the price dialog or
		// any cost is computed.
		price = prefs.getFloat("NowPrice", 12.0f);
		priceText.setText(String.format("Kilowatt/Hour Price : $%6.3f  ", price / 100));
		priceText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText input = new EditText(kabPowerActivity.this);
				input.setFocusable(true);
				input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				input.setText(String.format("%6.3f", price / 100));
				AlertDialog.Builder builder = new AlertDialog.Builder(kabPowerActivity.this);
				builder.setTitle("Please input Price").setView(input).setNegativeButton("Cancel", null);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String strNowPrice = input.getText().toString();
							// The user types dollars, stored times 100: "0.15" becomes 15.0. Text
							// that does not parse throws before the assignment, so price and the
							// saved value stay unchanged and the message is shown.
							price = Float.parseFloat(strNowPrice) * 100;
							prefs.edit().putFloat("NowPrice", price).commit();
							priceText.setText(String.format("Kilowatt/Hour Price : $%6.3f  ", price / 100));
							double total = energyTotal * price / 100.0d;
							if (averageCostText != null)
								averageCostText.setText(String.format("Average Cost: $%5.4f", total));
							Log.d(LOG_TAG, String.format("floatNowPrice=%f", price));
						} catch (Exception e) {
							Log.d(LOG_TAG, "input is err");
							showMessage("Please input a number, not the character ");
						}
					}
				});
				builder.show();

			}
		});

		// Delayed by 3000 ms, so the status request goes out after the receivers below are
		// registered.
		handler.postDelayed(requestRunnable, 3000);

		// 注册实时power状态广播PowerBroadcastReceiver
		IntentFilter powerFilter = new IntentFilter("PowerBroadcastReceiver");
		// RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app, matching
		// setPackage on the requests sent from here.
		registerReceiver(powerReceiver, powerFilter, Context.RECEIVER_NOT_EXPORTED);
		// 注册接收一段时间power状态信息MsgGetPowerBriefingReceiver
		IntentFilter getPowerBriefingFilter = new IntentFilter("MsgGetPowerBriefingReceiver");
		registerReceiver(briefingReceiver, getPowerBriefingFilter, Context.RECEIVER_NOT_EXPORTED);

		// Shows the device state cached in Global at once, using the default scales, before any
		// broadcast arrives.
		updatePowerDisplay(app.currentDevice);
		// 请求获取一个月power

		int begin =  startDate.get(Calendar.DAY_OF_YEAR)-1; 
		// Same MsgType 131 request as the date picker, here for the 30-day default start.
		int end = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)-1;
		
		Log.d(LOG_TAG, String.format("-------- Power begin = %d end =%d", begin, end));
		Intent in = new Intent("MainBroadcastReceiver");
		in.putExtra("MsgType", 131);
		in.putExtra("begin", begin);
		in.putExtra("end", end);
		in.setPackage(getPackageName());
		sendBroadcast(in);

	}

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered here because onCreate registers them for the activity's
		// whole lifetime.
		super.onDestroy();
		// UI销毁时，取消注册PowerBroadcastReceiver
		unregisterReceiver(powerReceiver);
		Log.d(LOG_TAG, "注消自定义广播 PowerBroadcastReceiver");
		// UI销毁时，取消注册MsgGetPowerBriefingReceiver
		unregisterReceiver(briefingReceiver);
		Log.d(LOG_TAG, "注消自定义广播 MsgGetPowerBriefingReceiverAction");
	}
}
