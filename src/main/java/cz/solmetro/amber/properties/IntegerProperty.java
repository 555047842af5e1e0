/*
 * Entity property that binds an Integer to a NumberPicker, with a shared default NumberFormatter.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.formatters.NumberFormatter;
import cz.solmetro.amber.ui.NumberPicker;

public class IntegerProperty extends EntityProperty<NumberPicker, Integer>
{
	/**
	 * Public here, whereas the default formatters of the Boolean, Date and Decimal properties are
	 * private.
	 */
	public static final NumberFormatter<Integer> DEFAULT_FORMATTER = new NumberFormatter<>();

	public IntegerProperty()
	{
		super(DEFAULT_FORMATTER);
	}

	public IntegerProperty(String caption)
	{
		super(caption, DEFAULT_FORMATTER);
	}

	public IntegerProperty(int captionResId)
	{
		super(captionResId, DEFAULT_FORMATTER);
	}

	public IntegerProperty(IFormatter<Integer> formatter)
	{
		super(formatter);
	}

	public IntegerProperty(String caption, IFormatter<Integer> formatter)
	{
		super(caption, formatter);
	}

	public IntegerProperty(int captionResId, IFormatter<Integer> formatter)
	{
		super(captionResId, formatter);
	}

	@Override
	public void updateControl(NumberPicker view, Integer value)
	{
		// A null value sets the picker to 1 instead of leaving it unchanged.
		view.setCurrentValue(value != null ? value : 1);
	}
}
