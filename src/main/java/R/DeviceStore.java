/*
 * Keeps a list of device records as one JSON string, shaped {"update":n,"devices":[...]}, under
 * "devicesSave" in the "DevicesInfo" preferences, with each record matched by its "ID". The read
 * methods parse the whole string and scan it for one ID. The save methods re-read it, change or
 * append one record stamped with the current time in seconds, and commit the whole string back.
 * startDeviceUpdate loads the enabled records into the NetController and may start a login thread
 * that ends in updateFromInternet. That method merges the local and server lists by the newer
 * "Time" and writes the merged list back.
 */
package R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import app.api.AccountApi;
import com.elrevex.net.FtNetManager;
import com.elrevex.net.FtSmartDefine;
import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.NetController;
import com.elbenor.hello.LoginActivity;
import com.elbenor.unlimit.Global;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, made on first use by getInstance. Its fields keep the last Context,
 * NetController and FtNetManager handed to the init-style methods, so later calls run against
 * those handles.
 */
public class DeviceStore {
	private static DeviceStore instance;

	private String logTag="Myinfo";

	public NetController netClient = null;
	Context context = null;
	Global app = null;
	/**
	 * The first call builds the instance and then sleeps 10 ms; an interrupt during that sleep is
	 * ignored. Later calls return the same object.
	 */
	public static DeviceStore getInstance() {
		if (instance == null) {
			instance = new DeviceStore();

			try {
				Thread.sleep(10);
			} catch (InterruptedException e){

			}
		}

		if (instance != null) {
			return instance;
		} else {
			throw new IllegalStateException("you have to call init first");
		}
	}
	
	/**
	 * Assigned by initAndReadGen, isAenEnabled, isGenEnabled and startDeviceUpdate.
	 * getDeviceVersion, isEnabled and the save methods read through it, so one of those four must
	 * run first.
	 */
	SharedPreferences devicesPrefs;
	/**
	 * Opened in startDeviceUpdate; the login callback stores a positive "removeTime" into it.
	 */
	SharedPreferences userLoginPrefs;
	ProgressDialog progressDialog = null;
	
	/**
	 * Set by startDeviceUpdate and updateFromInternet to the parsed saved list.
	 */
	JSONArray localDevices = new JSONArray();
	/**
	 * Points at app.internetDevices, the list last handed over from the server response.
	 */
	JSONArray internetDevices = new JSONArray();

	private FtNetManager ftNetManager = null;
	
	/**
	 * {
	 *    "devices" : [
	 *        {"ID":"KABC3819",
	 *        "Ver":"v1.0.1_140729",
	 *        "Server":"203.0.113.10",
	 *        "Port":30000,
	 *        "SN":"Admin",
	 *        "Pass":"<pass>",
	 *        "Key":"<key>",
	 *        "En":true,
	 *        "Gen":false,
	 *        "Gti":1428364106,
	 *        "Aen":true,
	 *        "Ati":1428364106,
	 *        "Ien":false,
	 *        "Iti":0,
	 *        "Hen":false,
	 *        "Hti":0,
	 *        "addit":[],
	 *        "Time":1428364106
	 *        }]
	 * }
	 *
	 */

