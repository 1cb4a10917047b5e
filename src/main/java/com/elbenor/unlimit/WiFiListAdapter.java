/*
 * Builds one row per scanned network, showing the SSID and an icon chosen from whether auth is
 * "OPEN" and which band rssi falls in.
 */
package com.elbenor.unlimit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WiFiListAdapter extends BaseAdapter{
    private List<MainActivity.InfoWiFiClass> WiFiList;
    private Context context;

    public WiFiListAdapter(Context c, List<MainActivity.InfoWiFiClass>  WiFiLists) {
            context = c;
            WiFiList = WiFiLists;
    }

    public int getCount() {
            return WiFiList.size();
    }

    public Object getItem(int position) {
            return WiFiList.get(position);
    }

    public long getItemId(int position) {
            return position;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent){
    	LayoutInflater mInflater = LayoutInflater.from(context);
    	MainActivity.InfoWiFiClass wifiitem = WiFiList.get(position);

	    View view = mInflater.inflate(R.layout.choose_network_wifi_ltem, null);
	    TextView ssidTV = (TextView) view.findViewById(R.id.WiFiSSIDtextView1);
	    ImageView authIV = (ImageView) view.findViewById(R.id.WiFiAuthimageView1);

	    ssidTV.setText(wifiitem.ssid);
	    
	    // An exact, case-sensitive match: any other auth value, such as "open", gets the lock
	    // icons. auth must not be null.
	    if(wifiitem.auth.equals("OPEN")){
		    // Bands: below 20 is level 0, 20 to 29 level 1, 30 to 39 level 2, 40 and up level 3.
		    // An rssi of 35 shows level 2, and a negative value falls in level 0.
		    if(wifiitem.rssi<20) authIV.setImageResource(R.drawable.wifi0_hd);
		    else if(wifiitem.rssi<30) authIV.setImageResource(R.drawable.wifi1_hd);
		    else if(wifiitem.rssi<40) authIV.setImageResource(R.drawable.wifi2_hd);
		    else authIV.setImageResource(R.drawable.wifi3_hd);
	    }else {
	    	if(wifiitem.rssi<20) authIV.setImageResource(R.drawable.wifilock0_hd);
		    else if(wifiitem.rssi<30) authIV.setImageResource(R.drawable.wifilock1_hd);
		    else if(wifiitem.rssi<40) authIV.setImageResource(R.drawable.wifilock2_hd);
		    else authIV.setImageResource(R.drawable.wifilock3_hd);
	    }

	    return view;
    }
}
