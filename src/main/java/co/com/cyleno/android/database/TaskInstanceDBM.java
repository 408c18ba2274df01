package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class TaskInstanceDBM {

	/** Columns names */
	public static final String TABLE_NAME = "task_instance";
	public static final String TI_ID = "_id";
	public static final String TI_USER_ID = "user_id";
	public static final String TI_TENANT_ID = "tenant_id";
	public static final String TI_BPMS_ID = "bpms_id";
	public static final String TI_TASK_ID = "task_id";
	public static final String TI_TOKEN_ID = "token_id";
	public static final String TI_LAST_UPDATE = "last_update";
	public static final String TI_DATA = "data";
	public static final String TI_INTERNAL_STATE = "internal_state";

	
	/**Table creation script for this object*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME 
			+ " (" + TI_ID + " integer primary key autoincrement," 
			+ TI_USER_ID + " integer not null," 
			+ TI_TENANT_ID + " integer not null,"
			+ TI_BPMS_ID + " integer not null," 
			+ TI_TASK_ID + " integer not null," 
			+ TI_TOKEN_ID + " integer not null," 
			+ TI_LAST_UPDATE + " text,"
			+ TI_DATA + " text," 
			+ TI_INTERNAL_STATE + " integer not null" 
			+ ");";

	/** SQLite access helper */
	private DbHelper helper;

	/** Database handle */
	private SQLiteDatabase db;

	public TaskInstanceDBM(Context ctx) {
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
			long taskId, long bpmsId, int internalState, long tokenId) {
		ContentValues values = new ContentValues();
		values.put(TI_USER_ID, userId);
		values.put(TI_TENANT_ID, tenantId);
		values.put(TI_BPMS_ID, bpmsId);
		values.put(TI_TASK_ID, taskId);
		values.put(TI_TOKEN_ID, tokenId);
		values.put(TI_LAST_UPDATE, lastUpdate);
		values.put(TI_DATA, data);
		values.put(TI_INTERNAL_STATE, internalState);
		return values;
	}
	
	/**
	 * <b>Description:</b> Search the task instances of a task, without the data column.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @param taskId Type long.
	 * @param bpmsId Type long.
	 * @return JSONArray.
	 */
	public JSONArray searchItem(long userId, long tenantId, long taskId, long bpmsId) {
		JSONArray cursorArray = new JSONArray();

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {

			String[] columns = new String[]{TI_ID, TI_USER_ID, TI_TENANT_ID, TI_LAST_UPDATE, TI_INTERNAL_STATE, TI_TOKEN_ID};
			
			Cursor result = db.query(TABLE_NAME, 
					columns, 
					TI_USER_ID + "=? AND " + TI_TENANT_ID + "=? AND " + TI_TASK_ID + "=? AND " + TI_BPMS_ID + "=?",
					new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId), Long.toString(bpmsId)}, null, null, null);
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo searchItem "
					+ "TaskInstanceDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return cursorArray;
	}
	
	/**
	 * <b>Description:</b> Search the task instances of a task, including the data column.
	 * @param userId Type long.
	 * @param tenantId Type long.
	 * @param taskId Type long.
	 * @param bpmsId Type long.
	 * @return JSONArray.
	 */
	public JSONArray searchItemData(long userId, long tenantId, long taskId, long bpmsId) {
		JSONArray cursorArray = new JSONArray();

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {

			String[] columns = new String[]{TI_ID, TI_USER_ID, TI_TENANT_ID, TI_LAST_UPDATE, TI_DATA, TI_INTERNAL_STATE, TI_TOKEN_ID,};
			
			Cursor result = db.query(TABLE_NAME, 
					columns, 
					TI_USER_ID + "=? AND " + TI_TENANT_ID + "=? AND " + TI_TASK_ID + "=? AND " + TI_BPMS_ID + "=?",
					new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId), Long.toString(bpmsId)}, null, null, null);
			Utils util = new Utils();
			cursorArray = util.cursorToJsonArray(result);
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo searchItemData "
					+ "TaskInstanceDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return cursorArray;
	}

	/**
	 * <b>Description:</b> Insert a value into the database.
	 * @param userId Type long.
	 * @param lastUpdate Type String.
	 * @param data Type String.
	 */
	public void insert(long userId, long tenantId, String lastUpdate, String data,
			long taskId, long bpmsId, int internalState, long tokenId) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		try {
			db.insert(TaskInstanceDBM.TABLE_NAME, null, generateContentValues(userId, tenantId, lastUpdate, data,
					taskId, bpmsId, internalState, tokenId));
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo insert "
					+ "TaskInstanceDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * <b>Description:</b> Update the stored task instance of a task.
	 * 
	 * @param userId Type long.
	 * @param newLastUpdate Type String.
	 * @param newData Type String.
	 * */
	public void update(long userId, long tenantId, String newLastUpdate, String newData,
			long taskId, long bpmsId, int internalState, long tokenId) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.beginTransaction();
		
		try {
			db.update(TaskInstanceDBM.TABLE_NAME, 
					generateContentValues(userId, tenantId, newLastUpdate,
							newData, taskId, bpmsId, internalState, tokenId),
							TI_USER_ID + "=? AND " + TI_TENANT_ID + "=? AND " + TI_TASK_ID + "=? AND " + TI_BPMS_ID + "=?",
							new String[] {Long.toString(userId), Long.toString(tenantId), Long.toString(taskId), Long.toString(bpmsId)});

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v("Error LocalStorage", "Error en metodo update "
					+ "TaskInstanceDBM");
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * <b>Description:</b> Delete the values of a user and tenant from the database.
	 * @param userId Type long.
	 * @param type Type int, not used in the filter.
	 */
	public void delete(long userId, long tenantId, int type) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.delete(TaskInstanceDBM.TABLE_NAME, 
						TaskInstanceDBM.TI_USER_ID + "=? AND " + TI_TENANT_ID + "=?",
						new String[] { Long.toString(userId), Long.toString(tenantId) });
		db.close();
	}

}
