// Stand-in for MPAndroidChart (not served here): turns a value into the text shown for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
