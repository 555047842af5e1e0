// Stand-in for Telerik UI for Android charts (not served by a registry): PieDataPoint, a slice of a pie series: its value.
package com.telerik.widget.chart.engine.dataPoints;

public class PieDataPoint extends DataPoint {
    private double value;

    public PieDataPoint() {
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
