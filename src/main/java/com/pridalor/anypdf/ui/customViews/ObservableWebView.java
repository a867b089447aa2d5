/*
 * A WebView that reports pinch scaling, confirmed single taps and scroll changes to the screen
 * around it. Each touch event goes first to a GestureDetector, whose tap listener fires the
 * ClickCallback, then to a ScaleGestureDetector that sets and clears the scaling flag, and last to
 * WebView's own handling so page zoom and scrolling still work. Scroll offsets are passed to the
 * ScrollCallback from onScrollChanged.
 */
package com.pridalor.anypdf.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import callbacks.ClickCallback;

public class ObservableWebView extends WebView {

    private ScaleGestureDetector scaleDetector;
    private ClickCallback clickCallback;
    private ScrollCallback scrollCallback;
    GestureDetector gestureDetector;
    private boolean scaling;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clearing the flag in a posted runnable keeps isScaling() true until the current
            // touch event has been handled, so callers checking it during the gesture's last event
            // still see a pinch in progress.
            post(new Runnable() {
                @Override
                public void run() {
                    scaling = false;
                }
            });
        }
    };

    public boolean isScaling() {
        return scaling;
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Both callbacks are optional; with none set, scrolling and tapping only do the WebView
        // defaults.
        if (scrollCallback != null) scrollCallback.onScrolled(l, t, oldl, oldt);
    }

    public interface ScrollCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);

        scaleDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    public void setIOnClick(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setOnScrollChangedCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the detector has ruled out a double tap; it also clears the scaling
            // flag so a confirmed tap ends any pinch state.
            scaling = false;
            if (getClickCallback() != null) getClickCallback().onClick();
            return super.onSingleTapConfirmed(e);
        }
    }

    private ClickCallback getClickCallback() {
        return clickCallback;
    }
}
