/*
 * Supplies list rows for trip templates. Each row shows the name and the number of items, and,
 * when the template has an active recurrence, a marker plus a date range with type and frequency.
 * setItems replaces the backing list and redraws, and getView reuses rows through a ViewHolder
 * stored in the view's tag.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityRecurrencyProxy;
import cz.solmetro.sfa.data.TripTemplateProxy;

import java.util.ArrayList;
import java.util.List;

public class TripTemplateAdapter extends BaseAdapter
{
	private Context _context;
	private List<TripTemplateProxy> items;
	private final LayoutInflater _inflater;
	private Integer selected = null;

	public TripTemplateAdapter(Context context)
	{
		_inflater = LayoutInflater.from(context);
		this._context = context;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view can be shown before setItems is called.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setItems(List<TripTemplateProxy> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list holding the same proxies, so callers can reorder or shrink it without
	 * touching the adapter's list. A null list stays null.
	 */
	public List<TripTemplateProxy> getItems()
	{
		if (items == null)
			return null;

		List<TripTemplateProxy> result = new ArrayList<TripTemplateProxy>(items);
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		boolean recurrencyActive = false;
		// Inflates and caches the child views only for a new row; recycled rows bring their holder
		// in the tag.
		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.trip_template_item, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.lblName);
			holder.itemCount = (TextView) convertView.findViewById(R.id.lblItems);
			holder.RecurrencyActive = (TextView) convertView.findViewById(R.id.lblRecurrencyOn);
			holder.RecurrencyInfo = (TextView) convertView.findViewById(R.id.lblRecurrencyInfo);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Alternates backgrounds by position: rows 0, 2 and 4 use the even selector, rows 1 and 3
		// the odd one.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.list_item_selector_even);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
		}

		TripTemplateProxy item = items.get(position);

		holder.name.setText(item.getName());
		holder.itemCount.setText(Integer.toString(item.getItems().size()));

		// The marker and info line appear only for a loaded recurrence in state Active. Otherwise
		// both are hidden or emptied, which also resets recycled rows.
		ActivityRecurrencyProxy aProxy = item.tryLoadActivityRecurrency();
		if (aProxy != null && item.tryLoadActivityRecurrency().getState() == EntityState.Active)
			recurrencyActive = true;

		holder.RecurrencyActive.setVisibility(recurrencyActive
			? View.VISIBLE
			: View.GONE);

		holder.RecurrencyInfo.setText(recurrencyActive
			? getInfoString(aProxy)
			: "");

		return convertView;
	}

	/**
	 * Builds a string such as "start - end  type (frequency)" from the formatted dates. A missing
	 * date becomes empty, so an open end gives "start -   type (frequency)".
	 */
	private String getInfoString(ActivityRecurrencyProxy aProxy)
	{
		if (aProxy == null)
			return "";

		String endDate = aProxy.getEndDate() == null
				? ""
				: aProxy.getEndDate().toStringFormatted();

		String startDate = aProxy.getBeginDate() == null
				? ""
				: aProxy.getBeginDate().toStringFormatted();

		return startDate + " - " + endDate + "  " + aProxy.getType().getName(_context) + " (" + aProxy.getFrequency().toString() + ")";
	}

	private static class ViewHolder
	{
		TextView name;
		TextView itemCount;
		TextView RecurrencyActive;
		TextView RecurrencyInfo;
	}

	public Integer getSelected()
	{
		return selected;
	}

	public void setSelected(Integer selected)
	{
		this.selected = selected;
		notifyDataSetChanged();
	}
}
