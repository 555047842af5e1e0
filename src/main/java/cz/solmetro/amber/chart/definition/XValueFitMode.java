/*
 * Options a cartesian chart reports through getXValueFitMode for its x-axis labels.
 */
package cz.solmetro.amber.chart.definition;

public enum XValueFitMode {
    NONE,
    MULTI_LINE,
    ROTATE
}
