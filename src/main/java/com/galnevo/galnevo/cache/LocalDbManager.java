/*
 * Stores app data locally in two ways. Static methods save and load ProjectDetail and
 * GET_NOTICE_PIC beans through the application's shared DbUtils, logging any DbException instead
 * of throwing it. Instance methods, reached through the singleton from getInstance, use raw SQLite
 * through a helper opened on "project_list_db" at version 2. These cover a table of push messages
 * and a table of per-user profile rows. Profile values are encrypted with StringCipher, keyed by
 * the user id as a decimal string, and the userid column is stored encrypted too, so every lookup,
 * update and delete on that table encrypts the id again to match the stored text. Message reads
 * copy each cursor row into a JPushContent by column name.
 */
package com.galnevo.galnevo.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.GET_NOTICE_PIC;
import com.galnevo.galnevo.bean.JPushContent;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.bean.ProjectDetail;
import com.galnevo.galnevo.util.StringCipher;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalDbManager {

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static LocalDbManager instance;

	/**
	 * Table names are joined into SQL text by concatenation, because "?" placeholders can bind
	 * only values, not identifiers.
	 */
	private static final String MSG_LIST_TABLE = "msglist";
	private static final String MY_INFO_TABLE = "myinfo";
	private static final String AD_INFO_TABLE = "adinfo";
    
    private DatabaseHelper dbHelper; // SQLiteOpenHelper
    
    private LocalDbManager(Context c){
    	dbHelper = new DatabaseHelper(c, "project_list_db", 2);
    }
    
    /**
     * Synchronized so that concurrent first calls still build a single instance; only the Context
     * from the first call reaches the helper, and later Context arguments are ignored.
     */
    public static synchronized LocalDbManager getInstance(Context c){
    	if (instance == null)
    		instance = new LocalDbManager(c);
    	return instance;
    }
    
    /**
     * A DbException is logged and swallowed, so the caller gets no sign that the save failed.
     */
    public static void saveProjectDetail(ProjectDetail detail) {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	try {
			db.save(detail);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
    }
    
    public static void saveProjectDetails(List<ProjectDetail> details) {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	try {
			db.saveAll(details);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Removes every ProjectDetail row; the same catch-and-log handling applies.
     */
    public static void clearProjectDetails() {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	try {
			db.deleteAll(ProjectDetail.class);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}	
    }
    
    public static void queryProjectDetails(List<ProjectDetail> details) {
    	DbUtils db = AApplication.getInstance().getDbUtils();
		try {
			db.findAll(ProjectDetail.class);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Returns an empty list when findAll gives null, but returns null if a DbException is caught,
     * so callers must check for null.
     */
    public static List<ProjectDetail> getProjectDetails() {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	List<ProjectDetail> details = null;
    	
		try {
			details = db.findAll(ProjectDetail.class);
			if (details == null) {
				details = new ArrayList(); 
			}
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return details;
    }
    
    
    /**
     * Each call inserts a new row, so saving the same message twice leaves two rows with the same
     * id; "_id" is passed as the null-column hack for the insert.
     */
    public void saveMessage(JPushContent eContent) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("channels", eContent.channels);
    	values.put("outlink", eContent.outlink);
    	values.put("id", eContent.id);
    	values.put("title", eContent.title);
    	values.put("hot", eContent.hot);
    	values.put("headpic", eContent.headpic);
    	values.put("like", eContent.like);
    	values.put("description", eContent.description);
    	values.put("updatetime", eContent.updatetime);
    	values.put("localread", eContent.localread);

    	db.insert(MSG_LIST_TABLE, "_id", values);

    }

	
	/**
	 * page is zero-based: for page 2 and count 10 the bound values are limit "10" and offset "20",
	 * giving the 21st to 30th rows when ordered by _id from highest down.
	 */
	public List<JPushContent> getMessagePage(int page, int count){
		List<JPushContent> result = new ArrayList<JPushContent>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery(
				" select * from " + MSG_LIST_TABLE + " order by _id desc limit ? offset ?;", 
				new String[]{count + "", (page * count) + ""});
		
		while (cursor.moveToNext()) {
			JPushContent m = new JPushContent();

			m.channels = cursor.getString(cursor.getColumnIndex("channels"));
			m.description = cursor.getString(cursor.getColumnIndex("description"));
			m.id = cursor.getInt(cursor.getColumnIndex("id"));
			m.title = cursor.getString(cursor.getColumnIndex("title"));
			m.hot = cursor.getInt(cursor.getColumnIndex("hot"));
			m.headpic = cursor.getString(cursor.getColumnIndex("headpic"));
			m.like = cursor.getInt(cursor.getColumnIndex("like"));
			m.read = cursor.getInt(cursor.getColumnIndex("read"));
			m.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			m.outlink = cursor.getString(cursor.getColumnIndex("outlink"));
			m.localread = cursor.getInt(cursor.getColumnIndex("localread"));
			
			result.add(m);
		}
		
		cursor.close();
		
		return result;
	}

	
	/**
	 * No ORDER BY, so the rows come back in whatever order SQLite scans them, unlike the
	 * _id-descending order of getMessagePage.
	 */
	public List<JPushContent> getAllMessages() {
		List<JPushContent> result = new ArrayList<JPushContent>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(MSG_LIST_TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			JPushContent m = new JPushContent();

			m.channels = cursor.getString(cursor.getColumnIndex("channels"));
			m.description = cursor.getString(cursor.getColumnIndex("description"));
			m.id = cursor.getInt(cursor.getColumnIndex("id"));
			m.title = cursor.getString(cursor.getColumnIndex("title"));
			m.hot = cursor.getInt(cursor.getColumnIndex("hot"));
			m.headpic = cursor.getString(cursor.getColumnIndex("headpic"));
			m.like = cursor.getInt(cursor.getColumnIndex("like"));
			m.read = cursor.getInt(cursor.getColumnIndex("read"));
			m.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
			m.outlink = cursor.getString(cursor.getColumnIndex("outlink"));
			m.localread = cursor.getInt(cursor.getColumnIndex("localread"));

			result.add(m);
		}
		
		cursor.close();
		return result;
	}

	
	/**
	 * Matches the message's own id column rather than _id, so every stored copy with that id is
	 * removed.
	 */
	public void deleteMessage(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(MSG_LIST_TABLE, " id = ?", new String[]{id + ""});
	}
	
	/**
	 * Deletes every message row; a null where clause matches all rows.
	 */
	public void clearMessages() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(MSG_LIST_TABLE, null, null);
	}


	/**
	 * count(*) always yields exactly one row; the result is true when at least one message has
	 * localread equal to 0. Rows where localread is NULL do not match "=?" and are not counted.
	 */
	public boolean hasUnreadMessages() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery(
				" select count(*) from " + MSG_LIST_TABLE + " where localread=?;", 
				new String[]{0 + ""});
		boolean ret = false;
		while (cursor.moveToNext()) {
			int c = cursor.getInt(0);
			if (c > 0) {
				ret = true;
				break;
			}
		}
		
		cursor.close();

		return ret;
	}


	/**
	 * No where clause, so every message row is set to localread 1, including rows that were
	 * already read.
	 */
	public void markMessagesRead() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues mycontentValues = new ContentValues();
		mycontentValues.put("localread", 1);
		
		db.update(MSG_LIST_TABLE, mycontentValues, null, null);
		
	}
	
	
	
	/**
	 * The user id as a decimal string (for example 42 becomes "42") is the cipher key for every
	 * column, and, encrypted with itself, the stored userid value that later lookups match.
	 */
	public void saveMyInfo(MyInfo myInfo) {
		String password = myInfo.getUserid() + "";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clears any earlier row for this user, stored with either an encrypted or a plain userid,
		// before the insert. This leaves one row per user, provided encrypting the same id always
		// gives the same text.
		db.delete(MY_INFO_TABLE, " userid=?", new String[]{StringCipher.encrypt(password, password)});
		db.delete(MY_INFO_TABLE, " userid=?", new String[]{password + ""});
		ContentValues values = new ContentValues();
		values.put("nickname", StringCipher.encrypt(myInfo.getNickname(), password));
		values.put("mobile", StringCipher.encrypt(myInfo.getMobile(), password));
		values.put("allinvest", StringCipher.encrypt(myInfo.getAllInvest(), password));
		values.put("incomerecord", StringCipher.encrypt(myInfo.getIncomeRecord(), password));
		// Numeric fields are turned into strings with + "" before encryption and are parsed back
		// in getMyInfo.
		values.put("booked", StringCipher.encrypt(myInfo.getBooked() + "", password));
		values.put("investrecord", StringCipher.encrypt(myInfo.getInvestRecord() + "", password));
		values.put("investsuccess", StringCipher.encrypt(myInfo.getInvestSuccess() + "", password));
		values.put("idcard", StringCipher.encrypt(myInfo.getIdcard(), password));
		values.put("userid", StringCipher.encrypt(myInfo.getUserid() + "", password));
		values.put("icon", StringCipher.encrypt(myInfo.getIcon(), password));
		values.put("allinvest", StringCipher.encrypt(myInfo.getAllInvest(), password));
		values.put("name", StringCipher.encrypt(myInfo.getName(), password));
		values.put("amount", StringCipher.encrypt(myInfo.getAmount() + "", password));
		values.put("gain", StringCipher.encrypt(myInfo.getGain() + "", password));
		values.put("redCount", StringCipher.encrypt(myInfo.getRedCount(), password));
		values.put("vip", StringCipher.encrypt(myInfo.getVip() + "", password));
		values.put("recommenderAccount", StringCipher.encrypt(myInfo.getRecommenderAccount() + "", password));
		
		db.insert(MY_INFO_TABLE, "_id", values);
	}
	
	/**
	 * Changes only redCount, finding the row by encrypting userId with itself as saveMyInfo does;
	 * if no row matches, nothing changes.
	 */
	public void updateRedCount(int redCount, int userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("redCount", StringCipher.encrypt(redCount + "", userId + ""));
		
		db.update(MY_INFO_TABLE, values, "userid=?", new String[]{StringCipher.encrypt(userId + "", userId + "")});	
	}
	
	// get by password
	public MyInfo getMyInfo(int password){
		// The argument is the user id. The method returns null when no row matches; if several
		// rows match, the last one read overwrites the fields of the earlier ones.
		MyInfo myInfo = null;
		
		String encrypted = StringCipher.encrypt(password + "", password + "");		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery(
				"select * from " + MY_INFO_TABLE + " where userid=?", 
				new String[]{encrypted + ""});
		
		// Debug log of the number of matching rows and the id searched for.
		LogUtils.d(cursor.getCount() + "+++===id= " + password);
		while (cursor.moveToNext()) {
			myInfo = new MyInfo();
			myInfo.setNickname(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("nickname")), password + ""));
			myInfo.setMobile(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("mobile")), password + ""));
			myInfo.setAllInvest(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("allinvest")), password + ""));
			myInfo.setIncomeRecord(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("incomerecord")), password + ""));
			// Integer fields fall back to 0 on any decrypt or parse failure. A null column becomes
			// the string "null" through + "", which cannot be parsed and so also gives 0.
			try {
				myInfo.setBooked(Integer.parseInt(StringCipher.decrypt((cursor.getString(cursor.getColumnIndex("booked"))) + "", password + "")));
			} catch (Exception e) {
				myInfo.setBooked(0);
			}
			try {
				myInfo.setInvestRecord(Integer.parseInt(StringCipher.decrypt((cursor.getString(cursor.getColumnIndex("investrecord"))) + "", password + "")));
			} catch (Exception e) {
				myInfo.setInvestRecord(0);
			}
			try {
				myInfo.setInvestSuccess(Integer.parseInt(StringCipher.decrypt((cursor.getString(cursor.getColumnIndex("investsuccess"))) + "", password + "")));
			} catch (Exception e) {
				myInfo.setInvestSuccess(0);
			}
			// String fields are decrypted and stored with no fallback, so whatever decrypt returns
			// is kept as is.
			myInfo.setIdcard(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("idcard")), password + ""));
			myInfo.setName(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("name")), password + ""));
			try {
				myInfo.setUserid(Integer.parseInt(StringCipher.decrypt((cursor.getString(cursor.getColumnIndex("userid"))) + "", password + "")));
			} catch (Exception e) {
				myInfo.setUserid(0);
			}
			myInfo.setAllInvest(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("allinvest")), password + ""));
			myInfo.setIcon(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("icon")), password + ""));
			
			// Unlike the integer fields, amount and gain have no try block, so a value that does
			// not parse as a double throws out of this method with the cursor still open.
			myInfo.setAmount(Double.parseDouble(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("amount")), password + "")));
			
			myInfo.setGain(Double.parseDouble(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("gain")), password + "")));
			
			try {
				myInfo.setVip(Integer.parseInt(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("vip")), password + "")));
			} catch (Exception e) {
				myInfo.setVip(0);
			}
			
			// redCount is stored back as a string, matching how saveMyInfo wrote it through
			// getRedCount.
			myInfo.setRedCount(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("redCount")), password + ""));
			
			myInfo.setRecommenderAccount(StringCipher.decrypt(cursor.getString(cursor.getColumnIndex("recommenderAccount")), password + ""));
			
		}
		// Closed after the loop so that the cursor is released once all rows are read.
		cursor.close();
		return myInfo;
	}

	// delete by password
	public void deleteMyInfo(int password) {
		// Matches only rows whose userid was stored encrypted; a row kept with a plain userid is
		// not removed here, whereas saveMyInfo deletes both forms.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(MY_INFO_TABLE, " userid=?", new String[]{StringCipher.encrypt(password + "", password + "")});
	}
	
	/**
	 * Appends the given notices through DbUtils; existing rows are not cleared first, so callers
	 * use clearNoticePics for that.
	 */
	public static void saveNoticePics(List<GET_NOTICE_PIC> notices) {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	try {
			db.saveAll(notices);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
    }
    

    /**
     * Removes every GET_NOTICE_PIC row; a DbException is logged and swallowed.
     */
    public static void clearNoticePics() {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	try {
			db.deleteAll(GET_NOTICE_PIC.class);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}	
    }

    
    /**
     * The list starts empty so that the caller gets an empty list if findAll throws; otherwise
     * findAll's result replaces it as returned.
     */
    public static List<GET_NOTICE_PIC> getNoticePics() {
    	DbUtils db = AApplication.getInstance().getDbUtils();
    	List<GET_NOTICE_PIC> notices = new ArrayList<GET_NOTICE_PIC>();
    	
		try {
			notices = db.findAll(GET_NOTICE_PIC.class);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return notices;
    }
}
