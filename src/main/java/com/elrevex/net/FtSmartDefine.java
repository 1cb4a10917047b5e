/*
 * Defines the numeric codes and the fixed binary record layouts used to exchange data with a
 * networked controller: ports, command, result and message codes sit beside nested record classes.
 * Each record class mirrors one fixed-size byte layout. ParseBytes reads fields from known offsets
 * of an incoming array, and toBytes writes the same fields into a new or reused array, with
 * multi-byte numbers and strings converted through FtFormatTransfer. Larger records embed smaller
 * ones by copying sub-ranges at fixed offsets: BoxSetting holds six parts, and DvsSearchRespond
 * holds a BoxSetting. Gap bytes between fields are skipped on read and stay zero in freshly
 * allocated output, and callers must pass ParseBytes an array at least as long as the layout,
 * because no length is checked.
 */
package com.elrevex.net;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * Holder of constants and static nested record classes; it keeps no state of its own.
 */
public class FtSmartDefine {
	/**
	 * Six characters long, the same width as the version slots in BoxidInfo and SmartCtrlHead.
	 */
	public static final String SMARTDEFINE_VERSION        = "FSD1.0";
	/**
	 * Port numbers; no code in this class reads them.
	 */
	public static final int    SMARTCTRL_DEFAULT_PORT     = 6000;
	public static final int    SMARTCTRL_BROADCAST_PORT   = 5888;
	public static final int    SMARTCTRL_BROADCAST_PORT2  = 25;
	public static final int    SMARTCTRL_UPGRADE_PORT     = 1932;
	/**
	 * DvsSearchRequest.toBytes computes its field offsets from this width, so changing it shifts
	 * every field written after the serial number in that output.
	 */
	public static final int    DEVICE_SMART_SN_LENGTH     = 20;
	/**
	 * Fixes the item count in WIFI_INFOR. Each item takes 84 bytes, so with 10 items the list
	 * spans offsets 132 to 971 and the two trailing counters sit at 972 and 973.
	 */
	public static final int    MAX_WIFINUMS               = 10;
	/**
	 * Fixes the window count in TodayTask: 1 count byte plus 7 × 20 window bytes gives 141 bytes.
	 */
	public static final int    MAX_TASKNUMS               = 20;
	/**
	 * Command identifiers. Most share 0x0005 in the high half and differ in the low half, while
	 * the heartbeat uses 0x0004. Values are not in declaration order (POST_SETTING is below
	 * GET_SETTING), so look codes up by name.
	 */
	public static final int    CMD_BASCI_HEART_PAKG             = 0x00040000;
	public static final int    CMD_BASCI_RESTART                = 0x00050002;
	public static final int    CMD_BASCI_RESTORE                = 0x00050003;
	public static final int    CMD_BASCI_GET_SETTING            = 0x00050005;
	public static final int    CMD_BASCI_POST_SETTING           = 0x00050004;
	public static final int    CMD_BASCI_CONNECT_ROUTER         = 0x00050011;
	public static final int    CMD_BASCI_GET_WIFI_HOT           = 0x00050012;
	public static final int	   CMD_BASCI_MODIFY_ALIAS_PSW		= 0x00050013;
	public static final int	   CMD_BASCI_MODIFY_IP_PORT	  		= 0x00050014;
	public static final int	   CMD_BASCI_MODIFY_TIMEZONE	  	= 0x00050015;
	public static final int	   CMD_BASCI_MODIFY_SWITCH	  		= 0x00050016;
	public static final int	   CMD_BASCI_GET_SWITCH_STATUS  	= 0x00050017;
	public static final int    CMD_BASCI_POST_ASTROMICTABLE     = 0x00050018;
	public static final int    CMD_BASCI_GET_RDM_STATUS		    = 0x00050021;
	public static final int    CMD_BASCI_SET_RDM_STATUS         = 0x00050020;  
	public static final int    CMD_BASCI_MODIFY_AREAINFOR       = 0x00050024;
	public static final int    CMD_BASCI_SCHEDULE_RANDON        = 0x00050022;    
	public static final int    CMD_BASCI_REDA_PWR_OFFSET        = 0x00050032;
	public static final int    CMD_BASCI_WRITE_PWR_OFFSET       = 0x00050033;
	public static final int    CMD_BASCI_NIGHTLAMP_SETTING      = 0x00050023;
	public static final int    CMD_GET_TODAY_TASKTAB            = 0x00050104;
	/**
	 * Result codes starting at zero. They overlap numerically with the CMD_RESPONSE_ group below,
	 * where 1 means success rather than failure, so compare a value only against constants from
	 * the same group.
	 */
	public static final int    CMD_SUCCEDED      = 0x00000000;
	public static final int    CMD_FAILED      = 0x00000001;
	public static final int    CMD_REDO        = 0x00000002;
	public static final int    CMD_NOPERMIT    = 0x00000003;
	
	public static final int    CMD_BASCI_START_UPGRADE          = 0x00050201;
	public static final int    CMD_BASCI_END_UPGRADE            = 0x00050203;
	public static final int    CMD_GET_SETTING_STATU            = 0x00050105;
	
	/**
	 * Schedule commands take the consecutive low values 0x0100 to 0x0103, and
	 * CMD_GET_TODAY_TASKTAB and CMD_GET_SETTING_STATU continue the run at 0x0104 and 0x0105.
	 */
	public static final int    CMD_SCHEDULE_ADD                 = 0x00050100;
	public static final int    CMD_SCHEDULE_EDIT                = 0x00050101;
	public static final int    CMD_SCHEDULE_DELETE              = 0x00050102;
	public static final int    CMD_SCHEDULE_GETALL              = 0x00050103;
	
	/**
	 * Zero and one, small enough for the one-byte req_type fields of the search records.
	 */
	public static final int    DVS_SEARCH_REQ_ONE               = 0;
	public static final int    DVS_SEARCH_REQ_ALL               = 1;
	
	/**
	 * Response codes 1 to 6. Zero is not in this group, so a zero-initialised status matches none
	 * of them.
	 */
	public static final int    CMD_RESPONSE_SUCCESS             = 0x00000001;
	public static final int    CMD_RESPONSE_FAILED              = 0x00000002;
	public static final int    CMD_RESPONSE_NOPERMIT            = 0x00000003;
	public static final int    CMD_RESPONSE_TIMEOUT 			= 0x00000004;
	public static final int    CMD_RESPONSE_WAIT            	= 0x00000005;
	public static final int    CMD_WAIT            				= 0x00000006;
	
	/**
	 * Message codes in the 0x00188000 block. All values are distinct but are declared out of
	 * numeric order, with 0x00188010 to 0x00188014 listed last.
	 */
	public static final int    UM_MESSAGE_WIFIUPDATE            = 0X00188002;
	public static final int    UM_MESSAGE_DEVUPDATE             = 0X00188001;
	public static final int    UM_MESSAGE_DEVUPDATESTATUS       = 0X00188004;
	public static final int    UM_MESSAGE_GETFIRMWARELIST       = 0X00188008;
	public static final int    UM_MESSAGE_GETSETTINGSUCCESS     = 0X00188009;
	public static final int    UM_MESSAGE_GETRDMSETTING         = 0X00188007;
	public static final int    UM_MESSAGE_GETPOWERINFOSUCCESS   = 0X00188015;
	public static final int    UM_MESSAGE_GETPOWERINFOFAILED    = 0X00188016;
	public static final int    UM_MESSAGE_TODAYSCHEUPDATE       = 0X00188017; 
	
