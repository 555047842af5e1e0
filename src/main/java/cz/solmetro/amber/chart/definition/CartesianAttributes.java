/*
 * Base for a series on a cartesian chart; each subclass reports a z-index and legend title, and
 * routes apply to its own generator overload.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class CartesianAttributes<T extends ISingleChartValue> extends ChartAttributes<T> {

    public CartesianAttributes(List<T> dataSet) {
        super(dataSet);
    }

    public abstract void apply(IChartGeneratorHelper generator, CartesianChart<T> chart, Object context);

    /**
     * Boxed Integer, so an implementation may return null here.
     */
    public abstract Integer getZIndex();
    public abstract String getLegendTitle();
}
