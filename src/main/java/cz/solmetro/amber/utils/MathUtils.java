package cz.solmetro.amber.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Rounds half up, so 2.345 rounded to 2 places is meant to give 2.35.
     */
    public static Double round(Double number, int decimalPlaces) {
        return round(number, decimalPlaces, BigDecimal.ROUND_HALF_UP);
	}

	public static Double round(Double number, int decimalPlaces, int roundingMode) {
		// The BigDecimal takes the shortest decimal form of the double, so it rounds the
		// decimal as written in source.
		return BigDecimal.valueOf(number).setScale(decimalPlaces, roundingMode).doubleValue();
	}

	public static Float round(Float number, int decimalPlaces) {
        return round(number, decimalPlaces, BigDecimal.ROUND_HALF_UP);
	}

	public static Float round(Float number, int decimalPlaces, int roundingMode) {
		// The BigDecimal takes the shortest decimal form of the float, so it rounds the decimal as
		// written in source.
		return new BigDecimal(number.toString()).setScale(decimalPlaces, roundingMode).floatValue();
	}
}
