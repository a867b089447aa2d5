package http;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every request to the server carries.
 */
public final class Headers {

    private Headers() {
    }

    /** A new mutable map on each call, so a request may add its own. */
    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        return headers;
    }
}
