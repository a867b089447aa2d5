package api.result;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.common.internal.Preconditions;

/** Creates {@link PendingResult} objects that are already complete. */
public final class PendingResults {

  /** Creates a {@link PendingResult} already set to the given result, which must not be successful. */
  public static <R extends Result> PendingResult<R> immediateResult(
      R result, GoogleApiClient googleApiClient) {
    Preconditions.checkNotNull(result, "Result must not be null");
    // Successful results are rejected; only a non-success result may be stored this way.
    Preconditions.checkArgument(!(result.getStatus().isSuccess()), "Status code must not be SUCCESS");
    ImmediatePendingResult<R> pendingResult =
        new ImmediatePendingResult<R>(googleApiClient, result);
    // The same result is also what ImmediatePendingResult returns as its failed result, so both
    // paths yield one object.
    pendingResult.setResult(result);
    return pendingResult;
  }

  /** Creates a {@link PendingResult} already set to the given status. */
  public static PendingResult<Status> immediateStatusResult(
      Status status, GoogleApiClient googleApiClient) {
    // Only null is rejected here; unlike immediateResult, a successful status is allowed.
    Preconditions.checkNotNull(status, "Result must not be null");
    StatusPendingResult pendingResult = new StatusPendingResult(googleApiClient);
    pendingResult.setResult(status);
    return pendingResult;
  }
}
