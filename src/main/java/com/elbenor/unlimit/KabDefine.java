/*
 * Constants shared by the app: an int code, a mutable first-run flag and page selectors 0 to 5.
 * Also the start and end dates that ScheduleListAdapter matches to label a type 3 task as holiday
 * random.
 */
package com.elbenor.unlimit;

public class KabDefine
{
	public final static int delaySendRDMmsg =  1000001;
	
	public static boolean IntroduceFirstTimeFlag = true;
	
	public final static byte WebShowEndUserLA = 0;
	public final static byte WebShowQA = 1;
	public final static byte WebShowAbout = 2;
	public final static byte WebShowIntroduce = 3;
	public final static byte WebShowVideo = 4;
	public final static byte WebShowHowToAlexa = 5;
	
	
	public final static byte HolidayRmdStartMonths=1;
	public final static byte HolidayRmdStartDay=1;
	public final static short HolidayRmdStartYear=2000;

	public final static byte HolidayRmdEndMonths=1;
	public final static byte HolidayRmdEndDay=1;
	public final static short HolidayRmdEndYear=2099;
	
}
