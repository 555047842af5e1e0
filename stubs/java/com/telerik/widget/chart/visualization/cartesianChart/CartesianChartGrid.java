// Stand-in for Telerik UI for Android charts (not served by a registry): CartesianChartGrid, the grid lines behind a cartesian chart: lines across
// at the value ticks and, for the horizontal axis it is tied to, lines between the categories.
package com.telerik.widget.chart.visualization.cartesianChart;

import com.telerik.widget.chart.visualization.cartesianChart.axes.CartesianAxis;

/**
 * Lacks the line visibility and colour settings of Telerik's grid.
 */
public class CartesianChartGrid {
    private CartesianAxis horizontalAxis;

    public CartesianChartGrid() {
    }

    public void setHorizontalAxis(CartesianAxis horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
    }

    public CartesianAxis getHorizontalAxis() {
        return horizontalAxis;
    }
}
