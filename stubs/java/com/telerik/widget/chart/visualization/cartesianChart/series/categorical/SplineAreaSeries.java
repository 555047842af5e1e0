// Stand-in for Telerik UI for Android charts (not served by a registry): SplineAreaSeries, an area series whose top edge is a smooth curve
// (Catmull-Rom spline) through the points.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class SplineAreaSeries extends AreaSeries {
    public SplineAreaSeries() {
    }
}
