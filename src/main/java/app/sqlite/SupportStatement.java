/*
 * A compiled statement that runs either as an update or delete, or as an insert.
 */
package app.sqlite;

public interface SupportStatement extends SupportProgram {

   int executeUpdateDelete();

   long executeInsert();
}
