/*
 * Binds a list of name-providing items to a MultiSpinner control. The constructors pass only the
 * optional name or id and the list formatter on to EntityProperty, and updateControl shows a value
 * by marking those items as selected.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.formatters.ListFormatter;
import cz.solmetro.amber.ui.MultiSpinner;

import java.util.List;

public class MultiSelectProperty<T extends INameProvider> extends EntityProperty<MultiSpinner, List<T>> {
	public MultiSelectProperty(ListFormatter<T> formatter) {
		super(formatter);
	}

	public MultiSelectProperty(String name, ListFormatter<T> formatter) {
		super(name, formatter);
	}
	
	public MultiSelectProperty(int id, ListFormatter<T> formatter) {
		super(id, formatter);
	}
	
	@Override
	public void updateControl(MultiSpinner control, List<T> value) {
		control.setSelected(value);
	}
}
