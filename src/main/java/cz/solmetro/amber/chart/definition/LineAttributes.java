/*
 * Line series settings: stroke type, color and thickness. apply passes this typed as
 * LineAttributes, so the generator's line overload of applyAttributes runs. AreaAttributes extends
 * this class and overrides apply again to reach its own overload.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.generator.IChartGeneratorHelper;

import java.util.List;

public abstract class LineAttributes<T extends ISingleChartValue> extends CartesianAttributes<T> {

    public LineAttributes(List<T> dataSet) {
        super(dataSet);
    }

    @Override
    public void apply(IChartGeneratorHelper generator, CartesianChart<T> chart, Object context) {
        generator.applyAttributes(chart, this, context);
    }

    public abstract StrokeType getStrokeType();
    public abstract int getStrokeColor();
    public abstract float getStrokeThickness();
}
