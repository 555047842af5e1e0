/*
 * Styles a line series with no legend title, no labels, no z-index and a sharp 3-pixel teal
 * stroke.
 */
package cz.solmetro.sfa.chart;

import android.graphics.Color;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.StrokeType;

import java.util.List;

public class CustomLineAttributes<T extends ISingleChartValue> extends LineAttributes<T> {

	public CustomLineAttributes(final List<T> values) {
		super(values);
	}

	@Override
	public String getLegendTitle() {
		return null;
	}

	@Override
	public boolean getShowLabels() {
		return false;
	}

	@Override
	public StrokeType getStrokeType() {
		return StrokeType.SHARP;
	}

	@Override
	public float getStrokeThickness() {
		return 3;
	}

	@Override
	public int getStrokeColor() {
		// This is the same teal as the CustomAreaAttributes fill, but it is set separately, so the
		// two must be changed together.
		return Color.rgb(0, 171, 169);
	}

	@Override
	public Integer getZIndex() {
		return null;
	}

}
