/*
 * Wraps a BigDecimal and normalizes most values to four decimal places with half-up rounding. Each
 * arithmetic method builds its result through the single-argument BigDecimal constructor, so the
 * result is rounded to scale 4 again. Equality and ordering compare numerically and ignore scale.
 * toPlainString formats the value back with the locale's decimal separator.
 */
package cz.solmetro.amber.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Wrap a java.math.BigDecimal but do not extends it. The String constructor
 * accepts ',' as decimal separator and removes "normal" spaces and nbsp.
 */
public class SfaDecimal implements Serializable, Comparable<SfaDecimal> {
	private static final long serialVersionUID = -1775594282156097477L;
	private static RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;
	private static int DEFAULT_SCALE = 4;
	/**
	 * Both constants have scale 4. isZero and divideSafe compare against ZERO by value, so zero at
	 * any scale matches.
	 */
	public static SfaDecimal ZERO = new SfaDecimal(0).setScale(DEFAULT_SCALE);
	public static SfaDecimal ONE = new SfaDecimal(1).setScale(DEFAULT_SCALE);
	public static int DEFAULT_SCALE_FOR_LOCATION = 6;

	/**
	 * Skips null entries. Returns null when the array is null, empty or holds only nulls, and
	 * keeps the first maximum on ties.
	 */
	public static SfaDecimal max(SfaDecimal... values) {
		if (values == null)
			return null;
		SfaDecimal max = null;
		for (SfaDecimal value : values) {
			if (value != null && (max == null || value.moreThan(max))) {
				max = value;
			}
		}
		return max;
	}

	private BigDecimal _value;

	public SfaDecimal() {
		_value = new BigDecimal(0);
	}

	public SfaDecimal(BigDecimal value) {
		this(value, DEFAULT_SCALE);
	}

	/**
	 * A null scale keeps the BigDecimal's own scale. Otherwise the value is rounded half-up, so
	 * 1.23456 at scale 4 becomes 1.2346.
	 */
	public SfaDecimal(BigDecimal value, Integer scale) {
		_value = value;
		if (scale != null) {
			_value = value.setScale(scale, DEFAULT_ROUNDING_MODE);
		}
	}

	public SfaDecimal(int value) {
		this(value, DEFAULT_SCALE);
	}

	public SfaDecimal(int value, Integer scale) {
		_value = new BigDecimal(value);
		if (scale != null) {
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
		}
	}

	public SfaDecimal(long value) {
		this(value, DEFAULT_SCALE);
	}

	public SfaDecimal(long value, Integer scale) {
		_value = new BigDecimal(value);
		if (scale != null) {
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
		}
	}

	public SfaDecimal(String value) {
		this(value, DEFAULT_SCALE);
	}

	public SfaDecimal(String value, Integer scale) {
		// Commas become points, and spaces and non-breaking spaces are removed, so "1 234,5"
		// parses as 1234.5000 at the default scale. Any other stray character makes BigDecimal
		// throw NumberFormatException.
		_value = new BigDecimal(value.replace(",", ".").replace(" ", "").replace("\u00A0", ""));
		if (scale != null) {
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
		}
	}

	public SfaDecimal(double value) {
		this(value, DEFAULT_SCALE);
	}

	public SfaDecimal(double value, Integer scale) {
		// valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than its binary
		// expansion.
		_value = BigDecimal.valueOf(value);
		if (scale != null) {
			_value = _value.setScale(scale, DEFAULT_ROUNDING_MODE);
		}
	}

	@Override
	public int compareTo(SfaDecimal other) {
		if (other == null) {
			return -1;
		}
		return _value.compareTo(other._value);
	}

	public boolean notEquals(SfaDecimal other) {
		return !this.equals(other);
	}

