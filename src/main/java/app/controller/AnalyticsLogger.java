/*
 * Sends one Firebase Analytics event whose bundle carries the given id, name and content type
 * under the standard item parameters.
 */
package app.controller;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {


    public AnalyticsLogger() {

    }

    public void logItemSelected(FirebaseAnalytics analytics, String id, String name, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        // The id is also used as the event name, so each distinct id is logged as its own event.
        analytics.logEvent(id, bundle);

    }
}
