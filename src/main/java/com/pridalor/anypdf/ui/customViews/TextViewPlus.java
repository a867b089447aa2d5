/*
 * A text view that loads a font file from assets/fonts and sets a text size adjusted for screen
 * density, both taken from XML attributes in the constructor.
 */
package com.pridalor.anypdf.ui.customViews;

import app.docs.ScreenUtil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import logging.Logger;
import com.pridalor.anypdf.R;

public class TextViewPlus extends AppCompatTextView {

    private static final String TAG = "TextView";
    private static final String FONTS_FOLDER = "fonts/";

    private Typeface customFont;

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Walks down the ContextWrapper chain to the hosting Activity and returns null if there is
     * none.
     */
    private Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);

        // Attribute 0 is the font file name and attribute 1 the base size, default 17.
        String font = a.getString(0);
        int fontSize = a.getInt(1, 17);

        loadFont(context, font);
        setResponsiveTextSize(fontSize);

        a.recycle();
    }

    public Typeface getCustomFont() {
        return customFont;
    }

    public void setResponsiveTextSize(float size) {
        final Activity activity = findActivity(this);
        // The size is the density value times 5, minus 15, plus the base, clamped to 10..23 dip;
        // with base 17, density 2 gives 12, density 3 gives 17, and density 1 gives 7, which is
        // raised to 10.
        double textSize = ScreenUtil.getDensityScale(activity) * 5.0 - 15.0 + size;
        size = (textSize < 10) ? 10 : (float) ((textSize > 23) ? 23 : textSize);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public boolean loadFont(Context context, String font) {
        try {
            // A null name keeps the current typeface and still returns true; a failed load is
            // logged, returns false and leaves customFont unchanged.
            if (font != null) {
                customFont = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + font);
                setTypeface(customFont);
            }
        } catch (Exception e) {
            Logger.error("TextViewPlus", e);
            return false;
        }
        return true;
    }
}
