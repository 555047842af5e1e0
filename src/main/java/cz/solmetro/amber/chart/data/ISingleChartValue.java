/*
 * Chart point that adds a single numeric y value to the inherited label and x text.
 */
package cz.solmetro.amber.chart.data;

public interface ISingleChartValue extends IChartValue {
    public double getYValue();
}
