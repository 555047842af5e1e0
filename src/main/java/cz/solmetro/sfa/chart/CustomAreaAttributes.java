/*
 * Styles an area series with no legend title, no labels, no z-index, a sharp 2-pixel stroke and a
 * fixed teal fill.
 */
package cz.solmetro.sfa.chart;

import android.graphics.Color;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.StrokeType;
import cz.solmetro.amber.utils.ColorUtils;

import java.util.List;

public class CustomAreaAttributes<T extends ISingleChartValue> extends AreaAttributes<T> {

	public CustomAreaAttributes(final List<T> values) {
		super(values);
	}

	@Override
	public String getLegendTitle() {
		return null;
	}

	@Override
	public StrokeType getStrokeType() {
		return StrokeType.SHARP;
	}

	@Override
	public float getStrokeThickness() {
		return 2;
	}

	@Override
	public int getStrokeColor() {
		// The stroke follows the fill with its lightness shifted by -0.3, so changing getFillColor
		// also changes the stroke.
		return ColorUtils.getLightnessColor(getFillColor(), -0.3f);
	}

	@Override
	public int getFillColor() {
		return Color.rgb(0, 171, 169);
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
