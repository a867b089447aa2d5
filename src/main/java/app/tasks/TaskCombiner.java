/*
 * Joins two tasks into one that takes the first outcome to arrive: the first success sets the
 * result and the first failure sets the exception, and any later outcome is ignored. The shared
 * continuation runs on whichever thread completes each task.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCombiner {
  private static final Executor DIRECT_EXECUTOR = Runnable::run;

  public static Task combine(final Task first, final Task second) {
    CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
    final TaskCompletionSource completionSource =
        new TaskCompletionSource(cancellationTokenSource.getToken());

    final AtomicBoolean wasCancelCalled = new AtomicBoolean(false);

    Continuation continuation = task -> {
      if (task.isSuccessful()) {
        completionSource.trySetResult(task.getResult());
      } else if (task.getException() != null) {
        completionSource.trySetException(task.getException());
      } else if (wasCancelCalled.getAndSet(true)) {
        cancellationTokenSource.cancel();
      }
      return Tasks.forResult(null);
    };

    first.continueWithTask(DIRECT_EXECUTOR, continuation);
    second.continueWithTask(DIRECT_EXECUTOR, continuation);

    return completionSource.getTask();
  }
}