	public static final int    UM_MESSAGE_GETSETTINGFAILED      = 0X00188010;
	public static final int    UM_MESSAGE_STARTUPDATEFIRMWARE   = 0X00188011;
	public static final int    UM_MESSAGE_STARTUPDATESUCCESS    = 0X00188012;
	public static final int    UM_MESSAGE_STARTUPDATEFAILED     = 0X00188013;
	public static final int    UM_MESSAGE_UPDATEFIRMWAREEND     = 0X00188014;
	
	/**
	 * Pairs a Calendar with a flag. The Calendar holds the current time at the moment the object
	 * is created.
	 */
	public static class SDKProperty {
		public Calendar localTime  = Calendar.getInstance();
		public boolean  broadcastFlag  = false;
		
		/**
		 * Copies by reference: afterwards both objects hold the same Calendar instance, so a time
		 * change made through one is seen by the other.
		 */
		public void copyStu(SDKProperty p) { 
			localTime  = p.localTime;
			broadcastFlag  = p.broadcastFlag;
		}
	}
	
	
	/**
	 * 44-byte layout (1+1+2+12+12+1+12+3). Two status bytes come first, then two unused bytes, the
	 * start and end TimeZone blocks at 4 and 16, the action type at 28 and twelve bytes at 29. The
	 * three trailing bytes 41 to 43 are never written.
	 */
	public static class RDMSetting {
		/**
		 * Holds only the array most recently returned by toBytes; ParseBytes never reads it.
		 */
		private  byte[] mByteArray = null;
		public byte    nRdmStatus     = 0;
		public byte    nRandonStatus  = 0;
	    public TimeZone startTime     = new TimeZone();
	    public TimeZone endTime       = new TimeZone();
	    public byte    nActionType    = 0;
	    /**
	     * Must stay 12 bytes long, because toBytes copies Randon.length bytes starting at offset
	     * 29 of a 44-byte array.
	     */
	    public byte[]  Randon         = new byte[12]; 
	    
	    public  static int getLength() {
			return 1+1+2+TimeZone.getLength()+TimeZone.getLength()+1+12+3;
		}
			
		/**
		 * Needs at least 41 bytes, since the last read ends at offset 40. A single 12-byte buffer
		 * is reused for both time blocks. This works because TimeZone.ParseBytes has copied the
		 * start values into fields before the second arraycopy overwrites the buffer.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[12];
			
			nRdmStatus     = data[0];
			nRandonStatus  = data[1];
			
			System.arraycopy(data, 4,buffer, 0, TimeZone.getLength());
			startTime.ParseBytes(buffer);
			
			// 12+4 is 16, directly after the start block at 4 to 15.
			System.arraycopy(data, 12+4, buffer, 0, TimeZone.getLength());
			endTime.ParseBytes(buffer);
			
			nActionType    = data[28];
			System.arraycopy(data, 29,Randon, 0, 12);
		}
		
		/**
		 * startTime.toBytes() and endTime.toBytes() are each called twice, once for the data and
		 * once for the length. Each call builds a fresh 12-byte array with the same content, so
		 * the result is unaffected.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[RDMSetting.getLength()];
			
			mByteArray[0] = nRdmStatus;
			mByteArray[1] = nRandonStatus;
			
			System.arraycopy(startTime.toBytes(), 0, mByteArray, 4, startTime.toBytes().length);
			System.arraycopy(endTime.toBytes(), 0, mByteArray, 4+TimeZone.getLength(), endTime.toBytes().length);
			
			mByteArray[28] = nActionType;
			System.arraycopy(Randon, 0, mByteArray, 29, Randon.length);
			return mByteArray;
		}	
	}
	
	/**
	 * A count byte followed by MAX_TASKNUMS seven-byte TaskWindow slots. Every slot is read and
	 * written regardless of win_count, so unused slots travel with whatever values they hold.
	 */
	public static class TodayTask {
		private  byte[] mByteArray = null;
		public byte    win_count  = 0;
	    public TaskWindow taskwindow[] = new TaskWindow[MAX_TASKNUMS];    
	    /**
	     * Fills every slot up front so ParseBytes and toBytes can call into each element without
	     * meeting a null.
	     */
	    public TodayTask() {
	    	for (int i = 0; i < MAX_TASKNUMS; i++) {
	    		taskwindow[i] = new TaskWindow(); 
			}
	    }
		 
		public  static int Getlength() {
			return 1+TaskWindow.getLength()*MAX_TASKNUMS; 
		}    
		
		/**
		 * Slot i starts at 1 + 7·i. With 20 slots the last one covers 134 to 140, so data must
		 * hold at least 141 bytes. The buffer can be reused because TaskWindow.ParseBytes copies
		 * each byte into a field.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[TaskWindow.getLength()];
			win_count = data[0];
			for (int i = 0; i < MAX_TASKNUMS; i++) {
				System.arraycopy(data, 1+i*TaskWindow.getLength(), buffer, 0, TaskWindow.getLength());
				taskwindow[i].ParseBytes(buffer);
			}
		}
		
		public byte[] toBytes() {
			mByteArray = new byte[TodayTask.Getlength()];
			mByteArray[0] = win_count;
			for (int i = 0; i < MAX_TASKNUMS; i++) {
				System.arraycopy(taskwindow[i].toBytes(), 0, mByteArray, i*TaskWindow.getLength()+1, taskwindow[i].toBytes().length);
			}
			return mByteArray;
		}	
		
	}
	/**
	 * Seven one-byte fields in declaration order, with no padding.
	 */
	public static class TaskWindow {
		private  byte[] mByteArray = null;
		
		public byte TaskMark      = 0;
	    public byte OnHour        = 0;
	    public byte OnMin         = 0;
	    public byte OnStatus      = 0;
	    public byte OffHour       = 0;
	    public byte OffMin        = 0;
	    public byte OffStatus     = 0;
	    
	    public  static int getLength() {
			return 1+1+1+1+1+1+1;
		}
		
		/**
		 * Reads only data[0] to data[6]; bytes after them are ignored.
		 */
		public void ParseBytes(byte[] data) {
			TaskMark      = data[0];
			OnHour        = data[1];
			OnMin         = data[2];
			OnStatus      = data[3];
			OffHour       = data[4];
			OffMin        = data[5];
			OffStatus     = data[6];
		}

		public byte[] toBytes() {
			mByteArray = new byte[TaskWindow.getLength()];
			mByteArray[0] = TaskMark;
			mByteArray[1] = OnHour;
			mByteArray[2] = OnMin;
			mByteArray[3] = OnStatus;
			mByteArray[4] = OffHour;
			mByteArray[5] = OffMin;
			mByteArray[6] = OffStatus;
			return mByteArray;
		}	

	}
	
	/**
	 * Two 10-byte text slots, countrycode at 0 and citycode at 10, making 20 bytes. The
	 * constructor is package-private, so only code in com.elrevex.net, such as BoxSetting, can
	 * create one.
	 */
	public static class AreaInfor {
		private  byte[] mByteArray = null;
		public String  ncountrycode = "";     //2+8
	    public String  ncitycode    = "";      //2+8
	    AreaInfor()  {
	    	ncountrycode = "";     //2+8
	    	ncitycode    = "";      //2+8
	    }
	    public  static int getLength() {
			return 2+8+2+8;
		}
	    public void ParseBytes(byte[] data) {
			// One 10-byte buffer serves both fields. bytesToString has already produced the
			// country string before the second copy overwrites the buffer completely.
			byte[] buffer = new byte[10];	
			System.arraycopy(data, 0, buffer, 0, 10);
			ncountrycode = FtFormatTransfer.bytesToString(buffer);
			System.arraycopy(data, 10, buffer, 0, 10);
			ncitycode = FtFormatTransfer.bytesToString(buffer);
		}
		
