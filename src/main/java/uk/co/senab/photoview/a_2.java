package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class a_2 implements GestureDetector.OnDoubleTapListener {

    private c_2 d;
    public float a;
    public float b;
    public float c;

    public a_2(c_2 photoView) {
        a(photoView);
    }

    public void a(c_2 photoView) {
        this.d = photoView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // With no d attached, the tap is reported as not handled.
        if(d == null){
            return false;
        }
        try {
            float scale = d.D();
            float x = ev.getX();
            float y = ev.getY();
            // Tap point and chosen target are kept in a, b and c.
            a = x;
            b = y;
            // Below z() goes to z(); from z() up to y() goes to y(); otherwise A().
            if (scale < d.z()) {
                c = d.z();
                d.a0(d.z(), x, y, true);
            } else if (scale >= d.z() && scale < d.y()) {
                c = d.y();
                d.a0(d.y(), x, y, true);
            } else {
                c = d.A();
                d.a0(d.A(), x, y, true);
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
        ImageView imageView = d.v();
        d.B();
        if (d.C() != null) {
            d.C().a(imageView, ev.getX(), ev.getY());
        }
        // Returns false, so the single tap is not treated as consumed.
        return false;
    }
}
