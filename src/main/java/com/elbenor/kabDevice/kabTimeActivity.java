/*
 * Lists a device's scheduled timer tasks and lets the user add, edit or remove them by
 * broadcasting requests within the app. onCreate shows a progress dialog and broadcasts MsgType
 * 108 to "MainBroadcastReceiver"; the reply comes back on "TimerSetBroadcastReceiver", where
 * taskReceiver rebuilds the tasks list with random tasks at the top and refreshes the adapter.
 * Adding or editing opens a per-type editor activity with request code 0 (new) or 1 (replace);
 * onActivityResult copies the returned extras into selectedTask and broadcasts it as MsgType 109
 * or 111, and the context menu's remove sends 110. The isEditing and selectedTask fields carry
 * state from the menu or type chooser to the result handler, so they must be set before an editor
 * is started.
 */
package com.elbenor.kabDevice;

import app.livetask.ui.LiveTaskAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.unlimit.Global;
import com.elbenor.unlimit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class kabTimeActivity extends Activity {
	// 返回第一个未被占用的任务ID (1..119)，全部占用时返回 100
	public int nextTaskId()
	{
		// Each candidate ID from 1 to 119 is checked against the taskId of every task, and the
		// first ID no task holds ends the outer loop early. Example: tasks holding IDs 1, 2 and 4
		// give 1 taken, 2 taken, 3 free, so 3 is returned.
		int k=1;
		
		for(;k<120;k++)
		{
			boolean taken=false;
			for(int i=0;i<(tasks.size());i++)
			if(((KabNetDefine.SubRecord)tasks.get(i)).taskId==k)
			{
				taken=true;
				break;
			}
			
			if(taken==false)
				break;
		}
		
		// k only reaches 120 when all 119 IDs are taken; the fallback 100 is the same ID the
		// random editors are started with.
		if(k<120)
			return k;
		else
			return 100;
	}
	
	/**
	 * Modal notice whose single button only closes it; setCancelable(false) keeps the back key
	 * from dismissing it.
	 */
	public void showMessage(String msg) {
		new AlertDialog.Builder(this)
 		.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.kp_accept), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) 
            {
            }
        })
        .show();
	}
	
	ImageButton backButton;
    TextView titleView;
    ImageButton toggleButton = null;

    public boolean isEditing;

    LiveTaskAdapter taskAdapter = null;
    /**
     * Raw list of SubRecord objects shared with LiveTaskAdapter, which is built on this same list
     * in onCreate, so a list position is also a context-menu position and every change must be
     * followed by notifyDataSetChanged.
     */
    private List tasks = new ArrayList();
    /**
     * Static table; in the code shown it is only read for the log line in addListener.
     */
    public static KabNetDefine.SlotTable scheduleInfo=new KabNetDefine.SlotTable();
    
    ImageButton addButton;

    byte scheduleMode=0;//0=无随机任务 1=已设置假日随机 2=已设置安防随机
    ListView taskView;
    Global appContext=null;
	/**
	 * Request code 0 means a new task and 1 means replacing an existing one; the result code 1 to
	 * 4 matches the task type and picks which extras are read. Other request codes are ignored.
	 */
	protected void onActivityResult(int request,int result,Intent data)
	{
		super.onActivityResult(request, result, data);
		Log.d(logTag,String.format("request=%d result=%d",request,result));

		boolean handled=false;

		handled |= (request==0);
		handled |= (request==1);
		
		// 编辑定时任务返回
		if(handled)
		{
			// For a new task a fresh record is made so the result does not overwrite a record
			// still in tasks; when editing, selectedTask is the list's own record and is changed
			// in place.
			if(!isEditing)
				selectedTask=new KabNetDefine.SubRecord();
			
			if(result==1)
			{
				// 获取 Intent 中的数据
				Bundle extras=data.getExtras();

				selectedTask.type=1;
				selectedTask.taskId=extras.getInt("TaskID", 0);
				selectedTask.weekMask=extras.getInt("Week", 0);
				selectedTask.weeklyStart=extras.getInt("StartTime", 0);
				selectedTask.weeklyEnd=extras.getInt("EndTime", 0);
			}
			if(result==2)
			{
				Bundle extras=data.getExtras();

				selectedTask.type=2;
				selectedTask.taskId=extras.getInt("TaskID", 0);
				selectedTask.rangeStart=extras.getLong("StartTime", 0);
				selectedTask.rangeEnd=extras.getLong("EndTime", 0);
			}
			if(result==3)
			{
				Bundle extras=data.getExtras();

				selectedTask.type=3;
				selectedTask.taskId=extras.getInt("TaskID", 0);
				selectedTask.sunStartRef=extras.getInt("StartAfter", 0);
				selectedTask.sunEndRef=extras.getInt("EndAfter", 0);
				// The week mask defaults to 0x7f, the same value the add path gives new
				// programmable and astronomic tasks.
				selectedTask.sunWeekMask=extras.getInt("Week", 0x7f);
				selectedTask.sunStartOffset=extras.getInt("StartTime", 0);
				selectedTask.sunEndOffset=extras.getInt("EndTime", 0);				
			}
			if(result==4)
			{
				Bundle extras=data.getExtras();

				selectedTask.type=4;
				selectedTask.taskId=extras.getInt("TaskID", 0);
				selectedTask.randomMode=extras.getInt("RandomMode", 0);
				selectedTask.randomStart=extras.getLong("StartTime", 0);
				selectedTask.randomEnd=extras.getLong("EndTime", 0);
			}

			// 发送数据
			if(result>0)
			{
				progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.kp_getting));
                progressDialog.show();

                selectedTask.flagB=3;
                Intent pI=new Intent("MainBroadcastReceiver");

				// The request code decides the command: 109 to add a new task, 111 to replace an
				// existing one.
				if(request==0)
					pI.putExtra("MsgType", 109);
				if(request==1)
					pI.putExtra("MsgType", 111);
				pI.putExtra("OneTask",selectedTask);
			    // Setting the package limits delivery to receivers in this app.
			    pI.setPackage(getPackageName());
				sendBroadcast(pI);
			}
		}
	}

	/**
	 * Flipped by toggleListener, which only swaps the button icon; onCreate hides that button.
	 */
	byte toggleState;
	public boolean onContextItemSelected(MenuItem menuItem) {
		if(menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)
		{
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			// The menu position indexes tasks directly, which holds because the adapter shows this
			// same list.
			selectedTask=(KabNetDefine.SubRecord) tasks.get(menuInfo.position);

			// 编辑
			if (menuItem.getItemId() == R.string.kp_job_menu_edit) 
			{
				// Editors are prefilled with the same extra keys onActivityResult reads back, and
				// all use request code 1 so the result replaces this record.
				isEditing=true;
				
				// 1=可编程 2=倒计时 3=天文 4=随机
				switch(selectedTask.type)
				{
				case 1:
					Log.d("Myinfo","0 programmable Timer");
					Intent smI = new Intent(kabTimeActivity.this,kabTimeActivityProgrammableTimer.class);
					smI.putExtra("TaskID", selectedTask.taskId);
					smI.putExtra("Week", selectedTask.weekMask);
					smI.putExtra("StartTime", selectedTask.weeklyStart);
					smI.putExtra("EndTime", selectedTask.weeklyEnd);
					startActivityForResult(smI,1);
					
					break;
				case 2:
					Log.d("Myinfo","1 Countdown Timer");
					Intent coI = new Intent(kabTimeActivity.this,kabTimeActivityCountdownTimer.class);
					coI.putExtra("TaskID", selectedTask.taskId);
					coI.putExtra("StartTime", selectedTask.rangeStart);
					coI.putExtra("EndTime", selectedTask.rangeEnd);
					startActivityForResult(coI,1);
					break;
				case 3:
					Log.d("Myinfo","2 Astronomic Timer");
					Intent asI = new Intent(kabTimeActivity.this,kabTimeActivityAstronomicTimer.class);
					asI.putExtra("TaskID", selectedTask.taskId);
					asI.putExtra("StartAfter", selectedTask.sunStartRef);
					asI.putExtra("EndAfter", selectedTask.sunEndRef);
					asI.putExtra("Week", selectedTask.sunWeekMask);
					asI.putExtra("StartTime", selectedTask.sunStartOffset);
					asI.putExtra("EndTime", selectedTask.sunEndOffset);
					startActivityForResult(asI,1);
					
					break;
				case 4:
					// A random task whose range is exactly this fixed start and end pair is
					// treated as holiday random; any other range opens the security editor with
					// its range.
					if((selectedTask.randomStart==946684800L)
					&&((selectedTask.randomEnd==4070908800L)))
					{
						// 假日随机
						Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivityHolidayRandom.class);
						ranI.putExtra("TaskID", selectedTask.taskId);
						ranI.putExtra("RandomMode", selectedTask.randomMode);
						
						startActivityForResult(ranI,1);
					}
					else
					{
						// 安防模式
						Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivitySecurityRandom.class);
						ranI.putExtra("TaskID", selectedTask.taskId);
						ranI.putExtra("RandomMode", selectedTask.randomMode);
						ranI.putExtra("StartTime", selectedTask.randomStart);
						ranI.putExtra("EndTime", selectedTask.randomEnd);
						
						startActivityForResult(ranI,1);
					}
					
					break;
				}
			}
			//删除
			if (menuItem.getItemId() == R.string.kp_job_menu_remove) 
			{
				// Removal sends the whole selected record with MsgType 110; the dialog is closed
				// by taskReceiver on the reply.
				progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.kp_getting));
                progressDialog.show();
                
                Intent pI=new Intent("MainBroadcastReceiver");
				pI.putExtra("MsgType", 110);
				pI.putExtra("OneTask", selectedTask);
				pI.setPackage(getPackageName());
				sendBroadcast(pI);
			}
		}
		
		return super.onContextItemSelected(menuItem);
	}
	
    /**
     * Every reply first closes the progress dialog; status 3 shows the owner error and stops. Only
     * MsgType 108 rebuilds the list, so other replies only close the dialog.
     */
    BroadcastReceiver taskReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			int msgType=intent.getIntExtra("MsgType", 0);
			// The table is read before the type is checked but is used only inside the 108 branch.
			KabNetDefine.SlotTable table = (KabNetDefine.SlotTable)intent.getSerializableExtra("ScheduleTask");
			Bundle extras=intent.getExtras();
			
			int returnStatus=extras.getInt("CmdReturnStatus");
			
			if (progressDialog != null)
				progressDialog.cancel();

			if(returnStatus==3)
			{
				showMessage(getString(R.string.kp_errorowner));
				return;
			}
			
    		if(msgType==108)
    		{
				// Clearing tasks and resetting scheduleMode makes each 108 reply replace the
				// earlier state instead of adding to it.
				tasks.clear();
    			
    			scheduleMode = 0;
    			
    			// Only the first validCount slots are used; later entries of the slots array are
    			// ignored.
    			if(table.validCount>0)
    			for(int i=0;i<table.validCount;i++)
    			{
    				boolean hasInserted=false;
    				
    				if(table.slots[i].type==4)
    				{
    					// 假日模式
    					boolean holiday=false;
    					
    					if((table.slots[i].randomStart==946684800L)
    					&&((table.slots[i].randomEnd==4070908800L)))
    					{
    						// 假日模式
       						holiday=true;
    					}
    					
   						// scheduleMode ends up reflecting the last random task in the table, which
   						// the add dialog uses to decide whether to ask before overwriting.
   						if(holiday)
   							scheduleMode=1;
   						else
   							scheduleMode=2;
   						
    					// Random tasks go to index 0 so they show at the top; with several, later
    					// ones end up ahead of earlier ones. Every other type is appended in table
    					// order.
    					tasks.add(0, table.slots[i]);
    					hasInserted=true;
    				}

    				if(hasInserted==false)
    					tasks.add(table.slots[i]);
    			}
    			
                if (progressDialog != null)
                    progressDialog.cancel();
                
                // Required because the adapter holds this list and only redraws when told it
                // changed.
                taskAdapter.notifyDataSetChanged();
			}
		}
	};
	
    ProgressDialog progressDialog;
    /**
     * Record being edited or removed, set by the context menu or by onActivityResult for a new
     * task.
     */
    KabNetDefine.SubRecord selectedTask;

	View.OnClickListener backListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Log.d("Myinfo", "imageButtonTimeSetBack");

			finish();
		}
	};

	View.OnClickListener toggleListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if(toggleState > 0) 
			{
				toggleState = 0;
				toggleButton.setImageResource(R.drawable.btn_kab_on_off);
			} 
			else 
			{
				toggleState = 1;
				toggleButton.setImageResource(R.drawable.btn_kab_on_off_on);
			}
		}
	};

	/**
	 * Adding is refused once tasks holds 12 entries; isEditing is cleared so onActivityResult
	 * builds a new record.
	 */
	View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			Log.i("Myinfo",String.format("dt_ScheduleTask.TaskCount=%d",scheduleInfo.validCount));

			if(tasks.size() >= 12) 
			{
				showMessage(getString(R.string.kp_notsuport));

				return;
			}

			// The item order sets the which index 0 to 5 handled by typeChooserListener.
			String[] type = {
					getString(R.string.kp_programmable_timer),
					getString(R.string.kp_countdown_timer),
					getString(R.string.kp_astronomic_timer),
					getString(R.string.kp_vacation_timer),
					getString(R.string.kp_security_timer),
					getString(R.string.kp_quit)};

			isEditing=false;

			new AlertDialog.Builder(kabTimeActivity.this).setTitle(getString(R.string.kp_select_timer))
													 .setItems(type, typeChooserListener)
													 .show();

		}
	};

	DialogInterface.OnClickListener typeChooserListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) 
		{
			Time localTime = new Time();
 			localTime.setToNow();

			long seconds = Calendar.getInstance().getTimeInMillis();
			seconds = seconds/1000;
			// Epoch seconds are rounded down to the whole minute and shifted by the local GMT
			// offset, giving local wall-clock seconds. Example: 1000 s with a 3600 s offset gives
			// 1000 - 40 + 3600 = 4560.
			final long now = seconds - seconds%60 + localTime.gmtoff;

			switch(which)
			{
			case 0:
				// 可编程定时器
				Log.d("Myinfo","0 programmable Timer");
				Intent smI = new Intent(kabTimeActivity.this,kabTimeActivityProgrammableTimer.class);
				smI.putExtra("TaskID", nextTaskId());
				smI.putExtra("Week",0x7f);
				// The cast applies before %, so the int value is reduced to seconds since local
				// midnight; 4560 stays 4560, that is 01:16.
				smI.putExtra("StartTime",(int)now%86400);
				smI.putExtra("EndTime",(int)now%86400);
				startActivityForResult(smI,0);

				break;
			case 1:
				// 倒计时定时器
				Log.d("Myinfo","1 Countdown Timer");
				Intent coI = new Intent(kabTimeActivity.this,kabTimeActivityCountdownTimer.class);
				coI.putExtra("TaskID", nextTaskId());
				coI.putExtra("StartTime", now);
				coI.putExtra("EndTime", now);
				startActivityForResult(coI,0);

				break;
			case 2:
				// 天文定时器
				Log.d("Myinfo","2 Astronomic Timer");
				Intent asI = new Intent(kabTimeActivity.this,kabTimeActivityAstronomicTimer.class);
				asI.putExtra("TaskID", nextTaskId());
				asI.putExtra("StartAfter", 0);
				asI.putExtra("EndAfter", 0);
				asI.putExtra("Week", 0x7f);
				asI.putExtra("StartTime", 0);
				asI.putExtra("EndTime", 0);
				startActivityForResult(asI,0);
				break;
			case 3:
				// 假日随机
				Log.d("Myinfo","3 Vacation Random");

				// If a security random task exists (mode 2) the user must confirm overwriting,
				// then request 1 replaces it; otherwise request 1 is used when any random task
				// exists and 0 when none does. The TaskID is always 100.
				if(scheduleMode==2)
				{
					new AlertDialog.Builder(kabTimeActivity.this).setMessage(getString(R.string.kp_vacation_overwrite))
							 					 .setPositiveButton(getString(R.string.kp_ok), new DialogInterface.OnClickListener() 
							 					 {
													public void onClick(DialogInterface dialog, int which) 
													{
														Log.d("Myinfo",getString(R.string.kp_ok));
														Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivityHolidayRandom.class);
														ranI.putExtra("TaskID", 100);
														ranI.putExtra("RandomMode", 0);
														startActivityForResult(ranI,1);
													}
							 					})
							 					.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() 
							 					{
													public void onClick(DialogInterface dialog, int which) 
													{
														Log.d("Myinfo",getString(R.string.action_cancel));
													}
							 					})
							 					.show();
				}
				else
				{
					Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivityHolidayRandom.class);
					ranI.putExtra("TaskID", 100);
					ranI.putExtra("RandomMode", 0);
					if(scheduleMode>0)
						startActivityForResult(ranI,1);
					else
						startActivityForResult(ranI,0);
				}
				break;
			case 4:
				// 安防模式
				Log.d("Myinfo","4 Security Random");

				// Mirror of the holiday case: a holiday random task (mode 1) needs confirmation,
				// and the range starts and ends at the current minute.
				if(scheduleMode==1)
				{
					new AlertDialog.Builder(kabTimeActivity.this).setMessage(getString(R.string.kp_security_overwrite))
							 					 .setPositiveButton(getString(R.string.kp_ok), new DialogInterface.OnClickListener() 
							 					 {
													public void onClick(DialogInterface dialog, int which) 
													{
														Log.d("Myinfo",getString(R.string.kp_ok));
														Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivitySecurityRandom.class);
														ranI.putExtra("TaskID", 100);
														ranI.putExtra("RandomMode", 0);
														ranI.putExtra("StartTime",now);
														ranI.putExtra("EndTime", now);
														startActivityForResult(ranI,1);
													}
							 					})
							 					.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() 
							 					{
													public void onClick(DialogInterface dialog, int which) 
													{
														Log.d("Myinfo",getString(R.string.action_cancel));
													}
							 					})
							 					.show();
				}
				else
				{
					Intent ranI = new Intent(kabTimeActivity.this,kabTimeActivitySecurityRandom.class);
					ranI.putExtra("TaskID", 100);
					ranI.putExtra("RandomMode", 0);
					ranI.putExtra("StartTime",now);
					ranI.putExtra("EndTime", now);
					if(scheduleMode>0)
						startActivityForResult(ranI,1);
					else
						startActivityForResult(ranI,0);
				}
			break;
			case 5:
				// 退出
				Log.d("Myinfo","5 Quit");
				break;
			}

			// Closes the chooser after every choice, including quit.
			dialog.dismiss();
		}
   	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kab_time_manager);

		appContext=(Global)getApplicationContext();

		backButton = (ImageButton) findViewById(R.id.kp_back_button);
		toggleButton = (ImageButton) findViewById(R.id.tool_bar_switch);
		addButton = (ImageButton) findViewById(R.id.tool_bar_add_button);
		taskView = (ListView) findViewById(R.id.task_list_view);
		titleView = (TextView) findViewById(R.id.kab_time_setting_device_name);

		titleView.setText(appContext.deviceName);
		
	    // 显示读取数据对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.kp_getting));
        progressDialog.show();

		taskAdapter = new LiveTaskAdapter(this, tasks);
		
		// 通过广播方式获取定时任务
		Intent gI=new Intent("MainBroadcastReceiver");
		gI.putExtra("MsgType", 108);
		gI.setPackage(getPackageName());
		sendBroadcast(gI);
		
		// 注册自定义广播用于更新任务
        IntentFilter taskFilter = new IntentFilter("TimerSetBroadcastReceiver");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        registerReceiver(taskReceiver, taskFilter, Context.RECEIVER_NOT_EXPORTED);
        Log.d(logTag,"注册自定义广播 TimeSetBroadcastReceiverAction");

		taskView.setAdapter(taskAdapter);
		//上下文菜单
		taskView.setOnCreateContextMenuListener(this);

		// The toggle is hidden, so its listener and toggleState have no visible effect.
		toggleButton.setVisibility(View.GONE);
		toggleButton.setImageResource(R.drawable.btn_kab_on_off);
		toggleButton.setOnClickListener(toggleListener);
		backButton.setOnClickListener(backListener);
		addButton.setOnClickListener(addListener);
		// A short tap only logs; editing and removal go through the long-press context menu.
		taskView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent,View v, int pos, long id) 
			{
				Log.d("Myinfo",
						String.format("短按 pos=%d id=%d",pos, id));

				return;
			}
		});
	}

	// 创建任务列表的上下文菜单
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.d("Myinfo", "Menu.Add");

		/* GroupId 几个类别的唯一ID，用于当同一时刻，有多个有效类别时，划分group显示的顺序
		 * itemId  Group里每项的唯一id，用来区别同一时刻多个菜单项的点击事件
		 * order   在Group里的顺序
		 * title   菜单项显示的文本
		 */
		menu.add(0, R.string.kp_job_menu_edit, 0, getString(R.string.kp_job_menu_edit));
		// The item IDs are the string resource IDs themselves, which onContextItemSelected
		// compares against.
		menu.add(0, R.string.kp_job_menu_remove, 1, getString(R.string.kp_job_menu_remove));
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver holds references to this
		// activity's fields.
		unregisterReceiver(taskReceiver);
		Log.d(logTag,	"注消自定义广播 TimerSetBroadcastReceiverAction");
	}

	/**
	 * Shared tag for the log calls that use logTag; other calls pass the same text directly.
	 */
	static String logTag="Myinfo";	// 日志标签

}
