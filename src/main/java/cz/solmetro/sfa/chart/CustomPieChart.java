/*
 * Serves as the base for pie charts and hides the legend; subclasses supply the rest of PieChart.
 */
package cz.solmetro.sfa.chart;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.PieChart;

public abstract class CustomPieChart<T extends IPieChartValue> extends PieChart<T> {

	private static final long serialVersionUID = -3878916620100845237L;

	@Override
	public LegendPosition getLegendPosition() {
		return LegendPosition.NONE;
	}

}
