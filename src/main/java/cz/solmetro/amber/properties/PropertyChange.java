/*
 * Immutable record of one property's transition, holding the property with its old and new values
 * as plain objects, so readers must cast them to the property's value type.
 */
package cz.solmetro.amber.properties;

public class PropertyChange {
	private final IEntityProperty<?, ?> _property;
	private final Object _oldValue;
	private final Object _newValue;
	
	public PropertyChange(IEntityProperty<?, ?> property, Object oldValue, Object newValue) {
		super();
		_property = property;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public IEntityProperty<?, ?> getProperty() {
		return _property;
	}

	public Object getOldValue() {
		return _oldValue;
	}

	public Object getNewValue() {
		return _newValue;
	}
}
