/*
 * Edits a weekly schedule for a task and returns it to the caller under result code 1: a 7-bit day
 * mask plus start and end times held as seconds since midnight. onCreate reads TaskID, Week
 * (default 0x7F, all seven bits set), StartTime and EndTime from the intent. It paints each day
 * button lit or dimmed from its bit, then wires time pickers and toggle listeners that change the
 * fields in place. Confirm refuses to return while the mask is empty; cancel finishes with no
 * result set.
 */
package com.elbenor.kabDevice;

import app.api.TimeUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

public class kabTimeActivityProgrammableTimer extends Activity {

	ImageButton cancelButton;
	ImageButton confirmButton;

	TextView startTimeView;
	TextView endTimeView;
	
	ImageButton day64Button;  //0x40
	ImageButton day16Button;  //0x10
	ImageButton day8Button;		//0x08
	ImageButton day4Button;	  //0x04
	ImageButton day2Button;	  //0x02
	ImageButton day1Button;  	//0x01
	ImageButton day32Button;  //0x20
	
	TextView startLabel;
	TextView endLabel;
	
	public int taskId;
	/**
	 * Each day button owns one bit, and a mask that starts within 0..0x7F stays there.
	 */
	public int weekMask;
	/**
	 * Held as an int of seconds since midnight, unlike the long epoch values of the countdown and
	 * security screens, and sent back under StartTime as an int extra.
	 */
	public int startTime; //0..86399
	public int endTime; //0..86399	
	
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
	    	//test weekMask if day at least one, if not then show alertDialog
	    	if(weekMask == 0)
	    	{
					// The dialog cannot be dismissed with back or an outside touch; its OK button
					// only closes it, leaving this activity open with its current edits so the
					// user can pick a day.
					new AlertDialog.Builder(kabTimeActivityProgrammableTimer.this)
					.setMessage("At least one day selected")
					.setCancelable(false)
					.setPositiveButton("OK", null).show();				
					// Returning here skips setResult and finish, so a zero mask never reaches the
					// caller.
					return;
	    	}
	    	
	    	Intent intent = new Intent();
	    	intent.putExtra("TaskID",taskId);
			intent.putExtra("Week",weekMask);	
			intent.putExtra("StartTime",startTime);	
			intent.putExtra("EndTime",endTime);								
			
	    	// Result code 1 marks this screen's reply; the Week key matches the one read in
	    	// onCreate.
	    	setResult(1, intent);  //Result Code
	    	
