package work.executor;

import app.continuation.Dispatcher;
import app.continuation.ExecutorDispatchers;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.t_2;

import java.util.concurrent.Executor;

/**
 * Main-thread work is posted to the main looper; background tasks and the dispatcher share one
 * serial executor built over the given executor.
 */
public class DefaultTaskExecutor implements TaskExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting always queues the command, so it never runs inline, even when called from
            // the main thread.
            mainHandler.post(command);
        }
    };

    private final t_2 serialExecutor;

    private final Dispatcher coroutineDispatcher;

    public DefaultTaskExecutor(Executor internalExecutor) {

        serialExecutor = new t_2(internalExecutor);

        /* Dispatcher backed by the serial executor */
        coroutineDispatcher = ExecutorDispatchers.fromExecutor(serialExecutor);
    }

    @Override
    public Dispatcher getCoroutineDispatcher() {
        return coroutineDispatcher;
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void executeOnMainThread(Runnable r) {
        // Delegates to the shared default instead of posting directly.
        TaskExecutorDefaults.executeOnMainThread(this, r);
    }

    @Override
    public t_2 getSerialTaskExecutor() {
        return serialExecutor;
    }
}
