package app.tasks;

import E1.j_2;
import E1.m_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Chains enqueued work so each piece starts only after the previous one finishes.
 */
public class SerialExecutor implements Executor {

  private final Object lock = new Object();

  private final ExecutorService executor;

  /**
   * Starts from m_2.f(null), so the first enqueue has something to chain onto.
   */
  private j_2 lastTask = m_2.f(null);

  SerialExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  public j_2 enqueueRunnable(Runnable r) {
    // The lock keeps two enqueues from chaining onto the same predecessor.
    synchronized (lock) {
      lastTask =
          lastTask.k(
              executor,
              task -> {
                r.run();
                return m_2.f(null);
              });
      return lastTask;
    }
  }

  public j_2 enqueueCallable(Callable callable) {
    synchronized (lock) {
      lastTask = lastTask.k(executor, task -> (j_2) callable.call());
      return lastTask;
    }
  }

  /**
   * Bypasses the chain and runs outside the order kept by the enqueue methods.
   */
  @Override
  public void execute(Runnable r) {
    executor.execute(r);
  }
}
