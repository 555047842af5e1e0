/*
 * Binds each assigned distributor of a customer to a list row and gives each row a popup menu
 * whose actions change that assignment. Tapping a row's menu icon records the row position in
 * _position and shows a menu trimmed to the state changes that apply. The adapter handles the
 * chosen item itself and looks the record up again by that stored position. Activate and
 * deactivate save the new state and then let DistributorUtils recompute the customer's primary
 * distributor. Forward and backward pass the entry to DistributorUtils to move it.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.utils.DistributorUtils;

import java.util.List;

public class CustomerAssignedDistributorListAdapter extends ListAdapterBase<CustomerAssignedDistributor> implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Position of the row whose popup was opened last, -1 until the first popup is shown. The
	 * click listener and onMenuItemClick share it, because this one adapter instance is the menu
	 * listener for every popup.
	 */
	private int _position = -1;


	private static class ViewHolder {
		@IView
		public ListIcon imgIcon;
		@IView
		public TextView lblCustomerDistributor;
		@IView
		public TextView lblState;
		@IView
		public TextView lblAddress;
		@IView
		public TextView lblContact;
		@IView
		public ImageView popUpMenu;
	}

	public CustomerAssignedDistributorListAdapter(Context context, List<CustomerAssignedDistributor> customerAssignedDistributor) {
		super(context, customerAssignedDistributor);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.customer_assigned_distributor_list_item;
	}

	@Override
	protected ViewHolder getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, final CustomerAssignedDistributor item, final int position) {
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.imgIcon.setColor(item.getState());
		CustomerAssignedDistributor.Properties.CUSTOMER_DISTRIBUTOR.updateControlText(holder.lblCustomerDistributor, item.getCustomerDistributor());
		holder.lblState.setText(item.getCustomerDistributor().getState().getName(getContext()));
		holder.lblAddress.setText(item.getCustomerDistributor().getAddress());
		holder.lblContact.setText(item.getCustomerDistributor().getContact());
		holder.popUpMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_position = position;
				PopupMenu popup = new PopupMenu(getContext(), v);
				popup.setOnMenuItemClickListener(CustomerAssignedDistributorListAdapter.this);
				popup.inflate(R.menu.customer_distributor_list_menu);

				// An active entry loses the activate item and an inactive one loses the deactivate
				// item, so only the opposite change is offered. Any other state keeps both items.
				if(item.getState().equals(EntityState.Active)) {
					popup.getMenu().removeItem(R.id.item_activate);
				}
				if(item.getState().equals(EntityState.Inactive)) {
					popup.getMenu().removeItem(R.id.item_deactivate);
				}
				popup.show();
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		int action = menuItem.getItemId();

		CustomerAssignedDistributor item = getItem(_position);
		if (item == null) {
			return false;
		}
		if (action == R.id.item_activate) {
			// Activation goes ahead only when DistributorUtils accepts the distributor's area for
			// this customer. Otherwise a toast is shown and the state stays unchanged, yet the
			// click is still reported as handled.
			if(DistributorUtils.checkCustomerDistributorArea(item.getCustomerDistributor().getId(), item.getCustomerId())) {

				item.setState(EntityState.Active);
				item.save();
				// This runs after save, so the recomputation is called once the new state has been
				// stored.
				DistributorUtils.setPrimaryDistributorForCustomer(item.getCustomerId());
			}
			else {
				ScreenUtils.showToast(getContext(), R.string.distributor_cannot_be_activated);
			}
			return true;
		}
		else if(action == R.id.item_deactivate) {
			item.setState(EntityState.Inactive);
			item.save();
			DistributorUtils.setPrimaryDistributorForCustomer(item.getCustomerId());
			return true;
		}
		else if(action == R.id.item_forward) {
			DistributorUtils.moveForward(item);
			return true;
		}
		else if(action == R.id.item_backward) {
			DistributorUtils.moveBackward(item);
			return true;
		}
		return false;
	}
}
