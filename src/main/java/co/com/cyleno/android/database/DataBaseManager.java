/*
 * Manages a contacts table in the SQLite file DbHelper opens: the constructor takes one writable
 * handle and creates the table if needed, and every method reuses that handle without closing it.
 * Writes bind names through ? arguments, and the two queries return live Cursors that callers must
 * close.
 */
package co.com.cyleno.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager 
{

	public static final String TABLE_NAME = "contacts";
	public static final String CN_ID = "_id";
	public static final String CN_NAME = "name";
	public static final String CN_PHONE = "phone";

	/**
	 * The if-not-exists guard lets the constructor run this on every new instance without failing
	 * once the table already exists.
	 */
	public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + " ("
			+ CN_ID + " integer primary key autoincrement," 
			+ CN_NAME + " text not null," 
			+ CN_PHONE + " text);";

	private DbHelper helper;
	private SQLiteDatabase db;

	public DataBaseManager(Context context)
	{
		helper = new DbHelper(context);
		db = helper.getWritableDatabase();
		// DbHelper does not create this table.
		db.execSQL(CREATE_TABLE);
	}

	private ContentValues generateContentValues(String name, String phone)
	{
		ContentValues values = new ContentValues();
		values.put(CN_NAME, name);
		values.put(CN_PHONE, phone);
		return values;
	}

	public void insert(String name, String phone)
	{
		db.insert(TABLE_NAME, null, generateContentValues(name, phone));
	}

	public void CRUDtBySQLSentence(String name, String phone, String operation)
	{
		db.execSQL("SQL Sentence");
	}

	public void delete(String name)
	{
		db.delete(TABLE_NAME, CN_NAME + "=?", new String[]{name});
	}

	public void multipleDelete(String nameOne, String nameTwo)
	{
		db.delete(TABLE_NAME, CN_NAME + " IN (?,?)", new String[]{nameOne, nameTwo});
	}

	/**
	 * Matches rows by name and writes that same name back with phone set to newValue, so
	 * update("A", "555") changes the phone of every row named A.
	 */
	public void update(String nameToEdit, String newValue)
	{
		db.update(TABLE_NAME, 
				generateContentValues(nameToEdit, newValue),
				CN_NAME + "=?",
				new String[]{nameToEdit});
	}

	public Cursor loadAllContactsCursor()
	{
		String[] columnsToReturn = new String[]{CN_ID, CN_NAME, CN_PHONE};

		return db.query(TABLE_NAME, columnsToReturn, null, null, null, null, null);
	}

	public Cursor searchContact(String name)
	{
		String[] columnsToReturn = new String[]{CN_ID, CN_NAME, CN_PHONE};

		return db.query(TABLE_NAME, columnsToReturn, CN_NAME + "=?", new String[]{name}, null, null, null);
	}

}