		/**
		 * Each string is copied for exactly length() bytes from the start of its slot, so a value
		 * must be at most 10 characters. Shorter values leave the rest of the slot zero.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[AreaInfor.getLength()];	
			System.arraycopy(FtFormatTransfer.stringToBytes(ncountrycode,ncountrycode.length()), 0, mByteArray, 0, ncountrycode.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(ncitycode   ,ncitycode.length()), 0, mByteArray, 10, ncitycode.length());
			return mByteArray;
		}	
	}
	
	/**
	 * 36 bytes: four single-byte flags followed by the 32-byte exconfig block at offset 4.
	 */
	public static class BoxConfig {
		private  byte[] mByteArray = null;
		public byte bSetting = 0;
		public byte softMode = 0;
		public byte isOnRouter = 0;
		public byte nConnetType = 0;
		/**
		 * Must remain at least 32 bytes, because both ParseBytes and toBytes copy exactly 32 bytes
		 * to or from it.
		 */
		public byte exconfig[] = new byte[32];
		
		/**
		 * Repeats the field initialisers. It is package-private, so only com.elrevex.net code can
		 * create one.
		 */
		BoxConfig() {
			bSetting = 0;
			softMode = 0;
			isOnRouter = 0;
			nConnetType = 0;
			exconfig = new byte[32];
		}
		public  static int getLength() {
			return 32+4;
		}
		
		public void ParseBytes(byte[] data) {
			bSetting = data[0];
			softMode = data[1];
			isOnRouter = data[2];
			nConnetType = data[3];
			System.arraycopy(data, 4,exconfig, 0, 32);
		}
		public byte[] toBytes() {
			mByteArray = new byte[BoxConfig.getLength()];
			mByteArray[0] = bSetting;
			mByteArray[1] = softMode;
			mByteArray[2] = isOnRouter;
			mByteArray[3] = nConnetType;
			System.arraycopy(exconfig, 0, mByteArray, 4, 32);
			return mByteArray;
		}	
	}

	
	/**
	 * 60 bytes: three 16-byte text slots at 0, 16 and 32, then three 4-byte port values at 48, 52
	 * and 56.
	 */
	public static class P2PInfor {
		private  byte[] mByteArray = null;
		public String mainP2P = "";
		public String secondP2P = "";
		public String CmsP2P = "";
		public int    nPort0     = 0;
		public int    nPort1     = 0;
		public int    nPort2     = 0;  
		
		P2PInfor()  {
			mainP2P = "";
			secondP2P = "";
			CmsP2P = "";
			nPort0     = 0;
			nPort1     = 0;
			nPort2     = 0;
		}
		
		public  static int getLength() {
			return 16+16+16+4*3;
		}
		
		/**
		 * Reuses one 16-byte array for the three strings and one 4-byte buffer for the ports. Each
		 * is fully overwritten before its next conversion, so no stale bytes carry over.
		 */
		public void ParseBytes(byte[] data) {
			byte[]  buffer = new byte[4];
			byte[]  array  = new byte[16];
			System.arraycopy(data, 0, array, 0, 16);
			mainP2P = FtFormatTransfer.bytesToString(array);
			
			System.arraycopy(data, 16,array, 0, 16);
			secondP2P = FtFormatTransfer.bytesToString(array);
			
			System.arraycopy(data, 32,array, 0, 16);
			CmsP2P = FtFormatTransfer.bytesToString(array);
			
			System.arraycopy(data, 48, buffer, 0, 4);
			nPort0     = FtFormatTransfer.byteToint_LH(buffer);
			System.arraycopy(data,52, buffer, 0, 4);
			nPort1     = FtFormatTransfer.byteToint_LH(buffer);
			System.arraycopy(data, 56, buffer, 0, 4);
			nPort2     = FtFormatTransfer.byteToint_LH(buffer);
		}
		
		/**
		 * The port offsets 48, 48+4 and 48+8 match the 48, 52 and 56 read by ParseBytes. Each
		 * string must be at most 16 characters to stay inside its slot.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[P2PInfor.getLength()];	
			
			byte[] buffer;
			System.arraycopy(FtFormatTransfer.stringToBytes(mainP2P,mainP2P.length()), 0, mByteArray, 0, mainP2P.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(secondP2P,secondP2P.length()), 0, mByteArray, 16, secondP2P.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(CmsP2P,CmsP2P.length()), 0, mByteArray, 32, CmsP2P.length());
			
		    buffer = FtFormatTransfer.intTobyte_LH(nPort0);
			System.arraycopy(buffer, 0, mByteArray, 48, buffer.length);
			buffer = FtFormatTransfer.intTobyte_LH(nPort1);
			System.arraycopy(buffer, 0, mByteArray, 48+4, buffer.length);
			buffer = FtFormatTransfer.intTobyte_LH(nPort2);
			System.arraycopy(buffer, 0, mByteArray, 48+8, buffer.length);
			return mByteArray;
		}	
		
	}
		
       
	
	/**
	 * 102 bytes: a 6-byte version at 0, then 32-byte name, alias and password slots at 6, 38 and
	 * 70. Only alias goes through the UTF-8 helpers; the other fields use the plain string
	 * converters.
	 */
	public static class BoxidInfo {
		private  byte[] mByteArray = null;
		public String version = "";
		public String name = "";
		public String alias = "";
		public String password = "";
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[32];	
			byte[] version_buffer = new byte[6];	
			System.arraycopy(data, 0, version_buffer, 0, 6);
			version = FtFormatTransfer.bytesToString(version_buffer);
			
			System.arraycopy(data, 6, buffer, 0, 32);
			name = FtFormatTransfer.bytesToString(buffer);
			System.arraycopy(data, 38, buffer, 0, 32);
			alias = FtFormatTransfer.bytesToUTF8String(buffer);    
			System.arraycopy(data, 70, buffer, 0, 32);
			password = FtFormatTransfer.bytesToString(buffer);
		}
		
		/**
		 * The alias is measured in UTF-8 bytes rather than characters, so text with multi-byte
		 * characters must still fit in 32 encoded bytes. Every Java platform must support UTF-8,
		 * so the catch is not expected to run. If it did, the alias slot would stay zero and the
		 * password would still be written.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[102];	
			System.arraycopy(FtFormatTransfer.stringToBytes(version,version.length()), 0, mByteArray, 0, version.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(name,name.length()), 0, mByteArray, 6, name.length());
			try {     
				System.arraycopy(FtFormatTransfer.stringToUTF8Bytes(alias,alias.getBytes("UTF-8").length), 0, mByteArray, 38,alias.getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}     
			System.arraycopy(FtFormatTransfer.stringToBytes(password,password.length()), 0, mByteArray, 70, password.length());
			return mByteArray;
		}	
		
	}
	  
	/**
	 * Search request record whose serialised form is a 128-byte array. ParseBytes and toBytes each
	 * use their own fixed offsets, described on each method.
	 */
	public static class DvsSearchRequest {
		private  byte[] mByteArray = null;
		public byte req_type = 0;
		public String sn = "";     
		public short  iYear      = 0; 
		public byte   iMonth     = 0; 
		public byte   iDay       = 0; 
		public int    iTimes     = 0;
		public int offsetSeconds = 0;
		String reserve           = "";
		 
