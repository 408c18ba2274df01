/*
 * Caches result pages in the SQLite table filing_result, with one data text per user, tenant,
 * result type, type id and starting page. searchItem returns only the id and last_update, which is
 * enough to tell whether a page is stored and how old it is; searchItemData also returns the data.
 * As in the other DBM classes, each method reopens the handle when needed and closes it after its
 * statement.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class FilingResultDBM {
	public static final String TABLE_NAME = "filing_result";
	public static final String FR_ID = "_id";
	public static final String FR_USER_ID = "user_id";
	public static final String FR_TENANT_ID = "tenant_id";
	public static final String FR_LAST_UPDATE = "last_update";
	public static final String FR_DATA = "data";
	public static final String FR_TYPE = "type";
	public static final String FR_TYPE_ID = "type_id";
	public static final String FR_PAGE_INIT = "page_init";
	
	@SuppressWarnings("SpellCheckingInspection")
	public static final String CREATE_TABLE = "create table "+ TABLE_NAME +" ("+ 
			FR_ID +" integer primary key autoincrement,"+ 
			FR_USER_ID +" integer not null,"+
			FR_TENANT_ID +" integer not null,"+
			FR_LAST_UPDATE +" text,"+
			FR_DATA +" text,"+
			FR_TYPE +" integer not null,"+
			FR_TYPE_ID +" integer not null,"+
			FR_PAGE_INIT+" integer not null);";
	
	private SQLiteDatabase db;
	private DbHelper helper;
	
	public FilingResultDBM(Context context){
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * type and page_init are ints and type_id is a long; all three are not null columns and, being
	 * primitives, are always written.
	 */
	private ContentValues generateContentValues(long userId, long tenantId, String lstUpdate, String data, int type, long typeId, int pageInit){
		ContentValues values = new ContentValues();
		values.put(FR_USER_ID, userId);
		values.put(FR_TENANT_ID, tenantId);
		values.put(FR_LAST_UPDATE, lstUpdate);
		values.put(FR_DATA, data);
		values.put(FR_TYPE, type);
		values.put(FR_TYPE_ID, typeId);
		values.put(FR_PAGE_INIT, pageInit);
		return values;
	}
	
	public JSONArray searchItem(long userId, long tenantId, int type, long typeId, int pageInit){
		String cols[] = new String[]{FR_ID, FR_USER_ID, FR_TENANT_ID, FR_LAST_UPDATE};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// The five keys bind as user, type, type id, page init, tenant, following the placeholder
		// order rather than the parameter order. For example, type 1, typeId 30 and pageInit 20
		// select the row stored with type 1, type_id 30 and page_init 20 for that user and tenant.
		Cursor c = db.query(TABLE_NAME, cols, FR_USER_ID+"=? AND "+FR_TYPE+"=? AND "+FR_TYPE_ID+"=? AND "+FR_PAGE_INIT+"=? AND "+FR_TENANT_ID+"=?", new String[]{Long.toString(userId), Integer.toString(type), Long.toString(typeId), Integer.toString(pageInit), Long.toString(tenantId)}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public JSONArray searchItemData(long userId, long tenantId, int type, long typeId, int pageInit){
		String cols[] = new String[]{FR_ID, FR_USER_ID, FR_TENANT_ID, FR_LAST_UPDATE, FR_DATA};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FR_USER_ID+"=? AND "+FR_TYPE+"=? AND "+FR_TYPE_ID+"=? AND "+FR_PAGE_INIT+"=? AND "+FR_TENANT_ID+"=?", new String[]{Long.toString(userId), Integer.toString(type), Long.toString(typeId), Integer.toString(pageInit), Long.toString(tenantId)}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public void insert(long userId, long tenantId, String lstUpdate, String data, int type, long typeId, int pageInit){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lstUpdate, data, type, typeId, pageInit));
		db.close();
	}
	
	public void update(long userId, long tenantId, String newLstUpdate, String newData, int type, long typeId, int pageInit){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Uses the same five-key match as the searches and rewrites data and last_update. When no
		// such row exists nothing is written, so the first copy of a page must go through insert.
		db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLstUpdate, newData, type, typeId, pageInit), FR_USER_ID+"=? AND "+FR_TYPE+"=? AND "+FR_TYPE_ID+"=? AND "+FR_PAGE_INIT+"=? AND "+FR_TENANT_ID+"=?", new String[]{Long.toString(userId), Integer.toString(type), Long.toString(typeId), Integer.toString(pageInit), Long.toString(tenantId)});
		db.close();
	}
	
	public void delete(long userId, long tenantId){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Clears every cached page of every type for the user and tenant in one statement.
		db.delete(TABLE_NAME, FR_USER_ID+"=? AND "+FR_TENANT_ID+"=?", new String[]{Long.toString(userId), Long.toString(tenantId)});
		db.close();
	}
}
