/*
 * Turns a list of task records into list rows, choosing a layout from nTaskType and nTaskMode.
 * getView first converts start and end seconds into 12-hour clock values and builds strings. It
 * then fills the chosen layout: weekly timers show times with day labels hidden per bitmask,
 * one-time timers show full date-times, type 2 shows offsets relative to sunrise or sunset, and
 * type 3 shows holiday random or a date range.
 */
package com.elbenor.unlimit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.net.FtSmartDefine;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter{
	private Context context;
	private List<FtSmartDefine.TaskTable> taskList;

	/**
	 * The list is stored as given; getCount and getItem read it on every call.
	 */
	public ScheduleListAdapter(Context c, List<FtSmartDefine.TaskTable> mScheduleInfoList)
	{
		context = c;
		taskList = mScheduleInfoList;
	}
	
	public int getCount()
	{
		return taskList.size();
	}
	
	public Object getItem(int position)
	{
		return taskList.get(position);
	}
	
	/**
	 * The id is only the position, so it changes when rows are reordered.
	 */
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * A new row is inflated on every call, and convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int StartYear;
		int StartMonths;
		int StartDay;
		int StartHour;
		int StartMinutes;

		int EndYear;
		int EndMonths;
		int EndDay;
		int EndHour;
		int EndMinutes;
		
		String strStart;
		String strEnd;
		String startDateTime;
		String endDateTime;
			
		LayoutInflater mInflater = LayoutInflater.from(context);
		FtSmartDefine.TaskTable OneTask   = taskList.get(position);
		StartYear    = OneTask.iStartYear;
		StartMonths  = OneTask.iStartMonths;
		StartDay     = OneTask.iStartDay;
		// Times are seconds after midnight: 49500 gives 49500/3600 = 13 hours and 2700/60 = 45
		// minutes.
		StartHour    = OneTask.iStartTimes/3600;
		StartMinutes = (OneTask.iStartTimes%3600)/60;
		
		EndYear      = OneTask.iEndYear;
		EndMonths    = OneTask.iEndMonths;
		EndDay       = OneTask.iEndDay;
		EndHour      = OneTask.iEndTimes/3600;
		EndMinutes   = (OneTask.iEndTimes%3600)/60;
		
	    // Converts to a 12-hour clock: hour 0 becomes 12, 13 to 23 lose 12, and 12 stays. So 13:45
	    // shows as 1:45.
	    if(StartHour<12){
	    	if(StartHour==0){StartHour=12;}
	    	strStart = String.format("", StartHour, StartMinutes);	
	    	startDateTime = String.format("", StartMonths, StartDay, StartYear, StartHour, StartMinutes);	
	    }else {
	    	if(StartHour>12){StartHour = StartHour-12;}
	    	strStart = String.format("", StartHour, StartMinutes);	
	    	startDateTime = String.format("", StartMonths, StartDay, StartYear, StartHour, StartMinutes);	
	    }
	    
	    if(EndHour<12){
	    	if(EndHour==0){EndHour=12;}
	    	strEnd   = String.format("", EndHour, EndMinutes);
	    	endDateTime   = String.format("", EndMonths, EndDay, EndYear, EndHour, EndMinutes);
	    }else {
	    	if(EndHour>12){EndHour=EndHour-12;}
	    	strEnd   = String.format("", EndHour, EndMinutes);
	    	endDateTime   = String.format("", EndMonths, EndDay, EndYear, EndHour, EndMinutes);
	    }
	    
		// A type above 3 matches no branch, so null is returned.
		View view = null;
		// Types 0 and 1 use the weekly layout when nTaskMode is positive, else the single
		// date-time layout.
		if(OneTask.nTaskType<2){
			if(OneTask.nTaskMode>0) {
				view = mInflater.inflate(R.layout.timer_set_custom_cell_prog_tmer, null);
				TextView wOnTimer  = (TextView)view.findViewById(R.id.wOnTimer);
				TextView wOffTimer = (TextView)view.findViewById(R.id.wOffTimer);
				TextView wSUN = (TextView)view.findViewById(R.id.wSUN);
				TextView wMON = (TextView)view.findViewById(R.id.wMON);
				TextView wTUE = (TextView)view.findViewById(R.id.wTUE);
				TextView wWED = (TextView)view.findViewById(R.id.wWED);
				TextView wTHU = (TextView)view.findViewById(R.id.wTHU);
				TextView wFRI = (TextView)view.findViewById(R.id.wFRI);
				TextView wSAT = (TextView)view.findViewById(R.id.wSAT);

				wOnTimer.setText(strStart);
				wOffTimer.setText(strEnd);

				// Bits run from 0x40 for Sunday down to 0x01 for Saturday. A clear bit sets that
				// label's colour to fully transparent ARGB, hiding it. With nDate 0x3E, MON to FRI
				// stay visible and SUN and SAT vanish.
				if((OneTask.nDate&0x40)!=0x40)wSUN.setTextColor(0x00000000);
				if((OneTask.nDate&0x20)!=0x20)wMON.setTextColor(0x00000000);
				if((OneTask.nDate&0x10)!=0x10)wTUE.setTextColor(0x00000000);
				if((OneTask.nDate&0x08)!=0x08)wWED.setTextColor(0x00000000);
				if((OneTask.nDate&0x04)!=0x04)wTHU.setTextColor(0x00000000);
				if((OneTask.nDate&0x02)!=0x02)wFRI.setTextColor(0x00000000);
				if((OneTask.nDate&0x01)!=0x01)wSAT.setTextColor(0x00000000);
			}else {
				view = mInflater.inflate(R.layout.timer_set_custom_cell_one_timer, null);
				TextView OneOnTimer  = (TextView)view.findViewById(R.id.OneOnTimer);
				TextView OneOffTimer = (TextView)view.findViewById(R.id.OneOffTimer);
				OneOnTimer.setText(startDateTime);
				OneOffTimer.setText(endDateTime);
			}
		}else if(OneTask.nTaskType==2){
			view = mInflater.inflate(R.layout.timer_set_custom_cell_astronomic, null);
			TextView wOnTimer  = (TextView)view.findViewById(R.id.wOnTimer);
			TextView wOffTimer = (TextView)view.findViewById(R.id.wOffTimer);
			TextView wSUN = (TextView)view.findViewById(R.id.wSUN);
			TextView wMON = (TextView)view.findViewById(R.id.wMON);
			TextView wTUE = (TextView)view.findViewById(R.id.wTUE);
			TextView wWED = (TextView)view.findViewById(R.id.wWED);
			TextView wTHU = (TextView)view.findViewById(R.id.wTHU);
			TextView wFRI = (TextView)view.findViewById(R.id.wFRI);
			TextView wSAT = (TextView)view.findViewById(R.id.wSAT);
			
			if((OneTask.nDate&0x40)!=0x40)wSUN.setTextColor(0x00000000);
			if((OneTask.nDate&0x20)!=0x20)wMON.setTextColor(0x00000000);
			if((OneTask.nDate&0x10)!=0x10)wTUE.setTextColor(0x00000000);
			if((OneTask.nDate&0x08)!=0x08)wWED.setTextColor(0x00000000);
			if((OneTask.nDate&0x04)!=0x04)wTHU.setTextColor(0x00000000);
			if((OneTask.nDate&0x02)!=0x02)wFRI.setTextColor(0x00000000);
			if((OneTask.nDate&0x01)!=0x01)wSAT.setTextColor(0x00000000);

		    String OnStr = null;
		    String OffStr = null;
		 
		    int StartHour2, StartMinutes2;
		    int EndHour2, EndMinutes2;

		    // The offset is split by 60 into the two shown numbers; 90 gives 1 and 30.
		    StartHour2 = OneTask.iStartAfterSecond/60;
		    StartMinutes2 = OneTask.iStartAfterSecond%60;
		    
		    EndHour2 = OneTask.iEndAfterSecond/60;
		    EndMinutes2 = OneTask.iEndAfterSecond%60;
		    
		    
		    // Values 0 to 3 pick sunrise or sunset, before or after; any other value leaves OnStr
		    // null.
		    switch (OneTask.iStartAfter) {
		    	case 0:
		    		OnStr = "Sunrise Before";
		    		break;
		    	case 1:
		    		OnStr = "Sunrise After ";
		    		break;
		    	case 2:
		    		OnStr = "Sunset  Before";
		    		break;
	    		case 3:
		    		OnStr = "Sunset  After ";
		    		break;
		    	default:
		    		break;
		    }

			switch (OneTask.iEndAfter) {
		    	case 0:
		    		OffStr = "";
		    		break;
		    	case 1:
		    		OffStr = "";
		    		break;
		    	case 2:
		    		OffStr = "";
		    		break;
		    	case 3:
		    		OffStr = "";
		    		break;
		    	default:
		    		break;
		    }
		    	
		    wOnTimer.setText(String.format("", OnStr, StartHour2, StartMinutes2));
		    wOffTimer.setText(String.format("", OffStr, EndHour2, EndMinutes2));
		}else if(OneTask.nTaskType==3){
			view = mInflater.inflate(R.layout.timer_set_custom_cell_rdm_timer, null);
			TextView wOnTimer  = (TextView)view.findViewById(R.id.PowerPower);
			TextView wOffTimer = (TextView)view.findViewById(R.id.TimerAddSECStartDate);
			ImageView imageViewRmdMode = (ImageView)view.findViewById(R.id.imageViewRmdMode);
			
			// Each &= must hold, so one field differing from the KabDefine dates makes this false.
			// Only a task running exactly from 1/1/2000 to 1/1/2099 counts as holiday random.
			boolean rdmHoliday = true;
			rdmHoliday &= (OneTask.iStartYear==KabDefine.HolidayRmdStartYear);
			rdmHoliday &= (OneTask.iStartMonths==KabDefine.HolidayRmdStartMonths);
			rdmHoliday &= (OneTask.iStartDay==KabDefine.HolidayRmdStartDay);
			rdmHoliday &= (OneTask.iEndYear==KabDefine.HolidayRmdEndYear);
			rdmHoliday &= (OneTask.iEndMonths==KabDefine.HolidayRmdEndMonths);
			rdmHoliday &= (OneTask.iEndDay==KabDefine.HolidayRmdEndDay);
			
			if(rdmHoliday){
				imageViewRmdMode.setImageResource(R.drawable.timer_set_holiday_hd);
				wOnTimer.setText("  Holiday Random");
				switch (OneTask.nTaskMode){
			    	case 0:
			    		wOffTimer.setText("");
			    		break;
			    	case 1:
			    		wOffTimer.setText("");
			    		break;
			    	case 2:
			    		wOffTimer.setText("");
			    		break;
			    	default:
			    		break;
			    }
			}else {
				// Any other date range is shown as a security timer with the prepared start and
				// end strings.
				imageViewRmdMode.setImageResource(R.drawable.timer_set_security_hd);
				wOnTimer.setText(String.format("Start: %s", startDateTime));
				wOffTimer.setText(String.format("End  : %s", endDateTime));
			}
		}
		return view;
	}
}
