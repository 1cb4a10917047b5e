/*
 * Lets the user edit a start and an end moment for a task, each held as a long count of seconds,
 * and returns them to the calling activity. onCreate reads TaskID, StartTime and EndTime from the
 * launching intent, using 0 when an extra is absent. It shows each moment as a date and a 12-hour
 * time, and wires four pickers that rewrite startTime or endTime in place. Date pickers replace
 * only the day and keep the seconds-of-day part; time pickers replace only the time of day and
 * keep the day. Confirm returns the current fields under result code 2; cancel finishes without
 * setting a result, so the caller gets Activity.RESULT_CANCELED.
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

public class kabTimeActivityCountdownTimer extends Activity {

	ImageButton cancelButton;
	ImageButton confirmButton;

	TextView startDateView;
	TextView startTimeView;
	TextView endDateView;
	TextView endTimeView;

	TextView startLabel;
	TextView endLabel;
	
	/**
	 * Edited in place by the picker callbacks and read back by confirmListener; start and end are
	 * not checked against each other, so an end before the start is returned as picked.
	 */
	public int taskId;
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
			intent.putExtra("StartTime",startTime);	
			intent.putExtra("EndTime",endTime);								

	    	// Result code 2 marks this screen's reply; the extras reuse the key names read in
	    	// onCreate.
	    	setResult(2, intent);  //Result Code
	    	
	    	finish();
	    }
	};	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.time_activity_countdowntimer);		
		
		appGlobal = (Global) getApplicationContext();
		
		taskId = getIntent().getIntExtra("TaskID", 0);
		startTime = getIntent().getLongExtra("StartTime", 0);		
		endTime = getIntent().getLongExtra("EndTime", 0);		
		
		cancelButton = (ImageButton) findViewById(R.id.countdownButtonCancel);
		confirmButton = (ImageButton) findViewById(R.id.countdownnButtonConfirm);

		startDateView = (TextView) findViewById(R.id.countdownStartDate);
		startTimeView = (TextView) findViewById(R.id.countdownStartTime);
		endDateView = (TextView) findViewById(R.id.countdownEndDate);
		endTimeView = (TextView) findViewById(R.id.countdownEndTime);

		startLabel = (TextView) findViewById(R.id.countdownStartLabel);
		endLabel = (TextView) findViewById(R.id.countdownEndLabel);

		startLabel.setText(getString(R.string.turnON));
		endLabel.setText(getString(R.string.turnOFF));
		
		cancelButton.setOnClickListener(cancelListener);	
		confirmButton.setOnClickListener(confirmListener);	
		
		startDateView.setText(TimeUtils.formatDate(startTime));
		startDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new DatePickerDialog(kabTimeActivityCountdownTimer.this,android.R.style.Holo_ButtonBar,new DatePickerDialog.OnDateSetListener() {
					// The month arrives zero-based (0 for January), as DatePickerDialog reports
					// it, and is passed to toEpochSeconds unchanged.
					public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
						// mYear, mMonth, mDay are now set with user choice
						// keep the time of day, replace the date
						long daystart = TimeUtils.toEpochSeconds(mYear,mMonth,mDay);
						// startTime % 86400 is the seconds-of-day part: for startTime 90061 it is
						// 3661 (01:01:01), which is added to the new day's start so the time of
						// day survives a date change.
						startTime = daystart + (startTime % 86400L);
						startDateView.setText(TimeUtils.formatDate(startTime));							
					}
				}, TimeUtils.yearOf(startTime),TimeUtils.monthOf(startTime),TimeUtils.dayOfMonth(startTime)).show();
			}
		});
		startTimeView.setText(TimeUtils.formatHourMinute12((int)(startTime % 86400L)));
		startTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// secondsOfDay is captured when the dialog opens and made final so the callback
				// subtracts exactly what was there; for 3725 seconds the dialog opens at hour 1,
				// minute 2.
				int mHour = (int)(startTime % 86400L);
				final int secondsOfDay = mHour;
				mHour /= 3600;
				int mMinute = (secondsOfDay % 3600) / 60;

				new TimePickerDialog(kabTimeActivityCountdownTimer.this, new TimePickerDialog.OnTimeSetListener() {
					// Subtracting the old seconds-of-day and adding the picked hour and minute
					// keeps the day intact; leftover seconds are dropped, so 3725 picked back as
					// 1:02 becomes 3720.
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
				new DatePickerDialog(kabTimeActivityCountdownTimer.this,android.R.style.Holo_ButtonBar,new DatePickerDialog.OnDateSetListener() {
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
				// Mirrors the start-time picker: the callback swaps only the time of day of
				// endTime, using the seconds-of-day captured here.
				int mHour = (int)(endTime % 86400L);
				final int secondsOfDay = mHour;
				mHour /= 3600;
				int mMinute = (secondsOfDay % 3600) / 60;

				new TimePickerDialog(kabTimeActivityCountdownTimer.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						endTime = endTime - secondsOfDay + (selectedHour*3600 + selectedMinute*60);	
						endTimeView.setText(TimeUtils.formatHourMinute12((int)(endTime % 86400L)));
					}
 				}, mHour, mMinute, /* is24Hr */false).show();
			}
		});										
		
	}

}
