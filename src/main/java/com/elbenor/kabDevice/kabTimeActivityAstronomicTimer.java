/*
 * Screen that loads one task's sun-relative schedule from the launching Intent, lets the user
 * change it, and hands it back. onCreate copies the extras into public fields and clamps both
 * references through checkReference. Only after that does it attach the radio, time-picker and
 * day-button listeners, and each of those writes straight into the same fields. The confirm
 * listener refuses an empty day mask. Otherwise it packs every field into the result Intent under
 * the keys onCreate read, so the fields are the only state shared between loading, editing and
 * returning.
 */
package com.elbenor.kabDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

/**
 * Edits a sun-relative schedule for one task: a start and an end reference (0 sunrise before,
 * 1 sunrise after, 2 sunset before, 3 sunset after), an offset in seconds for each, and a 7-bit
 * day mask. Returns them with result code 3. Cancel finishes without setting a result.
 */
public class kabTimeActivityAstronomicTimer extends Activity {

	ImageButton cancelButton;
	ImageButton confirmButton;

	TextView startLabel;
	TextView endLabel;

	RadioGroup startGroup;
	RadioGroup endGroup;
	/**
	 * Index i holds the radio for reference i, so a checked view id maps back to its reference by
	 * array position.
	 */
	RadioButton[] startRadios = new RadioButton[4];
	RadioButton[] endRadios = new RadioButton[4];

	TextView startTimeView;
	TextView endTimeView;

