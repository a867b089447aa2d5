/*
 * Reads a whole file into memory in 8 KiB chunks until the stream reports its end, closing the
 * stream even when a read fails.
 */
package files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileBytesReader {

    private FileBytesReader() {
    }

    /** The whole content of the file. */
    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Starting at the file's length spares the buffer from growing for ordinary files; it
            // still grows if more bytes arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
