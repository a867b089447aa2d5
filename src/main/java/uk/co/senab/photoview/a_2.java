package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class a_2 implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher d;
    public float a;
    public float b;
    public float c;

    public a_2(PhotoViewAttacher photoView) {
        a(photoView);
    }

    public void a(PhotoViewAttacher photoView) {
        this.d = photoView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no d attached, the tap is reported as not handled.
        if(d == null){
            return false;
        }
        try {
            float scale = d.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // Tap point and chosen target are kept in a, b and c.
            a = x;
            b = y;
            // Below the medium scale goes to medium; from medium up to maximum goes to maximum; otherwise minimum.
            if (scale < d.getMediumScale()) {
                c = d.getMediumScale();
                d.setScale(d.getMediumScale(), x, y, true);
            } else if (scale >= d.getMediumScale() && scale < d.getMaximumScale()) {
                c = d.getMaximumScale();
                d.setScale(d.getMaximumScale(), x, y, true);
            } else {
                c = d.getMinimumScale();
                d.setScale(d.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        // Returns true even when the exception was swallowed.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if(d == null){
            return false;
        }
        ImageView imageView = d.getImageView();
        d.getDisplayRect();
        if (d.getOnViewTapListener() != null) {
            d.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
        }
        // Returns false, so the single tap is not treated as consumed.
        return false;
    }
}
