/*
 * Opens the recent-files SQLite database and creates its RECANTS table, with an integer id key and
 * FILE_NAME, DATE and unique FILE_PATH text columns.
 */
package app.recents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RecentFilesDbHelper extends SQLiteOpenHelper {
	 private static final int DATABASE_VERSION = 2;
	 private static final String DATABASE_NAME = "PDFDBA.db";
	 
	 private static final String TEXT_TYPE = " TEXT";
	 private static final String TEXT_TYPE_UNIQUE = " TEXT unique";//UNIQUE
	 private static final String COMMA_SEP = ",";
	 private static final String INTEGER_PRIMARY_KEY=" id INTEGER PRIMARY KEY ";
	 private static final String SQL_CREATE_ENTRIES =
	     "CREATE TABLE IF NOT EXISTS RECANTS ( " +
	     INTEGER_PRIMARY_KEY+"," +//PRIMARY KEY
	     "FILE_NAME TEXT" + COMMA_SEP +
	     "DATE TEXT" + COMMA_SEP +
	     "FILE_PATH TEXT unique" +
	     " )";

	 private static final String SQL_DELETE_ENTRIES =
	     "DROP TABLE IF EXISTS RECANTS";
	 
	 private static final String SQL_ALTER_RECANTS_DATE =
			 "ALTER TABLE RECANTS ADD COLUMN DATE  TEXT" ;

    public RecentFilesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    onUpgrade(db, oldVersion, newVersion);

	}
    /**
     * CREATE TABLE IF NOT EXISTS runs first and leaves an existing table as it is; a table from
     * version 1 then gets its DATE column added.
     */
    public void onUpgrade(SQLiteDatabase db,
    		int oldVersion, int newVersion) { 
    	onCreate(db);
    	if(oldVersion==1) {
    	   db.execSQL(SQL_ALTER_RECANTS_DATE);
    	}
       
    }
}
