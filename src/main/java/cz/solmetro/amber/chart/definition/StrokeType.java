/*
 * Line drawing styles reported by LineAttributes.getStrokeType: SHARP or SPLINE.
 */
package cz.solmetro.amber.chart.definition;

public enum StrokeType {
    SHARP,
    SPLINE
}
