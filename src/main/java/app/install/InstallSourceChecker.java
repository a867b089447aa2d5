/*
 * Static helpers that check an installer package name and return a boolean unchanged.
 */
package app.install;

public abstract class InstallSourceChecker {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

    public static boolean isGooglePlayInstaller(String installer) {
        // The constant comes first, so a null installer gives false instead of throwing.
        return GOOGLE_PLAY_INSTALLER.equals(installer);
    }

    public static boolean identity(boolean value) {
        return value;
    }
}
