// Stand-in for Telerik UI for Android charts (not served by a registry): DoughnutSeries, a pie series with a hole in the middle.
package com.telerik.widget.chart.visualization.pieChart;

public class DoughnutSeries extends PieSeries {
    private float innerRadiusFactor = 0.5f;

    public DoughnutSeries() {
    }

    /**
     * The hole's radius as a share of the outer radius, from 0 to 1.
     */
    public void setInnerRadiusFactor(float innerRadiusFactor) {
        this.innerRadiusFactor = Math.max(0f, Math.min(1f, innerRadiusFactor));
    }

    float innerRadiusFactor() {
        return innerRadiusFactor;
    }
}
