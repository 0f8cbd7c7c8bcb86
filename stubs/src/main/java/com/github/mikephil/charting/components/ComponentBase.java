// Stand-in for MPAndroidChart (not served here): the settings every chart component has.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
