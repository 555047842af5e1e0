// Stand-in for Telerik UI for Android charts (not served by a registry): LineSeries, straight lines through the points of a categorical series.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class LineSeries extends CategoricalSeries {
    private int strokeColor;
    private float strokeThickness = 2f;

    public LineSeries() {
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * 0 (transparent) when none was set: the chart's palette colours the line then.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * In dp.
     */
    public void setStrokeThickness(float strokeThickness) {
        this.strokeThickness = strokeThickness;
    }

    public float getStrokeThickness() {
        return strokeThickness;
    }
}
