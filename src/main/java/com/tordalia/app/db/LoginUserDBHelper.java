/*
 * Keeps remembered logins in one SQLite table, one row per username, and lists them newest first.
 * The base helper is configured through the overridden name, version, create and drop hooks, and
 * the public methods then work on its mDb handle. insertOrUpdateUser stamps each save with the
 * current time, and getAllUsers sorts on that stamp, so the user saved most recently comes first.
 */
package com.tordalia.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class LoginUserDBHelper extends AbstractDatabaseHelper{
	public static final String TABNAME = "loginusertable";
	public static final  String ROW_ID = "_id";
	public static final String ROW_USERNAME = "username";
	public static final  String ROW_PASSWORD = "password";
	public static final String ROW_LOGINTIME="logintime";
	public static final String ROW_ACTIVEUSER="activeuser";
	public static final int loginuserVersion  = 100;

	@Override
	protected String getTag() {
		return "loginuserDbtag";
	}
	@Override
	protected int getDatabaseVersion() {
		return loginuserVersion;
	}
	@Override
	protected String[] createDBTables() {
		// The username column uses COLLATE NOCASE, so the name lookups in deleteUser and
		// insertOrUpdateUser ignore letter case: deleting "Ann" also removes a row stored as
		// "ann".
		return new String[]{"create table if not exists " + TABNAME + " ("+ ROW_ID +" Integer primary key AUTOINCREMENT" + ", "+ 
				ROW_USERNAME + " varchar COLLATE NOCASE"+","+ ROW_PASSWORD + " varchar"+","+ROW_LOGINTIME+ " date"+","+
				ROW_ACTIVEUSER+" Integer"+")"} ;
	}

	@Override
	protected String[] dropDBTables() {
		return new String[]{"Drop table if exists " + TABNAME};
	}

	public ArrayList<LoginInfo> getAllUsers(){
		ArrayList<LoginInfo> users = new ArrayList<LoginInfo>();

		Cursor cursor = null;
		try {
			// Only the name and password columns are read, and sorting by logintime descending
			// puts the latest save first. If an error occurs part-way, it is printed and the rows
			// read so far are still returned.
			cursor = mDb.query(TABNAME, new String[] { ROW_USERNAME,ROW_PASSWORD }, null, null,null,null, ROW_LOGINTIME+" desc");
			startManagingCursor(cursor);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(ROW_USERNAME));
				String password = cursor.getString(cursor.getColumnIndex(ROW_PASSWORD));
				LoginInfo info=new LoginInfo(username, password);
				users.add(info);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return users;
	}
	
	public void deleteUser(String user){
		if (mDb.isOpen()) {
			try {
				mDb.beginTransaction();
				mDb.delete(TABNAME, ROW_USERNAME + "=?", new String[] { user });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// endTransaction runs even after an exception, but a failed delete never reaches
			// setTransactionSuccessful, so it is rolled back.
			mDb.endTransaction();
		}
	}
	
	public void insertOrUpdateUser(LoginInfo info) {
		if (info != null) {
			mDb.beginTransaction();
			Cursor cursor = null;
			try {
				// The existing row is looked up by name first, so saving the same user again
				// updates that row instead of adding a second one.
				cursor=mDb.query(TABNAME, new String[]{ROW_ID}, ROW_USERNAME+"=?", new String[]{info.getName()}, null, null, null);
				startManagingCursor(cursor);
				ContentValues v = new ContentValues();
				v.put(ROW_USERNAME, info.getName());
				v.put(ROW_PASSWORD, info.getPassword());
				// The time is stored in milliseconds since the epoch, and getAllUsers orders on
				// this value.
				v.put(ROW_LOGINTIME, System.currentTimeMillis());
				// Every save writes activeuser as 0.
				v.put(ROW_ACTIVEUSER, 0);
				if (cursor.moveToFirst()) {
					mDb.update(TABNAME, v, ROW_USERNAME+"=?", new String[]{info.getName()});
				} else {
					mDb.insert(TABNAME, null, v);
				}
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor!=null) {
					cursor.close();
				}
			}
			// The insert or update is committed only if setTransactionSuccessful was reached.
			// Otherwise it is rolled back, and the exception is only printed.
			mDb.endTransaction();
		}
	}

	@Override
	protected String getDataBaseName() {
		return "loginuserdb";
	}

}
