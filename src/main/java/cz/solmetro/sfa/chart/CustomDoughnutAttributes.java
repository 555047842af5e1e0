/*
 * Configures a doughnut series with labels shown, slices offset by 3, and an inner radius half the
 * outer one.
 */
package cz.solmetro.sfa.chart;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.definition.DoughnutAttributes;

import java.util.List;

public class CustomDoughnutAttributes<T extends IPieChartValue> extends DoughnutAttributes<T> {

	public CustomDoughnutAttributes(final List<T> values) {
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

	@Override
	public float getInnerRadiusFactor() {
		return 0.5f;
	}

}
