package api.result;

/** Thrown when a required feature is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {
  private final d4.c_2 feature;

  public MissingFeatureException(d4.c_2 feature) {
    this.feature = feature;
  }

  /**
   * Built on each call, so a null feature gives "Missing null".
   */
  @Override
  public String getMessage() {
    return "Missing " + feature;
  }
}
