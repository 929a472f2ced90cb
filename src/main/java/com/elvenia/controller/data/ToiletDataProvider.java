/*
 * Stores per-user toilet settings in one SQLite table, each row holding wash, bidet and
 * strong-wash values, drying, seat and massage settings, a user index and a user name. The
 * constructor opens a writable database at once, creating the table on first use and dropping and
 * recreating it on a version change, which discards stored rows. Insert and update copy the same
 * ToiletStateData getters into columns; update and one delete match on the user column, the other
 * delete on the row id. Reads return cursors over all rows or rows with a given user name, and
 * close releases the helper.
 */
package com.elvenia.controller.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvenia.controller.data.ToiletStateData;

public class ToiletDataProvider {
	/**
	 * Each key must match a column name in DATABASE_CREATE.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USER = "user";
	public static final String KEY_WASH_WATERTEMP = "wash_watertemp";
	public static final String KEY_WASH_WATERFLOW = "wash_waterflow";
	public static final String KEY_WINDTEMP = "windtemp";
	public static final String KEY_USRMODE ="usrmode";
	public static final String KEY_WASH_NOZZLEPOS = "wash_nozzlePos";
	public static final String KEY_BIDET_WATERTEMP = "bidet_watertemp";
	public static final String KEY_BIDET_WATERFLOW = "bidet_waterflow";
	public static final String KEY_BIDET_NOZZLEPOS = "bidet_nozzlePos";
	public static final String KEY_STRONG_WATERTEMP = "strong_watertemp";
	public static final String KEY_STRONG_WATERFLOW = "strong_waterflow";
	public static final String KEY_STRONG_NOZZLEPOS = "strong_nozzlePos";
	public static final String KEY_SEATTEMP = "seattemp";
	public static final String KEY_MASSAGEMODE = "massageMode";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_WINDPOS = "windpos";
	public static final String KEY_MOVEDRY = "movedry";


	private static final String DATABASE_NAME = "SucciBluetoothController";
	private static final String DATABASE_TABLE = "titles";
	/**
	 * Raising this value triggers onUpgrade, which drops the table.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Neither user nor username is unique, so the table can hold several rows for the same user.
	 */
	private static final String DATABASE_CREATE = "create table titles (_id integer primary key "
			+ "autoincrement, "
			+ "user integer, " 
			+ "username text," 
			+ "wash_watertemp integer,"  
			+ "wash_waterflow integer," 
			+ "wash_nozzlePos integer," 
			+ "bidet_watertemp integer," 
			+ "bidet_waterflow integer," 
			+ "bidet_nozzlePos integer," 
			+ "strong_watertemp integer," 
			+ "strong_waterflow integer," 
			+ "strong_nozzlePos integer," 
			+ "windtemp integer,"
			+ "seattemp integer,"	
			+ "massageMode integer," 
			 + "  windpos integer,"
			 + "movedry integer"
			 + ");";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public ToiletDataProvider(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		// Any table creation or upgrade by the helper happens here, when the provider is
		// constructed.
		db = DBHelper.getWritableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			
			// Every stored setting is lost on a version change; no data is migrated.
			db.execSQL("DROP TABLE IF EXISTS titles");
			onCreate(db);
		}
	}    
	
	public void close() {
		// Closes the database opened in the constructor; the provider should not be used
		// afterwards.
		DBHelper.close();
	}

	//---删除所有数据---
	public boolean deleteAll() {
		int doneDelete =  db.delete(DATABASE_TABLE,null,null);
		// True only if at least one row was removed; an empty table gives false.
		return doneDelete > 0;
	}

	/**
	 * An int argument selects this overload and matches the user column; a long argument selects
	 * the row-id version below.
	 */
	public boolean deleteTitle(int user) {
		int doneDelete = db.delete(DATABASE_TABLE, KEY_USER + "=" + user, null);
		return doneDelete > 0;
	}

   //---删除记录
	public boolean deleteTitle(long rowId) {
		int doneDelete =  db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
		return doneDelete > 0;
	}
    //---获取所有记录
	public Cursor getAllTitles() {
		// All columns of all rows in no defined order; the caller closes the cursor.
		return db.query(DATABASE_TABLE, null, null, null, null, null, null);
	}

	//---根据用户读取记录---
	public Cursor getByUser(String username) {
		// Distinct query on username; the cursor is moved to its first row, and on no match it is
		// empty, so callers must check its count before reading.
		Cursor mCursor = db.query(true, DATABASE_TABLE, null,
						KEY_USERNAME + "=?", new String[]{username}, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insertTitle(ToiletStateData userConfig) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WASH_WATERTEMP, userConfig.getWashTemperature());
		initialValues.put(KEY_WASH_WATERFLOW, userConfig.getWashFlow());
		initialValues.put(KEY_WINDTEMP, userConfig.getWindTemperature());
		initialValues.put(KEY_WASH_NOZZLEPOS, userConfig.getWashPosition());

		initialValues.put(KEY_BIDET_WATERTEMP, userConfig.getBidetTemperature());
		initialValues.put(KEY_BIDET_WATERFLOW, userConfig.getBidetFlow());
		initialValues.put(KEY_BIDET_NOZZLEPOS, userConfig.getBidetPosition());

		initialValues.put(KEY_STRONG_WATERTEMP, userConfig.getStrongTemperature());
		initialValues.put(KEY_STRONG_WATERFLOW, userConfig.getStrongFlow());
		initialValues.put(KEY_STRONG_NOZZLEPOS, userConfig.getStrongPosition());

		initialValues.put(KEY_MASSAGEMODE, userConfig.getMassageMode());
		initialValues.put(KEY_SEATTEMP, userConfig.getSeatTemperature());

		initialValues.put(KEY_USER, userConfig.getUserIndex());
		initialValues.put(KEY_WINDPOS, userConfig.getDryingNozzlePosition());
		initialValues.put(KEY_MOVEDRY, userConfig.getMoveDryingMode());
		initialValues.put(KEY_USERNAME, userConfig.getUserName());
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	//---根据用户更新记录---
	public boolean updateTitle(ToiletStateData userConfig) {	
		ContentValues args = new ContentValues();
		args.put(KEY_WASH_WATERTEMP, userConfig.getWashTemperature());
		args.put(KEY_WASH_WATERFLOW, userConfig.getWashFlow());
		args.put(KEY_WINDTEMP, userConfig.getWindTemperature());
		args.put(KEY_WASH_NOZZLEPOS, userConfig.getWashPosition());

		args.put(KEY_BIDET_WATERTEMP, userConfig.getBidetTemperature());
		args.put(KEY_BIDET_WATERFLOW, userConfig.getBidetFlow());
		args.put(KEY_BIDET_NOZZLEPOS,userConfig.getBidetPosition());

		args.put(KEY_STRONG_WATERTEMP, userConfig.getStrongTemperature());
		args.put(KEY_STRONG_WATERFLOW, userConfig.getStrongFlow());
		args.put(KEY_STRONG_NOZZLEPOS, userConfig.getStrongPosition());

		args.put(KEY_MASSAGEMODE, userConfig.getMassageMode());
		args.put(KEY_SEATTEMP, userConfig.getSeatTemperature());

		args.put(KEY_USER, userConfig.getUserIndex());
		args.put(KEY_WINDPOS, userConfig.getDryingNozzlePosition());
		args.put(KEY_MOVEDRY, userConfig.getMoveDryingMode());
		args.put(KEY_USERNAME, userConfig.getUserName());
		
		// Overwrites every row whose user column equals the config's index; returns false without
		// inserting when no such row exists.
		return db.update(DATABASE_TABLE,args, KEY_USER + "=" + userConfig.getUserIndex(), null) > 0;
	}
}
