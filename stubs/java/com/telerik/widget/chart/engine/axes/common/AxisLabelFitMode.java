// Stand-in for Telerik UI for Android charts (not served by a registry): AxisLabelFitMode, how axis labels that would overlap are laid out.
package com.telerik.widget.chart.engine.axes.common;

public enum AxisLabelFitMode {
    /** Labels in one row, overlapping if they must. */
    NONE,
    /** Labels turned 45 degrees. */
    ROTATE,
    /** Labels alternate between two rows. */
    MULTI_LINE
}
