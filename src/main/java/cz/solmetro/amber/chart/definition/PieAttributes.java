/*
 * Pie series settings: a slice offset and an apply step that calls the generator's pie overload of
 * applyAttributes. DoughnutAttributes overrides apply, so the doughnut overload is chosen for
 * doughnut settings.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class PieAttributes<T extends IPieChartValue> extends ChartAttributes<T> {

    public PieAttributes(List<T> dataSet) {
        super(dataSet);
    }

    /**
     * Gets distance between pie slices.
     */
    public abstract double getSliceOffset();

    public void apply(IChartGeneratorHelper generator, PieChart<T> chart, Object context) {
        generator.applyAttributes(chart, this, context);
    }
}
