package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class TaskListDBM {

	/** Columns names */
	public static final String TABLE_NAME = "task";
	public static final String TK_ID = "_id";
	public static final String TK_USER_ID = "user_id";
	public static final String TK_TENANT_ID = "tenant_id";
	public static final String TK_LAST_UPDATE = "last_update";
	public static final String TK_DATA = "data";

	/**Table creation script for this object*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME 
			+ " (" + TK_ID + " integer primary key autoincrement,"
			+ TK_USER_ID + " integer not null," 
			+ TK_TENANT_ID + " integer not null,"
			+ TK_LAST_UPDATE + " text,"
			+ TK_DATA + " text"
			+ ");";

	/** SQLite access helper */
	private DbHelper helper;

	/** Database handle */
	private SQLiteDatabase db;


	public TaskListDBM(Context ctx) {
		// create or open the database
		helper = new DbHelper(ctx);
		this.db = helper.getWritableDatabase();
	}

	/**
	 * <b>Description:</b> Generate a new content values
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @param lastUpdate Type String.
	 * @param data Type String.
	 * @return ContentValues.
	 */
	private ContentValues generateContentValues(long userId, long tenantId, String lastUpdate, String data) {
		ContentValues values = new ContentValues();
		values.put(TK_USER_ID, userId);
		values.put(TK_TENANT_ID, tenantId);
		values.put(TK_LAST_UPDATE, lastUpdate);
		values.put(TK_DATA, data);

		return values;
	}
	
	/**
	 * <b>Description:</b> Search the task list of a user without the data
	 * column. Returns an empty array when nothing is found.
	 * <br><b>Param:</b> userId--id of the current user.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @return JSONArray
	 * */
	public JSONArray searchItem(long userId, long tenantId) {
		JSONArray cursorArray = new JSONArray();

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {

			String[] columns = new String[]{TK_ID, TK_USER_ID, TK_TENANT_ID, TK_LAST_UPDATE};
			
			Cursor result = db.query(TABLE_NAME, 
					columns, 
					TK_USER_ID + "=? AND " + TK_TENANT_ID + "=?",
					new String[] {Long.toString(userId), Long.toString(tenantId)}, null, null, null);
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo searchItem");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return cursorArray;
	}
	
	/**
	 * <b>Description:</b> Search the task list of a user including the data
	 * column. Returns an empty array when nothing is found.
	 * <br><b>Param:</b> userId--id of the current user.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @return JSONArray
	 * */
	public JSONArray searchItemData(long userId, long tenantId) {
		JSONArray cursorArray = new JSONArray();

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {

			String[] columns = new String[]{TK_ID, TK_USER_ID, TK_TENANT_ID, TK_LAST_UPDATE, TK_DATA};
			
			Cursor result = db.query(TABLE_NAME, 
					columns, 
					TK_USER_ID + "=? AND " + TK_TENANT_ID + "=?",
					new String[] {Long.toString(userId), Long.toString(tenantId)}, null, null, null);
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo searchItemData "
					+ "TaskListDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return cursorArray;
	}


	public void insert(long userId, long tenantId, String lastUpdate, String data) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {
			db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, data));
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo searchItem "
					+ "TaskListDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}


	public void update(long userId, long tenantId, String newLastUpdate, String newData) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {
			db.update(TABLE_NAME, generateContentValues(userId, tenantId, newLastUpdate, newData),
					TK_USER_ID + "=? AND " + TK_TENANT_ID + "=?",
					new String[] {Long.toString(userId), Long.toString(tenantId)});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo update "
					+ "TaskListDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * <b>Description:</b> Delete a value of the database
	 * @param userId Type long.
	 * @param tenantId Type long.
	 */
	public void delete(long userId, long tenantId){
		if(!db.isOpen()){
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {
		db.delete(TABLE_NAME, 
				TK_USER_ID + "=? AND " + TK_TENANT_ID + "=?",
				new String[] {Long.toString(userId), Long.toString(tenantId)});
		db.setTransactionSuccessful();
	} catch (Exception ex) {
		Log.v("Error LocalStorage", "Error en metodo update "
				+ "TaskListDBM");
		ex.printStackTrace();
	} finally {
		db.endTransaction();
		db.close();
	}
	}
}
