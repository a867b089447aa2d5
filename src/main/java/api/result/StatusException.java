package api.result;

import com.google.android.gms.common.api.Status;

/** An {@link ApiException} created from a {@link Status}. */
public class StatusException extends ApiException {

  /**
   * Adds no state; the message and status come from ApiException.
   */
  public StatusException(Status status) {
    super(status);
  }
}
