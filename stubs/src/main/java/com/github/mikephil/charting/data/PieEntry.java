// Stand-in for MPAndroidChart (not served here): one pie slice, with the object it stands for.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }
}
