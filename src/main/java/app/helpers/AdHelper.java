package app.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The one cache of rendered page bitmaps, keyed by page index. It holds at most an eighth of the
 * app's heap; the least recently used pages are dropped first. It is emptied whenever another
 * document is opened or the viewer closes, since the keys are only page numbers.
 */
public final class AdHelper {

    private static LruCache<Integer, Bitmap> cache;

    private AdHelper() {
    }

    public static synchronized void init() {
        if (cache == null) {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<Integer, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public static Bitmap getCachedBitmap(int page) {
        init();
        return cache.get(page);
    }

    public static void cacheBitmap(int page, Bitmap bitmap) {
        init();
        if (bitmap != null) {
            cache.put(page, bitmap);
        }
    }

    public static void release() {
        init();
        cache.evictAll();
    }
}