	    /**
	     * Package-private; restates the field defaults.
	     */
	    DvsSearchRequest()  {   
	    	req_type = 0;
	    	sn = "";     
	    	iYear      = 0; 
	    	iMonth     = 0; 
	    	iDay       = 0; 
	    	iTimes     = 0;
	    	reserve           = "";
	    	offsetSeconds = 0;
	    }
	    /**
	     * Reads a 1-byte type at 0, a 20-byte serial at 1, a 2-byte year at 21, month and day at
	     * 23 and 24, two 4-byte ints at 25 and 29, and 8 reserve bytes at 33. data must therefore
	     * hold at least 41 bytes.
	     */
	    public void ParseBytes(byte[] data) {
			byte[] buffer1 = new byte[2];          
			byte[] buffer = new byte[4];
			byte[] sn_buffer = new byte[20];
			byte[] res_buffer = new byte[8];      

			req_type = data[0];
			System.arraycopy(data, 1, sn_buffer, 0, 20);
			sn = FtFormatTransfer.bytesToString(sn_buffer);

			System.arraycopy(data, 21, buffer1, 0, 2);      
			iYear  = FtFormatTransfer.lBytesToShort(buffer1);
			iMonth = data[23];
			iDay   = data[24];   
			
			System.arraycopy(data, 25, buffer, 0, 4);
			iTimes = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 29, buffer, 0, 4);
			offsetSeconds = FtFormatTransfer.byteToint_LH(buffer);     //接受数据长度为整型  
			
			System.arraycopy(data, 33, res_buffer, 0, 8);
			reserve = FtFormatTransfer.bytesToString(res_buffer);
		}
		
		/**
		 * Offsets come from DEVICE_SMART_SN_LENGTH. With 20, the serial starts at 4, the year at
		 * 24, month at 26, day at 27, iTimes at 28, offsetSeconds at 32 and reserve at 36. The
		 * remaining bytes up to 127 stay zero, and sn must be short enough to end before the year.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[128];	
			
			mByteArray[0] = req_type;	
			System.arraycopy(FtFormatTransfer.stringToBytes(sn,sn.length()), 0, mByteArray, 4, sn.length());
			
			byte[] buffer = FtFormatTransfer.shortTobyte_LH(iYear);
			System.arraycopy(buffer, 0, mByteArray, FtSmartDefine.DEVICE_SMART_SN_LENGTH+1+2+1,buffer.length);
			mByteArray[FtSmartDefine.DEVICE_SMART_SN_LENGTH+4+2] = iMonth;
			mByteArray[FtSmartDefine.DEVICE_SMART_SN_LENGTH+4+2+1] = iDay;
			
			buffer = FtFormatTransfer.intTobyte_LH(iTimes);
			System.arraycopy(buffer, 0, mByteArray, FtSmartDefine.DEVICE_SMART_SN_LENGTH+4+2+1+1, buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(offsetSeconds);
			System.arraycopy(buffer, 0, mByteArray, FtSmartDefine.DEVICE_SMART_SN_LENGTH+4+2+1+1+4, buffer.length);
			
			System.arraycopy(FtFormatTransfer.stringToBytes(reserve,reserve.length()), 0, mByteArray, FtSmartDefine.DEVICE_SMART_SN_LENGTH+4+2+1+1+4+4,reserve.length());
			return mByteArray;
		}	
	}

	/**
	 * 56-byte layout. The flag is at 0, a 4-byte start year at 4 with month and day at 8 and 9,
	 * and an end year at 12 with month and day at 16 and 17. Nine 4-byte values follow at 20
	 * through 52. Bytes 1–3, 10–11 and 18–19 are gaps, which keeps every int on a multiple-of-four
	 * offset.
	 */
	public static class BoxPowerDetect {
		private  byte[] mByteArray = null;
		
		public byte  flag           = 0;
		
		public  int  Start_Year		= 0;
		public  byte Start_Month    = 0;
		public  byte Start_Day   	= 0;
		
		public  int  End_Year		= 0;
		public  byte End_Month	    = 0;
		public  byte End_Day     	= 0;
		
		public  int  HW_TotalVal    = 0;
		public  int  A_CurVal       = 0;
		public  int  W_CurVal       = 0;
		public  int  V_CurVal       = 0;
		
		public  int  HW_Offset      = 0;
		public  int  A_Offset       = 0;
		public  int  W_Offset       = 0;
		public  int  V_Offset       = 0;
		public  int  HW_CurVal      = 0;
		
		public void ClearStu() {
		}
	    
		/**
		 * data must hold at least 56 bytes, since HW_CurVal is read from 52 to 55. One 4-byte
		 * buffer is reused for every int.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[4];
			
			flag           = data[0];
			
			System.arraycopy(data, 4, buffer, 0, 4);
			this.Start_Year = FtFormatTransfer.byteToint_LH(buffer);
			
			this.Start_Month = data[8];   
			this.Start_Day   = data[9];   
			
			System.arraycopy(data, 12, buffer, 0, 4);
			this.End_Year = FtFormatTransfer.byteToint_LH(buffer);
			
			this.End_Month = data[16];   
			this.End_Day   = data[17];   
			
			
			System.arraycopy(data, 20, buffer, 0, 4);
			this.HW_TotalVal = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 24, buffer, 0, 4);
			this.A_CurVal = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 28, buffer, 0, 4);
			this.W_CurVal   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 32, buffer, 0, 4);
			this.V_CurVal   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 36, buffer, 0, 4);
			this.HW_Offset   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 40, buffer, 0, 4);
			this.A_Offset   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 44, buffer, 0, 4);
			this.W_Offset   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 48, buffer, 0, 4);
			this.V_Offset   = FtFormatTransfer.byteToint_LH(buffer);
			
			System.arraycopy(data, 52, buffer, 0, 4);
			this.HW_CurVal   = FtFormatTransfer.byteToint_LH(buffer);
		}
			
		public byte[] toBytes() {
			mByteArray = new byte[56];	
						
			mByteArray[0] = flag;
						
			byte[] buffer = FtFormatTransfer.intTobyte_LH(this.Start_Year);
			System.arraycopy(buffer, 0, mByteArray, 4,buffer.length);
			mByteArray[8] = Start_Month;
			mByteArray[9] = Start_Day;
			
			buffer = FtFormatTransfer.intTobyte_LH(this.End_Year);
			System.arraycopy(buffer, 0, mByteArray, 12,buffer.length);
			mByteArray[16] = End_Month;
			mByteArray[17] = End_Day;
			
			buffer = FtFormatTransfer.intTobyte_LH(this.HW_TotalVal);
			System.arraycopy(buffer, 0, mByteArray, 20,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.A_CurVal);
			System.arraycopy(buffer, 0, mByteArray, 24,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.W_CurVal);
			System.arraycopy(buffer, 0, mByteArray, 28,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.V_CurVal);
			System.arraycopy(buffer, 0, mByteArray, 32,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.HW_Offset);
			System.arraycopy(buffer, 0, mByteArray, 36,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.A_Offset);
			System.arraycopy(buffer, 0, mByteArray, 40,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.W_Offset);
			System.arraycopy(buffer, 0, mByteArray, 44,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.V_Offset);
			System.arraycopy(buffer, 0, mByteArray, 48,buffer.length);
			
			buffer = FtFormatTransfer.intTobyte_LH(this.HW_CurVal);
			System.arraycopy(buffer, 0, mByteArray, 52,buffer.length);
			
			return mByteArray;
		}	
		
			
	}
	
	/**
	 * 8 bytes: the flag at 0 and a length int at 4. mByteArray is allocated once and returned by
	 * every toBytes call, so a caller that keeps the result sees it change on the next call. Bytes
	 * 1 to 3 are never written and stay zero.
	 */
	public static class UpgradeHead {
		private  byte[] mByteArray = new byte[8];
		public byte nBinFlag = 0;
		public int  nBinLen = 0;
		
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[4];
			nBinFlag = data[0];
			System.arraycopy(data, 4, buffer, 0, 4);
			nBinLen     = FtFormatTransfer.byteToint_LH(buffer);
		}
		
		public byte[] toBytes() {
			mByteArray[0] = nBinFlag;
			
			byte[] buffer = FtFormatTransfer.intTobyte_LH(nBinLen);
			System.arraycopy(buffer, 0, mByteArray, 4, buffer.length);
			return mByteArray;
		}	
	}
	
