/*
 * Serves as the base for single chart values and returns no label; subclasses supply the rest of
 * ISingleChartValue.
 */
package cz.solmetro.sfa.chart;

import android.content.Context;

import cz.solmetro.amber.chart.data.ISingleChartValue;

public abstract class CustomSingleChartValue implements ISingleChartValue {

	private static final long serialVersionUID = 9063080530204099053L;

	@Override
	public String getLabel(final Context context) {
		return null;
	}
}
