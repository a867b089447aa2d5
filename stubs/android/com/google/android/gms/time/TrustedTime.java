// Stand-in for com.google.android.gms.time.TrustedTime (play-services-time, not served by the
// registry). Only the member the app calls. Play services' time API is absent here, so the client
// task fails as it does on a device without it, and callers fall back to their own clock.
package com.google.android.gms.time;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class TrustedTime {
    private TrustedTime() {
    }

    public static Task<TrustedTimeClient> createClient(Context context) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
