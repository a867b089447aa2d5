package app.tasks;

import E1.b_2;
import E1.c_2;
import E1.j_2;
import E1.k_2;
import E1.m_2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskCombiner {
  /**
   * Runs each callback inline on the thread that completes the input.
   */
  private static final Executor DIRECT_EXECUTOR = Runnable::run;

  /**
   * Attaches one shared continuation to both inputs, so it runs twice, once per input.
   */
  public static j_2 combine(final j_2 first, final j_2 second) {
    b_2 cancellationTokenSource = new b_2();
    final k_2 completionSource =
        new k_2(cancellationTokenSource.b());

    final AtomicBoolean wasCancelCalled = new AtomicBoolean(false);

    c_2 continuation = task -> {
      if (task.q()) {
        completionSource.e(task.m());
      } else if (task.l() != null) {
        completionSource.d(task.l());
      } else if (wasCancelCalled.getAndSet(true)) {
        cancellationTokenSource.a();
      }
      return m_2.f(null);
    };

    first.k(DIRECT_EXECUTOR, continuation);
    second.k(DIRECT_EXECUTOR, continuation);

    return completionSource.a();
  }
}
