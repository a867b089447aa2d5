package work.executor;

import app.continuation.Dispatcher;

import java.util.concurrent.Executor;

/**
 * Entry point for running work on the main thread or one task at a time.
 */
public interface TaskExecutor {
    void executeOnMainThread(Runnable runnable);

    Executor getMainThreadExecutor();

    SerialExecutor getSerialTaskExecutor();

    Dispatcher getCoroutineDispatcher();
}
