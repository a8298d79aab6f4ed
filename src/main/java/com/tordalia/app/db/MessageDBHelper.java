/*
 * Stores app messages in one SQLite table, each row tagged with a user name. Every list, bulk
 * delete and unread count filters on the current user, taken from MyApplication.getPref().username
 * in lowercase. insert stores msg.user exactly as given, so those filters only find the row when
 * that value is already lowercase. Each write runs in a transaction that is committed only when
 * setTransactionSuccessful is reached. Exceptions are printed and swallowed, so callers see empty
 * lists or unchanged data instead of errors. The isread flag uses 0 for unread; updateRead changes
 * it by _id, and the two query methods count rows where it is 0.
 */
package com.tordalia.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tordalia.app.MyApplication;

import java.util.ArrayList;

public class MessageDBHelper extends AbstractDatabaseHelper{
	public static final String TABNAME = "messagetable";
	public static final  String ROW_ID = "_id";
	public static final String ROW_USER="user";
	public static final String ROW_ISREAD="isread";
	public static final String ROW_MSGTYPE="msgtype";
	public static final String ROW_MSGBODY="msgbody";
	public static final String ROW_LOCALTIME="localtime";
	@Override
	protected String getDataBaseName() {
		return "messagedb";
	}

	@Override
	protected String getTag() {
		return "messageDbtag";
	}
	@Override
	protected int getDatabaseVersion() {
		return 1;
	}
	
	@Override
	protected String[] createDBTables() {
		return new String[]{"create table if not exists " + TABNAME + " ("+ ROW_ID +" Integer primary key AUTOINCREMENT" + ", "+ ROW_USER + " varchar(255)"
				+","+ ROW_ISREAD + " Integer"+","+ ROW_MSGTYPE + " Integer"+","+ ROW_MSGBODY + " varchar(255)"+","+ ROW_LOCALTIME + " varchar(255)"+")"};
	}

	@Override
	protected String[] dropDBTables() {
		return new String[]{"Drop table if exists " + TABNAME};
	}
	
