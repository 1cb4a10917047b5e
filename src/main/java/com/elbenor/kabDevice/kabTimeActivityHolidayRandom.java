/*
 * Lets the user choose one of three random modes for a task and returns it, with fixed start and
 * end times, to the calling activity under result code 4. onCreate reads TaskID and RandomMode
 * from the intent, both defaulting to 0, and checks the matching radio button. A change listener
 * then keeps randomMode in step with the selection. Cancel finishes with no result set.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

public class kabTimeActivityHolidayRandom extends Activity {

	ImageButton confirmButton;
	ImageButton cancelButton;

	RadioGroup modeGroup;
	RadioButton mode0Radio;
	RadioButton mode1Radio;
	RadioButton mode2Radio;
	
	TextView startLabel;
	TextView endLabel;
	
	public int taskId;
	public int randomMode; //0-LIGHT, 1-BLIND, 2-LIGHT & BLIND
	public long startTime; //2000 .. 2099
	public long endTime; //2000 .. 2099	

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
	    	// Result code 4 and these four keys are the same as in the security screen's reply.
	    	intent.putExtra("RandomMode",randomMode);
			intent.putExtra("StartTime",startTime);	
			intent.putExtra("EndTime",endTime);								

	    	setResult(4, intent);  //Result Code
	    	
	    	finish();
	    }
	};	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.time_activity_holiday);		
		
		appGlobal = (Global) getApplicationContext();

		taskId = getIntent().getIntExtra("TaskID", 0);
		randomMode = getIntent().getIntExtra("RandomMode", 0);
		
		confirmButton = (ImageButton) findViewById(R.id.holidayButtonConfirm);
		cancelButton = (ImageButton) findViewById(R.id.holidayButtonCancel);

		modeGroup = (RadioGroup) findViewById(R.id.holidayModeGroup);
		mode0Radio = (RadioButton) findViewById(R.id.holidayRadioMode0);
		mode1Radio = (RadioButton) findViewById(R.id.holidayRadioMode1);
		mode2Radio = (RadioButton) findViewById(R.id.holidayRadioMode2);

		startLabel = (TextView) findViewById(R.id.holidayStartLabel);
		endLabel = (TextView) findViewById(R.id.holidayEndLabel);

		mode0Radio.setText(getString(R.string.LIGHT));
		mode1Radio.setText(getString(R.string.BLIND));
		mode2Radio.setText(getString(R.string.LIGHTANDBLIND));
		
		confirmButton.setOnClickListener(confirmListener);	
		cancelButton.setOnClickListener(cancelListener);	

		// Both bounds are fixed here and never read from the intent, so every reply carries the
		// same range whatever the caller sent.
		startTime = 946684800L ; //2000-01-01 00:00:00
		endTime = 4070908800L ;	//2099-01-01 00:00:00
		
		
		// Any RandomMode outside 0..2, for example 5, is forced to 2, so the field and the checked
		// button agree before anything is returned.
		switch(randomMode)
		{
			case 0: modeGroup.check(R.id.holidayRadioMode0); break;
			case 1: modeGroup.check(R.id.holidayRadioMode1); break;
			case 2: modeGroup.check(R.id.holidayRadioMode2); break;
			default: randomMode = 2; modeGroup.check(R.id.holidayRadioMode2); break;
		}
		
		// Registered after the initial check so the programmatic selection above does not reach
		// it; a checkedId matching none of the three buttons leaves randomMode unchanged.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i("Myinfo", String.format("CheckedID=%d",checkedId));
				if(checkedId == mode0Radio.getId())	randomMode = 0;
				if(checkedId == mode1Radio.getId())	randomMode = 1;
				if(checkedId == mode2Radio.getId())	randomMode = 2;				
			}
 		});		
		
		
	}

}
