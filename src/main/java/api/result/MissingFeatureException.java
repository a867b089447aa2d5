/*
 * Unchecked exception that keeps the missing Feature and builds its message on demand as "Missing
 * " plus that feature's string form.
 */
package api.result;

/** Thrown when a required feature is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {
  private final com.google.android.gms.common.Feature feature;

  public MissingFeatureException(com.google.android.gms.common.Feature feature) {
    this.feature = feature;
  }

  @Override
  public String getMessage() {
    return "Missing " + feature;
  }
}
