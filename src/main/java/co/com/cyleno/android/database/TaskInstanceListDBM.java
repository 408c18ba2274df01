package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class TaskInstanceListDBM {

	/** Columns names */
	public static final String TABLE_NAME = "task_instance_list";
	public static final String TIL_ID = "_id";
	public static final String TIL_USER_ID = "user_id";
	public static final String TIL_TENANT_ID = "tenant_id";
	public static final String TIL_TASK_ID = "task_id";
	public static final String TIL_LAST_UPDATE = "last_update";
	public static final String TIL_DATA = "data";

	/**Table creation script for this object*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME 
			+ " (" + TIL_ID + " integer primary key autoincrement,"
			+ TIL_USER_ID + " integer not null," 
			+ TIL_TENANT_ID + " integer not null," 
			+ TIL_TASK_ID + " integer not null," 
			+ TIL_LAST_UPDATE + " text,"
			+ TIL_DATA + " text"
			+ ");";

	/** SQLite access helper */
	private DbHelper helper;

	/** Database handle */
	private SQLiteDatabase db;

	public TaskInstanceListDBM(Context ctx) {
		// create or open the database
		helper = new DbHelper(ctx);
		this.db = helper.getWritableDatabase();
	}

	/**
	 * <b>Description:</b> Generate a new content values
	 * @param userId Type long.
	 * @param lastUpdate Type String.
	 * @param data Type String.
	 * @return ContentValues.
	 */
	private ContentValues generateContentValues(long userId, long tenantId, String lastUpdate, String data,
			long taskId) {
		ContentValues values = new ContentValues();
		values.put(TIL_USER_ID, userId);
		values.put(TIL_TENANT_ID, tenantId);
		values.put(TIL_TASK_ID, taskId);
		values.put(TIL_LAST_UPDATE, lastUpdate);
		values.put(TIL_DATA, data);

		return values;
	}

	/**
	 * <b>Description:</b> Search the task instance list of a task, without the data column.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @param taskId Type long.
	 * @return JSONArray.
	 */
	public JSONArray searchItem(long userId, long tenantId, long taskId) {

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}


		String[] columns = new String[]{TIL_ID, TIL_USER_ID, TIL_TENANT_ID, TIL_LAST_UPDATE};

		Cursor result = db.query(TABLE_NAME, 
				columns, 
				TIL_USER_ID + "=? AND " + TIL_TENANT_ID + "=? AND " + TIL_TASK_ID + "=?",
				new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId)}, null, null, null);
		Utils util = new Utils();
		JSONArray cursorArray = util.cursorToJsonArray(result);
		db.close();

		return cursorArray;
	}

	/**
	 * <b>Description:</b> Search the task instance list of a task, including the data column.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @param taskId Type long.
	 * @return JSONArray.
	 */
	public JSONArray searchItemData(long userId, long tenantId, long taskId) {

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		String[] columns = new String[]{TIL_ID, TIL_USER_ID, TIL_TENANT_ID, TIL_LAST_UPDATE, TIL_DATA};

		Cursor result = db.query(TABLE_NAME, 
				columns, 
				TIL_USER_ID + "=? AND " + TIL_TENANT_ID + "=? AND " + TIL_TASK_ID + "=?",
				new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId)}, null, null, null);
		Utils util = new Utils();
		JSONArray cursorArray = util.cursorToJsonArray(result);
		db.close();

		return cursorArray;
	}

	/**
	 * <b>Description:</b> Insert a value into the database.
	 * @param userId Type long.
	 * @param lastUpdate Type String.
	 * @param data Type String.
	 */
	public void insert(long userId, long tenantId, String lastUpdate, String data,
			long taskId) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.insert(TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, data,
				taskId));
		db.close();
	}

	/**
	 * <b>Description:</b> Update the last update and data of the task instance list.
	 * 
	 * @param userId Type long.
	 * @param newLastUpdate Type String.
	 * @param newData Type String.
	 * */
	public void update(long userId, long tenantId, String newLastUpdate, String newData,
			long taskId) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.update(TABLE_NAME, 
				generateContentValues(userId, tenantId, newLastUpdate,
						newData, taskId),
						TIL_USER_ID + "=? AND " + TIL_TENANT_ID + "=? AND " + TIL_TASK_ID + "=?",
						new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId)});

		db.close();
	}
	
	public void delete(long userId, long tenantId, int type) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.delete(TABLE_NAME, 
				TIL_USER_ID + "=? AND " + TIL_TENANT_ID + "=?",
				new String[] {Long.toString(userId), Long.toString(tenantId)});
		db.close();
	}

}
