/*
 * Keeps per-document-type rows in doc_type_form, selected by user_id, tenant_id and doc_type_id
 * bound as ? arguments. Each public method reopens the handle through the helper if a previous
 * call closed it, performs one operation, and closes it again before returning. The two lookups
 * differ only in whether the structure column is included, and both return the cursor converted by
 * Utils.cursorToJsonArray.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class DocTypeFormDBM {
	/* COLUMN NAMES CONSTANTS */
	public static final String TABLE_NAME = "doc_type_form";
	public static final String DTF_ID = "_id";
	public static final String DTF_USER_ID = "user_id";
	public static final String DTF_TENANT_ID = "tenant_id";
	public static final String DTF_LAST_UPDATE = "last_update";
	public static final String DTF_DOC_TYPE_ID = "doc_type_id";
	/**
	 * The constant is named DATA but holds the column name structure, so values written under it
	 * land in the structure column.
	 */
	public static final String DTF_DATA = "structure";
	
	/* TABLE CREATION SENTENCE*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ DTF_ID + " integer primary key autoincrement," 
			+ DTF_USER_ID + " integer not null,"
			+ DTF_TENANT_ID + " integer not null,"
			+ DTF_LAST_UPDATE + " text,"
			+ DTF_DOC_TYPE_ID + " integer not null,"
			+ DTF_DATA + " text);"; 

	/* ATTRIBUTES*/
	private DbHelper helper;
	private SQLiteDatabase db;

	public DocTypeFormDBM(Context context)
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
		    long docTypeId)
	{
		ContentValues values = new ContentValues();
		values.put(DTF_USER_ID, userId);
		values.put(DTF_TENANT_ID, tenantId);
		values.put(DTF_LAST_UPDATE, lastUpdate);
		values.put(DTF_DOC_TYPE_ID, docTypeId);
		values.put(DTF_DATA, data);
		return values;
	}
	
	public JSONArray searchItem(
			long userId, 
			long tenantId,
			long docTypeId
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		// This column list leaves out structure, returning only the ids and last_update of
		// matching rows.
		String[] columnsToReturn = new String[]{DTF_ID, DTF_USER_ID, DTF_TENANT_ID, DTF_LAST_UPDATE};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DTF_USER_ID + "=? AND " + DTF_TENANT_ID + "=? AND " + DTF_DOC_TYPE_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(docTypeId)}, 
				null, 
				null, 
				null);
	    
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);

	    db.close();
		return cursorArray;
	}
	
	public JSONArray searchItemStructure(
			long userId, 
			long tenantId,
			long docTypeId
			)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		String[] columnsToReturn = new String[]{DTF_ID, DTF_USER_ID, DTF_TENANT_ID, DTF_LAST_UPDATE, DTF_DATA};
		Cursor result = db.query(
				TABLE_NAME, 
				columnsToReturn, 
				DTF_USER_ID + "=? AND " + DTF_TENANT_ID + "=? AND " + DTF_DOC_TYPE_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(docTypeId)}, 
				null, 
				null, 
				null);
	    
	    /* Cursor to JSONArray*/
	    Utils util = new Utils();
	    JSONArray cursorArray = util.cursorToJsonArray(result);
		
	    // The cursor is converted while the handle is still open, because closing first would
	    // leave the cursor nothing to read from.
	    db.close();
		return cursorArray;
	}

	/**
	 * The structure argument reaches the structure column through generateContentValues; repeated
	 * calls with the same user, tenant and document type add further rows rather than replacing
	 * one.
	 */
	public void insert(long userId, long tenantId, String lastUpdate, String structure, long docTypeId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		
		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, structure, docTypeId));
		db.close();
	}

	/**
	 * Matches on the same three values it writes back, so only last_update and structure change;
	 * every matching row is rewritten, and a missing row is not created.
	 */
	public void update(long userId, long tenantId, String newLastUpdate, String newStructure, long docTypeId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		db.update(TABLE_NAME, 
				generateContentValues(userId, tenantId, newLastUpdate, newStructure, docTypeId),
				DTF_USER_ID + "=? AND " + DTF_TENANT_ID + "=? AND " + DTF_DOC_TYPE_ID + "=?",
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(docTypeId)});

		db.close();
	}

	/**
	 * Removes every row for that user, tenant and document type; the handle is reopened first if
	 * an earlier call closed it, and it is closed again afterwards even when nothing matched.
	 */
	public void delete(long userId, long tenantId, long docTypeId)
	{
		if(!db.isOpen())
		{
			db=helper.getWritableDatabase();
		}
		db.delete(TABLE_NAME, 
				DTF_USER_ID + "=? AND " + DTF_TENANT_ID + "=? AND " + DTF_DOC_TYPE_ID + "=?", 
				new String[]{Long.toString(userId), Long.toString(tenantId), Long.toString(docTypeId)});
		db.close();
	}
}