	/**
	 * 32-byte layout. Bytes 9, 21 and 27 are skipped on read and left zero on write, so the shorts
	 * at 6, 10, 12 and 22 sit on even offsets and the ints at 16 and 28 on multiples of four.
	 */
	public static class TaskTable {
		private  byte[] mByteArray = null;
		public byte nTaskId         = 0;
		public byte nTaskType       = 0;  
		
		public byte nTaskMode       = 0;
		public byte nDate           = 0;
		public byte nDevicesId      = 0;
		public byte iStartAfter     = 0;
		public short  iStartAfterSecond = 0;
		
		public byte  iEndAfter      = 0;
		public short   iEndAfterSecond = 0;
		
		public short   iStartYear = 0;
		public byte iStartMonths  = 0;
		public byte iStartDay     = 0;
		public int  iStartTimes   = 0;
		
		public byte iStartStatus  = 0;
		public short   iEndYear = 0;
		public byte iEndMonths    = 0;
		public byte iEndDay       = 0;
		
		public byte iEndStatus    = 0;
		public int    iEndTimes     = 0;
		
	    /**
	     * Uses two scratch buffers, one for shorts and one for ints, each reused. data needs at
	     * least 32 bytes, since iEndTimes ends at 31.
	     */
	    public void ParseBytes(byte[] data) {
			byte[] buffer2 = new byte[2];
			byte[] buffer  = new byte[4];			
			nTaskId         = data[0];
			nTaskType       = data[1];
			nTaskMode       = data[2];
			nDate           = data[3];
			nDevicesId      = data[4];
			iStartAfter     = data[5];
			System.arraycopy(data, 6, buffer2, 0, 2);
		    iStartAfterSecond = FtFormatTransfer.lBytesToShort(buffer2);
			iEndAfter       = data[8];
			System.arraycopy(data, 10, buffer2, 0, 2);
			iEndAfterSecond = FtFormatTransfer.lBytesToShort(buffer2);
			
			System.arraycopy(data, 12, buffer2, 0, 2); 
		    iStartYear      = FtFormatTransfer.lBytesToShort(buffer2);
			iStartMonths    = data[14];
			iStartDay       = data[15];
			
			System.arraycopy(data, 16, buffer, 0, 4);
			iStartTimes = FtFormatTransfer.byteToint_LH(buffer);
			iStartStatus    = data[20];
			
			System.arraycopy(data, 22, buffer2, 0, 2);
			iEndYear        = FtFormatTransfer.lBytesToShort(buffer2); 
			iEndMonths      = data[24];
			iEndDay         = data[25];
			iEndStatus      = data[26];
			
			System.arraycopy(data,28, buffer, 0, 4);
			iEndTimes = FtFormatTransfer.byteToint_LH(buffer);
		}
		
		/**
		 * Zeroes every data field, restoring the state of a freshly created TaskTable.
		 * ScheduleTask.clearTask uses it to reset all twelve slots.
		 */
		public void clearTaskTable() {
			nTaskId         = 0;
			nTaskType       = 0;  
			
			nTaskMode       = 0;
			nDate           = 0;
			nDevicesId      = 0;
			iStartAfter     = 0;
			iStartAfterSecond = 0;
			
			iEndAfter       = 0;
			iEndAfterSecond = 0;
			
			iStartYear      = 0;
			iStartMonths    = 0;
			iStartDay       = 0;
			iStartTimes     = 0;
			
			iStartStatus    = 0;
			iEndYear        = 0;
			iEndMonths      = 0;
			iEndDay         = 0;
			
			iEndStatus      = 0;
			iEndTimes       = 0;
		}
		
		/**
		 * Copies all primitives by value. Unlike DvsSearchRespond.CopyStu, this leaves the two
		 * tables independent afterwards.
		 */
		public void copyTaskTable(TaskTable  stu) {
			nTaskId         = stu.nTaskId;
			nTaskType       = stu.nTaskType;  
			
			nTaskMode       = stu.nTaskMode;
			nDate           = stu.nDate;
			nDevicesId      = stu.nDevicesId;
			iStartAfter     = stu.iStartAfter;
			iStartAfterSecond = stu.iStartAfterSecond;
			
			iEndAfter       = stu.iEndAfter;
			iEndAfterSecond = stu.iEndAfterSecond;
			
			iStartYear      = stu.iStartYear;
			iStartMonths    = stu.iStartMonths;
			iStartDay       = stu.iStartDay;
			iStartTimes     = stu.iStartTimes;
			
			iStartStatus    = stu.iStartStatus;
			iEndYear        = stu.iEndYear;
			iEndMonths      = stu.iEndMonths;
			iEndDay         = stu.iEndDay;
			
			iEndStatus      = stu.iEndStatus;
			iEndTimes       = stu.iEndTimes;
		}
		
		public byte[] toBytes() {
			mByteArray = new byte[32];
			
			mByteArray[0] = nTaskId;  
	   	    mByteArray[1] = nTaskType;
		    mByteArray[2] = nTaskMode;
		    mByteArray[3] = nDate;
		    mByteArray[4] = nDevicesId; 
		    mByteArray[5] = iStartAfter;  
		    
		    byte[] buffer = FtFormatTransfer.shortTobyte_LH(iStartAfterSecond);
			System.arraycopy(buffer, 0, mByteArray, 6, buffer.length);
		    
			mByteArray[8] = iEndAfter;
			
			buffer = FtFormatTransfer.shortTobyte_LH(iEndAfterSecond);
			System.arraycopy(buffer, 0, mByteArray, 10, buffer.length);
			
		    buffer = FtFormatTransfer.shortTobyte_LH(iStartYear);
			System.arraycopy(buffer, 0, mByteArray, 12, buffer.length);
		    
			mByteArray[14] = iStartMonths;
			mByteArray[15] = iStartDay;

			
			buffer = FtFormatTransfer.intTobyte_LH(iStartTimes);
			System.arraycopy(buffer, 0, mByteArray, 16, buffer.length);
			mByteArray[20] = iStartStatus;
			
			buffer = FtFormatTransfer.shortTobyte_LH(iEndYear);
			System.arraycopy(buffer, 0, mByteArray, 22, buffer.length);
			
			mByteArray[24] = iEndMonths;
			mByteArray[25] = iEndDay;	
		    mByteArray[26] = iEndStatus;
		    
		    buffer = FtFormatTransfer.intTobyte_LH(iEndTimes);
			System.arraycopy(buffer, 0, mByteArray, 28, buffer.length);
			
			return mByteArray;
		}
		
	}

	
	/**
	 * 388 bytes: a 2-byte count at 0, two unused bytes, then twelve 32-byte TaskTable slots from
	 * offset 4. The slot count 12 is written literally in several places and must agree with
	 * Getlength().
	 */
	public static class ScheduleTask {
		private  byte[] mByteArray = null;
		/**
		 * Does not limit parsing or serialising; all twelve slots are processed every time.
		 */
		public short nTaskCount = 0;
	    public TaskTable sTasktbl[] = new TaskTable[12];
	    
	    public ScheduleTask()  {
	    	nTaskCount = 0;
	    	// Replaces the array from the field initialiser and fills every entry, so no slot is
	    	// null.
	    	sTasktbl = new TaskTable[12];
	    	for (int i = 0; i < 12; i++)
	    	{
	    		sTasktbl[i] = new TaskTable();
	    	}
	    }
	    
