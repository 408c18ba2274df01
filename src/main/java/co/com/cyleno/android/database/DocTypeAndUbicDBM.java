/*
 * Reads and writes rows of doc_type_and_ubic, selected by user_id, tenant_id and type, with the
 * payload kept in data. Every public method follows the same cycle: reopen the handle through the
 * helper if an earlier call closed it, run one query or write with those three values bound as ?
 * arguments, then close the handle before returning. Lookups pass their cursor to
 * Utils.cursorToJsonArray, so callers get a JSONArray rather than a Cursor.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class DocTypeAndUbicDBM {
	/* COLUMN NAMES CONSTANTS */
	public static final String TABLE_NAME = "doc_type_and_ubic";
	public static final String DTU_ID = "_id";
	public static final String DTU_USER_ID = "user_id";
	public static final String DTU_TENANT_ID = "tenant_id";
	public static final String DTU_LAST_UPDATE = "last_update";
	public static final String DTU_DATA = "data";
	public static final String DTU_TYPE = "type";
	
	/* TABLE CREATION SENTENCE*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ DTU_ID + " integer primary key autoincrement," 
			+ DTU_USER_ID + " integer not null,"
			+ DTU_TENANT_ID + " integer not null,"
			+ DTU_LAST_UPDATE + " text,"
			+ DTU_DATA + " text,"
			+ DTU_TYPE + " integer not null);";

	/* ATTRIBUTES*/
	private DbHelper helper;
	/**
	 * Opened in the constructor and closed at the end of each public method, so between calls it
	 * is usually closed and isOpen decides whether to reopen.
	 */
	private SQLiteDatabase db;

	public DocTypeAndUbicDBM(Context context)
	{
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}

	/* METHODS*/
	private ContentValues generateContentValues(
			long   userId,
			long   tenantId,
		    String lastUpdate,
		    String data,
		    int type)
	{
		ContentValues values = new ContentValues();
		values.put(DTU_USER_ID, userId);
		values.put(DTU_TENANT_ID, tenantId);
		values.put(DTU_LAST_UPDATE, lastUpdate);
		values.put(DTU_DATA, data);
		values.put(DTU_TYPE, type);
		return values;
	}
	
	public JSONArray searchItem(
			long userId, 
			long tenantId,
			int type
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		// Leaves out data, so this reports which rows match and when they were last updated;
		// searchItemData returns the same rows with data added.
		String[] columnsToReturn = new String[]{DTU_ID, DTU_USER_ID, DTU_TENANT_ID, DTU_LAST_UPDATE};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DTU_USER_ID + "=? AND " + DTU_TENANT_ID + "=? AND " + DTU_TYPE + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Integer.toString(type)}, 
				null, 
				null, 
				null);
	    
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);

	    // Closing comes after the conversion because the cursor reads its rows through this
	    // connection; the JSONArray returned is already in memory.
	    db.close();
		return cursorArray;
	}
	
	public JSONArray searchItemData(
			long userId, 
			long tenantId,
			int type
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		String[] columnsToReturn = new String[]{DTU_ID, DTU_USER_ID, DTU_TENANT_ID, DTU_LAST_UPDATE, DTU_DATA};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DTU_USER_ID + "=? AND " + DTU_TENANT_ID + "=? AND " + DTU_TYPE + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Integer.toString(type)}, 
				null, 
				null, 
				null);
	    
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);
		
	    db.close();
		return cursorArray;
	}

	/**
	 * There is no existence check: two calls with the same user, tenant and type store two rows,
	 * and both then come back from the searches and change together under update and delete.
	 */
	public void insert(long userId, long tenantId, String lastUpdate, String data, int type)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, data, type));
		db.close();
	}

	/**
	 * The new values reuse the same user, tenant and type, so those columns stay as they were and
	 * only last_update and data change, on every matching row; when no row matches, nothing is
	 * inserted.
	 */
	public void update(long userId, long tenantId, String newLastUpdate, String newData, int type)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		db.update(TABLE_NAME, 
				generateContentValues(userId, tenantId, newLastUpdate, newData, type),
				DTU_USER_ID + "=? AND " + DTU_TENANT_ID + "=? AND " + DTU_TYPE + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Integer.toString(type)});

		db.close();
	}

	public void delete(long userId, long tenantId, int type)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		db.delete(TABLE_NAME, 
				DTU_USER_ID + "=? AND " + DTU_TENANT_ID + "=? AND " + DTU_TYPE + "=?", 
				new String[]{Long.toString(userId), Long.toString(tenantId), Integer.toString(type)});
		db.close();
	}
}
