/*
 * An image view sized as a fixed fraction of the screen, whatever its layout asks for.
 */
package com.pridalor.anypdf.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pridalor.anypdf.ui.global.AppController;

import com.pridalor.anypdf.R;

public class ResponsiveImageView extends AppCompatImageView {

    private float scaledHeight;
    private float scaledWidth;

    public ResponsiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //retrieve the dimension of the layout set in xml.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResponsiveImageView);
        // The third and fourth styleable attributes give fractions, default 0.3; height is taken
        // from screen width and width from screen height, so a 1080 by 1920 screen with defaults
        // gives 324 high by 576 wide.
        float percentageHeight = a.getFloat(2, 0.3f);
        float percentageWidth = a.getFloat(3, 0.3f);
        a.getFloat(0, 0);
        a.getFloat(1, 0);

        float width = AppController.getInstance().getScreenWidth();
        float height = AppController.getInstance().getScreenHeight();
        scaledHeight = width * percentageHeight;
        scaledWidth = height * percentageWidth;
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so parents cannot shrink or stretch the view.
        setMeasuredDimension((int) scaledWidth, (int) scaledHeight);
    }
}
