/*
 * Holds two integer constants named as resource identifiers.
 */
package app.ids;

public abstract class ResourceIds {
   public static final int firstResourceId = 2131034311;
   public static final int secondResourceId = 2131034312;
}
