/*
 * Holds the remote config keys for interstitial and app-open ad pacing settings, and hands all
 * five out together through a singleton's getALL.
 */
package com.pridalor.ads;

import java.util.Arrays;

import java.util.List;

public final class AdRemoteConfigKeys {

    public static final String INTERSTITIAL_MIN_GAP_S   = "mua_interstitial_min_gap_s";
    public static final String INTERSTITIAL_ACTIONS     = "mua_interstitial_actions";
    public static final String APP_OPEN_DAILY_CAP       = "mua_app_open_daily_cap";
    public static final String APP_OPEN_MIN_AWAY_S      = "mua_app_open_min_away_s";
    public static final String APP_OPEN_FIRST_SESSION   = "mua_app_open_first_session";

    private AdRemoteConfigKeys() {}

    public static final AdRemoteConfigKeys INSTANCE = new AdRemoteConfigKeys();

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
     * UnsupportedOperationException.
     */
    private static final List<String> ALL = Arrays.asList(new String[]{
            INTERSTITIAL_MIN_GAP_S,
            INTERSTITIAL_ACTIONS,
            APP_OPEN_DAILY_CAP,
            APP_OPEN_MIN_AWAY_S,
            APP_OPEN_FIRST_SESSION
    });

    public final List<String> getALL() {
        return ALL;
    }
}
