/*
 * Shows a customer's point-of-sale report inside a child container, under a title with the
 * customer's name and a filter toggle button. The customer id comes from an ICustomerProvider
 * activity or from the detail item id argument, and the fragment itself acts as an
 * ICustomerProvider. A CustomFilterAssistant created in onCreate is linked to the report in
 * findViews, listens only between onResume and onPause, receives activity results, and drives the
 * filter button's icon.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customfilters.CustomFilterAssistant;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.pos.PosReportCustomerPosFragment;

import java.util.UUID;

public class CustomerCustomerPosListFragment extends FragmentBase implements
		View.OnClickListener,
		ICustomerProvider,
		ICustomFilter.OnCustomFilterChangedListener {
	
	// region Static
	
	public static CustomerCustomerPosListFragment newInstance() {
		return new CustomerCustomerPosListFragment();
	}
	
	// endregion Static
	
	// region Views
	private TextView lblTitle;
	private ImageButton btnFilter;
	// endregion Views
	
	// region Fields
	private CustomFilterAssistant _filterAssistant;
	private UUID _customerId;
	// endregion Fields
	
	// region Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() == null) {
			return;
		}
		
		FragmentActivity activity = getActivity();
		if (activity instanceof ICustomerProvider) {
			_customerId = ((ICustomerProvider) activity).getCustomer().getId();
		} else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
		
		_filterAssistant = new CustomFilterAssistant(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.customer_customer_pos_list_fragment, container, false);
		findViews(parentView);
		btnFilter.setOnClickListener(this);
		return parentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateControls();
		
		// Registering in onResume and removing in onPause keeps filter callbacks from reaching the
		// fragment while it is paused.
		_filterAssistant.assignListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		_filterAssistant.removeListener(this);
	}
	
	// endregion Lifecycle
	
	// region UI Events
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Filter results come back as activity results and are forwarded to the assistant with
		// their request and result codes.
		_filterAssistant.updateFilter(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View sender) {
		if (sender.getId() == btnFilter.getId()) {
			// The one button toggles: with no filter it opens the filter screen, and with a filter
			// set it clears it.
			if (_filterAssistant.isFilterEmpty()) {
				Bundle fragmentArgs = new Bundle();
				// Tells the filter screen it is filtering for a single customer.
				fragmentArgs.putBoolean("cz.solmetro.sfa.ui.pos.CustomerPosFilterActivity.IsForCustomer", true);
				_filterAssistant.showFilter(fragmentArgs);
			} else {
				_filterAssistant.resetFilter();
			}
		}
	}
	// endregion UI Events
	
	// region ICustomerProvider
	@Override
	public Customer getCustomer() {
		// Loads the customer from its DAO on every call using _customerId.
		return getDao(Customer.class).load(_customerId);
	}
	// endregion ICustomerProvider
	
	// region ICustomFilterListener
	@Override
	public void onFilterChanged(ICustomFilter filter) {
		updateFilterImage();
	}
	// endregion ICustomFilterListener
	
	// region Initialization
	private void findViews(View parentView) {
		lblTitle = (TextView) parentView.findViewById(R.id.lblTitle);
		btnFilter = (ImageButton) parentView.findViewById(R.id.btnFilter);
		
		// report
		PosReportCustomerPosFragment report = PosReportCustomerPosFragment.newInstance();
		// The report is added while views are found, so it is replaced on each view creation; the
		// assistant is then pointed at it as its filter provider.
		getChildFragmentManager()
				.beginTransaction().replace(R.id.pnlContainer, report)
				.commit();
		_filterAssistant.setProvider(report);
	}
	
	private void updateControls() {
		// Guards against being called before the views exist.
		if (lblTitle != null) {
			lblTitle.setText(getCustomer().getName());
		}
	}
	
	private void updateFilterImage() {
		// The plain magnifier means no filter is set; the cancel variant means a filter is active
		// and a tap will reset it.
		btnFilter.setImageResource(_filterAssistant.isFilterEmpty() ? R.drawable.ic_magnify : R.drawable.ic_magnify_cancel);
	}
	// endregion Initialization
}
