/*
 * Wraps SQLiteOpenHelper so that each subclass supplies only its database name, version and table
 * SQL. open builds the helper and opens a writable database, which runs the create statements on
 * first use. close closes every registered cursor before closing the helper. Callers use mDb only
 * between open and close.
 */
package com.tordalia.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's database helpers: a subclass names its database and gives the SQL that
 * creates and drops its tables.
 */
public abstract class AbstractDatabaseHelper {

	protected SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private List<Cursor> mCursors = new ArrayList<Cursor>();

	protected abstract String getTag();

	protected abstract String getDataBaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	public void open(Context context) {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		for (Cursor cursor : mCursors) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		mCursors.clear();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * The cursor is closed by close() at the latest.
	 */
	public void startManagingCursor(Cursor cursor) {
		if (cursor != null) {
			mCursors.add(cursor);
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The abstract name and version methods are called here, during open, so a subclass
			// must be able to answer them by then.
			super(context, getDataBaseName(), null, getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : createDBTables()) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upward version change drops every table and recreates them empty, so stored rows
			// are lost. For example, a database stored at version 1 and opened with version 2 ends
			// up with fresh tables.
			Log.w(getTag(), "upgrade " + oldVersion + " -> " + newVersion + ", tables are dropped");
			for (String sql : dropDBTables()) {
				db.execSQL(sql);
			}
			onCreate(db);
		}
	}
}
