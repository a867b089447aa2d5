/*
 * A RecyclerView that can be pinch-zoomed from 1x to about 3x and panned while zoomed, by drawing
 * its children through a canvas translate and scale. ScaleListener and the double-tap handler
 * update scale and the lower pan limits minTranslateX/Y. onTouchEvent turns finger movement into
 * translateX/Y clamped to those limits, and dispatchDraw applies both before drawing children.
 * onMeasure supplies the view size the limits come from, and confirmed single taps and scroll
 * changes go to optional callbacks.
 */
package com.pridalor.anypdf.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.ClickCallback;
import com.pridalor.firebase.reporting.PridaLorReporting;
import logging.Logger;
import app.docs.ViewUtils;

public class PinchRecyclerView extends RecyclerView {
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private float translateX;
    private float translateY;
    private float scale = 1.f;
    private float minTranslateX = 0.f;
    private float minTranslateY = 0.f;
    private float viewWidth;
    private float viewHeight;
    private ClickCallback clickCallback;
    private ScrollCallback scrollCallback;
    GestureDetector gestureDetector;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private long lastEventTime = 0;
    private int tapThreshold = 1900;
    private int gestureCount;
    private boolean scaling;
    boolean scrolling;

    public PinchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
            gestureDetector = new GestureDetector(getContext(), new ZoomGestureListener());
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // SCROLL_STATE_DRAGGING is 1, so scrolling is true only in SCROLL_STATE_SETTLING, the
        // fling after a finger lifts, and false while idle or dragging.
        if (state > SCROLL_STATE_DRAGGING) scrolling = true;
        else scrolling = false;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale is multiplied by each pinch step and clamped to 1..3; the lower pan limit is
            // the overflow of the scaled content, e.g. width 1000 at scale 2 gives minTranslateX =
            // 1000 - 2000 = -1000, so translateX may range from -1000 to 0.
            scale *= detector.getScaleFactor();
            scale = Math.max(1, Math.min(scale, 3.f));

            minTranslateX = viewWidth - viewWidth * scale;
            minTranslateY = viewHeight - viewHeight * scale;
            invalidate();


            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Cleared in a posted runnable so isScaling() still reports true while the event that
            // ended the pinch is being handled.
            post(new Runnable() {
                @Override
                public void run() {
                    scaling = false;
                }
            });
        }
    }

    public boolean isScaling() {
        return scaling;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            canvas.save();

            // At scale 1 the content fits the view, so any leftover pan is dropped and children
            // draw at the origin.
            if (scale == 1) {
                translateX = 0;
                translateY = 0;
            }
            // Translating before scaling keeps the pan offset in screen pixels and scales children
            // about the top-left corner.
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale);
            super.dispatchDraw(canvas);
            canvas.restore();
            invalidate();

        } catch (Exception e) {
            // Drawing errors are logged and reported, when a reporting instance exists, instead of
            // crashing the view.
            Logger.error("PinchRecyclerView", e);

            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            canvas.save();

            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale);
            canvas.restore();
        } catch (Exception e) {
            Logger.error("PinchRecyclerView", e);

            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            return super.onInterceptTouchEvent(ev);

        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from RecyclerView's intercept logic is logged and the
            // event is not intercepted, so children can still handle it.
            Logger.error("PinchRecyclerView", ex);
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These spec sizes, taken before measuring, are the viewWidth and viewHeight the pan
        // limits are computed from.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface ScrollCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallback != null) scrollCallback.onScrolled(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // RecyclerView's own scrolling runs first; both detectors then see every event, and the
        // switch below adds the manual pan.
        super.onTouchEvent(ev);
        ViewUtils.notifyTouch(this);
        final int action = ev.getAction();

        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                gestureCount++;
                final float x = ev.getX();
                final float y = ev.getY();

                lastX = x;
                lastY = y;
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                // For ACTION_MOVE the pointer-index bits of the action are zero, so the position
                // is read from the first pointer in the event.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                final float nx = ev.getX(pointerIndex);
                final float ny = ev.getY(pointerIndex);

                // The finger's movement since the last event is added to the pan, then clamped so
                // translate stays between minTranslate and 0 and the content edge never moves
                // inside the view.
                translateX += nx - lastX;
                translateY += ny - lastY;


                if (translateX > 0) {
                    translateX = 0;
                } else if (translateX < minTranslateX) {
                    translateX = minTranslateX;
                }

                if (translateY > 0) {
                    translateY = 0;
                } else if (translateY < minTranslateY) {
                    translateY = minTranslateY;
                }

                lastX = nx;
                lastY = ny;

                invalidate();

                break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex2);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other pointer and the
                    // last position restarts from it, so the next move does not jump by the
                    // distance between the two fingers.
                    final int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;

                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
        }



        // Returning true consumes every event so the rest of the gesture keeps coming to this
        // view.
        return true;
    }

    /**
     * Back to scale 1 with no pan, e.g. before jumping to a search hit.
     */
    public void resetScale() {
        scale = 1.f;
        translateX = 0;
        translateY = 0;
        invalidate();
    }

    public void setIOnClick(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setOnScrollChangedCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each double tap zooms in by a step until scale reaches 3, then resets to 1; with a
            // scale factor of 1.0, scale 1 becomes 1.2, stays 1.2 after clamping, plus 0.2 gives
            // 1.4, while 2.9 becomes 3.48, clamps to 3, plus 0.2 gives 3.2, so the next double tap
            // resets.
            if (scale < 3.f) {
                scale *= (scaleDetector.getScaleFactor() + 0.2f);
                scale = Math.max(1, Math.min(scale, 3.f)) + 0.2f;

                minTranslateX = viewWidth - viewWidth * scale;
                minTranslateY = viewHeight - viewHeight * scale;
            } else {
                scale = 1.0f;
            }

            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap, so a double-tap zoom does
            // not trigger the click callback.
            if (getClickCallback() != null) getClickCallback().onClick();
            return super.onSingleTapConfirmed(e);
        }
    }

    private ClickCallback getClickCallback() {
        return clickCallback;
    }
}
