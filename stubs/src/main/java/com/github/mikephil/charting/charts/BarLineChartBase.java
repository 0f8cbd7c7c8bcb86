// Stand-in for MPAndroidChart (not served here): a chart with x and y axes. It draws one plain bar per bar
// entry (line sets are not drawn), and a tap on a bar reports that entry to the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bars are scaled so the x range fills the width and y runs from the left axis minimum, or 0, up
 * to the largest entry; unlike MPAndroidChart, no axes, labels, grid, values or highlight are
 * drawn, and there is no drag or zoom.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected boolean drawGridBackground;
    protected boolean drawBorders;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** The bars shown; null when the data holds none. */
    protected abstract BarData getBarData();

    private float xMin(BarData bars) {
        float min = Float.MAX_VALUE;
        for (IBarDataSet set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
            }
        }
        return xAxis.getAxisMinimum(min - bars.getBarWidth() / 2f);
    }

    private float xMax(BarData bars) {
        return xAxis.getAxisMaximum(bars.getXMax() + bars.getBarWidth() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData bars = getBarData();
        if (bars == null || bars.getXMax() == -Float.MAX_VALUE) {
            return;
        }
        float yMax = 0f;
        for (IBarDataSet set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
            }
        }
        float yMin = axisLeft.getAxisMinimum(0f);
        float xMin = xMin(bars);
        float xRange = xMax(bars) - xMin;
        float yRange = yMax - yMin;
        if (xRange <= 0f || yRange <= 0f) {
            return;
        }
        float sx = getWidth() / xRange;
        float sy = getHeight() / yRange;
        float half = bars.getBarWidth() / 2f;
        for (IBarDataSet set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect((e.getX() - half - xMin) * sx, getHeight() - (e.getY() - yMin) * sy,
                        (e.getX() + half - xMin) * sx, getHeight(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarData bars = getBarData();
        if (!touchEnabled || !highlightPerTapEnabled || selectionListener == null || bars == null
                || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Only a released touch is handled, and the listener is called without marking the bar,
        // where MPAndroidChart also draws the highlight.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float xMin = xMin(bars);
            float x = xMin + event.getX() * (xMax(bars) - xMin) / getWidth();
            float half = bars.getBarWidth() / 2f;
            for (int s = 0; s < bars.getDataSets().size(); s++) {
                IBarDataSet set = bars.getDataSets().get(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (Math.abs(e.getX() - x) <= half) {
                        selectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
                        return true;
                    }
                }
            }
            selectionListener.onNothingSelected();
        }
        return true;
    }
}
