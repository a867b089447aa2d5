/*
 * Turns objects into JSON strings through one shared Jackson mapper, created on first use and set
 * to ignore unknown properties when reading.
 */
package app.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class JsonUtil {

    private static ObjectMapper mapper;

    public static ObjectMapper getMapper() {

        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        return mapper;
    }

    public static String toJson(Object data) {
        String json = null;
        try {
            json = getMapper().writeValueAsString(data);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);        }

        // On failure the error is printed and recorded with Crashlytics and null is returned, the
        // same value ByteArrayRequest passes for a request with no body.
        return json;
    }
}
