/*
 * Configures a bar series with no legend title, no z-index and no labels, and inherits every other
 * setting from BarAttributes.
 */
package cz.solmetro.sfa.chart;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.BarAttributes;

import java.util.List;

public class CustomBarAttributes<T extends ISingleChartValue> extends BarAttributes<T> {

	public CustomBarAttributes(final List<T> values) {
		super(values);
	}

	@Override
	public String getLegendTitle() {
		return null;
	}

	@Override
	public Integer getZIndex() {
		return null;
	}

	@Override
	public boolean getShowLabels() {
		return false;
	}

}
