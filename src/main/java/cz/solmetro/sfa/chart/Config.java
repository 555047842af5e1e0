/*
 * Holds shared chart settings: a default low-value percentage and a formatter for price values.
 */
package cz.solmetro.sfa.chart;

import android.content.Context;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.formatters.IFormatter;

import java.text.NumberFormat;

public final class Config {

	public static final int DEFAULT_LOW_VALUE_PERCENTAGE = 10;

	public static final IFormatter<Double> PRICE_CHART_FORMATTER = new IFormatter<Double>() {
		@Override
		public String format(final Context context, final Double value) {
			String currency = SettingCore.getDefaultCurrency();
			// The value is rounded to a whole number and followed by a space and the default
			// currency, e.g. 1234.6 gives "1,235" in an English locale.
			return NumberFormat.getIntegerInstance().format(value) + " " + currency;
		}
	};

}
