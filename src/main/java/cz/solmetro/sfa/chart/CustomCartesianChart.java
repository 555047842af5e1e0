/*
 * Serves as the base for cartesian charts, with no legend, a Y axis in default-locale number
 * format, and every X value shown with labels rotated to fit. Subclasses still supply the rest of
 * CartesianChart.
 */
package cz.solmetro.sfa.chart;

import android.content.Context;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.XValueFitMode;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;

import java.text.NumberFormat;

public abstract class CustomCartesianChart<T extends ISingleChartValue> extends CartesianChart<T> {

	private static final long serialVersionUID = 7954514136215108716L;

	@Override
	public LegendPosition getLegendPosition() {
		return LegendPosition.NONE;
	}

	@Override
	public IFormatter<Double> getYFormatter() {
		// A new formatter object is built on every call, and "?" goes to the base class
		// constructor.
		return new NullableStringFormatterBase<Double>("?") {
			@Override
			public String getString(final Context context, final Double value) {
				// The default number format keeps at most three fraction digits, e.g. 1234.5678
				// gives "1,234.568" in an English locale.
				return NumberFormat.getInstance().format(value);
			}
		};
	}

	@Override
	public int getXValueInterval() {
		// An interval of 1 puts an entry on the X axis for each value, and the ROTATE fit mode
		// keeps those labels from crowding.
		return 1;
	}

	@Override
	public XValueFitMode getXValueFitMode() {
		return XValueFitMode.ROTATE;
	}

}
