/*
 * Lets the user edit a start and an end moment for a task, each held as a long count of seconds,
 * and returns them with a random mode under result code 4. onCreate reads TaskID, StartTime and
 * EndTime from the intent, using 0 when an extra is absent, but sets randomMode to 2 whatever the
 * intent holds. Each moment is shown as a date and a 12-hour time. Date pickers replace the day
 * while keeping the seconds-of-day part; time pickers replace the time of day while keeping the
 * day. Cancel finishes with no result set.
 */
package com.elbenor.kabDevice;

import app.api.TimeUtils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

public class kabTimeActivitySecurityRandom extends Activity {

	ImageButton confirmButton;
	ImageButton cancelButton;

	TextView startDateView;
	TextView startTimeView;
	TextView endDateView;
	TextView endTimeView;
	
	TextView startLabel;
	TextView endLabel;
	
	public int taskId;
	public int randomMode; //0-LIGHT, 1-BLIND, 2-LIGHT & BLIND
	/**
	 * Edited in place by the pickers and read by confirmListener; no order between start and end
	 * is enforced.
	 */
	public long startTime;
	public long endTime;

	Global appGlobal = null;
	
	View.OnClickListener cancelListener = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	finish();
	    }
	};		

	View.OnClickListener confirmListener = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	Intent intent = new Intent();
	    	intent.putExtra("TaskID",taskId);
			intent.putExtra("RandomMode", randomMode);
			intent.putExtra("StartTime",startTime);	
			intent.putExtra("EndTime",endTime);								

	    	// Result code 4 and the four keys match the holiday screen's reply.
	    	setResult(4, intent);  //Result Code
	    	
	    	finish();
	    }
	};	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.time_activity_security);		
		
		appGlobal = (Global) getApplicationContext();

		taskId = getIntent().getIntExtra("TaskID", 0);
		// Fixed at 2 and changed by no listener in this class, so every reply carries RandomMode
		// 2.
		randomMode = 2;
		
		startTime = getIntent().getLongExtra("StartTime", 0);		
		endTime = getIntent().getLongExtra("EndTime", 0);		
		
		confirmButton = (ImageButton) findViewById(R.id.securityButtonConfirm);
		cancelButton = (ImageButton) findViewById(R.id.securityButtonCancel);

		startDateView = (TextView) findViewById(R.id.securityStartDate);
		startTimeView = (TextView) findViewById(R.id.securityStartTime);
		endDateView = (TextView) findViewById(R.id.securityEndDate);
		endTimeView = (TextView) findViewById(R.id.securityEndTime);

		startLabel = (TextView) findViewById(R.id.securityStartLabel);
		endLabel = (TextView) findViewById(R.id.securityEndLabel);
		
		confirmButton.setOnClickListener(confirmListener);	
		cancelButton.setOnClickListener(cancelListener);	

		startDateView.setText(TimeUtils.formatDate(startTime));
		startDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new DatePickerDialog(kabTimeActivitySecurityRandom.this,android.R.style.Holo_ButtonBar,new DatePickerDialog.OnDateSetListener() {
					// The month comes zero-based from DatePickerDialog and goes to toEpochSeconds
					// unchanged.
					public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
						// mYear, mMonth, mDay are now set with user choice
						// keep the time of day, replace the date
						long daystart = TimeUtils.toEpochSeconds(mYear,mMonth,mDay);
						// startTime % 86400 keeps the time of day: an old value of 93600 leaves
						// 7200 (02:00), which is added to the new day's start.
						startTime = daystart + (startTime % 86400L);
						startDateView.setText(TimeUtils.formatDate(startTime));							
					}
				}, TimeUtils.yearOf(startTime),TimeUtils.monthOf(startTime),TimeUtils.dayOfMonth(startTime)).show();
			}
		});
		startTimeView.setText(TimeUtils.formatHourMinute12((int)(startTime % 86400L)));
		startTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// secondsOfDay is taken when the dialog opens; 45000 seconds opens at hour 12,
				// minute 30, and the callback subtracts exactly this amount.
				int mHour = (int)(startTime % 86400L);
				final int secondsOfDay = mHour;
				mHour /= 3600;
				int mMinute = (secondsOfDay % 3600) / 60;

				new TimePickerDialog(kabTimeActivitySecurityRandom.this, new TimePickerDialog.OnTimeSetListener() {
					// Replacing only the time of day keeps the date; seconds within the minute are
					// lost, so 45015 picked back as 12:30 becomes 45000.
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						// keep the date, replace the time of day
						startTime = startTime - secondsOfDay + (selectedHour*3600 + selectedMinute*60);	
						startTimeView.setText(TimeUtils.formatHourMinute12((int)(startTime % 86400L)));
					}
 				}, mHour, mMinute, /* is24Hr */false).show();
			}
		});			
				
		endDateView.setText(TimeUtils.formatDate(endTime));
		endDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new DatePickerDialog(kabTimeActivitySecurityRandom.this,android.R.style.Holo_ButtonBar,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
						// mYear, mMonth, mDay are now set with user choice
						long daystart = TimeUtils.toEpochSeconds(mYear,mMonth,mDay);
						// Same day replacement as for the start, applied to endTime.
						endTime = daystart + (endTime % 86400L);
						endDateView.setText(TimeUtils.formatDate(endTime));							
					}
				}, TimeUtils.yearOf(endTime),TimeUtils.monthOf(endTime),TimeUtils.dayOfMonth(endTime)).show();
			}
		});
		endTimeView.setText(TimeUtils.formatHourMinute12((int)(endTime % 86400L)));
		endTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Mirrors the start-time picker for endTime, capturing its seconds-of-day here.
				int mHour = (int)(endTime % 86400L);
				final int secondsOfDay = mHour;
				mHour /= 3600;
				int mMinute = (secondsOfDay % 3600) / 60;

				new TimePickerDialog(kabTimeActivitySecurityRandom.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						endTime = endTime - secondsOfDay + (selectedHour*3600 + selectedMinute*60);	
						endTimeView.setText(TimeUtils.formatHourMinute12((int)(endTime % 86400L)));
					}
 				}, mHour, mMinute, /* is24Hr */false).show();
			}
		});										
		
		
	}

}
