package app.docs;

import java.nio.charset.StandardCharsets;

/**
 * Scans raw PDF bytes for the /Encrypt key that an encrypted document's trailer carries.
 */
public final class ByteMarkerScanner {

    private static final byte[] MARKER = "/Encrypt".getBytes(StandardCharsets.US_ASCII);

    private ByteMarkerScanner() {
    }

    public static boolean containsMarker(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        outer:
        for (int i = 0; i <= bytes.length - MARKER.length; i++) {
            for (int j = 0; j < MARKER.length; j++) {
                if (bytes[i + j] != MARKER[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
