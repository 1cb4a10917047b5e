/*
 * Adapts a list of KabNetDefine.SubRecord entries into list rows and chooses a layout from the
 * record's type. Type 1 shows weekly times with weekdays, 2 a date range, 3 sunrise/sunset offsets
 * with weekdays, and 4 either holiday random or calendar. Times and dates go through TimeUtils,
 * and the visible text comes from the supplied context's string resources. Weekday labels are
 * filled from resources and then made transparent for each clear bit in the record's mask. Each
 * getView call logs the row and inflates a new view.
 */
package app.livetask.ui;

import app.api.TimeUtils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.unlimit.R;

import java.util.List;

public class LiveTaskAdapter extends BaseAdapter
{
	/**
	 * Used both to inflate rows and to read every string resource shown.
	 */
	private Context context;
	/**
	 * Raw list whose elements getView casts to KabNetDefine.SubRecord.
	 */
	private List items;

	public LiveTaskAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds a fresh view on every call with a null parent; convertView and parent are not read.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(this.context);
		View v = null;
		KabNetDefine.SubRecord subrecord = (KabNetDefine.SubRecord)items.get(position);
		// Logs position, task id and type for each row built, before any branch runs.
		Log.d("Myinfo",String.format("-------LiveView pos =%2d TaskID=%3d TaskType=%d",position,subrecord.taskId,subrecord.type));
		if(subrecord.type == 1)	 //weekly task: time of day and weekdays
		{
			v = mInflater.inflate(R.layout.item_list_task_one,null);
			TextView tvcodeStart	= (TextView)v.findViewById(R.id.tvcodeStart);
			TextView tvcodeEnd 		= (TextView)v.findViewById(R.id.tvcodeEnd);

			TextView tv_Monday		= (TextView)v.findViewById(R.id.tv_Monday);
			TextView tv_Tuesday		= (TextView)v.findViewById(R.id.tv_Tuesday);
			TextView tv_Wednesday	= (TextView)v.findViewById(R.id.tv_Wednesday);
			TextView tv_Thursday	= (TextView)v.findViewById(R.id.tv_Thursday);
			TextView tv_Friday		= (TextView)v.findViewById(R.id.tv_Friday);
			TextView tv_Saturday	= (TextView)v.findViewById(R.id.tv_Saturday);
			TextView tv_Sunday		= (TextView)v.findViewById(R.id.tv_Sunday);

			// Day names are set from resources, each with two trailing spaces, before the mask
			// below makes some of them transparent.
			tv_Monday.setText(context.getString(R.string.text_monday)+"  ");
			tv_Tuesday.setText(context.getString(R.string.text_tuesday)+"  ");
			tv_Wednesday.setText(context.getString(R.string.text_wednesday)+"  ");
			tv_Thursday.setText(context.getString(R.string.text_thursday)+"  ");
			tv_Friday.setText(context.getString(R.string.text_friday)+"  ");
			tv_Saturday.setText(context.getString(R.string.text_saturday)+"  ");
			tv_Sunday.setText(context.getString(R.string.text_sunday)+"  ");

			// weeklyStart and weeklyEnd are the start and end times of day for a weekly row.
			String str_start = TimeUtils.formatHourMinute12(subrecord.weeklyStart);
			String str_end = TimeUtils.formatHourMinute12(subrecord.weeklyEnd);

			tvcodeStart.setText(str_start);
			tvcodeEnd.setText(str_end);

			// hide the days whose bit is not set in the weekday mask
			if( (subrecord.weekMask&0x40) != 0x40 )
			{
				tv_Monday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x20) != 0x20 )
			{
				tv_Tuesday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x10) != 0x10 )
			{
				tv_Wednesday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x08) != 0x08 )
			{
				tv_Thursday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x04) != 0x04 )
			{
				tv_Friday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x02) != 0x02 )
			{
				tv_Saturday.setTextColor(0);
			}
			if( (subrecord.weekMask&0x01) != 0x01 )
			{
				tv_Sunday.setTextColor(0);
			}
		}
		else if(subrecord.type == 2) //date range
		{
			v = mInflater.inflate(R.layout.item_list_task_two,null);
			TextView EnableStartValue 	= (TextView) v.findViewById(R.id.EnableStartValue);
			TextView EnableEndValue 	= (TextView) v.findViewById(R.id.EnableEndValue);

			// rangeStart and rangeEnd each go through formatDateTimeGmt and are shown exactly as
			// returned.
			String str_start = TimeUtils.formatDateTimeGmt(subrecord.rangeStart);
			String str_end = TimeUtils.formatDateTimeGmt(subrecord.rangeEnd);

			EnableStartValue.setText(str_start);
			EnableEndValue.setText(str_end);
		}
		else if(subrecord.type == 3)//sunriseset time
		{
			v = mInflater.inflate(R.layout.item_list_task_three,null);
			TextView tvcodeStart	= (TextView)v.findViewById(R.id.tvcodeStart);
			TextView tvcodeEnd 		= (TextView)v.findViewById(R.id.tvcodeEnd);

			TextView tv_Monday		= (TextView)v.findViewById(R.id.tv_Monday);
			TextView tv_Tuesday		= (TextView)v.findViewById(R.id.tv_Tuesday);
			TextView tv_Wednesday	= (TextView)v.findViewById(R.id.tv_Wednesday);
			TextView tv_Thursday	= (TextView)v.findViewById(R.id.tv_Thursday);
			TextView tv_Friday		= (TextView)v.findViewById(R.id.tv_Friday);
			TextView tv_Saturday	= (TextView)v.findViewById(R.id.tv_Saturday);
			TextView tv_Sunday		= (TextView)v.findViewById(R.id.tv_Sunday);

			// Sets the same resource day names as the weekly branch, because this layout uses the
			// same day view ids.
			tv_Monday.setText(context.getString(R.string.text_monday)+"  ");
			tv_Tuesday.setText(context.getString(R.string.text_tuesday)+"  ");
			tv_Wednesday.setText(context.getString(R.string.text_wednesday)+"  ");
			tv_Thursday.setText(context.getString(R.string.text_thursday)+"  ");
			tv_Friday.setText(context.getString(R.string.text_friday)+"  ");
			tv_Saturday.setText(context.getString(R.string.text_saturday)+"  ");
			tv_Sunday.setText(context.getString(R.string.text_sunday)+"  ");

			// Type 3 keeps its weekday mask in sunWeekMask, with the same bit layout as weekMask in type
			// 1.
			if( (subrecord.sunWeekMask&0x40) != 0x40 )
			{
				tv_Monday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x20) != 0x20 )
			{
				tv_Tuesday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x10) != 0x10 )
			{
				tv_Wednesday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x08) != 0x08 )
			{
				tv_Thursday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x04) != 0x04 )
			{
				tv_Friday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x02) != 0x02 )
			{
				tv_Saturday.setTextColor(0);
			}
			if( (subrecord.sunWeekMask&0x01) != 0x01 )
			{
				tv_Sunday.setTextColor(0);
			}

			// sunStartOffset and sunEndOffset are seconds split into hours and minutes. For example, 5400 gives
			// 01:30, and leftover seconds are dropped.
			int startHour =  subrecord.sunStartOffset / 3600;
			int startMinute = (subrecord.sunStartOffset % 3600) / 60;

			// The end offset splits the same way: 3660 gives 01:01.
			int endHour = subrecord.sunEndOffset / 3600;
			int endMinute = (subrecord.sunEndOffset % 3600)/60;

			String str_start = null;
			String str_end = null;

			// sunStartRef chooses the start label and sunEndRef the end label: 0 is sunrise before, 1
			// sunrise after, 2 sunset before, 3 sunset after. Any other value leaves the label
			// null, which String.format prints as "null".
			if(subrecord.sunStartRef == 0)
				str_start = context.getString(R.string.text_sunrise_before);
			else if(subrecord.sunStartRef == 1)
				str_start = context.getString(R.string.text_sunrise_after);
			else if(subrecord.sunStartRef == 2)
				str_start = context.getString(R.string.text_sunset_before);
			else if(subrecord.sunStartRef == 3)
				str_start = context.getString(R.string.text_sunset_after);

			if(subrecord.sunEndRef == 0)
				str_end = context.getString(R.string.text_sunrise_before);
			else if(subrecord.sunEndRef == 1)
				str_end = context.getString(R.string.text_sunrise_after);
			else if(subrecord.sunEndRef == 2)
				str_end = context.getString(R.string.text_sunset_before);
			else if(subrecord.sunEndRef == 3)
				str_end = context.getString(R.string.text_sunset_after);

			// For example, sunStartRef 2 with a sunStartOffset of 5400 shows the sunset-before
			// text followed by 01:30.
			tvcodeStart.setText(String.format("%s %02d:%02d", str_start, startHour, startMinute));
			tvcodeEnd.setText(String.format("%s %02d:%02d", str_end, endHour, endMinute));
		}
		else if(subrecord.type == 4)
		{
			v = mInflater.inflate(R.layout.lt_item_list_task_without_online,null);
			TextView tvTime 	= (TextView) v.findViewById(R.id.tvTime);
			TextView tvMode 	= (TextView) v.findViewById(R.id.tvMode);
			ImageView taskImg = (ImageView)v.findViewById(R.id.taskImg);
			// Holiday random is recognised only when both timestamps equal these two fixed values
			// exactly. Any other pair, including one where only one value matches, falls through
			// to the calendar display.
			if(subrecord.randomStart == 946684800L && subrecord.randomEnd == 4070908800L)
			{
				taskImg.setImageResource(R.drawable.icon_task_holiday);
				tvTime.setText(context.getString(R.string.text_holiday_random));
				// randomMode chooses the mode text. Values other than 0 to 2 leave tvMode unchanged.
				switch(subrecord.randomMode) { //0(Night);1(Day);2(24-Hours)
					case 2: tvMode.setText(context.getString(R.string.text_holiday_24hours)); break;
					case 1: tvMode.setText(context.getString(R.string.text_holiday_day)); break;
					case 0: tvMode.setText(context.getString(R.string.text_holiday_night)); break;
				}
			}
			else
			{
				taskImg.setImageResource(R.drawable.icon_task_calendar);
				String str_start = TimeUtils.formatDateTimeGmt(subrecord.randomStart);
				String str_end = TimeUtils.formatDateTimeGmt(subrecord.randomEnd);
				// Each line joins the resource label and the formatted date with one space.
				tvTime.setText(String.format("%s %s",context.getString(R.string.text_start), str_start));
				tvMode.setText(String.format("%s %s",context.getString(R.string.text_end), str_end));
			}
		}
		// v stays null for any type other than 1 to 4.
		return v;
	}
}
