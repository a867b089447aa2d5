/*
 * Client factory whose a method casts the options to InternalAuthOptions, reads f5.a_2.F and then
 * throws.
 */
package auth.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class StubClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

  // Building this client always fails.
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // A value that is not an InternalAuthOptions fails here with ClassCastException, before the
    // throw is reached.
    InternalAuthOptions internalOptions = (InternalAuthOptions) options;
    int optionsHash = f5.a_2.F;
    // Throwing null raises a NullPointerException.
    throw null;
  }
}
