/*
 * Holds shared, stateless interpolator instances that animations can reuse instead of building
 * their own, plus lerp for blending two values by a fraction.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public static final TimeInterpolator customInterpolatorB = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    public static final TimeInterpolator customInterpolatorC = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();

    public static final TimeInterpolator customInterpolatorD = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();

    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear blend: lerp(10, 20, 0.25) gives 10 + 0.25 * 10 = 12.5. A pos of 0 returns startValue,
     * a pos of 1 returns endValue, and values outside that range extrapolate.
     */
    public static float lerp(float startValue, float endValue, float pos) {
        return startValue + pos * (endValue - startValue);
    }

}
