package app.messaging;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import E1.c_2;
import E1.j_2;

public final class BundleResponseParser implements c_2 {
    public static final BundleResponseParser INSTANCE = new BundleResponseParser();

    private BundleResponseParser() {
    }

    @Override
    public final Object then(j_2 task) throws IOException {
        if (task.q()) {
            return (Bundle) task.m();
        }
        // Level 3 is Log.DEBUG, so the message appears only when debug logging for "Rpc" is
        // enabled.
        if (Log.isLoggable("Rpc", 3)) {
            Log.d("Rpc", "Error making request: ".concat(String.valueOf(task.l())));
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.l());
    }
}