	    public static int Getlength() {
			return 2+2+32*12;
		}
	    
		 
		/**
		 * Slot i is read from 4 + 32·i. The last slot ends at 387, so data needs at least 388
		 * bytes.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer2 = new byte[2];
			byte[] buffer = new byte[32];
			System.arraycopy(data, 0, buffer2, 0, 2);
			nTaskCount = FtFormatTransfer.lBytesToShort(buffer2);
			for (int i = 0; i < 12; i++)
			{
				System.arraycopy(data, i*32+4, buffer, 0, 32);
				sTasktbl[i].ParseBytes(buffer);
			}
		}
		
		public void clearTask() {
			nTaskCount = 0;
			
			for (int i = 0; i < 12; i++)
			{
				sTasktbl[i].clearTaskTable();
			}
		}
		
		public byte[] toBytes() {
			mByteArray = new byte[ScheduleTask.Getlength()];	
			
			byte[] buffer = FtFormatTransfer.shortTobyte_LH(nTaskCount);
			System.arraycopy(buffer, 0, mByteArray, 0, buffer.length);
			
			for (int i = 0; i < 12; i++)
			{
				// Each TaskTable's toBytes is called twice per slot; both calls return equal
				// 32-byte arrays.
				System.arraycopy(sTasktbl[i].toBytes(), 0, mByteArray, i*32+4, sTasktbl[i].toBytes().length);
			}
			return mByteArray;
		}
	}
	 
	
	/**
	 * 364-byte composite. The parts are BoxidInfo at 0–101, TimeZone at 104–115, ConnetWifiInfor
	 * at 116–245, AreaInfor at 246–265, P2PInfor at 268–327 and BoxConfig at 328–363. Bytes
	 * 102–103 and 266–267 are gaps.
	 */
	public static class BoxSetting {
		private  byte[] mByteArray = null;
		public BoxidInfo boxInfor = new BoxidInfo();
		public TimeZone timeZone = new TimeZone();
		public ConnetWifiInfor wifiInfor = new ConnetWifiInfor();
		public AreaInfor areainfor = new AreaInfor();
		public P2PInfor p2pInfor = new P2PInfor(); 
		public BoxConfig config  = new BoxConfig();
		
		/**
		 * Each part gets its own fresh buffer of exactly its size before its ParseBytes runs. data
		 * needs at least 364 bytes.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[102];	
			System.arraycopy(data, 0, buffer, 0, 102);
			boxInfor.ParseBytes(buffer);
			
			buffer = new byte[12];	
			System.arraycopy(data, 104, buffer, 0, 12);
			timeZone.ParseBytes(buffer);
			
			buffer = new byte[130];	
			System.arraycopy(data, 116, buffer, 0, 130);
			wifiInfor.ParseBytes(buffer);
			
			//areainfor 2+8+2+8  
			buffer = new byte[AreaInfor.getLength()];
			System.arraycopy(data,246, buffer, 0, AreaInfor.getLength());
			areainfor.ParseBytes(buffer);
			
			buffer = new byte[P2PInfor.getLength()];
			System.arraycopy(data, 268, buffer, 0, P2PInfor.getLength());
			p2pInfor.ParseBytes(buffer);
			
			buffer = new byte[BoxConfig.getLength()];	
			System.arraycopy(data, 328, buffer, 0, BoxConfig.getLength());
			config.ParseBytes(buffer);
		}
		
		/**
		 * Each part's toBytes is called twice, for content and for length. The sizes produced are
		 * 102, 12, 130, 20, 60 and 36, which fit the offsets listed on the class.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[364];	

			System.arraycopy(boxInfor.toBytes(), 0, mByteArray, 0, boxInfor.toBytes().length);
			System.arraycopy(timeZone.toBytes(), 0, mByteArray, 104, timeZone.toBytes().length);
			System.arraycopy(wifiInfor.toBytes(), 0, mByteArray, 116,wifiInfor.toBytes().length);
			System.arraycopy(areainfor.toBytes(), 0, mByteArray, 246, areainfor.toBytes().length);
			System.arraycopy(p2pInfor.toBytes(), 0, mByteArray,  268,   p2pInfor.toBytes().length);
			System.arraycopy(config.toBytes(), 0, mByteArray,  328,   config.toBytes().length);
			return mByteArray;
		}	
		
	}
	
	
	/**
	 * Three raw bytes passed straight through, with no conversion.
	 */
	public static class CmdAstromicTable {
		private  byte[] mByteArray = null;
		public byte[] iTimes = new byte[3];
		
		public static int getLength() {
			return 3;
		}
		/**
		 * Writes into the existing iTimes array, so any caller holding that array sees the new
		 * values.
		 */
		public void ParseBytes(byte[] data) {
			iTimes[0] = data[0];
			iTimes[1] = data[1];
			iTimes[2] = data[2];
		}
		public byte[] toBytes() {
			mByteArray = new byte[3];		
			mByteArray[0] = iTimes[0];
			mByteArray[1] = iTimes[1];
			mByteArray[2] = iTimes[2];
			return mByteArray;
		}
	}
	
	/**
	 * Two bytes: id then status. As in UpgradeHead, toBytes fills and returns the same array each
	 * time.
	 */
	public static class SwitchStatus {
		private  byte[] mByteArray = new byte[2];
		public byte switchId     = 0;
		public byte switchStatus = 0;
		
		public static int getLength() {
			return 2;
		}
		public void ParseBytes(byte[] data) {
			switchId     = data[0];
			switchStatus = data[1];
		}
		public byte[] toBytes() {
			mByteArray[0] = switchId;
			mByteArray[1] = switchStatus;
			return mByteArray;
		}
	}
	
	/**
	 * 12-byte time block: a 2-byte year at 0, month at 2, day at 3, then the ints iTimes at 4 and
	 * offsetSeconds at 8. Inside FtSmartDefine, the name TimeZone means this nested class, not
	 * java.util.TimeZone.
	 */
	public static class TimeZone {
		private  byte[] mByteArray = null;
		public short iYear  = 0; 
		public byte iMonth  = 0; 
		public byte iDay    = 0; 
		public int iTimes   = 0;
		public int offsetSeconds = 0;
		public static int getLength() {
			return 12;
		}
		/**
		 * Reads exactly 12 bytes. RDMSetting and BoxSetting pass it 12-byte slices taken from
		 * their own layouts.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[2];
			byte[] buffer1 = new byte[4];
			 
			System.arraycopy(data, 0, buffer, 0, 2);
			iYear  = FtFormatTransfer.lBytesToShort(buffer);
			iMonth = data[2];
			iDay   = data[3];   
			System.arraycopy(data, 4, buffer1, 0, 4);
			iTimes = FtFormatTransfer.byteToint_LH(buffer1); 
			System.arraycopy(data, 8, buffer1, 0, 4);
			offsetSeconds = FtFormatTransfer.byteToint_LH(buffer1);
		}
		
		public byte[] toBytes() {
			mByteArray = new byte[12];	
			
			byte[] array =  FtFormatTransfer.shortTobyte_LH(iYear);
			System.arraycopy(array, 0, mByteArray,0, array.length);
			mByteArray[2] =  iMonth;
			mByteArray[3] =  iDay;
			
			array = FtFormatTransfer.intTobyte_LH(iTimes);
			System.arraycopy(array, 0, mByteArray, 4, array.length);
			
			array = FtFormatTransfer.intTobyte_LH(offsetSeconds);
			System.arraycopy(array, 0, mByteArray, 8, array.length); 
			return mByteArray;
		}
	}

	
	
	/**
	 * 130 bytes: a 64-byte ssid at 0, a 64-byte password at 64 and a 2-byte flag at 128.
	 */
	public static class ConnetWifiInfor {
		private  byte[] mByteArray = null;
		public String wifissid = "";
		public String wifipsw  = "";
		public short nflag     = 0;
		/**
		 * One 64-byte array serves both strings. bytesToString has already converted the ssid
		 * before the second copy overwrites the array.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer2 = new byte[2];
			
			byte[] array  = new byte[64];
            System.arraycopy(data, 0, array, 0, 64);	
            wifissid = FtFormatTransfer.bytesToString(array);
            
            System.arraycopy(data, 64, array, 0, 64);	
            wifipsw = FtFormatTransfer.bytesToString(array);
            
            System.arraycopy(data, 128, buffer2, 0, 2);	
            nflag = FtFormatTransfer.lBytesToShort(buffer2);
            
		}
		
		/**
		 * The ssid and password must each be at most 64 characters to stay inside their slots.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[130];	
			System.arraycopy(FtFormatTransfer.stringToBytes(wifissid,wifissid.length()), 0, mByteArray, 0, wifissid.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(wifipsw,wifipsw.length()), 0, mByteArray, 64, wifipsw.length());
			byte[] bytes = FtFormatTransfer.shortTobyte_LH(nflag);
			System.arraycopy(bytes, 0, mByteArray, 128, bytes.length);
			return mByteArray;
		}	
	}

	/**
	 * 84 bytes: a 4-byte rssi at 0, a 64-byte ssid at 4 and a 16-byte auth string at 68.
	 */
	public static class WIFIITEM {
		private  byte[] mByteArray = null;
		public int rssi   = 0;    //信号强度
		public String ssid    = "";//64字节
		public String auth    = "";//16字节
		
