/*
 * Immutable set of auth client options: four flags, three strings and two Long timestamps, all set
 * by the package-private constructor and compared field by field in equals.
 */
package auth.internal;

/** Options of the auth client. */
public final class AuthOptions implements com.google.android.gms.common.api.a_2.d_2 {

  private final String accountNameHint;

  private final Long expiryMillis;

  private final Long issuedAtMillis;

  private final String serverClientId;

  private final boolean autoSignIn;

  private final boolean allowSilentSignIn;

  private final boolean forceRefresh;

  private final boolean requestProfile;

  private final String hostedDomain;

  /**
   * Every flag is false, and every string and timestamp is null.
   */
  public static final AuthOptions DEFAULT =
      new AuthOptions(false, false, null, false, null, null, false, null, null, null);

  /**
   * Package-private, so only code in auth.internal can build new instances. The extensionArgs
   * argument is not kept in any field.
   */
  AuthOptions(
      boolean autoSignIn,
      boolean allowSilentSignIn,
      String serverClientId,
      boolean forceRefresh,
      String hostedDomain,
      String accountNameHint,
      boolean requestProfile,
      Long expiryMillis,
      Long issuedAtMillis,
      ExtensionArgs extensionArgs) {
    this.autoSignIn = autoSignIn;
    this.allowSilentSignIn = allowSilentSignIn;
    this.serverClientId = serverClientId;
    this.forceRefresh = forceRefresh;
    this.requestProfile = requestProfile;
    this.hostedDomain = hostedDomain;
    this.accountNameHint = accountNameHint;
    this.expiryMillis = expiryMillis;
    this.issuedAtMillis = issuedAtMillis;
  }

  /**
   * equals and hashCode read the same nine fields, so any field added here must go into both, or
   * equal objects could hash differently.
   */
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof AuthOptions)) {
      return false;
    }

    AuthOptions other = (AuthOptions) o;
    return autoSignIn == other.autoSignIn
        && allowSilentSignIn == other.allowSilentSignIn
        && g4.e_2.b(serverClientId, other.serverClientId)
        && forceRefresh == other.forceRefresh
        && requestProfile == other.requestProfile
        && g4.e_2.b(hostedDomain, other.hostedDomain)
        && g4.e_2.b(accountNameHint, other.accountNameHint)
        && g4.e_2.b(expiryMillis, other.expiryMillis)
        && g4.e_2.b(issuedAtMillis, other.issuedAtMillis);
  }

  @Override
  public final int hashCode() {
    return g4.e_2.c(
        autoSignIn,
        allowSilentSignIn,
        serverClientId,
        forceRefresh,
        requestProfile,
        hostedDomain,
        accountNameHint,
        expiryMillis,
        issuedAtMillis);
  }
}
