/*
 * Keeps metadata for documents attached to filings in the SQLite table filing_document, with
 * lookups keyed by user, tenant, filing id and either the document name or its bpms name. Like the
 * other DBM classes, each public method reopens the shared handle if it is closed, runs one
 * statement and then closes it. Queries convert their cursor with Utils.cursorToJsonArray and
 * leave out _id, so a document is identified by filing id and name rather than by row id.
 * is_syncronized is text and is matched against the string "false".
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class FilingDocumentDBM {
	public static final String TABLE_NAME = "filing_document";
	public static final String FD_ID = "_id";
	public static final String FD_USER_ID = "user_id";
	public static final String FD_TENANT_ID = "tenant_id";
	public static final String FD_LAST_UPDATE = "last_update";
	public static final String FD_BPMS_NAME = "bpms_name";
	public static final String FD_IS_SYNCRONIZED = "is_syncronized";
	public static final String FD_TOKEN_ID = "tokenId";
	public static final String FD_SIZE = "size";
	public static final String FD_NAME = "name";
	public static final String FD_FILING_ID = "filing_id";
	public static final String FD_TYPE = "type";
	
	@SuppressWarnings({ "SpellCheckingInspection", "unused" })
	public static final String CREATE_TABLE = "create table "+ TABLE_NAME +" ("+ 
			FD_ID +" integer primary key autoincrement,"+ 
			FD_USER_ID +" integer not null,"+
			FD_TENANT_ID +" integer not null,"+
			FD_LAST_UPDATE +" text,"+
			FD_BPMS_NAME +" integer,"+
			FD_IS_SYNCRONIZED +" text not null,"+
			FD_SIZE +" integer,"+
			FD_NAME +" text,"+
			FD_FILING_ID +" integer,"+
			FD_TYPE +" text not null);";
	
	private SQLiteDatabase db;
	private DbHelper helper;
	
	public FilingDocumentDBM(Context context){
		
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Builds the values for insert and for both updates. filing_id and name are written as well,
	 * which is how the overloaded update can move a document to a new filing while its WHERE
	 * clause still matches the old one.
	 */
	private ContentValues generateContentValues(long userId, long tenantId, String lstUpdate, String bpmsName, String isSyncronized, long size, String name, long filingId, String type){
		ContentValues values = new ContentValues();
		values.put(FD_USER_ID, userId);
		values.put(FD_TENANT_ID, tenantId);
		values.put(FD_LAST_UPDATE, lstUpdate);
		values.put(FD_BPMS_NAME, bpmsName);
		values.put(FD_IS_SYNCRONIZED, isSyncronized);
		values.put(FD_SIZE, size);
		values.put(FD_NAME, name);
		values.put(FD_FILING_ID, filingId);
		values.put(FD_TYPE, type);
		return values;
	}
	
	/**
	 * Finds a document by name within one filing; the args array binds in WHERE order: user,
	 * tenant, filing, name.
	 */
	public JSONArray searchItem(long userId, long tenantId, long filingId, String name){
		String cols[] = new String[]{FD_USER_ID, FD_TENANT_ID, FD_LAST_UPDATE, FD_BPMS_NAME, FD_IS_SYNCRONIZED, FD_SIZE, FD_NAME, FD_FILING_ID, FD_TYPE};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_NAME+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), name}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	/**
	 * Same lookup, but keyed by bpms_name, which is passed as a string and bound as text.
	 */
	public JSONArray searchItemByBPMSName(long userId, long tenantId, long filingId, String bpmsName){
		String cols[] = new String[]{FD_USER_ID, FD_TENANT_ID, FD_LAST_UPDATE, FD_BPMS_NAME, FD_IS_SYNCRONIZED, FD_SIZE, FD_NAME, FD_FILING_ID, FD_TYPE};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_BPMS_NAME+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), bpmsName}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	/**
	 * Documents of one filing whose is_syncronized equals the text "false"; any other spelling,
	 * such as "FALSE", is not returned.
	 */
	public JSONArray searchItemUnsyncronizedByFiling(long userId, long tenantId, long filingId){
		String cols[] = new String[]{FD_USER_ID, FD_TENANT_ID, FD_LAST_UPDATE, FD_BPMS_NAME, FD_IS_SYNCRONIZED, FD_SIZE, FD_NAME, FD_FILING_ID, FD_TYPE};
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		Cursor c = db.query(TABLE_NAME, cols, FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_IS_SYNCRONIZED+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), "false"}, null, null, null);
		
		Utils util = new Utils();
		JSONArray jarray = util.cursorToJsonArray(c);
		
		db.close();
		
		return jarray;
	}
	
	public void insert(long userId, long tenantId, String lastUpdate, String bpmsName, String isSyncronized, long size, String name, long filingId, String type){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, bpmsName, isSyncronized, size, name, filingId, type));
		db.close();
	}
	
	public void update(long userId, long tenantId, String newLastUpdate, String bpmsName, String isSyncronized, long size, String name, long filingId, String type){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// The name is both the match key and the value written back, so this update cannot rename
		// a document. If no row matches the filing and name, the table is left unchanged.
		db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLastUpdate, bpmsName, isSyncronized, size, name, filingId, type), FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_NAME+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), name});
		db.close();
	}
	
	/**
	 * Same as update, but matches the rows still filed under oldFilingId and moves them to filingId.
	 */
	public void update(long userId, long tenantId, String newLastUpdate, String bpmsName, String isSyncronized, long size, String name, long filingId, String type, long oldFilingId){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Example: for a document named a.pdf under filing 5, pass oldFilingId 5 and filingId 12.
		// The WHERE clause binds 5 and the written values set filing_id to 12, so a later
		// searchItem with filing 12 finds the document.
		db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLastUpdate, bpmsName, isSyncronized, size, name, filingId, type), FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_NAME+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(oldFilingId), name});
		db.close();
	}
	
	public void delete(long userId, long tenantId, long filingId, String name){
		
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		// Deletes by filing and name, so every row sharing that pair for the user and tenant is
		// removed at once.
		db.delete(TABLE_NAME, FD_USER_ID+"=? AND "+FD_TENANT_ID+"=? AND "+FD_FILING_ID+"=? AND "+FD_NAME+"=?", new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), name});
		db.close();
	}
}
