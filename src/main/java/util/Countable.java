/*
 * Declares a single getCount method for types that report a count.
 */
package util;

public interface Countable {
    int getCount();
}
