/*
 * getInstance defers to ClientProviderHolder.instance(), and zza builds a new ProvidedClient on
 * each call.
 */
package app.factory;

import f6.h0_2;

public final class ClientProvider implements h0_2 {

  public static ClientProvider getInstance() {
    return ClientProviderHolder.instance();
  }

  @Override
  public final Object zza() {
    return new ProvidedClient();
  }
}
