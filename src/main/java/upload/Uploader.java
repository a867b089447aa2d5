package upload;

import android.os.Handler;
import android.os.Looper;

import com.pridalor.anypdf.services.interfaces.ICallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger;

/**
 * Unpacks an archive into a directory on a worker thread and reports on the main thread: true
 * when every entry was written, false when the file is no ZIP archive or cannot be read.
 */
public final class Uploader {

    private Uploader() {
    }

    public static void upload(final UploadInfo info, final String destDir, final ICallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = unzip(new File(info.getFilePath()), new File(destDir));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCallBack(ok);
                    }
                });
            }
        }).start();
    }

    static boolean unzip(File archive, File destDir) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            String root = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File out = new File(destDir, entry.getName());
                // an entry may not leave the target directory ("../x")
                if (!out.getCanonicalPath().startsWith(root)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            Logger.d("Uploader", e);
            return false;
        }
        // a file that is no ZIP archive yields no entries
        return entries > 0;
    }
}
