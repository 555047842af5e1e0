/*
 * List adapter for customer POS records. Each row shows the SKU name with code, the amount in
 * pieces, a colour-coded particular-item icon and, unless the list is scoped to one customer, the
 * customer's name and address. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.CustomerPosCollection;
import cz.solmetro.sfa.entities.base.CustomerPosBase;
import cz.solmetro.sfa.ui.formatters.PosEntitySkuNameFormatter;

public class PosReportCustomerPosAdapter extends BaseAdapter {

	private final Context _context;
	private final LayoutInflater _inflater;
	private final CustomerPosCollection _items;
	/**
	 * True when all rows belong to one customer, so the customer line is hidden.
	 */
	private final boolean _isForCustomer;
	private final PosEntitySkuNameFormatter _skuNameFormatter;
	
	public PosReportCustomerPosAdapter(Context context, CustomerPosCollection items, boolean isForCustomer) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_items = items;
		_isForCustomer = isForCustomer;
		_skuNameFormatter = new PosEntitySkuNameFormatter();
	}
	
	@Override
	public int getCount() {
		// A null collection counts as an empty list rather than an error.
		if(_items == null) {
			return 0;
		} else {
			return _items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		final View view;
		
		// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if(convertView == null)
		{
			view = _inflater.inflate(R.layout.customer_pos_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.imgIsParticular = (ListIcon) view.findViewById(R.id.imgIsParticular);
			holder.lblCustomerName = (TextView) view.findViewById(R.id.lblCustomerName);
			holder.lblSkuName = (TextView) view.findViewById(R.id.lblSkuName);
			holder.lblAmount = (TextView) view.findViewById(R.id.lblAmount);
			
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}

		final CustomerPos item = _items.get(position);
		
		if(_isForCustomer)
		{
			holder.lblCustomerName.setVisibility(View.GONE);
		}
		else
		{
			holder.lblCustomerName.setVisibility(View.VISIBLE);
			// Shown as "name, city, street with numbers".
			holder.lblCustomerName.setText(item.getCustomer().getName() + ", " + item.getCustomer().getAddressCity() + ", " + item.getCustomer().getAddressStreetWithNumbers());
		}	

		// Shown as the formatted SKU name, a comma, then the SKU code.
		holder.lblSkuName.setText(_skuNameFormatter.format(_context, item) + ", " + item.getSku().getCode());
		holder.lblAmount.setText(item.getAmount() + " " + SfaApp.getInstance().getString(R.string.pcs));

		CustomerPosBase.Properties.IS_PARTICULAR_ITEM.updateControlColor(holder.imgIsParticular, item.getIsParticularItem());

		// Alternating stripes: positions 0, 2, 4 get the even selector, positions 1, 3 the odd
		// one.
		view.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even :
				R.drawable.list_item_selector_odd);
		
		return view;
	}

	private static class ViewHolder {
		ListIcon imgIsParticular;
		TextView lblCustomerName;
		TextView lblSkuName;
		TextView lblAmount;
	}
}
