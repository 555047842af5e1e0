/*
 * Binds customer-merchandiser links to rows of merchandising_list_item. Each row shows the service
 * colour, the customer and merchandiser names, a one-line customer address, the service name and
 * the availability text. The rows keep the order of the list they are given. The ViewHolder's
 * @IView fields name the views that updateView fills.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.entities.Merchandiser;

import java.util.List;

public class MerchandisingListAdapter extends EntitiesAdapterBase<CustomerMerchandiser> {

	public MerchandisingListAdapter(Context context, List<CustomerMerchandiser> items) {
		super(context, items);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandising_list_item;
	}

	@Override
	protected Object getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, CustomerMerchandiser customerMerchandiser, int position) {
		// The tag holds the ViewHolder from getNewViewHolderInstance, so the cast holds only for
		// views built by this adapter.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		Customer customer = customerMerchandiser.getCustomer();
		// Both the customer and the merchandiser of the link are used, so neither may be null.
		Merchandiser merchandiser = customerMerchandiser.getMerchandiser();

		viewHolder.imgIcon.setColor(customerMerchandiser.getMerchandisingService().getColor());
		viewHolder.lblCustomerName.setText(customer.getName());
		// The merchandiser name is built by the entity with a Context, unlike the customer name.
		viewHolder.lblMerchandiserName.setText(merchandiser.getName(getContext()));
		// Street and city must be non-null. The comma is added only when both have text, e.g.
		// "Main 5" and "Brno" give "Main 5, Brno", while an empty city gives "Main 5".
		String addressSeparator = (customer.getAddressStreetWithNumbers().isEmpty() ||
				customer.getAddressCity().isEmpty()) ? "" : ", ";
		viewHolder.lblCustomerAddress.setText(customer.getAddressStreetWithNumbers() + addressSeparator + customer.getAddressCity());
		viewHolder.lblMerchandisingService.setText(customerMerchandiser.getMerchandisingService().getName());

		viewHolder.lblMerchandiserAvailability.setText(customerMerchandiser.getMerchandiserAvailabilityInfo(getContext()));
	}

	private static class ViewHolder {
		@IView
		ListIcon imgIcon;
		@IView
		TextView lblCustomerName;
		@IView
		TextView lblMerchandiserName;
		@IView
		TextView lblCustomerAddress;
		@IView
		TextView lblMerchandisingService;
		@IView
		TextView lblMerchandiserAvailability;
	}
}
