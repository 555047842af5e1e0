/*
 * Serves as the base for pie chart values, labelling each slice as its X value with the Y value in
 * brackets. It draws the stroke and arc from the slice color with shifted lightness, and returns
 * no legend title and no color of its own.
 */
package cz.solmetro.sfa.chart;

import android.content.Context;

import cz.solmetro.amber.chart.data.IPieChartValue;
import cz.solmetro.amber.utils.ColorUtils;

public abstract class CustomPieChartValue implements IPieChartValue {

	private static final long serialVersionUID = -6668771969941518950L;

	@Override
	public String getLegendTitle(final Context context) {
		return null;
	}

	@Override
	public String getLabel(final Context context) {
		// The Y value is cast to int, dropping any fraction, e.g. X "Prague" with Y 12.9 gives
		// "Prague (12)" through getLabelTemplate.
		return getLabelTemplate(context, getXValue(context), String.valueOf((int) getYValue()));
	}

	@Override
	public float getStrokeWidth() {
		return 2;
	}

	@Override
	public int getStrokeColor(final int color) {
		// The stroke uses a lightness shift of -0.3 and the arc one of +0.4 from the same slice
		// color.
		return ColorUtils.getLightnessColor(color, -0.3f);
	}

	@Override
	public int getArcColor(final int color) {
		return ColorUtils.getLightnessColor(color, 0.4f);
	}

	@Override
	public float getArcWidth() {
		return 8;
	}

	@Override
	public Integer getColor() {
		return null;
	}

	/**
	 * Gets template for label
	 */
	protected String getLabelTemplate(final Context context, final String xValue, final String yValue) {
		// Subclasses can override this method to change the label layout while keeping the integer
		// Y text.
		return xValue + " (" + yValue + ")";
	}
}
