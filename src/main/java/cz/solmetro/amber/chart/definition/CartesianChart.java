/*
 * Cartesian chart definition: it supplies a y-value formatter, an x-label fit mode and interval,
 * and the list of series attributes to draw. apply hands this chart to the generator's cartesian
 * renderChart overload and returns the View it builds; Java picks that overload at compile time
 * because this is typed CartesianChart.
 */
package cz.solmetro.amber.chart.definition;

import android.view.View;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

public abstract class CartesianChart<T extends ISingleChartValue> extends Chart {
    private static final long serialVersionUID = -2597294961794561926L;

    public abstract IFormatter<Double> getYFormatter();
    public abstract XValueFitMode getXValueFitMode();
    public abstract int getXValueInterval();
    public abstract List<CartesianAttributes<T>> getAttributes();

    @Override
    public View apply(IChartGeneratorHelper generator, Chart previousChart) {
        return generator.renderChart(this);
    }
}
