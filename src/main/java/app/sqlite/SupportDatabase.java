/*
 * Wraps a SQLite database connection. It offers querying with optional cancellation, raw SQL and
 * SQL with bound arguments, transactions, table updates with a conflict algorithm, and compiled
 * statements, and it is closed when done.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {

   Cursor query(androidx.sqlite.db.SupportSQLiteQuery query);

   Cursor queryWithSignal(androidx.sqlite.db.SupportSQLiteQuery query, CancellationSignal cancellationSignal);

   void beginTransaction();

   void execSql(String sql, Object[] bindArgs);

   void endTransaction();

   int updateTable(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

   Cursor rawQuery(String query);

   void setTransactionSuccessful();

   void beginTransactionNonExclusive();

   boolean isOpen();

   String getPath();

   List getAttachedDbs();

   boolean inTransaction();

   void execSqlNoArgs(String sql);

   boolean isWriteAheadLoggingEnabled();

   /**
    * The returned statement's bind methods fill the parameters of sql before it runs.
    */
   SupportStatement compileStatement(String sql);
}
