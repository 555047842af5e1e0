// Stand-in for Telerik UI for Android charts (not served by a registry): LegendItem, one legend entry: a title and the colours of its swatch.
package com.telerik.widget.primitives.legend;

public class LegendItem {
    private String title;
    private int fillColor;
    private int strokeColor;

    public LegendItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
