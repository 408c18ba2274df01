package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.com.cyleno.android.utils.Utils;

import org.json.JSONArray;

public class UserDBM {

	/** Columns names */
	public static final String TABLE_NAME = "user";
	public static final String US_ID = "_id";
	public static final String US_BPMS_ID = "bpms_id";
	public static final String US_TENANT_ID = "tenant_id";
	public static final String US_LAST_UPDATE = "last_update";
	public static final String US_NAME = "name";
	public static final String US_PASSWORD = "password";
	public static final String US_DATA = "data";

	/**Table creation script for this object*/
	public static final String CREATE_TABLE = "create table " + TABLE_NAME 
			+ " (" + US_ID + " integer primary key autoincrement,"
			+ US_BPMS_ID + " integer not null," 
			+ US_TENANT_ID + " integer not null," 
			+ US_LAST_UPDATE + " text,"
			+ US_NAME + " text not null," 
			+ US_PASSWORD + " text not null," 
			+ US_DATA  + " text not null"
			+ ");";

	/** SQLite access helper */
	private DbHelper helper;

	/** Database handle */
	private SQLiteDatabase db;


	public UserDBM(Context ctx) {
		// create or open the database
		helper = new DbHelper(ctx);
		this.db = helper.getWritableDatabase();
	}


	/**
	 * <b>Description:</b> Generate a new content values
	 * @param bpmsId Type long.
	 * @param tenantId Type long.
	 * @param lastUpdate Type String.
	 * @param name Type String.
	 * @param password Type String.
	 * @return ContentValues.
	 */
	private ContentValues generateContentValues(long bpmsId, long tenantId, String lastUpdate, String name, String password, String data) {
		ContentValues values = new ContentValues();
		values.put(US_BPMS_ID, bpmsId);
		values.put(US_TENANT_ID, tenantId);
		values.put(US_LAST_UPDATE, lastUpdate);
		values.put(US_NAME, name);
		values.put(US_PASSWORD, password); 
		values.put(US_DATA,  data);

		return values;
	}

	/**
	 * <b>Description:</b> Search the users with the given bpms id and tenant.
	 * Returns an empty array when nothing is found.
	 * @param bpmsId Type long.
	 * @param tenantId Type long.
	 * @return JSONArray.
	 * */
	public JSONArray searchItem(long bpmsId, long tenantId) {

		return searchItem(Long.toString(bpmsId), Long.toString(tenantId));
	}


	/**
	 * <b>Description:</b> Search the users with the given bpms id and tenant.
	 * Returns an empty array when nothing is found.
	 * @param bpmsId.
	 * @param tenantId.
	 *  @return JSONArray.
	 */
	public JSONArray searchItem(String bpmsId, String tenantId) {

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		String[] columns = new String[]{US_ID, US_BPMS_ID, US_TENANT_ID, US_LAST_UPDATE, US_NAME, US_PASSWORD, US_DATA };

		Cursor result = db.query(TABLE_NAME, 
				columns, 
				US_BPMS_ID + "=? AND " + US_TENANT_ID + "=?",
				new String[] {bpmsId, tenantId}, null, null, null);
		Utils util = new Utils();
		return util.cursorToJsonArray(result);
	}
	
	/**
	 * <b>Description:</b> Search the users with the given name.
	 * Returns an empty array when nothing is found.
	 * @param user.
	 *  @return JSONArray.
	 */
	public JSONArray searchItemByName(String user) {

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		String[] columns = new String[]{US_ID, US_BPMS_ID, US_TENANT_ID, US_LAST_UPDATE, US_NAME, US_PASSWORD, US_DATA };

		Cursor result = db.query(TABLE_NAME, 
				columns, 
				US_NAME + "=?",
				new String[] {user}, null, null, null);
		Utils util = new Utils();
		return util.cursorToJsonArray(result);
	}

	/**
	 * <b>Description:</b> Search the users with the given name and password.
	 * Returns an empty array when nothing is found.
	 * @param user.
	 * @param pass.
	 *  @return JSONArray.
	 */
	public JSONArray searchItemByUserAndPass(String user, String pass) {

		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		String[] columns = new String[]{US_ID, US_BPMS_ID, US_TENANT_ID, US_LAST_UPDATE, US_NAME, US_PASSWORD, US_DATA };

		Cursor result = db.query(TABLE_NAME, 
				columns, 
				US_NAME + "=? AND " + US_PASSWORD + "=?",
				new String[] {user, pass}, null, null, null);
		Utils util = new Utils();
		return util.cursorToJsonArray(result);
	}


	/**
	 * <b>Description:</b> Insert a value into the database.
	 * @param bpmsId Type long.
	 * @param tenantId Type long.
	 * @param lastUpdate Type String.
	 * @param name Type String.
	 * @param password Type String.
	 */
	public void insert(long bpmsId, long tenantId, String lastUpdate, String name, String password, String data) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.insert(TABLE_NAME, null, generateContentValues(bpmsId, tenantId, lastUpdate, name, password, data));
		db.close();
	}


	/**
	 * <b>Description:</b> Update the last update and data of the user.
	 * @param bpmsId Type long.
	 * @param tenantId Type long.
	 * @param newLastUpdate Type String.
	 * @param newName Type String.
	 * @param NewPassword Type String.
	 */
	public void update(long bpmsId, long tenantId, String newLastUpdate, String newName, String NewPassword, String data) {
		if (!db.isOpen()) {
			this.db = helper.getWritableDatabase();
		}

		db.update(TABLE_NAME, 
				generateContentValues(bpmsId, tenantId, newLastUpdate, newName, NewPassword, data),
				US_BPMS_ID + "=?" + "AND " + US_TENANT_ID + "=?" , 
				new String[] {Long.toString(bpmsId), Long.toString(tenantId)});
		db.close();
	}

	/**
	 * <b>Description:</b> Delete a value of the database
	 * @param bpmsId Type long.
	 * @param tenantId Type long.
	 */
	public void delete(long bpmsId, long tenantId){
		if(!db.isOpen()){
			this.db = helper.getWritableDatabase();
		}

		db.delete(TABLE_NAME, 
				US_BPMS_ID + "=? AND " + US_TENANT_ID + "=?", 
				new String[] {Long.toString(bpmsId), Long.toString(tenantId)});
		db.close();
	}
}
