/*
 * Binds values to a compiled SQL program's numbered parameters, with one method per value type.
 */
package app.sqlite;

import java.io.Closeable;

public interface SupportProgram extends Closeable {

   void bindLong(int index, long value);

   void bindBlob(int index, byte[] value);

   void bindNull(int index);

   void bindString(int index, String value);

   void bindDouble(int index, double value);
}
