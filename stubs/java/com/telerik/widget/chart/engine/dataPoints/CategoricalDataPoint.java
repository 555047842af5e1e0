// Stand-in for Telerik UI for Android charts (not served by a registry): CategoricalDataPoint, a point of a categorical series: its category and
// value.
package com.telerik.widget.chart.engine.dataPoints;

public class CategoricalDataPoint extends DataPoint {
    private Object category;
    private double value;

    public CategoricalDataPoint() {
    }

    public Object getCategory() {
        return category;
    }

    public void setCategory(Object category) {
        this.category = category;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
