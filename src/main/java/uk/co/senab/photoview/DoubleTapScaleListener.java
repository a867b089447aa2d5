/*
 * Turns double taps on a zoomable image into zoom steps through PhotoViewAttacher, animated about
 * the tap point: below medium goes to medium, then to maximum, then back to minimum. Confirmed
 * single taps go to the attacher's view-tap listener when one is set. The attacher can be replaced
 * through setPhotoViewAttacher, and with a null attacher both tap handlers do nothing and return
 * false.
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapScaleListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher;
    /**
     * Public record of the last double tap's point and chosen scale; nothing in this class reads
     * them back.
     */
    public float tapX;
    public float tapY;
    public float targetScale;

    public DoubleTapScaleListener(PhotoViewAttacher photoView) {
        setPhotoViewAttacher(photoView);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher photoView) {
        this.attacher = photoView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no attacher, the tap is reported as not handled.
        if(attacher == null){
            return false;
        }
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Tap point and chosen target are kept in tapX, tapY and targetScale.
            tapX = x;
            tapY = y;
            // Below the medium scale goes to medium; from medium up to maximum goes to maximum; otherwise minimum.
            if (scale < attacher.getMediumScale()) {
                targetScale = attacher.getMediumScale();
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                targetScale = attacher.getMaximumScale();
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                // For example, with medium 2 and maximum 3, a scale of 2.5 went to 3 above, while
                // a scale of exactly 3 lands here and returns to minimum.
                targetScale = attacher.getMinimumScale();
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        // Returns true even after the exception above, so the detector treats every double tap
        // that reaches an attacher as consumed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if(attacher == null){
            return false;
        }
        ImageView imageView = attacher.getImageView();
        attacher.getDisplayRect();
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
        }
        // Returns false after notifying the listener, so the single tap is not reported as
        // consumed.
        return false;
    }
}
