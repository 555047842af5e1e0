/*
 * Entity property that binds one value to a Spinner by selecting the adapter item equal to it.
 */
package cz.solmetro.amber.properties;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cz.solmetro.amber.formatters.IFormatter;

public class EntityObjectProperty<VALUE> extends EntityProperty<Spinner, VALUE>
{
	public EntityObjectProperty(IFormatter<VALUE> formatter)
	{
		super(formatter);
	}

	public EntityObjectProperty(String caption, IFormatter<VALUE> formatter)
	{
		super(caption, formatter);
	}

	public EntityObjectProperty(int captionResId, IFormatter<VALUE> formatter)
	{
		super(captionResId, formatter);
	}

	@Override
	public void updateControl(Spinner view, VALUE value)
	{
		// A missing view or adapter is ignored.
		if (view == null)
		{
			return;
		}
		SpinnerAdapter adapter = view.getAdapter();
		if (adapter == null)
		{
			return;
		}

		// Scans items in order and selects the first match. Two nulls match; otherwise the item's
		// equals is called. With no match, the current selection stays as it is.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if ((adapter.getItem(i) == null && value == null) || (adapter.getItem(i) != null && adapter.getItem(i).equals(value)))
			{
				view.setSelection(i);
				return;
			}
		}
	}
}
