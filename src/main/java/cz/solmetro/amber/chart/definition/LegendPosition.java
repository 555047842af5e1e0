/*
 * Possible legend placements a chart reports through getLegendPosition.
 */
package cz.solmetro.amber.chart.definition;

public enum LegendPosition {
    NONE,
    START,
    END,
    TOP,
    BOTTOM
}
