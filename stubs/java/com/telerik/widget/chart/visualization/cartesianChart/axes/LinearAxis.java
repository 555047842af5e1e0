// Stand-in for Telerik UI for Android charts (not served by a registry): LinearAxis, a value axis from the smallest to the largest value (always
// taking in 0) with round-numbered ticks.
package com.telerik.widget.chart.visualization.cartesianChart.axes;

public class LinearAxis extends CartesianAxis {
    public LinearAxis() {
    }
}
