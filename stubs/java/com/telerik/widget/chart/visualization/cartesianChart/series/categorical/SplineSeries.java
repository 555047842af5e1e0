// Stand-in for Telerik UI for Android charts (not served by a registry): SplineSeries, a smooth curve (Catmull-Rom spline) through the points of a
// categorical series.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class SplineSeries extends LineSeries {
    public SplineSeries() {
    }
}
