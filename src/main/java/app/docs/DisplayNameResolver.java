package app.docs;

import java.io.File;

/**
 * The name shown for a recent file: its stored name, or else the last part of its path.
 */
public final class DisplayNameResolver {

    private DisplayNameResolver() {
    }

    public static String resolveDisplayName(String name, String path) {
        if (name != null && !name.trim().isEmpty()) {
            return name;
        }
        if (path == null) {
            return "";
        }
        String fileName = new File(path).getName();
        return fileName.isEmpty() ? path : fileName;
    }
}
