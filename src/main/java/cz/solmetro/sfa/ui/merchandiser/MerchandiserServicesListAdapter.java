/*
 * Binds a merchandiser's customer assignments to list rows, sorted by customer. Each row shows the
 * service colour, the customer name, a one-line address, the service name and the availability
 * text, read through a ViewHolder whose @IView fields match the views of
 * merchandiser_service_list_item.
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
import cz.solmetro.sfa.filters.MerchandisingSortingMode;

import java.util.Collections;
import java.util.List;

public class MerchandiserServicesListAdapter extends EntitiesAdapterBase<CustomerMerchandiser> {

	public MerchandiserServicesListAdapter(Context context, List<CustomerMerchandiser> items) {
		super(context, items);

		// Sorts the caller's list in place after passing it to the base constructor, so the rows
		// appear in customer order.
		Collections.sort(items, new CustomerMerchandiserComparator(MerchandisingSortingMode.CUSTOMER));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandiser_service_list_item;
	}

	@Override
	protected Object getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, CustomerMerchandiser customerMerchandiser, int position) {
		// The tag is the holder created by getNewViewHolderInstance, so the cast holds only for
		// views built for this adapter.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		Customer customer = customerMerchandiser.getCustomer();

		viewHolder.imgIcon.setColor(customerMerchandiser.getMerchandisingService().getColor());
		viewHolder.lblCustomerName.setText(customer.getName());

		// Street and city must be non-null because isEmpty is called on them. The comma is added
		// only when both parts have text, e.g. "Main 5" and "Brno" give "Main 5, Brno", while an
		// empty street gives just "Brno".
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
		TextView lblCustomerAddress;
		@IView
		TextView lblMerchandisingService;
		@IView
		TextView lblMerchandiserAvailability;
	}
}
