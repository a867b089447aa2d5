/*
 * Shows a rewarded ad on an activity and passes the outcome to a ResultCallback.
 */
package com.pridalor.billing;

import android.app.Activity;

public interface RewardedAdProvider {
    void showRewarded(Activity activity, ResultCallback onReward);
}
