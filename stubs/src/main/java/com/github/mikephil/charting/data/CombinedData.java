// Stand-in for MPAndroidChart (not served here): line and bar data shown together.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Holds only line and bar data, where MPAndroidChart also takes scatter, candle and bubble data.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
        refresh();
    }

    public void setData(BarData data) {
        barData = data;
        refresh();
    }

    public BarData getBarData() {
        return barData;
    }

    private void refresh() {
        dataSets.clear();
        if (lineData != null) {
            dataSets.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            dataSets.addAll(barData.getDataSets());
        }
    }
}
