// Stand-in for Telerik UI for Android charts (not served by a registry): SliceStyle, the look of one pie slice: fill, outline and an arc along its
// outer edge (widths in dp).
package com.telerik.widget.chart.visualization.pieChart;

public class SliceStyle {
    private Integer fillColor;
    private int strokeColor;
    private float strokeWidth;
    private int arcColor;
    private float arcWidth;

    public SliceStyle() {
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }

    public void setArcWidth(float arcWidth) {
        this.arcWidth = arcWidth;
    }

    /**
     * Null when none was set.
     */
    Integer fillColor() {
        return fillColor;
    }

    int strokeColor() {
        return strokeColor;
    }

    float strokeWidth() {
        return strokeWidth;
    }

    int arcColor() {
        return arcColor;
    }

    float arcWidth() {
        return arcWidth;
    }
}
