// Stand-in for Telerik UI for Android charts (not served by a registry): CategoricalAxis, an axis with one slot per category, in the order the
// categories first appear in the series.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class CategoricalAxis extends CartesianAxis {
    public CategoricalAxis() {
    }
}
