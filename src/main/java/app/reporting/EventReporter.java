/*
 * Sends analytics events through PridaLorReporting, either as item events with an optional file
 * source or as screen views. Each method gets the reporter from PridaLorReporting.get() and
 * returns quietly when the reporter is null or the input is unusable. Each method also catches any
 * Throwable and passes it to reportOnce instead of letting it propagate to the caller.
 */
package app.reporting;

import android.app.Activity;
import android.os.Bundle;

import com.pridalor.firebase.reporting.PridaLorReporting;

public class EventReporter
{
    private static EventReporter instance;
    private static final String CLICK_EVENT = "CLICK_EVENT";
    
    public static EventReporter getInstance()
    {
        if (instance != null)
        {
            return instance;
        }
        
        return new EventReporter();
    }

    public void logItemEvent(String event, String name)
    {
        try
        {
            // Event names that are null or empty are dropped without logging anything.
            if(!(event == null || event.isEmpty())) {
                PridaLorReporting firebaseReporting = PridaLorReporting.get();
                if (firebaseReporting == null) {
                    return;
                }
                // A null name is sent as an empty string, so the item_name parameter is present on
                // every logged item event.
                firebaseReporting.logEvent(event, "item_name",  name == null ? "" : name); }
        }
        catch (Throwable e)
        {
            // The reporter is fetched again because the local variable from the try block is out
            // of scope here. If the reporter is null, the error goes unreported.
            PridaLorReporting firebaseReporting = PridaLorReporting.get();
            if (firebaseReporting != null)
            {
                firebaseReporting.reportOnce(e);
            }
        }
    }

    public void logItemEventWithSource(String event, String name, String path)
    {
        // Without a path, the call falls back to the plain item event, so no null file_source is
        // ever added.
        if (path == null){
            logItemEvent(event, name);
            return;
        }
        try
        {
            if(!(event == null || event.isEmpty())) {
                PridaLorReporting firebaseReporting = PridaLorReporting.get();
                if (firebaseReporting == null) {
                    return;
                }
                // A Bundle is used because both parameters must be sent, and the logEvent form
                // used above takes only one key and value.
                Bundle params = new Bundle();
                params.putString("item_name", name == null ? "" : name);
                params.putString("file_source", path);
                firebaseReporting.logEvent(event, params);
            }
        }
        catch (Throwable e)
        {
            PridaLorReporting firebaseReporting = PridaLorReporting.get();
            if (firebaseReporting != null)
            {
                firebaseReporting.reportOnce(e);
            }
        }
    }
    
    public void logScreenView(Activity activity, String name)
    {
        try
        {
            PridaLorReporting firebaseReporting = PridaLorReporting.get();
            // A null screen name is skipped rather than sent as an empty string, unlike item
            // names.
            if (firebaseReporting == null || name == null)
            {
                return;
            }

            firebaseReporting.logEvent("screen_view", "screen_name", name);
        }
        catch (Throwable e)
        {
            PridaLorReporting firebaseReporting = PridaLorReporting.get();
            if (firebaseReporting != null)
            {
                firebaseReporting.reportOnce(e);
            }
        }
    }
}
