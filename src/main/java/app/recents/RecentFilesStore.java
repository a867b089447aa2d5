/*
 * Stores and reads recently opened files in the RECANTS table through RecentFilesDbHelper. Callers
 * construct the store, call open before any query or save, and close afterwards. Most methods
 * catch and log failures instead of throwing them. Reading returns entries newest first by DATE
 * and trims old rows, while saving either updates the date of a known path or inserts a new row.
 */
package app.recents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import com.pridalor.anypdf.utils.AppUtils;

import logging.Logger;
import app.model.RecentFile;

public class RecentFilesStore {
	private SQLiteDatabase database;
	private RecentFilesDbHelper dbHelper;
	
	public RecentFilesStore(Context context) {
		try{
		dbHelper = new RecentFilesDbHelper(context);
		}catch(Exception e){
			Logger.d("FaDataSource",e);
		}
	}
	
	public void open() {
		try{
		database = dbHelper.getWritableDatabase();
		}catch(Exception e){
			Logger.d("FaDataSource",e);
		}
	}
	
	public void closeHelper()
	{
		try{
		dbHelper.close();
		}catch(Exception e){
			Logger.d("FaDataSource",e);
		}
	}
	
	/**
	 * If open never succeeded, database is still null and the resulting exception is logged, so
	 * dbHelper is not closed.
	 */
	public void close() {
		try{
		database.close();
		dbHelper.close();
		}catch(Exception e){
			Logger.d("FaDataSource",e);
		}
	}
	
	/**
	 * Every row is read before trimming, so the returned list can hold more than 55 entries. With
	 * 60 rows, for example, all 60 are returned, and then every row whose DATE is outside the
	 * newest 55 dates is deleted. DATE is text, so newest first means descending text order.
	 */
	public ArrayList getRecentFiles()
	{
		ArrayList list = new ArrayList();
		Cursor cursor = null;
		try{
		cursor = database.rawQuery("select * from RECANTS ORDER BY DATE DESC", null);
		String fileName;
		String filePath;
		int count = 0 ;
		
		while(cursor.moveToNext()) {
			count++;
			fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
			filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		    list.add(new RecentFile(fileName,filePath));	
		}
		if(count>55)
		{
			database.execSQL("DELETE FROM RECANTS where DATE NOT IN (SELECT DATE from RECANTS ORDER BY DATE DESC LIMIT 55)");
		}
		}catch(SQLiteException sqe){
			Logger.d("FaDataSource",sqe);
		} finally {
		    if (cursor != null) {
		        cursor.close();
		    }
		}
		return list;
	}
	
	/**
	 * Whether filePath is already stored is decided from the in-memory list passed in, not from
	 * the table. A known path gets only its DATE updated, with the path matched through LIKE; an
	 * unknown path gets a new row.
	 */
	public synchronized void saveRecentFile(String fileName,ArrayList recentFiles,String filePath,String date) {
		try{
		if(AppUtils.containsItemNamed(recentFiles, filePath))
		{
			ContentValues values = new ContentValues();
			values.put("DATE", date);
			
			database.update("RECANTS", values, "FILE_PATH like ?", new String[]{filePath});
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("FILE_NAME", fileName);
			values.put("FILE_PATH", filePath);
			values.put("DATE", date);
		    database.insert("RECANTS", null, values);	
		}
		}catch(Exception e){
			Logger.d("FaDataSource",e);
			// After any failure the helper is closed, which also closes its database, so open must
			// be called again before further use.
			try{
			closeHelper();
			}catch(SQLiteConstraintException sqe){
				Logger.d("FaDataSource",sqe);
			}
		}
	}
}
