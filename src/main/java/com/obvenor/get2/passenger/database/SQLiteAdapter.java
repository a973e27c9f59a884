/*
 * Stores saved addresses, each with latitude and longitude held as text, in one local SQLite
 * table, and offers insert, update, delete and query calls on it. Every data method uses the
 * database handle that openToRead or openToWrite assigns, so one of those must run first, and
 * close releases it afterwards. The handle is static, so all adapter instances share whichever
 * database was opened last, while each instance keeps its own helper. The query methods hand back
 * cursors that are already moved to their first row and still open for the caller to close.
 */
package com.obvenor.get2.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvenor.get2.passenger.util.Utils;

public class SQLiteAdapter {
	
	private final Context context;
	
	public SQLiteAdapter(Context c){
		context = c;
	}
	
	private static final String MYDATABASE_NAME = "MY_DATABASE";
	private static final String MYDATABASE_TABLE = "MY_TABLE";
	private static final int MYDATABASE_VERSION = 1;
	
	private static final String KEY_ID = "_id";
	public  static final String KEY_CONTENT1 = "from_Address";
	public static final String KEY_LAT="latitude";
	public static final String KEY_LONG="longitude";
	
	/**
	 * Static and shared by every instance, so opening any adapter replaces the handle that all the
	 * others use.
	 */
	private static SQLiteDatabase sqLiteDatabase;
	private SQLiteHelper sqLiteHelper;
	
	/**
	 * Each column except _id is NOT NULL, so an insert or update must supply a value for address,
	 * latitude and longitude.
	 */
	private static final String SCRIPT_CREATE_DATABASE =
			"create table " + MYDATABASE_TABLE + " ("
	                + KEY_ID + " integer primary key autoincrement, " 
					+ KEY_CONTENT1 + " text not null, "
	                + KEY_LAT + " text not null, "
	                + KEY_LONG + " text not null);";
	
	
	
	/**
	 * Runs the create script only when the database file does not exist yet; with the version
	 * fixed at 1, onUpgrade is never reached.
	 */
	public class SQLiteHelper extends SQLiteOpenHelper{

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SCRIPT_CREATE_DATABASE);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	//---opens the database---
	public SQLiteAdapter openToRead() throws android.database.SQLException{
		// A new helper is built on every open, and the handle comes from that helper, so close
		// releases only the most recent one.
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}
	
	public SQLiteAdapter openToWrite() throws android.database.SQLException{
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}
	
	//---closes the database---
	public void close(){
		// sqLiteHelper stays null until an open method has run, so this call needs a prior open.
		sqLiteHelper.close();
	}
	
	//---insert an address into the database---
	public long insert(String content1, String Lat, String Long){
		ContentValues contentValues = new ContentValues(); 
		contentValues.put(KEY_CONTENT1, content1);
		contentValues.put(KEY_LAT, Lat);
		contentValues.put(KEY_LONG, Long);
		// Returns the new row id, or -1 if the insert fails, for instance when a value is null and
		// breaks a NOT NULL column.
		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
	}
	
	//---deletes all rows---
	public int deleteAll(){
		// Passing a null where clause removes every row, and the return value is the number of
		// rows deleted.
		return sqLiteDatabase.delete(MYDATABASE_TABLE, null, null);
	}
	
	//---delete a row based on its ID---
	public void delete_byID(int rowIndex){
		// rowIndex is matched against the _id value and not a cursor position; rowIndex 7 gives
		// the clause _id=7.
		sqLiteDatabase.delete(MYDATABASE_TABLE, KEY_ID + "=" + rowIndex, null);
	}
	
	//---updates a row based on its ID---
	 public void update_byID(int rowIndex, String address, String lat, String Long) {
	   ContentValues args = new ContentValues();
	   args.put(KEY_CONTENT1, address);
	   args.put(KEY_LAT, lat);
	   args.put(KEY_LONG, Long);
	   // Overwrites all three columns of the row whose _id equals rowIndex, and makes no change
	   // when no row matches.
	   sqLiteDatabase.update(MYDATABASE_TABLE, args, KEY_ID + "=" + rowIndex, null);
	 }
	
	//---retrieves all rows, newest first---
	public Cursor queueAll(){
		Cursor cursor = null;


		// Any exception from the query is caught and dropped, leaving cursor null, so callers must
		// handle a null result.
		try {

			String[] columns = new String[] { KEY_ID, KEY_CONTENT1, KEY_LAT, KEY_LONG };
			// Ids autoincrement, so sorting by _id descending puts the most recently inserted row
			// first.
			cursor = sqLiteDatabase.query(MYDATABASE_TABLE, columns, null, null, null, null, KEY_ID + " DESC");
			// On an empty table moveToFirst returns false and the cursor holds no row, so callers
			// must check the count before reading.
			cursor.moveToFirst();
			Utils.infoLog("Cursor Queue:", "called...");
		} catch (Exception e) {

		}

		return cursor;
	}

	public Cursor fetchDataByName(String inputText) throws SQLException {
		Cursor mCursor = null;
		// A null or empty filter skips the where clause and returns every row, with only the _id
		// and address columns and in no defined order.
		if (inputText == null || inputText.length() == 0) {
			mCursor = sqLiteDatabase.query(MYDATABASE_TABLE,
					new String[] { KEY_ID, KEY_CONTENT1}, null, null,
					null, null, null);
		}
		else {
			// The leading true makes the query DISTINCT, and the input is bound as an argument
			// inside % wildcards, so "Main" matches "12 Main St", case-insensitively for ASCII
			// letters.
			mCursor = sqLiteDatabase.query(true, MYDATABASE_TABLE,
					new String[] { KEY_ID, KEY_CONTENT1}, KEY_CONTENT1
							+ " like ?", new String[] { "%" + inputText + "%" },
					null, null, null, null);	
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

}
