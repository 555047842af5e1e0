// Stand-in for Telerik UI for Android charts (not served by a registry): BarSeries, a bar from the zero line to each point's value; bars of several
// bar series stand side by side in each category.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

public class BarSeries extends CategoricalSeries {
    public BarSeries() {
    }
}
