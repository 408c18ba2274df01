/*
 * Keeps document_list rows, each tagged with user_id, tenant_id, filing_id and token_id and
 * carrying a data payload. Lookups come in pairs, by filing or by token: a light variant returns
 * ids and last_update, and a Data variant adds the data column, all converted to JSONArray through
 * Utils.cursorToJsonArray. Every public method reopens the handle if needed, runs one statement
 * and closes it. The writes use different keys: update matches all four ids, while delete matches
 * only user and tenant.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class DocumentListDBM {
	/* COLUMN NAMES CONSTANTS */
	public static final String TABLE_NAME = "document_list";
	public static final String DL_ID = "_id";
	public static final String DL_USER_ID = "user_id";
	public static final String DL_TENANT_ID = "tenant_id";
	public static final String DL_LAST_UPDATE = "last_update";
	public static final String DL_DATA = "data";
	public static final String DL_FILING_ID = "filing_id";
	public static final String DL_TOKEN_ID = "token_id";
	
	/* TABLE CREATION SENTENCE*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ DL_ID + " integer primary key autoincrement," 
			+ DL_USER_ID + " integer not null,"
			+ DL_TENANT_ID + " integer not null,"
			+ DL_LAST_UPDATE + " text,"
			+ DL_DATA + " text,"
			+ DL_FILING_ID + " integer not null,"
			+ DL_TOKEN_ID + " integer not null);";

	/* ATTRIBUTES*/
	private DbHelper helper;
	/**
	 * Closed at the end of each method, so every method first checks isOpen and, if needed, asks
	 * the helper for a new writable handle.
	 */
	private SQLiteDatabase db;

	public DocumentListDBM(Context context)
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
		    long filingId,
		    long tokenId
			
			)
	{
		ContentValues values = new ContentValues();
		values.put(DL_USER_ID, userId);
		values.put(DL_TENANT_ID, tenantId);
		values.put(DL_LAST_UPDATE, lastUpdate);
		values.put(DL_DATA, data);
		values.put(DL_FILING_ID, filingId);
		values.put(DL_TOKEN_ID, tokenId);
		return values;
	}
	
	public JSONArray searchItem(
			
			long userId, 
			long tenantId,
			long filingId
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		// Columns without data; searchItemData returns the payload for the same filing.
		String[] columnsToReturn = new String[]{DL_ID, DL_USER_ID, DL_TENANT_ID, DL_LAST_UPDATE};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=? AND " + DL_FILING_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId)}, 
				null, 
				null, 
				null);
	    
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);

	    // Converting before closing matters because the cursor still needs this connection to read
	    // its rows.
	    db.close();
		return cursorArray;
	}
	
	public JSONArray searchItemData(
			long userId, 
			long tenantId,
			long filingId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		String[] columnsToReturn = new String[]{DL_ID, DL_USER_ID, DL_TENANT_ID, DL_LAST_UPDATE, DL_DATA};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=? AND " + DL_FILING_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId)}, 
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
	 * Same shape as searchItem but filters on token_id instead of filing_id, so rows that share
	 * one token across several filings all come back.
	 */
	public JSONArray searchItemByToken(
			
			long userId,
			long tenantId,
			long tokenId
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		String[] columnsToReturn = new String[]{DL_ID, DL_USER_ID, DL_TENANT_ID, DL_LAST_UPDATE};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=? AND " + DL_TOKEN_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(tokenId)}, 
				null, 
				null, 
				null);
				
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);

	    db.close();
		return cursorArray;
	}

	public JSONArray searchItemDataByToken(

			long userId, 
			long tenantId,
			long tokenId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		String[] columnsToReturn = new String[]{DL_ID, DL_USER_ID, DL_TENANT_ID, DL_LAST_UPDATE, DL_DATA};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=? AND " + DL_TOKEN_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(tokenId)}, 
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
	 * Adds a row on every call with no duplicate check; filing_id and token_id are not null in the
	 * table, while lastUpdate and data may be null because those columns allow it.
	 */
	public void insert(
		
			long userId,
			long tenantId,
		    String lastUpdate,
		    String data,
		    long filingId,
		    long tokenId
			
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, data, filingId, tokenId));
		db.close();
	}

	public void update(
		
			long userId,
			long tenantId,
		    String newLastUpdate,
		    String newData,
		    long filingId,
		    long tokenId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		// The where clause uses all four ids and the values write the same four back, so only
		// last_update and data change; with filing 7 and token 3, a row with filing 7 and token 4
		// is left untouched.
		db.update(TABLE_NAME, 
				generateContentValues(userId, tenantId, newLastUpdate, newData, filingId, tokenId),
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=? AND " + DL_FILING_ID + "=? AND " + DL_TOKEN_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(filingId), Long.toString(tokenId)});

		db.close();
	}

	public void delete(
		
			long userId,
			long tenantId
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		// Filing and token are not part of the filter, so this clears every document_list row for
		// the user and tenant, for example rows for filings 7 and 8 alike.
		db.delete(TABLE_NAME, 
				DL_USER_ID + "=? AND " + DL_TENANT_ID + "=?", 
				new String[]{Long.toString(userId), Long.toString(tenantId)});
		db.close();
	}

}
