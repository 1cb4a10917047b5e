/*
 * Defines the SQLite schema of a local database through the platform's open helper. The short
 * constructor fixes the file name and schema version, and the helper calls onCreate or onUpgrade
 * when a connection is first opened. onCreate runs one CREATE TABLE per statement: sixteen tables
 * with an identical column layout, then one device table, reusing a single buffer. onUpgrade drops
 * all seventeen tables and rebuilds them, so any version change discards stored rows. The public
 * name constants must stay equal to the literal table names in the SQL.
 */
package com.elrevex.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FtDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The helper resolves this name inside the app's private database directory; changing it makes
	 * the app open a fresh, empty database rather than migrate the old one.
	 */
	private static final String DATABASE_NAME = "AstromicDB.db";
	/**
	 * The helper stores this in the file; raising it makes the next open call onUpgrade, which
	 * here rebuilds every table, while lowering it below the stored value makes the default
	 * onDowngrade throw on open.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Each of these must match the bracketed literal in onCreate; onUpgrade uses only this first
	 * one and builds the names of tables 2 to 16 from the prefix and a number.
	 */
	public static final String TABLE_NAME1 = "AstromicTable1";
	public static final String TABLE_NAME2 = "AstromicTable2";
	public static final String TABLE_NAME3 = "AstromicTable3";
	public static final String TABLE_NAME4 = "AstromicTable4";
	public static final String TABLE_NAME5 = "AstromicTable5";
	public static final String TABLE_NAME6 = "AstromicTable6";
	public static final String TABLE_NAME7 = "AstromicTable7";
	public static final String TABLE_NAME8 = "AstromicTable8";
	public static final String TABLE_NAME9 = "AstromicTable9";
	public static final String TABLE_NAME10 = "AstromicTable10";
	public static final String TABLE_NAME11 = "AstromicTable11";
	public static final String TABLE_NAME12 = "AstromicTable12";
	public static final String TABLE_NAME13 = "AstromicTable13";
	public static final String TABLE_NAME14 = "AstromicTable14";
	public static final String TABLE_NAME15 = "AstromicTable15";
	public static final String TABLE_NAME16 = "AstromicTable16";
	/**
	 * onCreate spells this table literally as DeviceInfo, so the constant and the SQL must change
	 * together.
	 */
	public static final String Device_INFO = "DeviceInfo";

	/**
	 * No SQL runs here; the helper opens the file lazily, on the first request for a readable or
	 * writable database.
	 */
	public FtDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Uses the fixed file name and version with the default cursor factory (null).
	 */
	public FtDatabaseHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called by the helper only when the file has no schema yet, inside a transaction it opens, so
	 * a failing statement leaves no table behind and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One buffer serves all seventeen statements; it is emptied with delete(0, length) before
		// each new one, because a leftover prefix would turn the next CREATE into invalid SQL.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE [AstromicTable1] (");
		// AUTOINCREMENT makes SQLite record the largest id ever issued in sqlite_sequence, so ids
		// of deleted rows are not reused; MasterID is an alias of the rowid.
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// SMALLINT sets no width in SQLite; the declared type only gives INTEGER affinity, so
		// values beyond 16 bits are still stored.
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		// SQLite stores INTEGER values as signed integers of up to 8 bytes.
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());
		
		// This block repeats table 1's columns exactly, as do the blocks for tables 3 to 16; a
		// column change made in one block does not reach the others, so each must be edited
		// separately.
		sb.append("CREATE TABLE [AstromicTable2] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable3] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable4] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable5] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable6] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable7] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable8] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable9] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable10] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable11] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable12] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable13] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable14] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable15] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());
		sb.append("CREATE TABLE [AstromicTable16] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[iStartYear] SMALLINT,");
		sb.append("[iStartMonths] SMALLINT,");
		sb.append("[iStartDay] SMALLINT,");
		sb.append("[iStartTimes] INTEGER,");
		sb.append("[iEndYear] SMALLINT,");
		sb.append("[iEndMonths] SMALLINT,");
		sb.append("[iEndDay] SMALLINT,");
		sb.append("[iEndTimes] INTEGER)");
		db.execSQL(sb.toString());
		
		/* Device info table */
		sb.delete(0, sb.length());
		// The device table has its own layout: text columns for identifiers and addresses, integer
		// columns for the flag and port, and a BLOB column that stores raw bytes unchanged.
		sb.append("CREATE TABLE [DeviceInfo] (");
		sb.append("[MasterID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// VARCHAR without a length gives TEXT affinity; SQLite enforces no maximum length.
		sb.append("[DeviceId] VARCHAR,");
		sb.append("[AstromicTable] VARCHAR,");
		sb.append("[DerectLinkFlag] INTEGER,");
		sb.append("[devIP] VARCHAR,");
		sb.append("[devPort] INTEGER,");
		sb.append("[p2pIP] VARCHAR,");
		sb.append("[cmsIP] VARCHAR,");
		sb.append("[p2pIP_Sec] VARCHAR,");
		// The statement has no trailing semicolon, which execSQL does not require for a single
		// statement.
		sb.append("[Setting] BLOB)");
		db.execSQL(sb.toString());
	}

	/**
	 * The helper calls this on every open, after any onCreate or onUpgrade has finished.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Called when the stored version is lower than the requested one, for example 1 stored and 2
	 * requested; it drops instead of migrating, so every row in all seventeen tables is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME1);
		// i runs from 2 to 16 because table 1 was already dropped through its constant; IF EXISTS
		// keeps the upgrade from failing when a table is missing.
		for (int i = 2; i <= 16; i++) db.execSQL("DROP TABLE IF EXISTS AstromicTable" + i);
		db.execSQL("DROP TABLE IF EXISTS " + Device_INFO);
		// Runs in the same transaction the helper opened for the upgrade, so the drops and the
		// rebuild commit together.
		onCreate(db);
	}

}
