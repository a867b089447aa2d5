/*
 * Holds the default profile name. Fields in an interface are implicitly public, static and final.
 */
package app.profile;

public interface ProfileDefaults {
    public String DEFAULT_PROFILE_NAME = "Default";
}
