package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class DoughnutAttributes<T extends IPieChartValue> extends PieAttributes<T> {

    public DoughnutAttributes(List<T> dataSet) {
        super(dataSet);
    }

    /**
     * Gets inner doughnut radius factor as a float value between 0 and 1.
     * Inner radius is calculated as a product of inner radius factor and radius of the pie chart.
     * @return inner radius factor, float value normalized to range [0,1]
     */
    public abstract float getInnerRadiusFactor();

    @Override
    public void apply(IChartGeneratorHelper generator, PieChart<T> chart, Object context) {
        // Selects the doughnut overload because "this" is DoughnutAttributes here.
        generator.applyAttributes(chart, this, context);
    }
}
