/*
 * Stand-in for MPAndroidChart's BarChart (not served): keeps the chart's settings and data; draws nothing.
 * Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private BarData data;
    private String noDataText;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) { noDataText = text; }
    public void setScaleEnabled(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setExtraOffsets(float left, float top, float right, float bottom) { }
    public void animateXY(int durationX, int durationY) { }
    public void setVisibleXRange(float min, float max) { }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setData(BarData data) { this.data = data; }
    public BarData getData() { return data; }
}
