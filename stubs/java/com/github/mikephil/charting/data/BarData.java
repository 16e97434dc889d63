/*
 * Stand-in for MPAndroidChart's BarData (not served): a data set and the bar width.
 */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() { return dataSet; }
    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }
}
