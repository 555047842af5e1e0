// Stand-in for Telerik UI for Android charts (not served by a registry): AreaSeries, the area between straight lines through the points of a
// categorical series and the zero line, filled and outlined.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class AreaSeries extends CategoricalSeries {
    private int strokeColor;
    private float strokeThickness = 2f;
    private int fillColor;

    public AreaSeries() {
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * 0 (transparent) when none was set: the chart's palette colours the outline then.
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

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * 0 (transparent) when none was set: the chart's palette colours the area then.
     */
    public int getFillColor() {
        return fillColor;
    }
}