	    	finish();
	    }
	};	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.time_activity_programmabletimer);		
		
		appGlobal = (Global) getApplicationContext();
		
		taskId = getIntent().getIntExtra("TaskID", 0);
		weekMask = getIntent().getIntExtra("Week", 0x7F);
		startTime = getIntent().getIntExtra("StartTime", 0);		
		endTime = getIntent().getIntExtra("EndTime", 0);		
		
		cancelButton = (ImageButton) findViewById(R.id.programmableButtonCancel);
		confirmButton = (ImageButton) findViewById(R.id.programmablenButtonConfirm);

		startTimeView = (TextView) findViewById(R.id.programmableStartTime);
		endTimeView = (TextView) findViewById(R.id.programmableEndTime);		

		day64Button = (ImageButton) findViewById(R.id.day64Button); 
		day32Button = (ImageButton) findViewById(R.id.day32Button); 
		day16Button = (ImageButton) findViewById(R.id.day16Button);
		day8Button = (ImageButton) findViewById(R.id.day8Button);
		day4Button = (ImageButton) findViewById(R.id.day4Button);
		day2Button = (ImageButton) findViewById(R.id.day2Button);
		day1Button = (ImageButton) findViewById(R.id.day1Button);
		
		startLabel = (TextView) findViewById(R.id.programmableStartLabel);
		endLabel = (TextView) findViewById(R.id.programmableEndLabel);

		startLabel.setText(getString(R.string.turnON));
		endLabel.setText(getString(R.string.turnOFF));
		
		cancelButton.setOnClickListener(cancelListener);	
		confirmButton.setOnClickListener(confirmListener);	
		
		startTimeView.setText(TimeUtils.formatHourMinute12(startTime));
		startTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Seeds the picker from the stored value: 45000 seconds opens at hour 12 (45000 /
				// 3600) and minute 30 ((45000 % 3600) / 60).
				int mHour = startTime;
				mHour /= 3600;
				int mMinute = (startTime % 3600) / 60;

				new TimePickerDialog(kabTimeActivityProgrammableTimer.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						// The whole value is replaced rather than adjusted, since there is no date
						// part here; picking 7:30 gives 27000, and any seconds are dropped.
						startTime = (selectedHour*3600 + selectedMinute*60);	
						startTimeView.setText(TimeUtils.formatHourMinute12(startTime));
					}
 				}, mHour, mMinute, /* is24Hr */false).show();
			}
		});			

		endTimeView.setText(TimeUtils.formatHourMinute12(endTime));
		endTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int mHour = endTime;
				mHour /= 3600;
				int mMinute = (endTime % 3600) / 60;

				new TimePickerDialog(kabTimeActivityProgrammableTimer.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						// Same replacement as for the start; start and end are not ordered, so an
						// end earlier than the start is kept as picked.
						endTime = (selectedHour*3600 + selectedMinute*60);	
						endTimeView.setText(TimeUtils.formatHourMinute12(endTime));
					}
 				}, mHour, mMinute, /* is24Hr */false).show();
			}
		});										
		
		//change button according day mask by set imageRessource (pressed mode or normal)
		if( (weekMask & 0x40) == 0x40)
			day64Button.setImageResource(R.drawable.programmable_day64_light);
		else
			day64Button.setImageResource(R.drawable.programmable_day64_dimmed);

		// Each check tests one bit on its own, so the seven buttons reflect the mask
		// independently; with the default 0x7F every one starts lit.
		if( (weekMask & 0x20) == 0x20)
			day32Button.setImageResource(R.drawable.programmable_day32_light);
		else
			day32Button.setImageResource(R.drawable.programmable_day32_dimmed);

		if( (weekMask & 0x10) == 0x10)
			day16Button.setImageResource(R.drawable.programmable_day16_light);
		else
			day16Button.setImageResource(R.drawable.programmable_day16_dimmed);

		if( (weekMask & 0x08) == 0x08)
			day8Button.setImageResource(R.drawable.programmable_day8_light);
		else
			day8Button.setImageResource(R.drawable.programmable_day8_dimmed);

		if( (weekMask & 0x04) == 0x04)
			day4Button.setImageResource(R.drawable.programmable_day4_light);
		else
			day4Button.setImageResource(R.drawable.programmable_day4_dimmed);

		if( (weekMask & 0x02) == 0x02)
			day2Button.setImageResource(R.drawable.programmable_day2_light);
		else
			day2Button.setImageResource(R.drawable.programmable_day2_dimmed);

		if( (weekMask & 0x01) == 0x01)
			day1Button.setImageResource(R.drawable.programmable_day1_light);
		else
			day1Button.setImageResource(R.drawable.programmable_day1_dimmed);

		//change button according day mask and set onClick action
		day64Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Testing the bit before subtracting or adding makes the pair act as a toggle of
				// 0x40 alone: 0x7F becomes 0x3F and a second tap restores 0x7F, with no borrow or
				// carry into other bits.
				if( (weekMask & 0x40) == 0x40)					{ weekMask -= 0x40; day64Button.setImageResource(R.drawable.programmable_day64_dimmed); }
				else																	{ weekMask += 0x40; day64Button.setImageResource(R.drawable.programmable_day64_light); }
		  }
		});				
		day32Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Same toggle for bit 0x20; the image is swapped together with the bit so the
				// button matches the mask's state.
				if( (weekMask & 0x20) == 0x20) 					{ weekMask -= 0x20; day32Button.setImageResource(R.drawable.programmable_day32_dimmed); }
				else                                    { weekMask += 0x20; day32Button.setImageResource(R.drawable.programmable_day32_light); }
		  }
		});						
		day16Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if( (weekMask & 0x10) == 0x10)					{ weekMask -= 0x10; day16Button.setImageResource(R.drawable.programmable_day16_dimmed); }
				else                                    { weekMask += 0x10; day16Button.setImageResource(R.drawable.programmable_day16_light); }
		  }
		});						
		day8Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With the default 0x7F, a tap here gives 0x77.
				if( (weekMask & 0x08) == 0x08)					{ weekMask -= 0x08; day8Button.setImageResource(R.drawable.programmable_day8_dimmed); }
				else                                    { weekMask += 0x08; day8Button.setImageResource(R.drawable.programmable_day8_light); }
		  }
		});						
		day4Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if( (weekMask & 0x04) == 0x04)					{ weekMask -= 0x04; day4Button.setImageResource(R.drawable.programmable_day4_dimmed); }
				else                                    { weekMask += 0x04; day4Button.setImageResource(R.drawable.programmable_day4_light); }
		  }
		});						
		day2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if( (weekMask & 0x02) == 0x02)					{ weekMask -= 0x02; day2Button.setImageResource(R.drawable.programmable_day2_dimmed); }
				else                                    { weekMask += 0x02; day2Button.setImageResource(R.drawable.programmable_day2_light); }
		  }
		});						
		day1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			// Toggles the lowest bit; clearing every bit this way leaves weekMask 0, which the
			// confirm listener rejects.
			if( (weekMask & 0x01) == 0x01)					{ weekMask -= 0x01; day1Button.setImageResource(R.drawable.programmable_day1_dimmed); }
			else                                    { weekMask += 0x01; day1Button.setImageResource(R.drawable.programmable_day1_light); }
			
		  }
		});						
		
		
	}

}