		/**
		 * Package-private, so only code in com.elrevex.net, such as WIFI_INFOR, creates items.
		 */
		WIFIITEM() {
			rssi   = 0;
			ssid    = "";
			auth    = "";
		}
		
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[4];
			byte[] array  = new byte[64];	
			byte[] auth_array  = new byte[8*2];
			
			System.arraycopy(data, 0, buffer, 0, 4);
			rssi  = FtFormatTransfer.byteToint_LH(buffer);
			
            System.arraycopy(data, 4, array, 0, 64);	
            ssid = FtFormatTransfer.bytesToString(array);
            
            System.arraycopy(data, 68, auth_array, 0, 16);	
            auth = FtFormatTransfer.bytesToString(auth_array);
		}
		
		/**
		 * The auth offset 4+64 equals the 68 read by ParseBytes. The ssid must be at most 64
		 * characters and auth at most 16.
		 */
		public byte[] toBytes() {
			mByteArray = new byte[84];	
			byte[] bytes = FtFormatTransfer.intTobyte_LH(rssi);
			System.arraycopy(bytes, 0, mByteArray, 0, bytes.length);
			System.arraycopy(FtFormatTransfer.stringToBytes(ssid,ssid.length()), 0, mByteArray, 4, ssid.length());
			System.arraycopy(FtFormatTransfer.stringToBytes(auth,auth.length()), 0, mByteArray, 4+64, auth.length());
			return mByteArray;
		}	
	}
	
	/**
	 * 976 bytes when MAX_WIFINUMS is 10. The count is at 0, the current network at 1–130 and byte
	 * 131 is unused. Items follow from 132 in 84-byte steps, ntotal and nSequence sit right after
	 * them at 972 and 973, and two trailing bytes stay zero.
	 */
	public static class WIFI_INFOR {
		private  byte[] mByteArray = null;
		/**
		 * Does not bound the loops; all MAX_WIFINUMS items are parsed and written.
		 */
		public byte wifi_nums = 0;
		public ConnetWifiInfor currentWifi = new ConnetWifiInfor();
		public WIFIITEM items[] = new WIFIITEM[MAX_WIFINUMS];
		public byte ntotal = 0;
		public byte nSequence;
		
		/**
		 * Package-private. It creates every item so the loops never meet a null, while currentWifi
		 * comes from its field initialiser.
		 */
		WIFI_INFOR()
		{
			for (int i = 0; i < MAX_WIFINUMS; i++) 
			{
				items[i] = new WIFIITEM();
			}
			ntotal = 0;
			nSequence = 0;
		}
		
		/**
		 * data needs at least 974 bytes, because nSequence is read from 132 + 84·10 + 1 = 973. The
		 * 84-byte array is reused for every item, since WIFIITEM.ParseBytes converts it into
		 * fields immediately.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer = new byte[130];
			byte[] array = new byte[84];	
		    wifi_nums = data[0];
		    
		    System.arraycopy(data, 1,buffer, 0, 130);
		    currentWifi.ParseBytes(buffer);
	
		    for (int i = 0; i < MAX_WIFINUMS; i++)
			{
		    System.arraycopy(data, i*(84)+132,array, 0, 84);
		    items[i].ParseBytes(array);
			}
		    
		    ntotal = data[132+84*MAX_WIFINUMS];
		    nSequence = data[132+84*MAX_WIFINUMS+1];
		}
		
		public byte[] toBytes() {
			mByteArray=new byte[132+84*MAX_WIFINUMS+4];	

			mByteArray[0] = wifi_nums;
			byte[] bytes = currentWifi.toBytes();	    
			System.arraycopy(bytes, 0, mByteArray, 1, bytes.length);
			
			for (int i = 0; i < MAX_WIFINUMS; i++)
			{
				bytes = items[i].toBytes();
				System.arraycopy(bytes, 0, mByteArray, 132+i*84, bytes.length);
			}
			mByteArray[132+84*MAX_WIFINUMS] = ntotal;
			mByteArray[132+84*MAX_WIFINUMS+1] = nSequence;
		    
			return mByteArray;
		}	
	}

	/**
	 * 128-byte header. It holds an int type at 0; shorts for mark, sequence and extern length at
	 * 4, 6 and 8; a 6-byte version at 10; and 32-byte name, alias and password at 16, 48 and 80.
	 * The ints date and sendtime follow at 112 and 116, four single bytes at 120–123, and an int
	 * at 124.
	 */
	public static class SmartCtrlHead {
		/**
		 * Allocated once and refilled by toBytes, so every call returns the same array object.
		 */
		private  byte[] mByteArray = new byte[128]; 
		public int 		nCmdType 	 		= 0;
		public short	nCmdMark 	 		= 0;

		public short	nCmdSequence 		= 0;
		public short	externLen		 	= 0;
		
		public String   version 	 		= "";   //6 bytes
		public String   name 		 		= "";   //32 bytes
		public String   alias 		 		= "";   //32 bytes
		public String   password 	 		= "";	//32 bytes
		
		public int 		date 		 		= 0;    
		public int 		sendtime 	 		= 0;
		
		public byte 	nLedVersion 		= 0;
		public byte 	nReserve1   		= 0; 		
		public byte 	nReserve2   		= 0; 		
		public byte 	datatype    		= 0;
		public int nCmdRandId               = 0;
		
		/**
		 * Unlike BoxidInfo, alias here is read through bytesToString, not the UTF-8 converter.
		 * data needs at least 128 bytes.
		 */
		public void ParseBytes(byte[] data) {
			byte[] buffer2 = new byte[2];
			byte[] buffer	= new byte[4];
			byte[] array  	= new byte[32];
			byte[] version_buffer	= new byte[6];	
			
			System.arraycopy(data, 0, buffer, 0, 4);
			nCmdType = FtFormatTransfer.byteToint_LH(buffer);
		  
			System.arraycopy(data, 4, buffer2, 0, 2);
			nCmdMark =  FtFormatTransfer.lBytesToShort(buffer2);
			
			System.arraycopy(data, 6, buffer2, 0, 2);
			nCmdSequence =  FtFormatTransfer.lBytesToShort(buffer2);
			
			System.arraycopy(data, 8, buffer2, 0, 2);
			externLen =  FtFormatTransfer.lBytesToShort(buffer2);
			
			System.arraycopy(data, 10,version_buffer, 0, version_buffer.length);
			version  = FtFormatTransfer.bytesToString(version_buffer);
		    
			System.arraycopy(data, 16, array, 0, array.length);	
			name = FtFormatTransfer.bytesToString(array);
		    
			System.arraycopy(data, 48, array, 0, 32);	
			alias = FtFormatTransfer.bytesToString(array);
		    
			System.arraycopy(data, 80, array, 0, 32);	
			password = FtFormatTransfer.bytesToString(array);
		    
			System.arraycopy(data, 112, buffer, 0, 4);
		    date = FtFormatTransfer.byteToint_LH(buffer);
		    
		    System.arraycopy(data, 116, buffer, 0, 4);
			sendtime = FtFormatTransfer.byteToint_LH(buffer);
			
			nLedVersion  = data[120];
			nReserve1    = data[121];
			nReserve2	 = data[122];
			datatype 	 = data[123];
			System.arraycopy(data, 124, buffer, 0, 4);
		    nCmdRandId = FtFormatTransfer.byteToint_LH(buffer);
		}
		
