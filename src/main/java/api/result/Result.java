package api.result;

import com.google.android.gms.common.api.Status;

/** An object that carries a {@link Status}. */
public interface Result {

  /**
   * Implementations expose their outcome through this Status.
   */
  Status getStatus();
}
