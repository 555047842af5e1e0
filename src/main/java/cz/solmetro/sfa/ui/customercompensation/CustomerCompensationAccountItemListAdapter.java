/*
 * Binds a list of compensation account items to rows that show the type name, creation date,
 * formatted amount, a type-dependent name and a coloured icon. setItems replaces the list and
 * notifies observers. getView reuses recycled rows through a ViewHolder stored as the view tag.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.entities.CustomerCompensationType;

import java.text.SimpleDateFormat;
import java.util.List;

public class CustomerCompensationAccountItemListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CustomerCompensationAccountItem> items;
	
	public CustomerCompensationAccountItemListAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Reports zero rows until setItems has been given a non-null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so the caller's later changes appear after
	 * the next notifyDataSetChanged.
	 */
	public void setItems(List<CustomerCompensationAccountItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder tag, so the child lookups run only when a
		// row is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.customer_compensation_account_item_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.amount = (TextView) view.findViewById(R.id.amount);
			holder.icon = (ListIcon) view.findViewById(R.id.icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
			
		// Alternates row backgrounds by parity: positions 0 and 2 get the even selector, while 1
		// and 3 get the odd one.
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		CustomerCompensationAccountItem item = items.get(position);
		
		holder.type.setText(item.getType().getName(view.getContext()));
		
		String createDate = SimpleDateFormat.getDateInstance().format(item.getCreateDateTime());
		holder.date.setText(createDate);
		
		holder.amount.setText(TextUtils.formatPrice(item.getValue()));
		
		// Compensations show the stock movement's reason name and discounts show the discount's
		// name. Any other type, or a missing linked object, shows an empty name.
		if (item.getType().equals(CustomerCompensationType.COMPENSATION)) {
			holder.name.setText(item.getSkuMovement() != null ? item.getSkuMovement().getReason().getName() : "");
		}
		else if (item.getType().equals(CustomerCompensationType.DISCOUNT)) {
			holder.name.setText(item.getCustomerCompensationDiscount() != null ? 
					item.getCustomerCompensationDiscount().getName(view.getContext()) : "");
		}
		else {
			holder.name.setText("");
		}
		
		// Discounts are orange and last year's balance is dark blue. A compensation whose movement
		// reason is canceling is gray; one without a movement, or with a non-canceling reason, is
		// dark blue. Any other type clears the colour.
		switch (item.getType()){
			case DISCOUNT:
				holder.icon.setColor(SfaApp.getResString(R.color.sfa_orange));
				break;
			case LAST_YEAR_BALANCE:
				holder.icon.setColor(SfaApp.getResString(R.color.sfa_blue_dark));
				break;
			case COMPENSATION:
				if (item.getSkuMovement() != null && item.getSkuMovement().getReason().getIsCanceling()) {
					holder.icon.setColor(SfaApp.getResString(R.color.sfa_gray));
				}
				else {
					holder.icon.setColor(SfaApp.getResString(R.color.sfa_blue_dark));
				}			
				break;
			default:
				holder.icon.setColor((String) null);
				break;
		}
		
		return view;
	}
	
	private static class ViewHolder {
		TextView name;
		TextView date;
		TextView type;
		TextView amount;
		ListIcon icon;
	}

}