	public boolean notEquals(BigDecimal other) {
		return !this.equals(other);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (other instanceof SfaDecimal) {
			return 0 == _value.compareTo(((SfaDecimal) other).bigDecimalValue());
		} else if (other instanceof Integer) {
			return ((Integer) other).equals(_value.intValue());
		} else if (other instanceof BigDecimal) {
			return 0 == _value.compareTo((BigDecimal) other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Trailing zeros are stripped so that values equal under equals hash alike whatever their
		// scale.
		return _value.signum() == 0 ? 0 : _value.stripTrailingZeros().hashCode();
	}

	/**
	 * This and the other comparison methods that take an SfaDecimal dereference it, so they throw
	 * on null.
	 */
	public boolean lessOrEqualThan(SfaDecimal other) {
		return _value.compareTo(other._value) <= 0;
	}

	public boolean lessOrEqualThan(int other) {
		return _value.compareTo(new BigDecimal(other)) <= 0;
	}

	public boolean moreOrEqualThan(SfaDecimal other) {
		return _value.compareTo(other._value) >= 0;
	}

	public boolean moreOrEqualThan(int other) {
		return _value.compareTo(new BigDecimal(other)) >= 0;
	}

	public boolean lessThan(SfaDecimal other) {
		return _value.compareTo(other._value) < 0;
	}

	public boolean lessThan(int other) {
		return _value.compareTo(new BigDecimal(other)) < 0;
	}

	public boolean moreThan(SfaDecimal other) {
		return _value.compareTo(other._value) > 0;
	}

	public boolean moreThan(int other) {
		return _value.compareTo(new BigDecimal(other)) > 0;
	}

	public String toPlainString() {
		// Strips trailing zeros and replaces the point with the default locale's separator, so
		// 12.5000 shows as 12,5 in a comma locale. toString keeps the scale and the point instead,
		// giving 12.5000.
		return _value
				.stripTrailingZeros()
				.toPlainString()
				.replace('.', ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator());
	}

	@Override
	public String toString() {
		return _value.toPlainString();
	}

	public SfaDecimal add(SfaDecimal other) {
		return new SfaDecimal(_value.add(other._value));
	}

	public SfaDecimal add(int other) {
		return new SfaDecimal(_value.add(new BigDecimal(other)));
	}

	public SfaDecimal subtract(SfaDecimal other) {
		return new SfaDecimal(_value.subtract(other._value));
	}

	public SfaDecimal subtract(int other) {
		return new SfaDecimal(_value.subtract(new BigDecimal(other)));
	}

	public SfaDecimal multiply(SfaDecimal other) {
		return new SfaDecimal(_value.multiply(other._value));
	}

	public SfaDecimal multiply(int other) {
		return new SfaDecimal(_value.multiply(new BigDecimal(other)));
	}

	/**
	 * The quotient keeps this value's scale before it is rescaled to 4, so 10.0000 divided by 3
	 * gives 3.3333. A zero divisor throws ArithmeticException.
	 */
	public SfaDecimal divide(SfaDecimal other) {
		return new SfaDecimal(_value.divide(other._value, DEFAULT_ROUNDING_MODE));
	}

	public SfaDecimal divide(int other) {
		return new SfaDecimal(_value.divide(new BigDecimal(other), DEFAULT_ROUNDING_MODE));
	}

	/**
	 * Returns ZERO instead of dividing whenever the divisor is zero at any scale.
	 */
	public SfaDecimal divideSafe(SfaDecimal other) {
		if (other.equals(ZERO)) {
			return ZERO;
		} else {
			return new SfaDecimal(_value.divide(other._value, DEFAULT_ROUNDING_MODE));
		}
	}

	public SfaDecimal divideSafe(int other) {
		if (other == 0) {
			return ZERO;
		} else {
			return new SfaDecimal(_value.divide(new BigDecimal(other), DEFAULT_ROUNDING_MODE));
		}
	}

	public SfaDecimal negate() {
		return new SfaDecimal(_value.negate());
	}

	public int intValue() {
		return _value.intValue();
	}

	public double doubleValue() {
		return _value.doubleValue();
	}

	public BigDecimal bigDecimalValue() {
		return _value;
	}

	public SfaDecimal remainder(SfaDecimal divisor) {
		return new SfaDecimal(_value.remainder(divisor.bigDecimalValue()));
	}

	public SfaDecimal remainder(int divisor) {
		return new SfaDecimal(_value.remainder(new BigDecimal(divisor)));
	}

	public boolean isInteger() {
		// compareTo ignores scale, so 0.0000 counts as zero
		return _value.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0;
	}

	public SfaDecimal setScale(int newScale) {
		return this.setScale(newScale, DEFAULT_ROUNDING_MODE);
	}

	public SfaDecimal setScale(int newScale, RoundingMode roundingMode) {
		return new SfaDecimal(_value.setScale(newScale, roundingMode));
	}

	public int getScale() {
		return _value.scale();
	}

	public boolean isZero() {
		return equals(ZERO);
	}

	public boolean isNotZero() {
		return notEquals(ZERO);
	}
}
