/*
 * Loads the image found at a URL into the given ImageView.
 */
package com.pridalor.ads;

import android.widget.ImageView;

public interface ImageLoader {
    void load(String url, ImageView target);
}
