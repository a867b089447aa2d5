/*
 * Runs submitted work one item at a time on a backing executor by chaining each new task onto the
 * last one under a lock. Each item starts only after the one before it has finished, whether that
 * one succeeded or failed. execute bypasses the chain and hands work straight to the executor.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class SerialExecutor implements Executor {

  private final Object lock = new Object();

  private final ExecutorService executor;

  /**
   * Starts from Tasks.forResult(null), so the first enqueue has something to chain onto.
   */
  private Task lastTask = Tasks.forResult(null);

  SerialExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  public Task enqueueRunnable(Runnable r) {
    synchronized (lock) {
      lastTask =
          lastTask.continueWithTask(
              executor,
              task -> {
                r.run();
                return Tasks.forResult(null);
              });
      return lastTask;
    }
  }

  /**
   * The next item waits for the Task that the callable returns, not only for call to return.
   */
  public Task enqueueCallable(Callable callable) {
    synchronized (lock) {
      lastTask = lastTask.continueWithTask(executor, task -> (Task) callable.call());
      return lastTask;
    }
  }

  @Override
  public void execute(Runnable r) {
    executor.execute(r);
  }
}
