/*
 * Holds a single integer constant named as a resource identifier.
 */
package app.dimens;

public abstract class DimenIds {
   public static final int resourceId = 2131165340;
}
