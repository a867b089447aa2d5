package io.serial;

import java.io.IOException;

/** Interface for writing either primitive or composite values. */
public interface ValueWriter {
  /**
   * Each write returns a ValueWriter, so calls can be chained. Any write may throw IOException.
   */
  ValueWriter writeBoolean(FieldKey key, boolean val) throws IOException;

  ValueWriter writeInt(FieldKey key, int val) throws IOException;

  ValueWriter writeLong(FieldKey key, long val) throws IOException;

  ValueWriter writeObject(FieldKey key, Object obj) throws IOException;
}
