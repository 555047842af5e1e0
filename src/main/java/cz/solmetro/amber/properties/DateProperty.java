/*
 * Entity property that binds a Date to a date-time picker, using a shared default
 * DateTimeFormatter because no constructor here accepts another formatter.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;

import java.util.Date;

public class DateProperty extends EntityProperty<SfaDateTimePicker, Date>
{
	private static final DateTimeFormatter DEFAULT_FORMATTER = new DateTimeFormatter();

	public DateProperty()
	{
		super(DEFAULT_FORMATTER);
	}

	public DateProperty(String caption)
	{
		super(caption, DEFAULT_FORMATTER);
	}

	public DateProperty(int captionResId)
	{
		super(captionResId, DEFAULT_FORMATTER);
	}

	@Override
	public void updateControl(SfaDateTimePicker view, Date value)
	{
		// The same Date is turned into a date part and a time part, which are pushed to the picker
		// separately.
		view.setSelectedDate(new SfaDate(value));
		view.setSelectedTime(new SfaTime(value));
	}
}
