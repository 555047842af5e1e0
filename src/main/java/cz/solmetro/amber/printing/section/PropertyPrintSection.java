/*
 * Prints one entity property as its caption followed by its formatted value. It inherits receive,
 * so the generator receives it through its CharsPrintSection overload.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.properties.EntityProperty;
import cz.solmetro.amber.utils.ToStringHelper;

/**
 * Entity Property print section
 */
public class PropertyPrintSection<T> extends CharsPrintSection {
    private final EntityProperty<?, T> _property;
    private final T _value;

    /**
     * @param property to print
     * @param value property value
     */
    public PropertyPrintSection(EntityProperty<?, T> property, T value) {
        _property = property;
        _value = value;
    }

    @Override
    public CharSequence getText(Context context) {
        // A missing property prints a fixed placeholder instead of failing.
        if (_property == null) {
            return "??? Unknown property ???";
        }
        // The value is passed to the property's formatter even when it is null. Example: caption
        // "Price" with formatted value "12.50" gives "Price: 12.50".
        return _property.getCaptionText(context) + ": " + _property.getFormatter().format(context, _value);
    }

    @Override
    public String toString() {
        // Shows the property's class name rather than its caption, because getting the caption
        // needs a Context.
        return new ToStringHelper(this)
            .add("Property", _property == null ? null : _property.getClass().getName())
            .add("Value", _value)
            .toString();
    }
}
