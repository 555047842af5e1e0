/*
 * Shows the customer chains linked to a promo action as list rows giving each chain's name and
 * code, with even and odd rows using different background selectors. Each row is inflated once and
 * then recycled through a ViewHolder kept in the view tag. setItems replaces the list and triggers
 * a redraw. A null list shows zero rows.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionCustomerChain;

import java.text.DateFormat;
import java.util.List;

public class PromoActionCustomerChainListAdapter extends BaseAdapter {
	private static class ViewHolder {

		TextView chain_name;
		TextView chain_code;
	};

	private List<PromoActionCustomerChain> _items = null;
	DateFormat _dateFormat = null;

	private LayoutInflater _inflater;

	public PromoActionCustomerChainListAdapter(Context context, List<PromoActionCustomerChain> items) {
		_inflater = LayoutInflater.from(context);
		_items = items;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows. getItem and getView index the list without a null check,
		// which only holds while getCount is above zero.
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to a particular chain and can change
		// after setItems.
		return position;
	}

	public PromoActionCustomerChain getPromoActionCustomerChain(int position) {
		return _items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.promo_action_customer_chain_list_item, parent, false);
			// init the holder
			viewHolder = new ViewHolder();
			viewHolder.chain_name = (TextView) convertView.findViewById(R.id.chain_name);
			viewHolder.chain_code = (TextView) convertView.findViewById(R.id.chain_code);

			convertView.setTag(viewHolder);
			_dateFormat = DateFormat.getDateInstance();
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a recycled view may come from a row of the other parity; for
		// example, position 3 gets the odd selector even if its view last showed position 2.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even
				: R.drawable.list_item_selector_odd);

		PromoActionCustomerChain customerchain = _items.get(position);
		// Name and code come from the referenced customer chain, not from the link entity itself.
		viewHolder.chain_name.setText(customerchain.getCustomerChain().getName());
		viewHolder.chain_code.setText(customerchain.getCustomerChain().getCode());

		return convertView;
	}

	public void setItems(List<PromoActionCustomerChain> items) {
		_items = items;
		// Makes the list view query getCount again and rebind the visible rows.
		notifyDataSetChanged();
	}
}
