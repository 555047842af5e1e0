/*
 * Binds an SfaDecimal to an EditText and shows it as the text produced by the property's
 * formatter. The constructors pick a name or id and an optional VisibilityEval. They also choose
 * either the shared default formatter, a supplied one, or one built from a precision.
 */
package cz.solmetro.amber.properties;

import android.widget.EditText;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.eval.VisibilityEval;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;
import cz.solmetro.amber.utils.TextUtils;

public class SfaDecimalProperty extends EntityProperty<EditText, SfaDecimal> {
	private static final SfaDecimalFormatter DEFAULT_FORMATTER = new SfaDecimalFormatter();

	public SfaDecimalProperty() {
		super(DEFAULT_FORMATTER);
	}

	public SfaDecimalProperty(String name) {
		super(name, DEFAULT_FORMATTER);
	}
	
	public SfaDecimalProperty(int id) {
		super(id, DEFAULT_FORMATTER);
	}
	
	public SfaDecimalProperty(VisibilityEval visibility) {
		super(DEFAULT_FORMATTER, visibility);		
	}
	
	public SfaDecimalProperty(String name, VisibilityEval visibility) {
		super(name, DEFAULT_FORMATTER, visibility);		
	}
	
	public SfaDecimalProperty(int id, VisibilityEval visibility) {
		super(id, DEFAULT_FORMATTER, visibility);		
	}
	
	public SfaDecimalProperty(IFormatter<SfaDecimal> formatter) {
		super(formatter);
	}

	public SfaDecimalProperty(String name, int precision) {
		super(name, createFormatter(precision));
	}

	public SfaDecimalProperty(int id, int precision) {
		super(id, createFormatter(precision));
	}

	public SfaDecimalProperty(String name, IFormatter<SfaDecimal> formatter) {
		super(name, formatter);
	}
	
	public SfaDecimalProperty(int id, IFormatter<SfaDecimal> formatter) {
		super(id, formatter);
	}

	@Override
	public void updateControl(EditText control, SfaDecimal value) {			
		// The formatter is read through getFormatter, so whichever formatter the constructor chose
		// decides the text; it is given the control's context.
		control.setText(getFormatter().format(control.getContext(), value));		
	}
	
	private static SfaDecimalFormatter createFormatter(int precision) {
		// The pattern is "0." followed by the '#' run from TextUtils.repeatString; a precision of
		// 2 that yields "##" gives "0.##". Each such property gets its own formatter instead of
		// the shared default.
		String pattern = "0." + TextUtils.repeatString('#', precision);
		return new SfaDecimalFormatter(pattern);
	}
}
