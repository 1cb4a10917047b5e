/*
 * Adapts a list of FtSmartDefine.TaskTable records into list rows, building each row in getView
 * from one of four layouts. The record's nTaskType picks the branch, and for types below 2
 * nTaskMode then picks between a weekday-and-time row and a date-range row. Start and end values
 * are first turned into 12-hour strings from seconds into the day. The date-range and calendar
 * branches reuse those strings, while the sunrise/sunset branch overwrites them. Weekday labels
 * are dimmed by setting color 0 for each clear bit in nDate.
 */
package R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.net.FtSmartDefine;
import com.elbenor.unlimit.R;

import java.util.List;

public class FtTaskAdapter extends BaseAdapter
{
	/**
	 * Used only to get the LayoutInflater for each new row.
	 */
	private Context 		context;
	/**
	 * Raw list whose elements getView casts to FtSmartDefine.TaskTable; an element of any other
	 * type throws ClassCastException there.
	 */
	private List 			items;

	public FtTaskAdapter(Context context, List items)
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

	/**
	 * The position doubles as the id, so an id matches a record only while the list order stays
	 * the same.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Inflates a new row on every call with a null parent; convertView and parent are not read.
	 * Returns null when nTaskType is above 3, since no branch sets v.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(this.context);
		View v = null;


		FtSmartDefine.TaskTable record = (FtSmartDefine.TaskTable)items.get(position);

		short s_sYear = record.iStartYear;
		byte s_sMonth = record.iStartMonths;
		byte s_sDay = record.iStartDay;

		// iStartTimes is split as seconds into the day: 50400 gives hour 14 and minute 0, which
		// the PM branch below shows as 02:00 PM.
		int sHour = record.iStartTimes / 3600;
		int sMinute = (record.iStartTimes % 3600) / 60;

		short s_eYear = record.iEndYear;
		byte s_eMonth = record.iEndMonths;
		byte s_eDay = record.iEndDay;

		int eHour = record.iEndTimes / 3600;
		int eMinute = (record.iEndTimes % 3600)/60;

		String str_start = null;
		String str_end = null;
		String startTimeOfDay = null;
		String endTimeOfDay = null;

		// Hour 0 becomes 12 AM, hour 12 stays 12 PM, and hours above 12 drop by 12.
		if (sHour < 12) {
			// AM
			if (sHour == 0) sHour = 12;
			startTimeOfDay = String.format("%02d:%02d AM", sHour, sMinute);
			// Dates print month first: month 3 and day 7 give 03-07- followed by the four-digit
			// year.
			str_start = String.format("%02d-%02d-%04d %02d:%02d AM", s_sMonth, s_sDay, s_sYear, sHour, sMinute);
		} else {
			// PM
			if (sHour > 12) sHour = sHour - 12;
			startTimeOfDay = String.format("%02d:%02d PM", sHour, sMinute);
			str_start = String.format("%02d-%02d-%04d %02d:%02d PM", s_sMonth, s_sDay, s_sYear, sHour, sMinute);
		}
		if (eHour < 12) {
			// AM
			if (eHour == 0) eHour = 12;
			endTimeOfDay = String.format("%02d:%02d AM", eHour, eMinute);
			str_end = String.format("%02d-%02d-%04d %02d:%02d AM", s_eMonth, s_eDay, s_eYear, eHour, eMinute);
		} else {
			// PM
			if (eHour > 12) eHour = eHour - 12;
			endTimeOfDay = String.format("%02d:%02d PM", eHour, eMinute);
			str_end = String.format("%02d-%02d-%04d %02d:%02d PM", s_eMonth,  s_eDay, s_eYear, eHour, eMinute);
		}

		// Types 0 and 1, and any negative type, share this branch. An nTaskMode above 0 means
		// weekly, and 0 or below means a date range.
		if(record.nTaskType < 2)
		{
			if(record.nTaskMode > 0)//weekly task: time of day and weekdays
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


				tvcodeStart.setText(startTimeOfDay);
				tvcodeEnd.setText(endTimeOfDay);

				// hide the days whose bit is not set in the weekday mask
				if( (record.nDate&0x40) != 0x40 )
				{
					tv_Monday.setTextColor(0);
				}
				if( (record.nDate&0x20) != 0x20 )
				{
					tv_Tuesday.setTextColor(0);
				}
				if( (record.nDate&0x10) != 0x10 )
				{
					tv_Wednesday.setTextColor(0);
				}
				if( (record.nDate&0x08) != 0x08 )
				{
					tv_Thursday.setTextColor(0);
				}
				if( (record.nDate&0x04) != 0x04 )
				{
					tv_Friday.setTextColor(0);
				}
				if( (record.nDate&0x02) != 0x02 )
				{
					tv_Saturday.setTextColor(0);
				}
				if( (record.nDate&0x01) != 0x01 )
				{
					tv_Sunday.setTextColor(0);
				}

			}
			else                    //date range
			{
				// Shows the full date-time strings built above for both ends.
				v = mInflater.inflate(R.layout.item_list_task_two,null);
				TextView EnableStartValue 	= (TextView) v.findViewById(R.id.EnableStartValue);
				TextView EnableEndValue 	= (TextView) v.findViewById(R.id.EnableEndValue);

				EnableStartValue.setText(str_start);
				EnableEndValue.setText(str_end);
			}
		}
		else if(record.nTaskType == 2)//sunriseset time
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

			if( (record.nDate&0x40) != 0x40 )
			{
				tv_Monday.setTextColor(0);
			}
			if( (record.nDate&0x20) != 0x20 )
			{
				tv_Tuesday.setTextColor(0);
			}
			if( (record.nDate&0x10) != 0x10 )
			{
				tv_Wednesday.setTextColor(0);
			}
			if( (record.nDate&0x08) != 0x08 )
			{
				tv_Thursday.setTextColor(0);
			}
			if( (record.nDate&0x04) != 0x04 )
			{
				tv_Friday.setTextColor(0);
			}
			if( (record.nDate&0x02) != 0x02 )
			{
				tv_Saturday.setTextColor(0);
			}
			if( (record.nDate&0x01) != 0x01 )
			{
				tv_Sunday.setTextColor(0);
			}

			// Here the offset is split by 60, not 3600: a value of 90 gives 01:30.
			int nhour =  (record.iStartAfterSecond) / 60;
			int nMinute = (record.iStartAfterSecond % 60) ;

			// Reuses eHour and eMinute, replacing the seconds-into-day values computed earlier.
			eHour = (record.iEndAfterSecond) / 60;
			eMinute = (record.iEndAfterSecond % 60);

			// Clears the date strings, so a value of iStartAfter or iEndAfter outside 0 to 3
			// prints as null rather than as a date.
			str_start = null;
			str_end = null;

			//0 sunrise before, 1 sunrise after, 2 sunset before, 3 sunset after
			if(record.iStartAfter == 0)
				str_start = "Sunrise Before";
			else if(record.iStartAfter == 1)
				str_start = "Sunrise After ";
			else if(record.iStartAfter == 2)
				str_start = "Sunset  Before";
			else if(record.iStartAfter == 3)
				str_start = "Sunset  After ";

			if(record.iEndAfter == 0)
				str_end = "Sunrise Before";
			else if(record.iEndAfter == 1)
				str_end = "Sunrise After ";
			else if(record.iEndAfter == 2)
				str_end = "Sunset  Before";
			else if(record.iEndAfter == 3)
				str_end = "Sunset  After ";

			// For example, iStartAfter 2 with an offset of 90 shows Sunset  Before 01:30.
			tvcodeStart.setText(String.format("%s %02d:%02d", str_start, nhour, nMinute));
			tvcodeEnd.setText(String.format("%s %02d:%02d", str_end, eHour, eMinute));
		}
		else if(record.nTaskType == 3)//holiday or calendar task
		{
			v = mInflater.inflate(R.layout.lt_item_list_task_without_online,null);
			TextView tvTime 	= (TextView) v.findViewById(R.id.tvTime);
			TextView tvMode 	= (TextView) v.findViewById(R.id.tvMode);
			ImageView taskImg = (ImageView)v.findViewById(R.id.taskImg);

			// Only a record whose start and end dates both equal these fixed values counts as
			// holiday random; any other date pair shows as a calendar task. The single & evaluates
			// every comparison.
			if((record.iStartYear == 2000) & (record.iStartMonths == 1) &
					(record.iStartDay == 1)&(record.iEndYear == 2099)&
					(record.iEndMonths == 1)&(record.iEndDay == 1))
			{
				taskImg.setImageResource(R.drawable.icon_task_holiday);
				tvTime.setText("  Holiday Random");
				// An nTaskMode outside 0 to 2 leaves tvMode with its layout text.
				switch(record.nTaskMode) { // 0(Night);1(Day);2(24-Hours)
					case 2: tvMode.setText(" 24-Hours: 12am~12am"); break;
					case 1: tvMode.setText(" Day  :9am~11pm"); break;
					case 0: tvMode.setText(" Night:6pm~11pm"); break;
				}
			}
			else
			{
				taskImg.setImageResource(R.drawable.icon_task_calendar);
				// Uses the 12-hour date-time strings built from the record's start and end fields.
				tvTime.setText(String.format("Start: %s", str_start));
				tvMode.setText(String.format("End  : %s", str_end));
			}

		}
		return v;
	}
}
