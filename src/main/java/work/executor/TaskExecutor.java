/*
 * Contract for running work on the main thread, on a serial executor or through a coroutine
 * dispatcher.
 */
package work.executor;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    void executeOnMainThread(Runnable runnable);

    Executor getMainThreadExecutor();

    SerialExecutor getSerialTaskExecutor();

    CoroutineDispatcher getCoroutineDispatcher();
}
