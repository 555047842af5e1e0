/*
 * Binds an SfaTime to an SfaDateTimePicker, identified by a name, an id or neither. Every instance
 * uses the shared default SfaTimeFormatter, and updateControl sets the picker's selected time.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.SfaTimeFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;

public class SfaTimeProperty extends EntityProperty<SfaDateTimePicker, SfaTime> {
	private static final SfaTimeFormatter DEFAULT_FORMATTER = new SfaTimeFormatter(); 
	
	public SfaTimeProperty() {
		super(DEFAULT_FORMATTER);
	}
	
	public SfaTimeProperty(String name) {
		super(name, DEFAULT_FORMATTER);
	}
	
	public SfaTimeProperty(int id) {
		super(id, DEFAULT_FORMATTER);
	}

	@Override
	public void updateControl(SfaDateTimePicker control, SfaTime value) {
		control.setSelectedTime(value);	
	}
}
