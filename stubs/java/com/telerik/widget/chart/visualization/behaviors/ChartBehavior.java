// Stand-in for Telerik UI for Android charts (not served by a registry): ChartBehavior, a kind of user interaction a chart takes part in once the
// behavior is in its getBehaviors() list.
package com.telerik.widget.chart.visualization.behaviors;

public abstract class ChartBehavior {
    protected ChartBehavior() {
    }
}
