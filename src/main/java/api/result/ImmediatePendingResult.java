package api.result;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A {@link BasePendingResult} holding the value given in the constructor, which it also returns as
 * its failed result. See {@link PendingResults}.
 */
final class ImmediatePendingResult<R extends Result> extends BasePendingResult<R> {
  private final R result;

  public ImmediatePendingResult(
      GoogleApiClient googleApiClient, R result) {
    super(googleApiClient);
    this.result = result;
  }

  /**
   * The status argument is ignored, so every failure yields the stored result with its own status
   * unchanged.
   */
  @Override
  protected final R createFailedResult(Status status) {
    return result;
  }
}
