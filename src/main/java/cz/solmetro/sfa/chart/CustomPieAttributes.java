/*
 * Configures a pie series with labels shown and slices offset by 3.
 */
package cz.solmetro.sfa.chart;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.definition.PieAttributes;

import java.util.List;

public class CustomPieAttributes<T extends IPieChartValue> extends PieAttributes<T> {

	public CustomPieAttributes(final List<T> values) {
		super(values);
	}

	@Override
	public double getSliceOffset() {
		return 3;
	}

	@Override
	public boolean getShowLabels() {
		return true;
	}

}
