/*
 * Stores each user's ToiletStateData as a Java-serialized byte blob in the toiletinfo table of the
 * shared UserDbHelper database, keyed by the username column. getObject falls back to built-in
 * defaults, saveObject replaces a record by deleting and then inserting, and updateObject rewrites
 * the blob of existing rows. Each call opens and closes its own database handle.
 */
package com.elvenia.controller.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ToiletDataService {
	private static final String DATABASE_TABLE = "toiletinfo";
	Context context;
	public ToiletDataService(Context context) {
		this.context = context;
	}
	
	public void deleteObject(String userName) {
		SQLiteDatabase db = UserDbHelper.getInstens(context).getWritableDatabase();
		// The pattern wraps the name in %, so it removes every row whose username contains it.
		// Deleting "ann" also removes "joanne", and an empty name removes all rows.
		db.delete(DATABASE_TABLE, "username like ?", new String[] {"%"+userName+"%"});
		db.close();
	}
	
	/**
	 * These defaults differ from the ToiletStateData constructor: seat temperature is 3 instead of
	 * 2, all three massage modes are 1 instead of 0, and moving dry is 0 instead of 1.
	 */
	public ToiletStateData getDefaultToiletData(String userName) {
		ToiletStateData mToiletStateData = new ToiletStateData();
		mToiletStateData.setUserName(userName);

		mToiletStateData.setWashTemperature(2);
		mToiletStateData.setWashFlow(2);
		mToiletStateData.setWashPosition(2);
		
		mToiletStateData.setBidetTemperature(2);
		mToiletStateData.setBidetFlow(2);
		mToiletStateData.setBidetPosition(2);
		
		mToiletStateData.setStrongTemperature(2);
		mToiletStateData.setStrongFlow(2);
		mToiletStateData.setStrongPosition(2);
		
		mToiletStateData.setWindTemperature(2);	//烘干温度
		mToiletStateData.setDryingNozzlePosition(2);	//烘干臂档位
		mToiletStateData.setSeatTemperature(3);
		mToiletStateData.setMassageMode(1);	//默认第 1 模式
		mToiletStateData.setBidetMassageMode(1);	//默认第 1 模式
		mToiletStateData.setStrongMassageMode(1);	//默认第 1 模式
		mToiletStateData.setMoveDryingMode(0);
		
		return mToiletStateData;
	}

	public ToiletStateData getObject(String userName) {
		// The defaults stay the result when no row matches or reading fails, since the variable is
		// replaced only after readObject returns.
		ToiletStateData mToiletStateData = getDefaultToiletData(userName);

		SQLiteDatabase db = UserDbHelper.getInstens(context).getReadableDatabase();
		Cursor cur = db.rawQuery("select * from " + DATABASE_TABLE + " where " +
				"username like ? ", new String[] { "%" + userName + "%" });
		// Only the first returned row is read, and it may be any row whose name contains userName.
		if (cur != null && cur.moveToFirst()) {
			int iIndex = cur.getColumnIndex("classtabledata");
			byte[] data = cur.getBlob(iIndex);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				mToiletStateData = (ToiletStateData) ois.readObject();
				ois.close();
				bais.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cur.close();
		db.close();
		return mToiletStateData;
	}

	public void saveObject(ToiletStateData mToiletStateData) {
		// Deleting first keeps one row per name. The delete runs before serialization, so if
		// serialization then throws, the old row is gone and nothing replaces it.
		deleteObject(mToiletStateData.getUserName());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(mToiletStateData);
			oos.flush();
			byte[] data = baos.toByteArray();
			oos.close();
			baos.close();

			SQLiteDatabase db = UserDbHelper.getInstens(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("classtabledata", data);
			values.put("username", mToiletStateData.getUserName());
			db.insert(DATABASE_TABLE, null, values);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only rows that already exist. With no matching row nothing is stored, so a first
	 * save needs saveObject.
	 */
	public void updateObject(ToiletStateData mToiletStateData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(mToiletStateData);
			oos.flush();
			byte[] data = baos.toByteArray();
			oos.close();
			baos.close();

			SQLiteDatabase db = UserDbHelper.getInstens(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("classtabledata", data);
			db.update(DATABASE_TABLE, values, "username like ?", new String[] { "%" + mToiletStateData.getUserName() + "%" });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
