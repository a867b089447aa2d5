/*
 * Builds the auth client. It passes the context, looper, settings, f5.a_2.m0 of those settings and
 * both callbacks to a new f5.a_2 instance.
 */
package auth.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class ClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // Throws ClassCastException when options is not an AuthOptions. A null options value passes
    // the cast.
    AuthOptions authOptions = (AuthOptions) options;
    return new f5.a_2(
        context, looper, true, clientSettings, f5.a_2.m0(clientSettings),
        callbacks, connectionFailedListener);
  }
}
