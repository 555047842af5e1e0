/*
 * Pie chart definition holding a single attribute set. apply hands this chart to the generator's
 * pie renderChart overload, which is chosen because this is typed PieChart.
 */
package cz.solmetro.amber.chart.definition;

import android.view.View;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

public abstract class PieChart<T extends IPieChartValue> extends Chart {
    private static final long serialVersionUID = -2546478856539201805L;

    public abstract PieAttributes<T> getAttributes();

    @Override
    public View apply(IChartGeneratorHelper generator, Chart previousChart) {
        return generator.renderChart(this);
    }
}
