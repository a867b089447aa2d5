/*
 * Base type for markers; Value wraps one string and returns it as its text form.
 */
package app.html;

public abstract class Marker {

  protected Marker() {}

  public static final class Value extends Marker {

    private final String text;

    public Value(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return String.format("%s", text);
    }
  }
}
