/*
 * Binds a Range of comparable values to a TextView, with text produced by the given formatter;
 * updateControl throws UnsupportedOperationException, so this property cannot push a value into
 * its control.
 */
package cz.solmetro.amber.properties;

import android.widget.TextView;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.Range;

public class RangeProperty<T extends Comparable<T>> extends EntityProperty<TextView, Range<T>> {

	public RangeProperty(IFormatter<Range<T>> formatter) {
		super(formatter);
	}

	public RangeProperty(String name, IFormatter<Range<T>> formatter) {
		super(name, formatter);
	}
	
	public RangeProperty(int id, IFormatter<Range<T>> formatter) {
		super(id, formatter);
	}
	
	@Override
	public void updateControl(TextView control, Range<T> value) {
		throw new UnsupportedOperationException();
	}
}
