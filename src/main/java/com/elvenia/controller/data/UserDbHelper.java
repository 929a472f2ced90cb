/*
 * Opens the app's SQLite file and creates the one-key table and the per-user toilet table, each
 * holding a serialized object next to its name.
 */
package com.elvenia.controller.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper{

	/*保存一键设置信息*/
	String onekeyInfoCreate = "create table if not exists onekeyinfo(_id integer primary key "
			+ "autoincrement,"
			+ "classtabledata text,"
			+ "onekeyname text)";
	/*用户马桶设置信息*/
	String toiletInfoCreate = "create table if not exists toiletinfo(_id integer primary key "
			+ "autoincrement,"
			+ "classtabledata text,"
			+ "username text)";
	
	private static UserDbHelper dbhelper;
	private UserDbHelper(Context context) {
		// Database file name and schema version 2; raising the version runs onUpgrade.
		super(context, "datebase.db", null, 2);
	}

	public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Lazy singleton without locking; the first context passed is kept and later ones are ignored.
	 */
	public static UserDbHelper getInstens(Context context)
	{
		if(dbhelper == null)
		{
			dbhelper = new UserDbHelper(context);
		}
		return dbhelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(onekeyInfoCreate);
		db.execSQL(toiletInfoCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only onekeyinfo is dropped, so its rows are lost on upgrade while toiletinfo rows
		// survive. The if-not-exists creates then leave existing tables untouched.
		db.execSQL("DROP TABLE IF EXISTS "+"onekeyinfo");
		db.execSQL(onekeyInfoCreate);
		db.execSQL(toiletInfoCreate);
	}

}
