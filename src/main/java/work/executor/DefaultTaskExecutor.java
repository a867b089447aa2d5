/*
 * Supplies the three execution paths of TaskExecutor. Main-thread work is posted through a handler
 * on the main looper. Background work goes through one SerialExecutorImpl wrapped around the
 * executor passed in. The coroutine dispatcher is built from that same serial executor, so
 * coroutines and serial tasks share one queue.
 */
package work.executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor implements TaskExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting always queues the command on the main looper, even when called from the main
            // thread, so it never runs inline.
            mainHandler.post(command);
        }
    };

    private final SerialExecutorImpl serialExecutor;

    private final CoroutineDispatcher coroutineDispatcher;

    public DefaultTaskExecutor(Executor internalExecutor) {

        // The serial wrapper is made first because the coroutine dispatcher below is built from
        // it.
        serialExecutor = new SerialExecutorImpl(internalExecutor);

        /* Dispatcher backed by the serial executor */
        coroutineDispatcher = ExecutorsKt.from(serialExecutor);
    }

    @Override
    public CoroutineDispatcher getCoroutineDispatcher() {
        return coroutineDispatcher;
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void executeOnMainThread(Runnable r) {
        TaskExecutorDefaults.executeOnMainThread(this, r);
    }

    @Override
    public SerialExecutorImpl getSerialTaskExecutor() {
        return serialExecutor;
    }
}
