/*
 * Each method returns a JsonWriter, so calls can be chained, and both may throw IOException.
 */
package io.serial;

import java.io.IOException;

public interface JsonWriter {
  JsonWriter add(String name) throws IOException;

  JsonWriter writeFlag(boolean val) throws IOException;
}
