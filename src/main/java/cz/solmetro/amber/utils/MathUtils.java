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
		// The BigDecimal takes the exact binary value of the double, which can lie just below the
		// decimal written in source and round down.
		return new BigDecimal(number).setScale(decimalPlaces, roundingMode).doubleValue();
	}

	public static Float round(Float number, int decimalPlaces) {
        return round(number, decimalPlaces, BigDecimal.ROUND_HALF_UP);
	}

	public static Float round(Float number, int decimalPlaces, int roundingMode) {
		// The float is widened to double before rounding, so the same binary-value effect applies.
		return new BigDecimal(number).setScale(decimalPlaces, roundingMode).floatValue();
	}
}
