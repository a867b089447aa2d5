/*
 * Pairs a Bitmap with an int index. Code in the same package can also set the package-private
 * fields directly.
 */
package app.helpers;

import android.graphics.Bitmap;

public class BitmapItem {

    int index;
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
