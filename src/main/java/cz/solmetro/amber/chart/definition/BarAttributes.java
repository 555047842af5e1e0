/*
 * Bar series on a cartesian chart; overriding apply passes this with static type BarAttributes, so
 * the generator's bar overload of applyAttributes is called.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class BarAttributes<T extends ISingleChartValue> extends CartesianAttributes<T> {

    public BarAttributes(List<T> dataSet) {
        super(dataSet);
    }

    @Override
    public void apply(IChartGeneratorHelper generator, CartesianChart<T> chart, Object context) {
        generator.applyAttributes(chart, this, context);
    }
}
