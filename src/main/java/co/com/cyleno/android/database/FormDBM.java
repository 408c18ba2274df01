/*
 * Keeps a local SQLite table of form records, each tied to a user and tenant and carrying filing,
 * task, task-instance and document-type ids, sync and newness flags stored as text, and text blobs
 * for structure, variables and data. Every public method follows one pattern: reopen the shared
 * handle through the helper if a previous call closed it, run one query or write inside a
 * transaction, then end the transaction and close the handle in finally. Reads turn the Cursor
 * into a JSONArray through Utils, and writes build their row with generateContentValues.
 * Exceptions are logged and swallowed, so a failed read returns the empty array it started with
 * and a failed write simply returns.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class FormDBM {
	/**
	 * Shared by every method. Each method closes it when done, so between calls it is normally
	 * closed and must be checked with isOpen before use.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept for the life of the object so that a closed handle can be reopened with
	 * getWritableDatabase at the start of any later call.
	 */
	private DbHelper helper;
	
	//Tabla Form
	public static final String TABLE_NAME = "form";
	public static final String FM_ID = "_id";
	public static final String FM_USER_ID = "user_id";
	public static final String FM_TENANT_ID = "tenant_id";
	public static final String FM_LAST_UPDATE = "last_update";
	public static final String FM_FILING_ID = "filing_id";
	public static final String FM_BPMS_ID = "bpms_id";
	public static final String FM_IS_SYNCRONIZED = "is_syncronized";  
	public static final String FM_TASK_ID = "task_id";
	public static final String FM_TASK_INSTANCE_ID = "task_instance_id";
	public static final String FM_VARIABLES = "variables";
	public static final String FM_OLD_VARIABLES = "old_variables";
	public static final String FM_STRUCTURE = "structure";
	public static final String FM_DATA = "data";
	public static final String FM_DOC_TYPE_ID = "doc_type_id";
	public static final String FM_IS_NEW = "is_new";
	
	/**
	 * _id is the only key, so several rows may share user, tenant and filing id, and the lookups,
	 * updates and delete below act on every matching row. is_syncronized and is_new are NOT NULL
	 * text columns holding flag strings such as "false", which the sync queries compare literally.
	 */
	public static final String CREATE_TABLE
	= "create table form "
		 	+ "("
		 	+ FM_ID+" integer primary key autoincrement,"
		 	+ FM_USER_ID+" integer not null,"
		 	+ FM_TENANT_ID+" integer not null,"
		 	+ FM_LAST_UPDATE+" text,"
		 	+ FM_BPMS_ID+" integer,"
		 	+ FM_IS_SYNCRONIZED+" text not null,"
		 	+ FM_FILING_ID+" integer,"
		 	+ FM_TASK_ID+" integer,"
		 	+ FM_TASK_INSTANCE_ID+" integer,"
		 	+ FM_STRUCTURE+" text," 
		 	+ FM_VARIABLES+" text,"
		 	+ FM_OLD_VARIABLES+" text,"
		 	+ FM_DATA +" text," 
		 	+ FM_DOC_TYPE_ID+" integer,"
		 	+ FM_IS_NEW+" text not null"
		 	+ ");";
	
	/**
	 * Opens a writable database right away, so constructing the object already touches the
	 * database. The helper is kept for reopening after the methods close the handle.
	 */
	public FormDBM(Context context) {
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
	}
	/**
	 * Maps every column except _id to its argument, so insert and all four updates write all
	 * fourteen columns at once. An update therefore also overwrites user_id, tenant_id and the
	 * other ids with whatever the caller passes. The long ids are always stored as numbers and
	 * never NULL. A null String is stored as NULL, which the NOT NULL constraints on
	 * is_syncronized and is_new reject.
	 */
	private ContentValues generateContentValues(long user_id, long tenant_id,
												String last_update,  long bpms_id, String is_syncronized, 
												long filing_id,  long task_id, long task_instance_id, 
												String variables, String old_variables, String structure, String data, 
												long doc_type_id, String is_new)
	{
		ContentValues values = new ContentValues();
		values.put(FM_USER_ID, user_id);
		values.put(FM_TENANT_ID, tenant_id);
		values.put(FM_LAST_UPDATE, last_update);
		values.put(FM_BPMS_ID, bpms_id);
		values.put(FM_IS_SYNCRONIZED, is_syncronized);
		values.put(FM_FILING_ID, filing_id); 
		values.put(FM_TASK_ID, task_id);
		values.put(FM_TASK_INSTANCE_ID, task_instance_id); 
		values.put(FM_STRUCTURE, structure);
		values.put(FM_VARIABLES, variables);
		values.put(FM_OLD_VARIABLES, old_variables);
		values.put(FM_DATA, data);
		values.put(FM_DOC_TYPE_ID, doc_type_id); 
		values.put(FM_IS_NEW, is_new);
		return values;
	}

	/**
	 * Returns all columns of every row for the user, tenant and filing id, one JSON entry per row.
	 * An empty array means either no match or a failed query.
	 */
	public JSONArray searchItem(long user_id, long tenant_id, long filing_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		// The previous call closed the handle in its finally block, so without this reopen the
		// query would run against a closed database.
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		// The transaction changes no data here. It is ended in finally whether or not
		// setTransactionSuccessful was reached, and an exception leaves it unmarked so it rolls
		// back.
		db.beginTransaction();
		try {
			String[] columns = {FM_ID, FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, FM_TASK_ID,  
								FM_TASK_INSTANCE_ID, FM_STRUCTURE,FM_VARIABLES,FM_OLD_VARIABLES,
								FM_DATA, FM_DOC_TYPE_ID, FM_IS_NEW};
			// Ids are bound as decimal strings. SQLite applies the integer affinity of these
			// columns to the comparison, so user_id 7, for example, matches the argument "7".
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			// Reached only when the query and the conversion both succeed. If either throws,
			// cursorArray keeps the empty array created at the top.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			// Closing here is why every method begins with the isOpen check.
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Uses the same three-condition lookup shape as searchItem, returning the projection listed
	 * below as a JSONArray. Read errors give an empty array.
	 */
	public JSONArray searchItemStructure(long user_id, long tenant_id, long doc_type_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_ID, FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID,  FM_STRUCTURE,FM_VARIABLES,FM_OLD_VARIABLES,
								FM_DATA, FM_DOC_TYPE_ID, FM_STRUCTURE, FM_IS_NEW};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(doc_type_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Uses the same filter as searchItem and returns the listed columns of each matching row.
	 */
	public JSONArray searchItemData(long user_id, long tenant_id, long filing_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_ID, FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID,  FM_STRUCTURE,FM_VARIABLES,FM_OLD_VARIABLES,
								FM_DATA, FM_DOC_TYPE_ID, FM_DATA, FM_IS_NEW, FM_TASK_INSTANCE_ID};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Lists rows for the user and tenant that have a filing (filing_id other than 0) and whose
	 * sync flag is still the text "false". For example, user 7 and tenant 3 bind
	 * {"7","3","0","false"}. A row with filing_id 12 and flag "false" is returned, while a row
	 * with filing_id 0 or flag "true" is not. The match is on exact text, so a flag stored as
	 * "False" is not found.
	 */
	public JSONArray searchUnsyncFilings(long user_id, long tenant_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_ID, FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID,  FM_STRUCTURE,FM_VARIABLES,FM_OLD_VARIABLES,
								FM_DATA, FM_DOC_TYPE_ID, FM_DATA, FM_IS_NEW, FM_TASK_INSTANCE_ID};
			// The four placeholders must line up with the four-element argument array below, in
			// order. The literals "0" and "false" are bound as arguments rather than written into
			// the SQL.
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"!=? AND "+FM_IS_SYNCRONIZED+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), "0", "false"  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Narrows searchUnsyncFilings to one filing id. The row comes back only while its flag is the
	 * text "false", so an empty array also results when that filing's flag holds anything else.
	 */
	public JSONArray searchUnsyncFiling(long user_id, long tenant_id, long filing_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_ID, FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID,  FM_STRUCTURE,FM_VARIABLES,FM_OLD_VARIABLES,
								FM_DATA, FM_DOC_TYPE_ID, FM_DATA, FM_IS_NEW, FM_TASK_INSTANCE_ID};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=? AND "+FM_IS_SYNCRONIZED+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id), "false"  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Uses the same three-condition filter as searchItem, but with a smaller projection that
	 * leaves out _id, task_instance_id, variables, old_variables and data.
	 */
	public JSONArray searchItemByFilingId(long user_id, long tenant_id, long filing_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
			FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
			FM_TASK_ID,  FM_STRUCTURE, FM_DOC_TYPE_ID, FM_IS_NEW};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Free-text search that joins form to the filing table, pairing each form row with the filings
	 * whose bpms_id equals that form's filing_id. It returns only filing.data for forms of this
	 * user and tenant whose data text contains index. For example, index "abc" is bound as
	 * "%abc%", so any form data containing abc matches. SQLite's LIKE ignores case for ASCII
	 * letters by default. A filing matched by several forms appears once per matching form.
	 */
	public JSONArray searchItemByIndex(long user_id, long tenant_id, String index)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			// The search text is bound as a parameter, wrapped in LIKE wildcards
			Cursor result = db.rawQuery("SELECT filing.data" +
							" FROM filing" +
							" INNER JOIN form WHERE form.data LIKE ? AND form.filing_id = filing.bpms_id AND " +
							"form.user_id =? AND form.tenant_id =?;",
							 new String[]  { "%"+index+"%", Long.toString(user_id), Long.toString(tenant_id)  });
			
			Utils util = new Utils();
			// Converted with cursorToJsonArrayAndJsonObject rather than cursorToJsonArray. The
			// cursor here carries only the filing.data column.
			cursorArray = util.cursorToJsonArrayAndJsonObject(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Returns the rows of this user and tenant whose task_id equals the argument. The projection
	 * has no _id column, so these results carry no row key that could be passed to updateById.
	 */
	public JSONArray searchItemByTask(long user_id, long tenant_id, long task_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID, FM_TASK_INSTANCE_ID, FM_STRUCTURE,
								FM_VARIABLES, FM_OLD_VARIABLES, FM_DATA, FM_DOC_TYPE_ID, FM_IS_NEW};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(task_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Task counterpart of searchUnsyncFilings: returns rows with a task id other than 0 whose sync
	 * flag is the text "false". For example, it finds every pending task form of user 7 in tenant
	 * 3.
	 */
	public JSONArray searchUnsyncTask(long user_id, long tenant_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, FM_FILING_ID, 
								FM_TASK_ID, FM_TASK_INSTANCE_ID, FM_STRUCTURE,
								FM_VARIABLES,FM_OLD_VARIABLES, FM_DATA, FM_DOC_TYPE_ID,  
								FM_IS_NEW};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_ID+"!=? AND "+FM_IS_SYNCRONIZED+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), "0", "false"  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Looks up rows by task_instance_id and returns a short projection without _id, filing_id,
	 * variables, old_variables, doc_type_id or is_new.
	 */
	public JSONArray searchItemByTaskInstance(long user_id, long tenant_id, long task_instance_id)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, 
								FM_TASK_ID, FM_TASK_INSTANCE_ID, FM_STRUCTURE,FM_DATA};
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_INSTANCE_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(task_instance_id)  },
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Uses the same lookup and projection as searchItemByTaskInstance, with an added condition on
	 * the sync flag.
	 */
	public JSONArray searchItemByTaskInstanceAndSyncronicedStatus(long user_id, long tenant_id, long task_instance_id, boolean isSyncroniced)
	{
		JSONArray cursorArray = new JSONArray();
		
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			String[] columns = {FM_USER_ID, FM_TENANT_ID, FM_LAST_UPDATE, 
								FM_BPMS_ID, FM_IS_SYNCRONIZED, 
								FM_TASK_ID, FM_TASK_INSTANCE_ID, FM_STRUCTURE,FM_DATA};
			// Boolean.toString yields "true" or "false". This therefore only finds rows whose flag
			// text was written in exactly that lower-case form, such as the "false" that the
			// unsync queries look for.
			Cursor result = db.query(TABLE_NAME, columns, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_INSTANCE_ID+"=? AND "+FM_IS_SYNCRONIZED+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(task_instance_id),  Boolean.toString(isSyncroniced)},
							null, null, null);
			
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
		
		return cursorArray;
	}
	
	/**
	 * Adds one row with a fresh autoincrement _id and does not look for an existing row with the
	 * same user, tenant and filing, so calling it twice stores two rows. SQLiteDatabase.insert
	 * reports a failure, such as a NULL is_new, by returning -1 instead of throwing. That result
	 * is discarded here, so the catch block below is not reached for it.
	 */
	public void insert(long user_id, long tenant_id,
					   String last_update,  long bpms_id, String is_syncronized, 
					   long filing_id,  long task_id, long task_instance_id, 
					   String variables, String old_variables, String structure, String data, long doc_type_id, String is_new)
	{
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}

		db.beginTransaction();
		try {
			db.insert(TABLE_NAME, null, generateContentValues(user_id, tenant_id, last_update, 
					bpms_id, is_syncronized, filing_id, task_id, task_instance_id, 
					 variables,  old_variables, structure, data, doc_type_id, is_new));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Overwrites every column of all rows matching the user, tenant and filing id. No match
	 * changes nothing and is not reported. The filing_id argument serves both as the filter and as
	 * the new value, so the matched rows keep their filing id.
	 */
	public void updateByFilingId(long user_id, long tenant_id, String newLastUpdate, 
							     long bpms_id, String isSyncronized, long filing_id, 
							     long task_id, long task_instance_id, String variables, 
							     String old_variables, String structure, String data, 
							     long doc_type_id, String is_new)
	{
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}
		
		db.beginTransaction();
		try {
			db.update(TABLE_NAME, generateContentValues(user_id, tenant_id, newLastUpdate, 
							bpms_id, isSyncronized, filing_id, task_id, task_instance_id, 
							variables, old_variables, structure, data, doc_type_id, is_new),
							FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id)  });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Filters on _id alone, so unlike the other updates, the new user, tenant and filing ids need
	 * not equal the row's current ones for the row to be reached. For example, item_id 5 binds
	 * {"5"} and rewrites all fourteen non-key columns of row 5.
	 */
	public void updateById(long user_id, long tenant_id, String newLastUpdate, 
			   long bpms_id, String isSyncronized, long filing_id, 
			   long task_id, long task_instance_id, String variables, 
			   String old_variables, String structure, String data, 
			   long doc_type_id, String is_new, long item_id)
	{
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}
		
		db.beginTransaction();
		try {
			db.update(TABLE_NAME, generateContentValues(user_id, tenant_id, newLastUpdate, 
							bpms_id, isSyncronized, filing_id, task_id, task_instance_id, 
							variables, old_variables, structure, data, doc_type_id, is_new),
							FM_ID+"=?",
							new String[] {Long.toString(item_id)  });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Applies one set of values to every row of this user and tenant with the given task_id. Rows
	 * sharing that task id end up identical apart from _id, because filing_id, task_instance_id
	 * and the blobs are replaced too.
	 */
	public void updateByTaskId(long user_id, long tenant_id, String newLastUpdate, 
		     long bpms_id, String isSyncronized, long filing_id, 
		     long task_id, long task_instance_id, String variables, 
		     String old_variables, String structure, String data, 
		     long doc_type_id, String is_new)
	{
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}
		
		db.beginTransaction();
		try {
			db.update(TABLE_NAME, generateContentValues(user_id, tenant_id, newLastUpdate, 
					bpms_id, isSyncronized, filing_id, task_id, task_instance_id, 
					variables, old_variables, structure, data, doc_type_id, is_new),
					FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_ID+"=?",
					new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(task_id)  });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Works like updateByTaskId but is keyed on task_instance_id. With task_instance_id 0, it
	 * rewrites every row of the user and tenant stored with 0 in that column.
	 */
	public void updateByTaskInstance(long user_id, long tenant_id, String newLastUpdate, 
		     long bpms_id, String isSyncronized, long filing_id, 
		     long task_id, long task_instance_id, String variables, 
		     String old_variables, String structure, String data, 
		     long doc_type_id, String is_new)
	{
		if(!db.isOpen())
		{db = helper.getWritableDatabase();}
		
		db.beginTransaction();
		try {
			db.update(TABLE_NAME, generateContentValues(user_id, tenant_id, newLastUpdate, 
							bpms_id, isSyncronized, filing_id, task_id, task_instance_id, 
							variables, old_variables, structure, data, doc_type_id, is_new),
							FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_TASK_INSTANCE_ID+"=?",
							new String[] { Long.toString(user_id), Long.toString(tenant_id), Long.toString(task_instance_id)  });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Removes every row for the user, tenant and filing id, not just one. A filing id with no rows
	 * deletes nothing and raises no error.
	 */
	public void delete(long user_id, long tenant_id, long filing_id)
	{
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
		
		db.beginTransaction();
		try {
			// The arguments follow the placeholder order: user, then tenant, then filing id.
			db.delete(TABLE_NAME, FM_USER_ID+"=? AND "+FM_TENANT_ID+"=? AND "+FM_FILING_ID+"=?",new String[]{ Long.toString(user_id), Long.toString(tenant_id), Long.toString(filing_id)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.v("Error LocalStorage","Error en metodo searchItemData TaskListDBM");
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
			db.close();
		}
	}
}
