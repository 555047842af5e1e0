// Stand-in for Telerik UI for Android charts (not served by a registry): ChartPanAndZoomBehavior; with it in a cartesian chart's behaviors, a pinch
// zooms the category axis (up to 10x) and a drag pans along it.
package com.telerik.widget.chart.visualization.behaviors;

/**
 * Has no zoom or pan mode settings, unlike Telerik's; the chart here zooms and pans horizontally
 * only.
 */
public class ChartPanAndZoomBehavior extends ChartBehavior {
    public ChartPanAndZoomBehavior() {
    }
}
