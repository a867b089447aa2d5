package work.executor;

/** Shared defaults of {@link TaskExecutor}. */
final class TaskExecutorDefaults {

    private TaskExecutorDefaults() {
    }

    /** Hands the runnable to the executor's main-thread executor. */
    static void executeOnMainThread(TaskExecutor executor, Runnable r) {
        executor.getMainThreadExecutor().execute(r);
    }
}
