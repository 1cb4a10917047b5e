/*
 * Feeds a list view with rows built from a raw List whose elements getView casts to
 * MainActivity.StatusItem. Each row shows the item's ssid in the label, plus one of eight icons in
 * statusIcon, picked first by whether security is "OPEN" and then by one of four rssi bands.
 * getCount and getItem read the same list, and getItemId returns the position itself.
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

public class ItemListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the reference passed in, so getCount always reflects the caller's current list; an
     * element that is not a MainActivity.StatusItem makes getView throw ClassCastException.
     */
    private List items;

   public ItemListAdapter(Context context, List items) {
       this.context = context;
       this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {

        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        MainActivity.StatusItem item = (MainActivity.StatusItem)items.get(position);

        View row = inflater.inflate(R.layout.item_row, null);

        TextView title = (TextView)row.findViewById(R.id.label);

        ImageView icon = (ImageView)row.findViewById(R.id.statusIcon);

        title.setText(item.ssid);

        // Choose icon depending on security and rssi
        int rssi = item.rssi;
        // This is a case-sensitive exact match. Any other security, such as "open", gets the close
        // icons, and a null security throws NullPointerException.
        if(item.security.equals("OPEN")) {
            // The bands are half-open: rssi 19 gives level 0, 20 through 29 gives level 1, 30
            // through 39 gives level 2, and 40 or more gives level 3, while any negative value
            // falls into level 0. The closed branch below uses the same bounds.
            if(rssi < 20) {
                icon.setImageResource(R.drawable.battery_open_0);
            }
            else if(rssi < 30) {
                icon.setImageResource(R.drawable.battery_open_1);
            }
            else if(rssi < 40) {
                icon.setImageResource(R.drawable.battery_open_2);
            }
            else {
                icon.setImageResource(R.drawable.battery_open_3);
            }
        }
        else {
            if(rssi < 20) {
                icon.setImageResource(R.drawable.battery_close_0);
            }
            else if(rssi < 30) {
                icon.setImageResource(R.drawable.battery_close_1);
            }
            else if(rssi < 40) {
                icon.setImageResource(R.drawable.battery_close_2);
            }
            else {
                icon.setImageResource(R.drawable.battery_close_3);
            }
        }

        return row;
    }
}
