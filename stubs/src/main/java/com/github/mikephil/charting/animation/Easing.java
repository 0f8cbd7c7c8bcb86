// Stand-in for MPAndroidChart (not served here): the easing curves animateY takes.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    private Easing() {
    }

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t
            : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;

    public static final EasingFunction EaseInOutCubic = t -> t < 0.5f ? 4f * t * t * t
            : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
}
