/*
 * Area series settings: the line styling inherited from LineAttributes plus a fill color.
 * Overriding apply passes this typed as AreaAttributes, so the generator's area overload of
 * applyAttributes is the one called.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class AreaAttributes<T extends ISingleChartValue> extends LineAttributes<T> {

    public AreaAttributes(List<T> dataSet) {
        super(dataSet);
    }

    @Override
    public void apply(IChartGeneratorHelper generator, CartesianChart<T> chart, Object context) {
        generator.applyAttributes(chart, this, context);
    }

    public abstract int getFillColor();
}