	// Same bits and images as the programmable editor: Monday 0x40 down to Sunday 0x01.
	static final int[] DAY_BITS = { 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
	static final int[] DAY_IDS = {
			R.id.astronomicDay64Button, R.id.astronomicDay32Button, R.id.astronomicDay16Button,
			R.id.astronomicDay8Button, R.id.astronomicDay4Button, R.id.astronomicDay2Button,
			R.id.astronomicDay1Button };
	static final int[] DAY_LIGHT = {
			R.drawable.programmable_day64_light, R.drawable.programmable_day32_light,
			R.drawable.programmable_day16_light, R.drawable.programmable_day8_light,
			R.drawable.programmable_day4_light, R.drawable.programmable_day2_light,
			R.drawable.programmable_day1_light };
	static final int[] DAY_DIMMED = {
			R.drawable.programmable_day64_dimmed, R.drawable.programmable_day32_dimmed,
			R.drawable.programmable_day16_dimmed, R.drawable.programmable_day8_dimmed,
			R.drawable.programmable_day4_dimmed, R.drawable.programmable_day2_dimmed,
			R.drawable.programmable_day1_dimmed };
	/**
	 * Filled in onCreate from DAY_IDS, in the same order as DAY_BITS, DAY_LIGHT and DAY_DIMMED.
	 */
	ImageButton[] dayButtons = new ImageButton[7];

	/**
	 * Passed through unchanged from the launching Intent to the result; 0 when the extra is
	 * missing.
	 */
	public int taskId;
	public int startAfter; //0..3
	public int endAfter; //0..3
	/**
	 * A set bit means that day is on; it defaults to 0x7F, all seven days, when the Intent has no
	 * Week extra.
	 */
	public int weekMask;
	/**
	 * Offsets from the chosen sunrise or sunset, in seconds. Values set through the picker are
	 * whole minutes.
	 */
	public int startTime;
	public int endTime;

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
	    	// Same refusal as the programmable editor: the activity stays open.
	    	if(weekMask == 0)
	    	{
					// The dialog cannot be cancelled by back or outside taps, so the user must
					// press OK, which only closes it.
					new AlertDialog.Builder(kabTimeActivityAstronomicTimer.this)
					.setMessage("At least one day selected")
					.setCancelable(false)
					.setPositiveButton("OK", null).show();
					return;
	    	}

	    	// The keys match those onCreate reads, so a result's extras could be fed back
	    	// unchanged as the next launch's extras.
	    	Intent intent = new Intent();
	    	intent.putExtra("TaskID",taskId);
	    	intent.putExtra("StartAfter",startAfter);
	    	intent.putExtra("EndAfter",endAfter);
	    	intent.putExtra("Week",weekMask);
	    	intent.putExtra("StartTime",startTime);
	    	intent.putExtra("EndTime",endTime);

	    	// setResult has to run before finish for the caller to receive this Intent.
	    	setResult(3, intent);  //Result Code

	    	finish();
	    }
	};

	/**
	 * Renders seconds as hours:minutes and drops leftover seconds; 5400 gives 01:30 and 90061
	 * gives 25:01, since hours are not wrapped at 24.
	 */
	static String formatOffset(int seconds)
	{
		return String.format("%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
	}

	// Checks the radio of a reference; a value outside 0..3 falls back to 0.
	static int checkReference(RadioGroup group, RadioButton[] radios, int ref)
	{
		if(ref < 0 || ref > 3)
			ref = 0;
		// RadioGroup.check takes a view id, not an index, hence the lookup through the radios
		// array.
		group.check(radios[ref].getId());
		// Returns the clamped value so the caller stores what is actually shown; 7 is shown and
		// stored as 0.
		return ref;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_activity_astronomic);

		appGlobal = (Global) getApplicationContext();

		// Missing extras fall back to 0, except Week, which falls back to all days.
		taskId = getIntent().getIntExtra("TaskID", 0);
		startAfter = getIntent().getIntExtra("StartAfter", 0);
		endAfter = getIntent().getIntExtra("EndAfter", 0);
		weekMask = getIntent().getIntExtra("Week", 0x7F);
		startTime = getIntent().getIntExtra("StartTime", 0);
		endTime = getIntent().getIntExtra("EndTime", 0);

		cancelButton = (ImageButton) findViewById(R.id.astronomicButtonCancel);
		confirmButton = (ImageButton) findViewById(R.id.astronomicButtonConfirm);

		startLabel = (TextView) findViewById(R.id.astronomicStartLabel);
		endLabel = (TextView) findViewById(R.id.astronomicEndLabel);

		startGroup = (RadioGroup) findViewById(R.id.astronomicStartGroup);
		endGroup = (RadioGroup) findViewById(R.id.astronomicEndGroup);
		startRadios[0] = (RadioButton) findViewById(R.id.astronomicStartRef0);
		startRadios[1] = (RadioButton) findViewById(R.id.astronomicStartRef1);
		startRadios[2] = (RadioButton) findViewById(R.id.astronomicStartRef2);
		startRadios[3] = (RadioButton) findViewById(R.id.astronomicStartRef3);
		endRadios[0] = (RadioButton) findViewById(R.id.astronomicEndRef0);
		endRadios[1] = (RadioButton) findViewById(R.id.astronomicEndRef1);
		endRadios[2] = (RadioButton) findViewById(R.id.astronomicEndRef2);
		endRadios[3] = (RadioButton) findViewById(R.id.astronomicEndRef3);

		startTimeView = (TextView) findViewById(R.id.astronomicStartTime);
		endTimeView = (TextView) findViewById(R.id.astronomicEndTime);

		startLabel.setText(getString(R.string.turnON));
		endLabel.setText(getString(R.string.turnOFF));

		// The same texts and order as the task list shows for references 0..3.
		int[] refTexts = { R.string.text_sunrise_before, R.string.text_sunrise_after,
				R.string.text_sunset_before, R.string.text_sunset_after };
		// Both groups get the same labels in the same order, so index i means the same reference
		// in either group.
		for(int i=0;i<4;i++)
		{
			startRadios[i].setText(getString(refTexts[i]));
			endRadios[i].setText(getString(refTexts[i]));
		}

		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);

		// Listeners are attached after the initial check, so they record only user changes.
		startAfter = checkReference(startGroup, startRadios, startAfter);
		endAfter = checkReference(endGroup, endRadios, endAfter);

		startGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Scans all four radios to turn the checked id back into its index; an id that
				// matches none leaves startAfter unchanged.
				for(int i=0;i<4;i++)
					if(checkedId == startRadios[i].getId()) startAfter = i;
			}
		});
		endGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for(int i=0;i<4;i++)
					if(checkedId == endRadios[i].getId()) endAfter = i;
			}
		});

		startTimeView.setText(formatOffset(startTime));
		startTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The picker opens on the current offset split into hours and minutes in 24-hour
				// mode, so 5400 opens at 1:30.
				new TimePickerDialog(kabTimeActivityAstronomicTimer.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						// Converts the picked clock time back to seconds, so 1:30 gives 5400. The
						// picker yields only 0 to 23 hours, so once it is used the value is in
						// that range.
						startTime = (selectedHour*3600 + selectedMinute*60);
						startTimeView.setText(formatOffset(startTime));
					}
				}, startTime / 3600, (startTime % 3600) / 60, /* is24Hr */true).show();
			}
		});

		endTimeView.setText(formatOffset(endTime));
		endTimeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new TimePickerDialog(kabTimeActivityAstronomicTimer.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						// Same conversion as the start picker, applied to the end offset.
						endTime = (selectedHour*3600 + selectedMinute*60);
						endTimeView.setText(formatOffset(endTime));
					}
				}, endTime / 3600, (endTime % 3600) / 60, /* is24Hr */true).show();
			}
		});

		// Each button's image mirrors one mask bit; a click flips the bit and the image together.
		for(int i=0;i<7;i++)
		{
			// Copied into a final local so each anonymous listener captures its own fixed index
			// rather than the loop variable.
			final int k = i;
			dayButtons[k] = (ImageButton) findViewById(DAY_IDS[k]);
			dayButtons[k].setImageResource((weekMask & DAY_BITS[k]) != 0 ? DAY_LIGHT[k] : DAY_DIMMED[k]);
			dayButtons[k].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// XOR flips only this day's bit; with mask 0x7F, clicking Monday leaves 0x3F.
					weekMask ^= DAY_BITS[k];
					dayButtons[k].setImageResource((weekMask & DAY_BITS[k]) != 0 ? DAY_LIGHT[k] : DAY_DIMMED[k]);
				}
			});
		}
	}

}