	public ArrayList<MessageInfo> getAllMessage() {
		ArrayList<MessageInfo> msgs = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			// Rows come back newest first by autoincrement id, because localtime is stored as text
			// and is not used for ordering.
			cursor = mDb.query(TABNAME, null, ROW_USER+"=?", new String[]{MyApplication.getPref().username.toLowerCase()},  null, null, ROW_ID+" desc");
			startManagingCursor(cursor);
			while (cursor.moveToNext()) {
				MessageInfo info=new MessageInfo();
				info._id=cursor.getString(cursor.getColumnIndex(ROW_ID));
				info.user=cursor.getString(cursor.getColumnIndex(ROW_USER)).toLowerCase();
				info.msgbody = cursor.getString(cursor.getColumnIndex(ROW_MSGBODY));
				info.msgtype=cursor.getInt(cursor.getColumnIndex(ROW_MSGTYPE));
				info.isread=cursor.getInt(cursor.getColumnIndex(ROW_ISREAD));
				info.localtime=cursor.getString(cursor.getColumnIndex(ROW_LOCALTIME));
				msgs.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return msgs;
	}
	
	public ArrayList<MessageInfo> getTypeMessage(String msgtype) {
		ArrayList<MessageInfo> msgs = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			// msgtype arrives as text, for example "2". The column's Integer affinity makes it
			// match a stored 2.
			cursor = mDb.query(TABNAME, null, ROW_USER+"=? and "+ROW_MSGTYPE+"=?", new String[]{MyApplication.getPref().username.toLowerCase(),msgtype}, null, null, ROW_ID+" desc");
			startManagingCursor(cursor);
			while (cursor.moveToNext()) {
				MessageInfo info=new MessageInfo();
				info._id=cursor.getString(cursor.getColumnIndex(ROW_ID));
				info.user=cursor.getString(cursor.getColumnIndex(ROW_USER)).toLowerCase();
				info.msgbody = cursor.getString(cursor.getColumnIndex(ROW_MSGBODY));
				info.msgtype=cursor.getInt(cursor.getColumnIndex(ROW_MSGTYPE));
				info.isread=cursor.getInt(cursor.getColumnIndex(ROW_ISREAD));
				info.localtime=cursor.getString(cursor.getColumnIndex(ROW_LOCALTIME));
				msgs.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return msgs;
	}
	
	public void deleteMsg(String _id){
		if (mDb.isOpen()) {
			try {
				mDb.beginTransaction();
				// The delete matches only the row id, so it is not limited to the current user.
				mDb.delete(TABNAME, ROW_ID + "=?", new String[] { _id });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	
	public void deleteAll(){
		if (mDb.isOpen()) {
			mDb.beginTransaction();
			try{
				// Only the current user's messages are removed, and other users' rows stay.
				mDb.delete(TABNAME, ROW_USER + "=?", new String[] { MyApplication.getPref().username.toLowerCase() });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	
	public void deleteMsgType(String msgType){
		if (mDb.isOpen()) {
			mDb.beginTransaction();
			try{
				mDb.delete(TABNAME, ROW_USER + "=? and "+ROW_MSGTYPE+"=?", new String[] { MyApplication.getPref().username.toLowerCase(),msgType });
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}

	public void insert(MessageInfo msg) {
		if (msg != null) {
			mDb.beginTransaction();
			try {
				ContentValues v = new ContentValues();
				v.put(ROW_USER, msg.user);
				v.put(ROW_MSGTYPE, msg.msgtype);
				v.put(ROW_ISREAD, msg.isread);
				v.put(ROW_MSGBODY, msg.msgbody);
				v.put(ROW_LOCALTIME, msg.localtime);
				// num is the new row id, or -1 if the insert failed. It is logged either way.
				long num=mDb.insert(TABNAME, null, v);
				mDb.setTransactionSuccessful();
				Log.e("MessageService", "dbhelp insert---"+num);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	
	public void updateRead(MessageInfo msg,int isRead) {
		if (msg != null) {
			mDb.beginTransaction();
			try {
				ContentValues v = new ContentValues();
				v.put(ROW_ISREAD,isRead);
				// Only isread changes. The row is found by msg._id, so msg should come from
				// getAllMessage or getTypeMessage, which fill that field.
				mDb.update(TABNAME, v, ROW_ID+"=?", new String[]{msg._id});
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}
	
	public int queryHasUnread(){
		Cursor cursor = null;
		// With no user name the method returns -1 before touching the database.
		if (MyApplication.getPref().username==null||MyApplication.getPref().username.equals("")) {
			return -1;
		}
		try {
			cursor = mDb.query(TABNAME, null, ROW_ISREAD+"=? and "+ROW_USER+"=?", new String[]{"0",MyApplication.getPref().username.toLowerCase()}, null, null, null);
			// The result is the unread count, or -1 when there are none: 3 unread rows return 3,
			// and 0 unread rows return -1. A caller therefore sees the same value for no messages,
			// no user and an error.
			if (cursor.getCount()>0) {
				return cursor.getCount();
			}else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
		}
		
		return -1;
	}
	
	public int queryUnread(String msgType){
		Cursor cursor = null;
		int num=0;
		// Unlike queryHasUnread, this method returns 0 both when there is no user and when nothing
		// matches.
		if (MyApplication.getPref().username==null||MyApplication.getPref().username.equals("")) {
			return num;
		}
		try {
			// The method counts rows for this user and type whose isread is "0", meaning unread.
			cursor = mDb.query(TABNAME, null, ROW_ISREAD+"=? and "+ROW_USER+"=? and "+ROW_MSGTYPE+"=?", new String[]{"0",MyApplication.getPref().username.toLowerCase(),msgType}, null, null, null);
			num=cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		return num;
	}
}
