/*
 * Forwards an analytics event to PridaLorReporting, named by the id, with id, name and key mapped
 * to the standard Firebase item id, item name and content type parameters.
 */
package com.pridalor.anypdf.services.managers;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.util.HashMap;
import java.util.Map;

public class FireBaseManager {

    public void logEvent(FirebaseAnalytics analytics, String id,String name,String key)
    {
        PridaLorReporting reporting = PridaLorReporting.get();
        if(null == reporting)
            return;
        // Nothing is logged when reporting is unavailable or the id is null or empty; name and key
        // may still be null.
        if (id == null || id.isEmpty())
        {
            return;
        }
        Map<String,String> data = new HashMap<>();
        data.put(FirebaseAnalytics.Param.ITEM_ID, id);
        data.put(FirebaseAnalytics.Param.ITEM_NAME, name);
        data.put(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        reporting.logEvent(id,data);
    }

}
