/*
 * Each write method takes a FieldDescriptor key and a value and returns a ValueWriter, so writes
 * can be chained. All four may throw IOException.
 */
package io.serial;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/** Interface for writing either primitive or composite values. */
public interface ValueWriter {
  ValueWriter writeBoolean(FieldDescriptor key, boolean val) throws IOException;

  ValueWriter writeInt(FieldDescriptor key, int val) throws IOException;

  ValueWriter writeLong(FieldDescriptor key, long val) throws IOException;

  ValueWriter writeObject(FieldDescriptor key, Object obj) throws IOException;
}
