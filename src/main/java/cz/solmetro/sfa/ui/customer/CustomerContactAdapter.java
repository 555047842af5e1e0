/*
 * Adapts a list of customer contacts to ListView rows using a view holder. A row's layout is
 * inflated only when no recycled view is passed in, and its child views are cached in a ViewHolder
 * stored as the view's tag, which recycled rows reuse. Each bind formats the contact's type, name,
 * birth date, phones, fax, email and comment through the CustomerContactBase property helpers.
 * Items are supplied later through setItems, which tells the list to redraw.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;

import java.util.List;

public class CustomerContactAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _inflater;
	private List<CustomerContact> _items;
	
	private static class ViewHolder {
		public TextView txtName;
		public TextView txtBirthDate;
		public TextView txtPhone;
		public TextView txtCellularPhone;
		public TextView txtEmail;
		public TextView txtFax;
		public TextView txtComment;
		public GroupLayout pnlType;
	}

	public CustomerContactAdapter(Context context) {
		_context = context;
		_inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Before setItems is called, or after it is given null, the adapter reports zero rows, so
		// the list shows nothing.
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so an id follows the position, not the contact, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.customer_contact_item, parent, false);

			holder = new ViewHolder();
			holder.pnlType = (GroupLayout)convertView.findViewById(R.id.pnlType);
			holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
			holder.txtBirthDate = (TextView)convertView.findViewById(R.id.txtBirthDate);
			holder.txtPhone = (TextView)convertView.findViewById(R.id.txtPhone);
			holder.txtFax = (TextView)convertView.findViewById(R.id.txtFax);
			holder.txtCellularPhone = (TextView)convertView.findViewById(R.id.txtCellularPhone);
			holder.txtEmail = (TextView)convertView.findViewById(R.id.txtEmail);
			holder.txtComment = (TextView)convertView.findViewById(R.id.txtComment);
			// Keeping the holder on the view lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CustomerContact item = _items.get(position);
		// The contact type is shown as the group panel's label, not in a text view.
		holder.pnlType.setLabel(CustomerContactBase.Properties.TYPE.formatValue(_context, item.getType()));
		CustomerContactBase.Properties.FULL_NAME.updateControlText(holder.txtName, item);
		CustomerContactBase.Properties.BIRTH_DAY.updateControlText(holder.txtBirthDate, item.getBirthDate());
		CustomerContactBase.Properties.PHONE.updateControlText(holder.txtPhone, item.getPhone());
		CustomerContactBase.Properties.FAX.updateControlText(holder.txtFax, item.getFax());
		CustomerContactBase.Properties.CELLULAR.updateControlText(holder.txtCellularPhone, item.getCellular());
		CustomerContactBase.Properties.EMAIL.updateControlText(holder.txtEmail, item.getEmail());
		CustomerContactBase.Properties.COMMENT.updateControlText(holder.txtComment, item.getComment());
		
		return convertView;
	}

	public void setItems(List<CustomerContact> items) {
		// The list is stored by reference, not copied. notifyDataSetChanged makes the ListView ask
		// again for the count and the rows.
		_items = items;
		notifyDataSetChanged();
	}
}
