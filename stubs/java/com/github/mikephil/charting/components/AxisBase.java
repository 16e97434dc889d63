/*
 * Stand-in for MPAndroidChart's axis settings (not served): the values are kept. Only the members the app calls.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private float axisMinimum;
    private float axisMaximum;
    private int labelCount;
    private float granularity;
    private float textSize;
    private int textColor;
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
