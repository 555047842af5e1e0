/*
 * Chart point that carries two numbers, a higher value and a lower value.
 */
package cz.solmetro.amber.chart.data;

public interface IDoubleChartValue extends IChartValue {
    public double getHigherValue();
    public double getLowerValue();
}
