package app.messaging;

import android.util.Log;

import java.io.IOException;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class RpcTimeoutTask implements Runnable {
    public final TaskCompletionSource completionSource;

    public RpcTimeoutTask(TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final void run() {
        IOException iOException = new IOException("TIMEOUT");
        // The warning is logged only when trySetException returns true for the timeout error.
        if (this.completionSource.trySetException(iOException)) {
            Log.w("Rpc", "No response");
        }
    }
}
