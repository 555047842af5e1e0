/*
 * Binds an SfaDate to an SfaDateTimePicker. The constructors choose a name or id and either the
 * shared default SfaDateFormatter or a supplied formatter, and updateControl hands the value to
 * the picker as its selected date.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.SfaDateFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;

public class SfaDateProperty extends EntityProperty<SfaDateTimePicker, SfaDate> {
	/**
	 * One formatter instance is shared by every property built without an explicit formatter.
	 */
	private static final SfaDateFormatter DEFAULT_FORMATTER = new SfaDateFormatter(); 
	
	public SfaDateProperty() {
		super(DEFAULT_FORMATTER);
	}
	
	public SfaDateProperty(String name) {
		super(name, DEFAULT_FORMATTER);
	}
	
	public SfaDateProperty(int id) {
		super(id, DEFAULT_FORMATTER);
	}

	public SfaDateProperty(String name, IFormatter<SfaDate> formatter) {
		super(name, formatter);
	}
	
	public SfaDateProperty(int id, IFormatter<SfaDate> formatter) {
		super(id, formatter);
	}

	@Override
	public void updateControl(SfaDateTimePicker control, SfaDate value) {
		control.setSelectedDate(value);
	}
}
