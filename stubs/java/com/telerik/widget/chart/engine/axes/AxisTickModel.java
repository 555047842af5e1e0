// Stand-in for Telerik UI for Android charts (not served by a registry): AxisTickModel, one tick of a linear axis, handed to the axis' label
// converter.
package com.telerik.widget.chart.engine.axes;

public class AxisTickModel {
    private final double value;

    /**
     * Stand-in internal: made by the chart for each tick it draws.
     */
    public AxisTickModel(double value) {
        this.value = value;
    }

    /**
     * The axis value at the tick.
     */
    public double value() {
        return value;
    }
}
