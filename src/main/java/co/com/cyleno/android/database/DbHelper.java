/*
 * Owns the SQLite file that DataBaseManager, DocTypeAndUbicDBM, DocTypeFormDBM and DocumentListDBM
 * share; each constructs its own DbHelper, and all of them open the same named file. The first
 * getWritableDatabase call on a device without that file runs onCreate, which builds eleven tables
 * in one pass; later opens find the file and skip it. Every table has an autoincrement _id, a
 * not-null tenant_id and a text last_update, and all but user also have a not-null user_id.
 */
package co.com.cyleno.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * File name in the app's database directory; changing it makes the next open create a fresh
	 * database, and the old file is left behind.
	 */
	private static final String DB_NAME= "bpmsmobile.sqlite";
	/**
	 * Version handed to SQLiteOpenHelper; raising it makes the next open call onUpgrade with the
	 * old and new numbers instead of onCreate.
	 */
	private static final int DB_SCHEME_VERSION=1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_SCHEME_VERSION);
	}
	/**
	 * Runs inside the transaction SQLiteOpenHelper opens on first creation, so if any statement
	 * throws, none of the tables are kept and onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// This table has bpms_id and tenant_id but no user_id column.
		String createUserTable = "create table user (_id integer primary key autoincrement,"+
        "bpms_id integer not null,"+
        "tenant_id integer not null,"+
        "last_update text,"+
        "name text not null,"+
        "password text not null,"+
        "data text not null);";
		
		// Same columns as DocTypeAndUbicDBM.CREATE_TABLE, which the DBM class reads and writes, so
		// a column change here needs the matching change there.
		String createFilingCompetenceTable = "create table doc_type_and_ubic (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "data text,"+
		        "type integer not null);";
		
		String createFilingResultTable = "create table filing_result (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "data text,"+
		        "type integer not null,"+
		        "type_id integer not null,"+
		        "page_init integer not null);";
		
		// is_syncronized and is_new are declared text rather than integer, and not null, so an
		// insert that omits either one is rejected.
		String createFilingTable = "create table filing (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "bpms_id integer,"+
		        "is_syncronized text not null,"+
		        "is_new text not null,"+
		        "token_id integer,"+
		        "data text not null);";
		
		String createFilingDocumentTable = "create table filing_document (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "bpms_name integer,"+
		        "is_syncronized text not null,"+
		        "size integer,"+
		        "name text,"+
		        "filing_id integer,"+
		        "type text not null);";
		
		String createFormTable = "create table form (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "bpms_id integer,"+
		        "is_syncronized text not null,"+
		        "filing_id integer,"+
		        "task_id integer,"+
		        "task_instance_id integer,"+
		        "structure text,"+
		        "variables text,"+
		        "old_variables text,"+
		        "data text,"+
		        "doc_type_id integer,"+
		        "is_new text not null);";
		
		String createTaskTable = "create table task (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "data text);";
		
		String createTaskInstanceListTable ="create table task_instance_list (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "task_id integer not null,"+
		        "last_update text,"+
		        "data text);";
		
		String createDocumentListTable = "create table document_list (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "data text,"+
		        "filing_id integer not null,"+
		        "token_id integer not null);";
		
		String createDocTypeFormTable = "create table doc_type_form (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "last_update text,"+
		        "doc_type_id integer not null,"+
		        "structure text);";
		
		String createTIntanceTable = "create table task_instance (_id integer primary key autoincrement,"+
		        "user_id integer not null,"+
		        "tenant_id integer not null,"+
		        "bpms_id integer not null,"+
		        "task_id integer not null,"+
		        "token_id integer not null,"+
		        "last_update text,"+
		        "data text,"+
		        "internal_state integer not null);";
		
		// No table declares a foreign key, so the order of these eleven statements does not matter
		// to SQLite.
		db.execSQL(createUserTable);
		db.execSQL(createFilingCompetenceTable);
		db.execSQL(createFilingResultTable);
		db.execSQL(createFilingTable);
		db.execSQL(createFilingDocumentTable);
		db.execSQL(createFormTable);
		db.execSQL(createTaskTable);
		db.execSQL(createTaskInstanceListTable);
		db.execSQL(createDocumentListTable);
		db.execSQL(createDocTypeFormTable);
		db.execSQL(createTIntanceTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

}
