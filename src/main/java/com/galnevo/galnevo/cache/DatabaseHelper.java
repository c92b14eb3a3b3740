/*
 * Creates and upgrades a local SQLite cache of three tables through Android's SQLiteOpenHelper,
 * which calls onCreate on first open and onUpgrade when the stored version is lower than the
 * constructor's version. Only the step from version 1 to 2 is handled.
 */
package com.galnevo.galnevo.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


	
	public DatabaseHelper(Context context,String name, int version){
		super(context, name, null, version);
	}
	/**
	 * Each table gets an autoincrement _id key; projectlist and msglist mostly reuse the field
	 * names of the project and message beans.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//项目列表
		db.execSQL("create table projectlist(_id integer primary key autoincrement, msg text, portion integer," +
				"description text,starttime " +
				"text,revealurl text,rateOfReturn text," +
				"total integer,whether integer,id " +
				"integer,holdtime text," +
				"TYPE text,proNumber text,protocolurl text," +
				"image text,amount text,createtime text," +
				"restday integer,nature text,maxamount text," +
				"endtime text,synopsis text,gather text,sort " +
				"integer,appiocount integer,earnings integer," +
				"merchantid text,name text,buying integer," +
				"maxPortion integer,payChannel text,timemsg text," +
				"status integer);");
		//消息列表
		db.execSQL("create table msglist (_id integer primary key autoincrement,channels text,outlink text,description text,"
				+ "id integer,title text,hot integer,headpic text,like integer,read integer,updatetime text,localread integer);");
		db.execSQL("create table myinfo(_id integer primary key autoincrement,nickname text,mobile text,allinvest text,incomerecord text,booked text,investrecord text," +
				"investsuccess text,name text,idcard text,amount text,gain text,icon text,redCount text,vip text,recommenderAccount text,userid text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair, such as 1 to 3, falls through and changes nothing.
		if(oldVersion == 1 && newVersion== 2){
			// Exceptions from adding the column are caught and dropped, so the upgrade still
			// finishes; SQLite raises one, for example, when the column already exists.
			try {
				addRecommenderAccountColumn(db);
			}catch(Exception e){
				// 升级失败时忽略
			}
		}
	}

	/**
	 * 在myinfo表添加recommenderAccount字段
	 * @param db SQLiteDatabase
	 */
	public void addRecommenderAccountColumn(SQLiteDatabase db){
		db.execSQL("alter table myinfo add recommenderAccount text");
		ContentValues values = new ContentValues();
		values.put("recommenderAccount", "");
		// A null where clause updates every existing row, so old rows hold an empty string rather
		// than null.
		db.update("myinfo", values, null, null);
	}

}
