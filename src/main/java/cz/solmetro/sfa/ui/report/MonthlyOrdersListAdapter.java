/*
 * Adapter that shows one row of monthly order figures per MonthlyOrdersData item, with the list
 * supplied later through setItems. Rows are inflated once and then recycled, with their TextViews
 * cached in a ViewHolder stored as the view's tag. Each bind sets an alternating background and
 * shows the counts. Null counts appear as 0, and null order values are formatted as 0.
 */
package cz.solmetro.sfa.ui.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.MonthlyOrdersData;

import java.text.DecimalFormat;
import java.util.List;

public class MonthlyOrdersListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<MonthlyOrdersData> items;
	/**
	 * Groups thousands and prints no decimals; for example 1234567.8 becomes 1,234,568 with the
	 * default locale's grouping separator.
	 */
	private DecimalFormat priceFormatter = new DecimalFormat("###,###,##0");

	public MonthlyOrdersListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reports zero rows until setItems has supplied a list.
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The day number doubles as the row id; a null day maps to -1.
		Integer day = items.get(position).day;
		if (day == null) {
			return -1;
		}
		return day;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh view is inflated and has its TextViews looked up; a recycled view reuses
		// the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.monthly_orders_list_item, parent, false);
			holder = new ViewHolder();
			holder.day = (TextView) convertView
					.findViewById(R.id.day);
			holder.retailActivities = (TextView) convertView
					.findViewById(R.id.retail_activities);
			holder.wholesaleActivities = (TextView) convertView
					.findViewById(R.id.wholesale_activities);
			holder.directOrders = (TextView) convertView
					.findViewById(R.id.direct_orders);
			holder.transferOrders = (TextView) convertView
					.findViewById(R.id.transfer_orders);
			holder.directOrderValue = (TextView) convertView
					.findViewById(R.id.direct_orders_value);
			holder.transferOrderValue = (TextView) convertView
					.findViewById(R.id.transfer_orders_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reapplied on every bind because a recycled view may have last shown a row of the other
		// parity; position 0 gets the even selector.
		convertView
				.setBackgroundResource((position % 2 == 0) ? (R.drawable.list_item_selector_even)
						: (R.drawable.list_item_selector_odd));

		MonthlyOrdersData data = items.get(position);
		holder.day.setText(String.valueOf(data.day));
		holder.retailActivities.setText(String
				.valueOf((data.retailActivities != null ? data.retailActivities : 0)));
		holder.wholesaleActivities.setText(String
				.valueOf((data.wholesaleActivities != null ? data.wholesaleActivities : 0)));
		holder.directOrders.setText(String
				.valueOf((data.directOrders != null ? data.directOrders : 0)));
		holder.transferOrders.setText(String
				.valueOf((data.transferOrders != null ? data.transferOrders : 0)));
		
		// A null value is formatted as 0.0, which the pattern prints as 0.
		holder.transferOrderValue.setText(priceFormatter.format((data.transferOrderValue != null ? data.transferOrderValue : 0.0d)));
		holder.directOrderValue.setText(priceFormatter.format((data.directOrderValue != null ? data.directOrderValue : 0.0d)));

		return convertView;
	}

	/**
	 * Keeps the given list reference and notifies the list view so it requeries count and rebinds
	 * rows.
	 */
	public void setItems(List<MonthlyOrdersData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView day;
		TextView retailActivities;
		TextView wholesaleActivities;
		TextView directOrders;
		TextView transferOrders;
		TextView directOrderValue;
		TextView transferOrderValue;
	}
}
