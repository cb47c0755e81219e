/*
 * Manages one SQLite file with two tables. downlist queues ads as raw JSON with a repeat counter
 * and start/end positions, and uplist maps an app id to an ad id and a main id. All the static
 * helpers share one lazily created UADBHelper. updateData inserts or updates rows by ad id,
 * readData parses each queued row, raises its counter and deletes invalid or over-limit rows, and
 * delUpTableForAppId turns an app name back into its ids.
 */
package com.fennetec.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fennetec.android.service.UAService;

import java.util.ArrayList;

/**
 * apk数据库
 */
public class UADBHelper extends SQLiteOpenHelper{

	/**
	 * The constructor does not open the file. The first getWritableDatabase call creates the
	 * database and runs onCreate.
	 */
	public UADBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}


	private static final String DB_NAME = "fennetec.db";
	private static final int VERSION = 1;
	/**
	 * This is the retry limit. readData keeps a row while its raised count is at most 15, and
	 * deleteDataForNum drops rows whose stored count is 15 or more.
	 */
	private static final int MAX_NUMBER = 15;
	
	public static final String TABLE_DOWN_LIST = "downlist";
	public static final String TABLE_UP_LIST = "uplist";
	
	public static final String TABLE_ID = "_id";
	public static final String DOWN_LIST_AD_ID = "ad_id";
	public static final String DOWN_LIST_NUMBER = "repeat_num";
	public static final String DOWN_LIST_START_POS = "start_pos";
	public static final String DOWN_LIST_END_POS = "end_pos";
	public static final String DOWN_LIST_CONTENT = "content";
	/**
	 * Reads look columns up by name through getColumnIndex, so the order of this array does not
	 * matter.
	 */
	public static final String[] DOWN_LIST_COM_ITEM =
		{TABLE_ID,DOWN_LIST_AD_ID,DOWN_LIST_NUMBER,DOWN_LIST_START_POS,DOWN_LIST_END_POS,DOWN_LIST_CONTENT};


	public static final String UP_LIST_AD_ID = "ad_id";
	public static final String UP_LIST_APPID = "app_id";
	public static final String UP_LIST_MAINID = "main_id";
	public static final String[] UP_LIST_COM_ITEM =
		{TABLE_ID,UP_LIST_AD_ID,UP_LIST_APPID,UP_LIST_MAINID};

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+TABLE_DOWN_LIST+"("
				+TABLE_ID+" integer primary key autoincrement,"
				+DOWN_LIST_AD_ID+" text,"
				+DOWN_LIST_NUMBER+" integer,"
				+DOWN_LIST_START_POS+" integer,"
				+DOWN_LIST_END_POS+" integer,"
				+DOWN_LIST_CONTENT+" text)");

		db.execSQL("create table "+TABLE_UP_LIST+"("
				+TABLE_ID+" integer primary key autoincrement,"
				+UP_LIST_AD_ID+" text,"
				+UP_LIST_APPID+" text,"
				+UP_LIST_MAINID+" text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables, losing every queued row, and then recreates them empty.
		db.execSQL("drop table "+TABLE_DOWN_LIST);
		db.execSQL("drop table "+TABLE_UP_LIST);
		onCreate(db);
	}

	private static UADBHelper uadbHelper = null;

	public static UADBHelper getSQLiteDBHelper(Context context){
		// The first Context passed in is the one the shared helper keeps, and later contexts are
		// ignored.
		if (uadbHelper == null) uadbHelper = new UADBHelper(context);
		return uadbHelper;
	}


	public static void deleteData(Context context,String ad_id){
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		db.delete(TABLE_DOWN_LIST, DOWN_LIST_AD_ID+"=?",new String[]{ad_id});
	}
	public static void deleteDataForNum(Context context){
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		db.delete(TABLE_DOWN_LIST, DOWN_LIST_NUMBER+">="+MAX_NUMBER,null);
	}
	public static void updateData(Context context,String ad_id,String content,int s_pos,int e_pos){
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		//查找数据库数据
		Cursor cursor = db.query(TABLE_DOWN_LIST, DOWN_LIST_COM_ITEM, DOWN_LIST_AD_ID+"=?", new String[]{ad_id}, null, null, null);
		//判断游标
		if (cursor != null && cursor.getCount() > 0) {
			//初始化游标
			cursor.moveToFirst();
			// An existing row keeps its counter unless both positions are 0, which resets it. With
			// repeat_num 7, a call with (0, 0) stores 0, and a call with (100, 200) keeps 7.
			int num = cursor.getInt(cursor.getColumnIndex(DOWN_LIST_NUMBER));
			if (s_pos == 0 && e_pos == 0) {
				num = 0;
			}
			//初始化更新值
			ContentValues values = new ContentValues();
			values.put(DOWN_LIST_NUMBER, num);
			values.put(DOWN_LIST_START_POS, s_pos);
			values.put(DOWN_LIST_END_POS, e_pos);
			values.put(DOWN_LIST_CONTENT, content);
			// The update matches by ad_id, so it rewrites every row with that id. A new row is
			// inserted only when none exists.
			db.update(TABLE_DOWN_LIST, values, DOWN_LIST_AD_ID+"=?", new String[]{ad_id});
		}else {
			//初始化插入值
			ContentValues values = new ContentValues();
			values.put(DOWN_LIST_AD_ID, ad_id);
			values.put(DOWN_LIST_NUMBER, 0);
			values.put(DOWN_LIST_START_POS, s_pos);
			values.put(DOWN_LIST_END_POS, e_pos);
			values.put(DOWN_LIST_CONTENT, content);
			db.insert(TABLE_DOWN_LIST, null, values);
		}
		if (cursor != null) cursor.close();
	}





	//数据库数据，转换为ADdata，并清理数据库处于用数据
	public static ArrayList<UABody> readData(Context context){
		ArrayList<UABody> ua_data_list = new ArrayList<UABody>();
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		//查找数据库数据
		Cursor cursor = db.query(TABLE_DOWN_LIST, DOWN_LIST_COM_ITEM, null, null, null, null, null);
		//判断游标
		if (cursor != null && cursor.getCount() > 0) {
			//执行游标，获取数据
			while(cursor.moveToNext()){
				int _id = cursor.getInt(cursor.getColumnIndex(TABLE_ID));
				// The counter is raised before the limit test. A stored 14 becomes 15 and is kept
				// and written back, while a stored 15 becomes 16 and the row is deleted.
				int num = cursor.getInt(cursor.getColumnIndex(DOWN_LIST_NUMBER)) + 1;
				int s_pos = cursor.getInt(cursor.getColumnIndex(DOWN_LIST_START_POS));
				int e_pos = cursor.getInt(cursor.getColumnIndex(DOWN_LIST_END_POS));
				String content = cursor.getString(cursor.getColumnIndex(DOWN_LIST_CONTENT));
				//处理获取的json字符串
				UABody uabody = UAManage.processADJsonObj(UAManage.getJsonObject(content),context);
				//判断数据处理是否有效
				if (uabody.isEff && num <= MAX_NUMBER) {
					// The raw stored JSON is put back on the body so that callers can pass it
					// straight to updateData again.
					uabody.msg_content = content;
					uabody.start_pos = s_pos;
					uabody.end_pos = e_pos;
					ua_data_list.add(uabody);
					//初始化更新值
					ContentValues values = new ContentValues();
					values.put(DOWN_LIST_NUMBER, num);
					//修改数据库重复执行数据
					db.update(TABLE_DOWN_LIST, values,TABLE_ID+"="+_id, null);
				}else {
					//如果重复次数超限，或数据无效，就删除
					db.delete(TABLE_DOWN_LIST, TABLE_ID+"="+_id, null);
				}
				//延时200毫秒，执行下个循环
				try {
					// Each row adds a 200 ms sleep on the calling thread, so 10 rows block it for
					// about 2 s.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					if(UAService.DBG)e.printStackTrace();
				}
			}
		}
		if (cursor != null) cursor.close();
		return ua_data_list;
	}

	public static void updateUpTable(Context context,String adid,String appId,String mainId){
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		//查找数据库数据
		Cursor cursor = db.query(TABLE_UP_LIST, UP_LIST_COM_ITEM, UP_LIST_APPID+"=?", new String[]{appId}, null, null, null);
		//判断游标
		if (cursor != null && cursor.getCount() > 0) {
			//初始化游标
			cursor.moveToFirst();
			//初始化更新值
			ContentValues values = new ContentValues();
			values.put(UP_LIST_AD_ID, adid);
			values.put(UP_LIST_MAINID, mainId);
			db.update(TABLE_UP_LIST, values, UP_LIST_APPID+"=?", new String[]{appId});
		}else {
			//初始化插入值
			ContentValues values = new ContentValues();
			values.put(UP_LIST_AD_ID, adid);
			values.put(UP_LIST_APPID, appId);
			values.put(UP_LIST_MAINID, mainId);
			db.insert(TABLE_UP_LIST, null, values);
		}
		if (cursor != null) cursor.close();
	}



	public static String delUpTableForAppId(Context context,String appname){
		SQLiteDatabase db = UADBHelper.getSQLiteDBHelper(context).getWritableDatabase();
		String down_adid = "";
		String mainid = "";
		String appid = "";

		//查找数据库数据
		Cursor cursor = db.query(TABLE_UP_LIST, UP_LIST_COM_ITEM, null, null, null, null, null);
		//判断游标
		if (cursor != null && cursor.getCount() >= 0) {
			//初始化游标
			while(cursor.moveToNext()){
				String curr_appid = cursor.getString(cursor.getColumnIndex(UP_LIST_APPID));
				String adid = cursor.getString(cursor.getColumnIndex(UP_LIST_AD_ID));
				String curr_mainId = cursor.getString(cursor.getColumnIndex(UP_LIST_MAINID));
				// The match is by suffix, and the first one wins. A stored app_id "b.c" matches
				// the app name "a.b.c".
				if (appname.endsWith(curr_appid)) {
					down_adid = adid;
					appid = curr_appid;
					mainid = curr_mainId;
					break;
				}
			}
		}

		if (cursor != null) cursor.close();
		db.delete(TABLE_UP_LIST, UP_LIST_APPID+"=?", new String[]{appid});

		if (!TextUtils.isEmpty(mainid)) {
			// The result is "adid" alone or "adid,mainid". For example, ad "A1" with main "M9"
			// gives "A1,M9".
			down_adid += ","+mainid;
		}

		return down_adid;
	}


}
