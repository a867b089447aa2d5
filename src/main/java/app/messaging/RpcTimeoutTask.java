package app.messaging;

import android.util.Log;

import java.io.IOException;

import E1.k_2;

public final class RpcTimeoutTask implements Runnable {
    public final k_2 completionSource;

    public RpcTimeoutTask(k_2 completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final void run() {
        IOException iOException = new IOException("TIMEOUT");
        // The warning is logged only when d returns true for the timeout error.
        if (this.completionSource.d(iOException)) {
            Log.w("Rpc", "No response");
        }
    }
}