	public boolean initAndReadGen(Context context, NetController netH, FtNetManager ftH, String addedId){
		// Records the three handles, then returns the "Gen" flag of the first record whose ID
		// equals addedId. For example, a saved list holding {"ID":"KABC3819","Gen":true} with
		// addedId "KABC3819" gives true. It returns false when no record matches or the string
		// fails to parse.
		this.context = context;
		netClient = netH;
		ftNetManager = ftH;

		boolean result = false;
		devicesPrefs = context.getSharedPreferences("DevicesInfo",
				Context.MODE_PRIVATE);
		String jsonSave = devicesPrefs.getString("devicesSave",
				"{\"devices\":[]}");
		
		try{
			JSONObject json = new JSONObject(jsonSave);
			JSONArray jsonArray = json.optJSONArray("devices");
			Log.d(logTag, String.format("-----Read JSON=%s", maskPasswords(jsonArray).toString(4)));
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(addedId)){
					// A matching record with no boolean "Gen" throws before the assignment, so the
					// catch returns false.
					result = jsonObj.getBoolean("Gen");
					break;
				}
			}
			return result;
		} catch(JSONException e){
			return result;
		}
	}

	/**
	 * Same scan as initAndReadGen, but it reads "Aen". It also resets this.context and
	 * devicesPrefs, so calling it prepares the save methods too.
	 */
	public boolean isAenEnabled(Context context, String devId){

		boolean result = false;
		this.context = context;
		devicesPrefs = context.getSharedPreferences("DevicesInfo",
				Context.MODE_PRIVATE);
		String jsonSave = devicesPrefs.getString("devicesSave",
				"{\"devices\":[]}");
		
		try{
			JSONObject json = new JSONObject(jsonSave);
			JSONArray jsonArray = json.optJSONArray("devices");
			Log.d(logTag, String.format("-----Read JSON=%s", maskPasswords(jsonArray).toString(4)));
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(devId)){
					result = jsonObj.getBoolean("Aen");
					break;
				}
			}
			return result;
		} catch(JSONException e){
			return result;
		}
	}

	/**
	 * Reads "Gen" of the first matching record, without touching netClient or ftNetManager.
	 */
	public boolean isGenEnabled(Context context, String devId){
		boolean result = false;
		this.context = context;
		devicesPrefs = context.getSharedPreferences("DevicesInfo",
				Context.MODE_PRIVATE);
		String jsonSave = devicesPrefs.getString("devicesSave",
				"{\"devices\":[]}");

		try{
			JSONObject json = new JSONObject(jsonSave);
			JSONArray jsonArray = json.optJSONArray("devices");
			Log.d(logTag, String.format("-----Read JSON=%s", maskPasswords(jsonArray).toString(4)));
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(devId)){
					result = jsonObj.getBoolean("Gen");
					break;
				}
			}
			return result;
		} catch(JSONException e){
			return result;
		}
	}

	/**
	 * There is no break, so when IDs repeat the last matching record's "Ver" wins. Any exception,
	 * including a devicesPrefs not yet opened, returns "nil".
	 */
	public String getDeviceVersion(String devId){
		String result = "nil";

		try{
			JSONObject json = new JSONObject(devicesPrefs.getString("devicesSave",	"{\"devices\":[]}"));
			JSONArray jsonArray = json.optJSONArray("devices");
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(devId)){
					result = jsonObj.getString("Ver");
				}
			}
			return result;
		} catch(Exception e){
			return result;
		}
	}

	/**
	 * The loop has no break, so when IDs repeat the last match decides. Catching Exception also
	 * turns a null devicesPrefs into false.
	 */
	public boolean isEnabled(String dev){
		boolean result = false; //如果无记录，默认为禁用

		try{
			JSONObject json = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}"));
			JSONArray jsonArray = json.optJSONArray("devices");
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(dev)){
					result = jsonObj.getBoolean("En");
				}
			}
			return result;
		} catch(JSONException e){
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * Records one search result, keyed by boxInfor.name. Every matching record gets the new Gen
	 * flag, plus Gti and Time. With no match, a new record is appended with Server taken from
	 * mainP2P, En true and Gen from netStatus; Ver, Port, Pass and Key are written as the numbers
	 * 1, 0, 0, 0.
	 */
	public void saveSearchResult(FtSmartDefine.DvsSearchRespond dvSetting, boolean netStatus){
		byte[] SN_bytes = new byte[10];
		// The serial is bytes 2 to 11 of exconfig, so exconfig needs at least 12 bytes or
		// arraycopy throws.
		System.arraycopy(dvSetting.setting.config.exconfig, 2, SN_bytes, 0, 10);
		// "null" stays if decoding fails. Any padding bytes inside the ten are kept in the string.
		String SN = "null";
		try {
			SN = new String(SN_bytes, "UTF8");
		} catch (Exception e) {
		}

		Log.i(logTag, "----------------------------");
		Log.i(logTag, String.format("Device setName         =%s", dvSetting.setting.boxInfor.alias));
		Log.i(logTag, String.format("Device setMac          =%s", dvSetting.setting.boxInfor.name));
		Log.i(logTag, String.format("Device setSn           =%s", SN));
		Log.i(logTag, String.format("Device setP2pIp        =%s", dvSetting.setting.p2pInfor.mainP2P));

		Time nt = new Time();
		nt.setToNow();
		// normalize(true) gives milliseconds since the epoch; dividing by 1000 gives seconds. For
		// example, 1428364106123 becomes "1428364106", stored as a string.
		long ds = nt.normalize(true);
		String nowTime = String.format("%d", ds / 1000L);

		JSONObject json = new JSONObject();
		try {
			JSONObject tmpJson;
			JSONArray jsonArray = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}")).optJSONArray("devices");
			boolean hasDevice = false;
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(dvSetting.setting.boxInfor.name)){
					hasDevice = true;
					jsonObj.put("Gen", netStatus);
					jsonObj.put("Gti", nowTime);
					jsonObj.put("Time", nowTime);
				}
			}

			if (!hasDevice) {
				tmpJson = new JSONObject();
				tmpJson.put("ID", dvSetting.setting.boxInfor.name);
				tmpJson.put("Ver", 1);
				tmpJson.put("Server", dvSetting.setting.p2pInfor.mainP2P);
				tmpJson.put("Port", 0);
				tmpJson.put("SN", SN);
				tmpJson.put("Pass", 0);
				tmpJson.put("Key", 0);
				tmpJson.put("En", true);
				tmpJson.put("Gen", netStatus);
				tmpJson.put("Gti", nowTime);
				tmpJson.put("Aen", false);
				tmpJson.put("Ati", 0);
				tmpJson.put("Ien", false);
				tmpJson.put("Iti", 0);
				tmpJson.put("Hen", false);
				tmpJson.put("Hti", 0);
				tmpJson.put("addit", new JSONArray());
				tmpJson.put("Time", nowTime);

				jsonArray.put(tmpJson);
			}
			
			// The save methods write update=1, and updateFromInternet writes 0. Nothing here reads
			// the value back.
			json.put("update", 1);
			json.put("devices", jsonArray);
			Log.d(logTag, String.format("1-----Save JSON=%s", maskSavedJson(json).toString(4)));

			// commit writes synchronously and replaces the whole saved string. A JSONException
			// anywhere above skips the write and leaves the old string in place.
			devicesPrefs.edit().putString("devicesSave", json.toString()).commit();
		} catch (JSONException e) {
		}	
	}

	/**
	 * Synchronized on this instance, so its read, change and commit cannot interleave with
	 * saveGenState, saveEnState or updateFromInternet. A matching record gets Aen, Ati and Time. A
	 * new record is built from the DeviceConfig with Aen set to newState and Gen false.
	 */
	public synchronized void saveAenState(KabNetDefine.DeviceConfig d, boolean newState){
		JSONObject json = new JSONObject();
		try {
			JSONObject tmpJson;
			JSONArray jsonArray = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}")).optJSONArray("devices");
			
			Time nt = new Time();
			nt.setToNow();
			long ds = nt.normalize(true);
			String nowTime = String.format("%d", ds / 1000L);
			
			boolean hasDevice = false;
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(d.deviceIdText)){
					hasDevice = true;
					jsonObj.put("Aen", newState);
					jsonObj.put("Ati", nowTime);
					jsonObj.put("Time", nowTime);
				}
			}

			if (!hasDevice) {
				tmpJson = new JSONObject();
				tmpJson.put("Ver", d.versionText);
				tmpJson.put("ID", d.deviceIdText);
				tmpJson.put("Server", d.serverHost);
				tmpJson.put("Port", d.serverPort);
				tmpJson.put("SN", d.serialNumber);
				tmpJson.put("Pass", d.pass);
				// Key is stored as the decimal string of the plug's key, for example 305419896 becomes
				// "305419896". startDeviceUpdate reads it back with getInt.
				tmpJson.put("Key", Integer.toString(d.key));
				tmpJson.put("En", true);
				tmpJson.put("Gen", false);
				tmpJson.put("Gti", 0);
				tmpJson.put("Aen", newState);
				tmpJson.put("Ati", nowTime);
				tmpJson.put("Ien", false);
				tmpJson.put("Iti", 0);
				tmpJson.put("Hen", false);
				tmpJson.put("Hti", 0);
				tmpJson.put("addit", new JSONArray());
				tmpJson.put("Time", nowTime);

				jsonArray.put(tmpJson);
			}

			// Logs the key in decimal and hex, the same int that is stored as a decimal string.
			Log.d(logTag, String.format("DeviceUUID             = %d %X", d.key, d.key));
			Log.d(logTag, String.format("DeviceUUID toString    = %s ", Integer.toString(d.key)));
			
			json.put("update", 1);
			json.put("devices", jsonArray);
			Log.d(logTag, String.format("2-----Save JSON=%s", maskSavedJson(json).toString(4)));

			devicesPrefs.edit().putString("devicesSave", json.toString()).commit(); 
		}catch (JSONException e) {
		}
	}

	/**
	 * Same steps as saveAenState, but for the Gen flag and its Gti stamp. A new record gets Gen
	 * set to newState and Aen false.
	 */
	public synchronized void saveGenState(KabNetDefine.DeviceConfig d, boolean newState){
		JSONObject json = new JSONObject();
		try {
			JSONObject tmpJson;
			JSONArray jsonArray = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}")).optJSONArray("devices");
			
			Time nt = new Time();
			nt.setToNow();
			long ds = nt.normalize(true);
			String nowTime = String.format("%d", ds / 1000L);
			
			boolean hasDevice = false;
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(d.deviceIdText)){
					hasDevice = true;
					jsonObj.put("Gen", newState);
					jsonObj.put("Gti", nowTime);
					jsonObj.put("Time", nowTime);
				}
			}

			if (!hasDevice) {
				tmpJson = new JSONObject();
				tmpJson.put("Ver", d.versionText);
				tmpJson.put("ID", d.deviceIdText);
				tmpJson.put("Server", d.serverHost);
				tmpJson.put("Port", d.serverPort);
				tmpJson.put("SN", d.serialNumber);
				tmpJson.put("Pass", d.pass);
				tmpJson.put("Key", Integer.toString(d.key));
				tmpJson.put("En", true);
				tmpJson.put("Gen", newState);
				tmpJson.put("Gti", nowTime);
				tmpJson.put("Aen", false);
				tmpJson.put("Ati", 0);
				tmpJson.put("Ien", false);
				tmpJson.put("Iti", 0);
				tmpJson.put("Hen", false);
				tmpJson.put("Hti", 0);
				tmpJson.put("addit", new JSONArray());
				tmpJson.put("Time", nowTime);

				jsonArray.put(tmpJson);
			}

			Log.d(logTag, String.format("DeviceUUID             = %d %X", d.key, d.key));
			Log.d(logTag, String.format("DeviceUUID toString    = %s ", Integer.toString(d.key)));
			
			json.put("update", 1);
			json.put("devices", jsonArray);
			Log.d(logTag, String.format("2-----Save JSON=%s", maskSavedJson(json).toString(4)));

			devicesPrefs.edit().putString("devicesSave", json.toString()).commit(); 
		}catch (JSONException e) {
		}
	}

	/**
	 * Changes only "En" and "Time" on a matching record, since there is no separate stamp for En.
	 * A record created here with newState false is skipped by the load loops, which add only
	 * entries with En true.
	 */
	public synchronized void saveEnState(KabNetDefine.DeviceConfig d, boolean newState){
		JSONObject json = new JSONObject();
		try {
			JSONObject tmpJson;
			JSONArray jsonArray = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}")).optJSONArray("devices");

			Time nt = new Time();
			nt.setToNow();
			long ds = nt.normalize(true);
			String nowTime = String.format("%d", ds / 1000L);

			boolean hasDevice = false;
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(jsonObj.getString("ID").equals(d.deviceIdText)){
					hasDevice = true;
					jsonObj.put("En", newState);
					jsonObj.put("Time", nowTime);
				}
			}

			if (!hasDevice) {
				tmpJson = new JSONObject();
				tmpJson.put("Ver", d.versionText);
				tmpJson.put("ID", d.deviceIdText);
				tmpJson.put("Server", d.serverHost);
				tmpJson.put("Port", d.serverPort);
				tmpJson.put("SN", d.serialNumber);
				tmpJson.put("Pass", d.pass);
				tmpJson.put("Key", Integer.toString(d.key));
				tmpJson.put("En", newState);
				tmpJson.put("Gen", false);
				tmpJson.put("Gti", 0);
				tmpJson.put("Aen", false);
				tmpJson.put("Ati", 0);
				tmpJson.put("Ien", false);
				tmpJson.put("Iti", 0);
				tmpJson.put("Hen", false);
				tmpJson.put("Hti", 0);
				tmpJson.put("addit", new JSONArray());
				tmpJson.put("Time", nowTime);

				jsonArray.put(tmpJson);
			}



			Log.d(logTag, String.format("DeviceUUID             = %d %X", d.key, d.key));
			Log.d(logTag, String.format("DeviceUUID toString    = %s ", Integer.toString(d.key)));

			json.put("update", 1);
			json.put("devices", jsonArray);
			Log.d(logTag, String.format("2-----Save JSON=%s", maskSavedJson(json).toString(4)));

			devicesPrefs.edit().putString("devicesSave", json.toString()).commit();
		}catch (JSONException e) {
		}
	}

	/**
	 * The steps run in order. It stores the handles, logs the smart device list, builds the
	 * polling thread and opens both preference files. It then casts the application context to
	 * Global, loads each enabled saved record into netClient, and may start the login thread.
	 */
	public void startDeviceUpdate(Context context, NetController netH, FtNetManager ftH, int addDeviceNum){
		this.context = context;
		netClient = netH;
		ftNetManager = ftH;

		List<FtSmartDefine.DvsSearchRespond> m_net = ftNetManager.GetSmartDevices();
		{
			Log.i(logTag, "------ UpdateKabDevice m_net:");
			for(int i=0; i<m_net.size(); i++){
				byte[] SN_bytes = new byte[10];
				// Same 10-byte serial slice as saveSearchResult, bytes 2 to 11 of exconfig.
				System.arraycopy(m_net.get(i).setting.config.exconfig, 2, SN_bytes, 0, 10);
				String SN = "null";
				try {
					SN = new String(SN_bytes, "UTF8");
				} catch (Exception e) {
				}
				
				// iYear is logged twice, once shifted right by 12 bits under DST and once whole.
				Log.i(logTag, String.format("%01d: Link= %d, p2pip= %s,ID= %s,Ver=%s, Zone=%d, DST=%d, ID.Year=%d,Server=%s, Name=%s,SN=%s \r\n",
						i,m_net.get(i).devLink, m_net.get(i).p2p_ip,
						m_net.get(i).setting.boxInfor.name,
						m_net.get(i).setting.boxInfor.version,
						m_net.get(i).setting.timeZone.offsetSeconds,
						m_net.get(i).setting.timeZone.iYear >> 12,
						m_net.get(i).setting.timeZone.iYear,
						m_net.get(i).setting.p2pInfor.mainP2P,
						m_net.get(i).setting.boxInfor.alias,
						SN
						));
			}
		}

		// the polling thread is built but never started
		new Thread(new Runnable(){
			@Override
			public void run(){
				// The loop has no exit; each pass logs the current list and then sleeps 2 s.
				while (true) {
					List<FtSmartDefine.DvsSearchRespond> m_net = ftNetManager.GetSmartDevices();
					Log.d(logTag, "  ");
					Log.i(logTag, "------ UpdateKabDevice m_net:");
					for(int i=0; i<m_net.size(); i++){
						byte[] SN_bytes = new byte[10];
						System.arraycopy(m_net.get(i).setting.config.exconfig, 2, SN_bytes, 0, 10);
						String SN = "null";
						try {
							SN = new String(SN_bytes, "UTF8");
						} catch (Exception e) {
						}

						Log.i(logTag, String.format("%01d: Link= %d, p2pip= %s,ID= %s,Ver=%s, Zone=%d, DST=%d, ID.Year=%d,Server=%s, Name=%s,SN=%s \r\n",
								i,m_net.get(i).devLink, m_net.get(i).p2p_ip,
								m_net.get(i).setting.boxInfor.name,
								m_net.get(i).setting.boxInfor.version,
								m_net.get(i).setting.timeZone.offsetSeconds,
								m_net.get(i).setting.timeZone.iYear >> 12,
								m_net.get(i).setting.timeZone.iYear,
								m_net.get(i).setting.p2pInfor.mainP2P,
								m_net.get(i).setting.boxInfor.alias,
								SN
								));
					}
					Log.d(logTag, "  ");
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
					}
				}
			}
		});

		// This must come after this.context is set. The cast needs the application object to be a
		// Global, or it throws ClassCastException.
		devicesPrefs = this.context.getSharedPreferences("DevicesInfo",
				Context.MODE_PRIVATE);
		userLoginPrefs = this.context.getSharedPreferences("UserLogin",
				Context.MODE_PRIVATE);
		app = (Global) this.context.getApplicationContext();

		Log.d(logTag, "  ");
		Log.d(logTag, "----- UpdateKablocalDevices ksd ");

		try{
			JSONArray jsonArray;
			JSONObject json = new JSONObject(devicesPrefs.getString("devicesSave",
					"{\"devices\":[]}"));
			// localDevices now points at the same array as jsonArray, and internetDevices at
			// app.internetDevices, so later changes to app.internetDevices show through.
			localDevices = jsonArray = json.optJSONArray("devices");
			internetDevices = app.internetDevices;

			Log.d(logTag, String.format("本机:%s", maskPasswords(jsonArray).toString()));
			Log.d(logTag, String.format("网络:%s", maskPasswords(internetDevices).toString()));

			// When saved records exist, the dialog is made once on the application context,
			// cancelled and given its message text. It is not shown here.
			if (localDevices.length() > 0) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context.getApplicationContext());
				}
				progressDialog.cancel();
				progressDialog.setMessage(context.getApplicationContext().getString(2131558476));
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if(jsonArray!=null){
				for(int i = 0;i < jsonArray.length();i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					Log.d(logTag, maskPassword(jsonObj).toString());
					KabNetDefine.DeviceConfig d = new KabNetDefine.DeviceConfig();
					// ecoId is the ID from index 6 on, read as hex. For example, "KABC3819" gives
					// "19", which is 0x19 = 25. An ID shorter than 6 characters or with non-hex
					// digits throws an exception that this catch does not handle.
					int ecoId = Integer.parseInt(jsonObj.getString("ID").substring(6), 16);
					d.serverHost = jsonObj.getString("Server");
					d.serverPort = jsonObj.getInt("Port");
					d.ecoId = ecoId;
					d.serialNumber = jsonObj.getString("SN");
					d.deviceName = " ";
					d.textA = " ";
					d.pass = jsonObj.getString("Pass");
					// Key was saved as a decimal string, and getInt reads it back as an int.
					d.key = jsonObj.getInt("Key");
					boolean En = jsonObj.getBoolean("En");
					// Disabled records stay in preferences but are not handed to netClient.
					if (En) {
						netClient.addOrUpdateDevice(d);
					}
				}
			}

			// The login retry loop starts only when app.loginSkipped is false.
			if (!app.loginSkipped) {
				new Thread(new Runnable() {
					public void run() {
						// k is the wait in ms, grown by 1.2 before each sleep: 1200, 1440, 1728,
						// 2073 and so on, truncated to int. Each pass sends a new login whether or
						// not earlier ones have answered.
						int k = 1000;
						int cnt = 0;
						while (!app.internetDevicesLoaded) {
							AccountApi.getInstance().loginAsync(app.account, app.password,
									new  AccountApi.ResponseCallback() {
								@Override
								public void onResponse(int code, JSONObject rsp) {
									int removeTime = rsp.optInt("removeTime");
									Log.d(logTag, String.format("5 +++++++ removeTime %d", removeTime));
									// Zero or a missing removeTime leaves any stored value alone.
									if (removeTime > 0) {
										userLoginPrefs.edit().putInt("removeTime", removeTime).commit();
									}
									// The server's "data" array becomes app.internetDevices, which
									// updateFromInternet later reads.
									app.setInternetDevices(rsp.optJSONArray("data"));
								}
							});
							
							k = (int) (k * 1.2);
							try {
								Thread.sleep(k);
							} catch (InterruptedException e) {
							}
							cnt++;
							// After the 21st round, internetDevicesLoaded is forced true to end the loop. This
							// leaves cnt at 21, so the check below skips updateFromInternet.
							if (cnt > 20) {
								app.internetDevicesLoaded = true;
							}
						}
						// cnt stays at 20 or less only when something else set
						// internetDevicesLoaded within the first 20 passes.
						if (cnt <= 20) {
							updateFromInternet();
						}
					}
				}).start();
			}
		} catch(JSONException e){
		}
	}

	/**
	 * Synchronized with the save methods. It returns early when the lists already match. Otherwise
	 * it registers the server's enabled records, builds a merged list, uploads it when local
	 * records exist, and saves it locally when the server sent records.
	 */
	public synchronized void updateFromInternet(){
		JSONArray jsonArray;
		Log.d(logTag, "  ");
		Log.d(logTag, "----- UpdateKabinternetDevice:");


		try{

			internetDevices = app.internetDevices;
			// the saved list as it is now, with the edits made while the login loop waited
			localDevices = new JSONObject(devicesPrefs.getString("devicesSave", "{\"devices\":[]}")).optJSONArray("devices");

			Log.d(logTag, String.format("本机:%s", maskPasswords(localDevices).toString()));
			Log.d(logTag, String.format("网络:%s", maskPasswords(internetDevices).toString()));

			//设备有无
			boolean internetDeviceFlag = internetDevices.length() == 0 ? false : true; //true为有,false为无.
			boolean localDeviceFlag = localDevices.length() == 0 ? false : true;
			boolean isEqualDevices = true;

			// Only local records are checked against the server list, and only when both lists
			// have the same length. For example, local A@100 and B@200 against server A@100 and
			// B@250 leaves B unmatched, so the merge goes ahead.
			if (localDevices.length() == internetDevices.length() ) {
				if(localDevices==null){
					Log.d(logTag, "localDevicesJSONArray equals internetDevicesJSONArray");
					return;
				} else {

					for (int i = 0;i < localDevices.length();i++){
						// unmatched stays true only when no server entry matches this local entry on
						// both ID and Time. A single such entry clears isEqualDevices.
						boolean unmatched = true;
						for (int j = 0;j < internetDevices.length(); j++){
							JSONObject jsonObjLocalDevices = localDevices.getJSONObject(i);
							JSONObject jsonObjInternetDevices = internetDevices.getJSONObject(j);
							if (jsonObjInternetDevices.getString("ID").equals(jsonObjLocalDevices.getString("ID"))
									&& jsonObjInternetDevices.getInt("Time") == jsonObjLocalDevices.getInt("Time")) {
								unmatched = false;
							}
						}
						if (unmatched){
							isEqualDevices = false;//设备属性不相同
						}
					}
					if (isEqualDevices) {
						Log.d(logTag, "localDevicesJSONArray equals internetDevicesJSONArray");
						return;
					}
				}
			}
			//把网络的device entry 加入 netClient。
			if(internetDevices!=null){
				for(int i = 0;i < internetDevices.length();i++){
					JSONObject jsonObj = internetDevices.getJSONObject(i);
					Log.d(logTag, "net add list: " + maskPassword(jsonObj).toString());
					KabNetDefine.DeviceConfig d = new KabNetDefine.DeviceConfig();
					// Same ecoId rule as in startDeviceUpdate: hex of the ID from index 6 on.
					int ecoId = Integer.parseInt(jsonObj.getString("ID").substring(6), 16);
					d.serverHost = jsonObj.getString("Server");
					d.serverPort = jsonObj.getInt("Port");
					d.ecoId = ecoId;
					d.serialNumber = jsonObj.getString("SN");
					d.deviceName = " ";
					d.textA = " ";
					d.pass = jsonObj.getString("Pass");
					d.key = jsonObj.getInt("Key");
					boolean En = jsonObj.getBoolean("En");
					if (En) {
						netClient.addOrUpdateDevice(d);
					}
				}
			}
      		// Server records come first, each replaced by the local record with the same ID if the
      		// local "Time" is greater. Local-only records are appended after them. For example,
      		// server A@100 and B@50 with local A@150 and C@90 gives [localA, serverB, localC].
      		jsonArray = new JSONArray();
			for(int i=0; i < internetDevices.length(); i++){
				JSONObject jsonObjInternetDevices = internetDevices.getJSONObject(i);
				String deviceId = jsonObjInternetDevices.getString("ID");
				for(int j=0; j < localDevices.length(); j++){
					JSONObject jsonObjLocalDevices = localDevices.getJSONObject(j);
					if (jsonObjLocalDevices.getString("ID").equals(deviceId)) {
						// On equal Time the server record is kept.
						if (jsonObjInternetDevices.getInt("Time") < jsonObjLocalDevices.getInt("Time")) {
							jsonObjInternetDevices = jsonObjLocalDevices;
						}
					}
				}
				jsonArray.put(jsonObjInternetDevices);
			}
			

			for(int i=0; i < localDevices.length(); i++){
				JSONObject jsonObjLocalDevices = localDevices.getJSONObject(i);
				boolean needAdd = true;
				for(int j=0; j < internetDevices.length(); j++){
					JSONObject jsonObjInternetDevices = internetDevices.getJSONObject(j);
					if (jsonObjInternetDevices.getString("ID").equals(jsonObjLocalDevices.getString("ID"))) {
						needAdd = false;
					}
				}
				if (needAdd) {
					jsonArray.put(jsonObjLocalDevices);
				}
			}
			
			if(localDeviceFlag) {  //本地有设备，更新服务器
				// The response code is shown only as a toast in debug mode; otherwise it is
				// ignored.
				AccountApi.getInstance().updateData(app.account, app.password, jsonArray,
						new AccountApi.ResponseCallback() {
					@Override
					public void onResponse(int code, JSONObject rsp) {
						if (LoginActivity.debugMode) {
							Toast.makeText(context.getApplicationContext(), "Update请求返回: " + Integer.toString(code), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			if (internetDeviceFlag) {//网络有设备，更新本地
				JSONObject json = new JSONObject();
				// update=0 marks a list written from the merge. With an empty server list the
				// local preferences are left as they were.
				json.put("update", 0);
				json.put("devices", jsonArray);
				Log.i(logTag, "------------\r\n"+maskSavedJson(json).toString(4));
	
				devicesPrefs.edit().putString("devicesSave", json.toString()).commit();
			}
			
		} catch(JSONException e){
		}
	}

	// copy of a device entry with its password hidden, for logging
	private static JSONObject maskPassword(JSONObject device) throws JSONException {
		// Parsing toString() gives a separate object, so setting "Pass" does not change the
		// caller's record.
		JSONObject masked = new JSONObject(device.toString());
		if (masked.has("Pass")) {
			masked.put("Pass", "***");
		}
		return masked;
	}

	// copy of a device list with the passwords hidden, for logging
	private static JSONArray maskPasswords(JSONArray devices) throws JSONException {
		JSONArray masked = new JSONArray();
		for (int i = 0; i < devices.length(); i++) {
			Object item = devices.opt(i);
			// Items that are not objects are copied as they are.
			masked.put(item instanceof JSONObject ? maskPassword((JSONObject) item) : item);
		}
		return masked;
	}

	// copy of the saved {"update","devices"} object with the passwords hidden, for logging
	private static JSONObject maskSavedJson(JSONObject json) throws JSONException {
		JSONObject masked = new JSONObject(json.toString());
		// Replaces the copied "devices" array with its masked form; a missing "devices" key throws
		// JSONException.
		masked.put("devices", maskPasswords(json.getJSONArray("devices")));
		return masked;
	}
}
