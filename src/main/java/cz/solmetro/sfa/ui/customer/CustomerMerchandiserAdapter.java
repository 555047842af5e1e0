/*
 * Backs a ListView of a customer's merchandiser assignments. setItems sorts the given list by
 * merchandiser and notifies the view. getView reuses rows through a ViewHolder and fills in the
 * merchandiser name, service name, availability text and service colour.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.filters.MerchandisingSortingMode;
import cz.solmetro.sfa.ui.merchandiser.CustomerMerchandiserComparator;

import java.util.Collections;
import java.util.List;

public class CustomerMerchandiserAdapter extends BaseAdapter {

	private List<CustomerMerchandiser> items;
	private LayoutInflater inflater;

    public CustomerMerchandiserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
	public int getCount() {
        // Reports zero rows until setItems has been called.
        return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
        return items.get(position);
	}

    public void setItems(List<CustomerMerchandiser> items) {
        this.items = items;
		// Sorts the caller's list in place, so positions, and what getItem returns, follow the
		// merchandiser order rather than the input order.
		Collections.sort(items, new CustomerMerchandiserComparator(MerchandisingSortingMode.MERCHANDISER));
		notifyDataSetChanged();
    }

    @Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are inflated only when none is offered for reuse; reused rows get their views back
		// from the tag.
		if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.customer_merchandiser_list_item, parent, false);
			holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.merchandiser_name);
            holder.service = (TextView) convertView.findViewById(R.id.merchandising_service);
            holder.availability = (TextView) convertView.findViewById(R.id.merchandiser_availability);
            holder.icon = (ListIcon)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // The background is set on every call because a reused row may come from the other parity;
        // for example, position 3 gets the odd selector.
        int stateResourceId = position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd;
        convertView.setBackgroundResource(stateResourceId);


        CustomerMerchandiser item = this.items.get(position);
        holder.name.setText(item.getMerchandiser().getName(convertView.getContext()));
        holder.service.setText(item.getMerchandisingService().getName());
        holder.availability.setText(item.getMerchandiserAvailabilityInfo(convertView.getContext()));

        // The icon takes the colour of the merchandising service.
        holder.icon.setColor(item.getMerchandisingService().getColor());
        return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
        TextView availability;
        ListIcon icon;
        TextView name;
        TextView service;
	}
}