		/**
		 * Strings must fit their slots: version at most 6 characters, and name, alias and password
		 * at most 32 each.
		 */
		public byte[] toBytes() {
			byte bytes[] = FtFormatTransfer.intTobyte_LH(nCmdType);  
			System.arraycopy(bytes, 0, mByteArray, 0, bytes.length);
			
			bytes = FtFormatTransfer.shortTobyte_LH(nCmdMark);  
			System.arraycopy(bytes, 0, mByteArray, 4, bytes.length);
			
			bytes = FtFormatTransfer.shortTobyte_LH(nCmdSequence);  
			System.arraycopy(bytes, 0, mByteArray, 6, bytes.length);
			
			bytes = FtFormatTransfer.shortTobyte_LH(externLen);  
			System.arraycopy(bytes, 0, mByteArray, 8, bytes.length);
			
			byte[] array = FtFormatTransfer.stringToBytes(version,version.length());	
			System.arraycopy(array, 0, mByteArray, 10, version.length());
			
			array = FtFormatTransfer.stringToBytes(name,name.length());	
			System.arraycopy(array, 0, mByteArray, 16, name.length());
		    
			array = FtFormatTransfer.stringToBytes(alias,alias.length());	
			System.arraycopy(array, 0, mByteArray, 48, alias.length());	
		    
		    array = FtFormatTransfer.stringToBytes(password,password.length());	
		    System.arraycopy(array, 0, mByteArray, 80, password.length());
		    
		    bytes = FtFormatTransfer.intTobyte_LH(date);  
			System.arraycopy(bytes, 0, mByteArray, 112, bytes.length);
		    
		    bytes = FtFormatTransfer.intTobyte_LH(sendtime);
			System.arraycopy(bytes, 0, mByteArray, 116, bytes.length);
			
			mByteArray[120] = nLedVersion;
			mByteArray[121] = nReserve1;
			mByteArray[122] = nReserve2;
			mByteArray[123] = datatype;
			
			bytes = FtFormatTransfer.intTobyte_LH(nCmdRandId);
			System.arraycopy(bytes, 0, mByteArray, 124, bytes.length);
			return mByteArray;
		}	
	}

	
	/**
	 * Search reply layout: req_type at 0, a 364-byte BoxSetting at 4, an 18-byte MAC string at
	 * 368, a 16-byte IP string at 386 and a port int at 404. Many public fields, such as
	 * rdmSetting, devIP or the p2p addresses, are neither read nor written by ParseBytes or
	 * toBytes.
	 */
	public static class DvsSearchRespond {
		public int getSettingFlag = 0;
		public int sendtime = 0;        
		public int manualScan = 0;
		public int fixTransfer = 0;
		private  byte[] mByteArray = null;
		public byte req_type = 0;
		public BoxSetting setting     = new BoxSetting();   //364
		public String mac_addr     = "";
		public String local_ip     = "";
		public int    port         = 0;
	    public int    devLink     = 0;
	    public int    needPaw     = 0;
		public int    status         = 0;
		public int    light         = 0;
		public RDMSetting rdmSetting = new RDMSetting();
		public int directlinkflag = 0;        
		public int internetType;
		/**
		 * These three strings start as null, unlike the other string fields, which start empty.
		 */
		public String p2p_ip;
		public String cms_ip;
		public String p2p_sec_ip;
		
		public String devIP="";      
	    public int    devPort = 0;
	    public int    responeFlag = 0;
	    public int    boxDate = 0;
	    
		public DvsSearchRespond() 
		{ 
			sendtime = 0;
		}
		
		/**
		 * Resets only the listed fields. setting, needPaw, the p2p addresses and the remaining
		 * fields keep their values.
		 */
		public void ClearStu() 
		{ 
			req_type =  0;
			mac_addr     = "";
			local_ip     = "";
			port         = 0;
		    devLink     = 0;           
		    status         = 0;
			light         = 0;          
		}
		
		/**
		 * Copies setting by reference, so afterwards both objects share one BoxSetting and edits
		 * made through either are visible in both. local_ip is trimmed, which throws
		 * NullPointerException if box.local_ip is null.
		 */
		public void CopyStu(DvsSearchRespond box) 
		{ 
			req_type =  box.req_type;
			setting     = box.setting;
			mac_addr     = box.mac_addr;
			local_ip     = box.local_ip.trim();

			port         = box.port;
			
			setting.boxInfor.password     = box.setting.boxInfor.password;
			p2p_ip = box.p2p_ip;
			cms_ip = box.cms_ip;
			p2p_sec_ip = box.p2p_sec_ip;
		}
		
		
		/**
		 * A null array leaves every field unchanged. Any non-null array must hold at least 408
		 * bytes, since the port is read from 404 to 407.
		 */
		public void ParseBytes(byte[] data) {
			if (data == null)
			{
				return ;
			}
			
			byte[] port_buffer = new byte[4];
			byte[] mac_buffer = new byte[18];
			byte[] ip_buffer = new byte[16];
			byte[] setting_buffer = new byte[364];
	
		    req_type   = data[0];
		    
            System.arraycopy(data, 4, setting_buffer, 0, setting_buffer.length);
		    setting.ParseBytes(setting_buffer);
		    
		    System.arraycopy(data, 368, mac_buffer, 0, 18);
		    mac_addr = FtFormatTransfer.bytesToString(mac_buffer);
		    
		    System.arraycopy(data,386, ip_buffer, 0, 16);
		    local_ip    = FtFormatTransfer.bytesToString(ip_buffer);
		    
		    System.arraycopy(data, 404, port_buffer, 0, 4);
		    port    = FtFormatTransfer.byteToint_LH(port_buffer);
  		}
		
		/**
		 * Builds 408 bytes, sized as 4+364+18+18+4. The port lands at 4+364+18+16+2 = 404, the
		 * offset ParseBytes reads, leaving bytes 402 and 403 zero. mac_addr must be at most 18
		 * characters and local_ip at most 16.
		 */
		public byte[] toBytes() {			
			mByteArray = new byte[4+364+18+18+4];	

			mByteArray[0] = req_type;
			
			byte[] temp = setting.toBytes();	    
			System.arraycopy(temp, 0, mByteArray, 4, temp.length);

			temp = FtFormatTransfer.stringToBytes(mac_addr,mac_addr.length());	    
			System.arraycopy(temp, 0, mByteArray, 4+364, mac_addr.length());

			temp = FtFormatTransfer.stringToBytes(local_ip,local_ip.length());	    
			System.arraycopy(temp, 0, mByteArray, 4+364+18, local_ip.length());
			
			temp = FtFormatTransfer.intTobyte_LH(port);	    
			System.arraycopy(temp, 0, mByteArray, 4+364+18+16+2, temp.length);
			
			
			return mByteArray;
		}	
	}
	
}
