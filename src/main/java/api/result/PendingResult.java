package api.result;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/** A result of an API call that becomes available later. */
public abstract class PendingResult<R extends Result> {

  /** A callback that receives a {@link Status}. */
  public interface ResultCallback {
    /**
     * The callback gets only the Status, not the result R.
     */
    void onResult(Status status);
  }

  public abstract R await(long time, TimeUnit units);

  public abstract void addCallback(ResultCallback callback);
}
