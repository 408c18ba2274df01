/*
 * Stores filing records in the SQLite table filing, one row per user, tenant and bpms id, with a
 * data text and two text flags marking a record as new or not yet synchronized. Each public method
 * reopens the shared handle if an earlier call closed it, runs one statement and closes it again,
 * so the methods may be called in any order. Queries pass their cursor to Utils.cursorToJsonArray
 * and return the resulting JSONArray.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class FilingDBM {
	public static final String TABLE_NAME = "filing";
	public static final String FL_ID = "_id";
	public static final String FL_USER_ID = "user_id";
	public static final String FL_TENANT_ID = "tenant_id";
	public static final String FL_LAST_UPDATE = "last_update";
	public static final String FL_BPMS_ID = "bpms_id";
	public static final String FL_IS_SYNCRONIZED = "is_syncronized";
	public static final String FL_IS_NEW = "is_new";
	public static final String FL_TOKEN_ID = "token_id";
	public static final String FL_DATA = "data";
	
	/**
	 * is_syncronized and is_new are text columns, so they hold and are filtered by the exact
	 * strings "true" and "false"; SQLite compares text case-sensitively by default, so a stored
	 * "TRUE" would match none of the queries below.
	 */
	@SuppressWarnings({ "SpellCheckingInspection", "unused" })
	public static final String CREATE_TABLE = "create table "+ TABLE_NAME +" ("+ 
			FL_ID +" integer primary key autoincrement,"+ 
			FL_USER_ID +" integer not null,"+
			FL_TENANT_ID +" integer not null,"+
			FL_LAST_UPDATE +" text,"+
			FL_BPMS_ID +" integer,"+
			FL_IS_SYNCRONIZED +" text not null,"+
			FL_IS_NEW +" text not null,"+
			FL_TOKEN_ID +" integer,"+
			FL_DATA +" text not null);";
	
	/**
	 * Shared handle, closed at the end of every public method and replaced from helper at the
	 * start of the next call.
	 */
	private SQLiteDatabase db;
	private DbHelper helper;
	
	public FilingDBM(Context context){
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * _id is left out so SQLite assigns it on insert and updates never change it. bpms_id and
	 * token_id are primitives and are always written as numbers, never null; a null data breaks
	 * the not null rule on that column.
	 */
	private ContentValues generateContentValues(long userId, long tenantId, String lstUpdate, long bpmsId, String isSyncronized, String isNew, long tokenId, String data){
		ContentValues values = new ContentValues();
		values.put(FL_USER_ID, userId);
		values.put(FL_LAST_UPDATE, lstUpdate);
		values.put(FL_BPMS_ID, bpmsId);
		values.put(FL_TENANT_ID, tenantId);
		values.put(FL_IS_SYNCRONIZED, isSyncronized);
		values.put(FL_IS_NEW, isNew);
		values.put(FL_TOKEN_ID, tokenId);
		values.put(FL_DATA, data);
		return values;
	}
	
	/**
	 * Returns the rows for one user, tenant and bpms id without the data column; searchItemData
	 * selects the same rows including data.
	 */
	public JSONArray searchItem(long userId, long tenantId, long bpmsId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// The placeholders run user, bpms, tenant, which is not the parameter order, so the args
		// array follows the WHERE clause. For example, userId 7, tenantId 2 and bpmsId 40 bind as
		// user_id=7 AND bpms_id=40 AND tenant_id=2.
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_BPMS_ID+"=? AND "+FL_TENANT_ID+"=?", new String[]{Long.toString(userId), Long.toString(bpmsId), Long.toString(tenantId)}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public JSONArray searchItemData(long userId, long tenantId, long bpmsId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID, FL_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_BPMS_ID+"=? AND "+FL_TENANT_ID+"=?", new String[]{Long.toString(userId), Long.toString(bpmsId), Long.toString(tenantId)}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	/**
	 * Rows created offline and never sent: is_new must be "true" and is_syncronized must be
	 * "false".
	 */
	public JSONArray searchNewItemsOffline(long userId, long tenantId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID, FL_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_TENANT_ID+"=? AND "+FL_IS_NEW+"=? AND "+FL_IS_SYNCRONIZED+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), "true", "false"}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	/**
	 * Unsynchronized rows for one token id, with is_new not filtered.
	 */
	public JSONArray searchItemsOfflineByToken(long userId, long tenantId, long tokenId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID, FL_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_TENANT_ID+"=? AND "+FL_IS_SYNCRONIZED+"=? AND "+FL_TOKEN_ID+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), "false", Long.toString(tokenId)}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	/**
	 * Every unsynchronized row for the user and tenant, with is_new not filtered, so the rows from
	 * searchNewItemsOffline appear here too.
	 */
	public JSONArray searchUpdatedItemsOffline(long userId, long tenantId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID, FL_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_TENANT_ID+"=? AND "+FL_IS_SYNCRONIZED+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), "false"}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public JSONArray searchUpdatedItemsOfflineByToken(long userId, long tenantId, long tokenId){
		String cols[] = new String[]{FL_ID, FL_USER_ID, FL_TENANT_ID, FL_LAST_UPDATE, FL_BPMS_ID, FL_IS_SYNCRONIZED, FL_IS_NEW, FL_TOKEN_ID, FL_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FL_USER_ID+"=? AND "+FL_TENANT_ID+"=? AND "+FL_TOKEN_ID+"=? AND "+FL_IS_SYNCRONIZED+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(tokenId), "false"}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public void insert(long userId, long tenantId, String lastUpdate, long bpmsId, String isSyncronized, String isNew, long tokenId, String data){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		// SQLiteDatabase.insert reports a failed insert, such as one with a null data, by
		// returning -1; that value is not read here.
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, bpmsId, isSyncronized, isNew, tokenId, data));
		db.close();
	}
	
	public void update(long userId, long tenantId, String newLstUpdate, long bpmsId, String isSyncronized, String isNew, long tokenId, String newData){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Rewrites every column of all rows matching bpms id, user and tenant, so any duplicates
		// of that triple all receive the same values. Matching no row adds nothing; a new record
		// needs insert.
		db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLstUpdate, bpmsId, isSyncronized, isNew, tokenId, newData), FL_BPMS_ID+"=? AND "+FL_USER_ID+"=? AND "+FL_TENANT_ID+"=?", new String[]{Long.toString(bpmsId), Long.toString(userId), Long.toString(tenantId)});
		db.close();
	}
	
	public void updateById(long userId, long tenantId, String newLstUpdate, long bpmsId, String isSyncronized, String isNew, long tokenId, String newData, long id){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Matches one row by _id, so unlike update it can also change that row's bpms_id, user_id
		// or tenant_id.
		db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLstUpdate, bpmsId, isSyncronized, isNew, tokenId, newData), FL_ID+"=?", new String[]{Long.toString(id)});
		db.close();
	}
	
	public void delete(long userId, long tenantId, long bpmsId){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Removes every row with this bpms id, user and tenant, synchronized or not.
		db.delete(TABLE_NAME, FL_BPMS_ID+"=? AND "+FL_USER_ID+"=? AND "+FL_TENANT_ID+"=?", new String[]{Long.toString(bpmsId), Long.toString(userId), Long.toString(tenantId)});
		db.close();
	}
}
