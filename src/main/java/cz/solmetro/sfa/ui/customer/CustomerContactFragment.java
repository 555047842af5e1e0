/*
 * Lists the contacts of one customer and opens CustomerContactEditFragment to edit a tapped
 * contact or add a new one from the floating button. The customer id comes from the hosting
 * activity when it is an ICustomerProvider, otherwise from the detail item id argument, and the
 * customer is reloaded from its DAO each time it is needed. Contacts arrive through a
 * CustomerContactLoader started in onActivityCreated and are pushed into a CustomerContactAdapter
 * created on the first load. As a SimpleTextFragment listener it also renames the customer.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.ContactTypeFilter;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;
import java.util.UUID;

public class CustomerContactFragment extends ListFragmentBase implements SimpleTextFragment.Listener,
		LoaderManager.LoaderCallbacks<EntityResult<List<CustomerContact>>>, View.OnClickListener {
	
	// region Fields
	private UUID _customerId;
	/**
	 * Shown only when the customer allows contacts to be edited without naming a particular
	 * contact.
	 */
	private FloatingActionButton fab;
	// endregion Fields
	
	// region ListFragmentBase (Mandatory)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments _customerId stays null, which onClick and updateControls check for.
		if (getArguments() == null) {
			return;
		}
		
		FragmentActivity activity = getActivity();
		// The activity's customer takes priority over the argument.
		if (activity instanceof ICustomerProvider) {
			_customerId = ((ICustomerProvider)activity).getCustomer().getId();
		} else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.customer_contact_fragment;
	}
	
	@Override
	protected void onFindViews(View parentView) {
		// initialize more views accessible via getView().findViewById()
		super.onFindViews(parentView);
		fab =  (FloatingActionButton)parentView.findViewById(R.id.fab);
	}
	
	@Override
	protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onConfigureView(view, inflater, container, savedInstanceState);
		boolean visible = getCustomer().isContactEditable(null);
		fab.setVisibility(visible ? View.VISIBLE : View.GONE);
		fab.setOnClickListener(this);
		
		updateControls(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setDivider(null);
		
		LoaderManager loaderManager = getLoaderManager();
		// Loader id 0 with no args; onCreateLoader builds the loader from _customerId, so that
		// field must be set by onCreate before this runs.
		loaderManager.initLoader(0, null, this);
	}
	// endregion ListFragmentBase
	
	// region LoaderCallbacks<EntityResult<List<CustomerContact>>>
	@Override
	public Loader<EntityResult<List<CustomerContact>>> onCreateLoader(int id, Bundle args) {
		return new CustomerContactLoader(getContext(), _customerId);
	}
	
	@Override
	public void onLoadFinished(Loader<EntityResult<List<CustomerContact>>> loader, EntityResult<List<CustomerContact>> result) {
		// The whole result, not just the list, goes to the base class for the empty-list text.
		setEmptyText(result);
		
		// The adapter is created once and reused; later loads only replace its items.
		CustomerContactAdapter adapter = (CustomerContactAdapter) getListAdapter();
		if (adapter == null) {
			adapter = new CustomerContactAdapter(getActivity());
			setListAdapter(adapter);
		}
		adapter.setItems(result.getEntity());
	}
	
	@Override
	public void onLoaderReset(Loader<EntityResult<List<CustomerContact>>> loader) { }
	
	// endregion LoaderCallbacks<EntityResult<List<CustomerContact>>>
	
	// region Listener events
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		
		CustomerContact contact = (CustomerContact) getListAdapter().getItem(position);
		// Taps on contacts the customer marks as not editable are ignored.
		if (!getCustomer().isContactEditable(contact)){
			return;
		}
		CustomerContactEditFragment fragment = new CustomerContactEditFragment();
		// Only the contact id is passed, so the dialog opens in edit mode.
		fragment.setArguments(new CustomerContactEditFragment.Args(null, ((CustomerContact) getListAdapter().getItem(position)).getId()).asBundle());
		fragment.show(getFragmentManager(), "CustomerContactEditFragment");
	}
	
	@Override
	public void onClick(View view) {
		
		if(_customerId == null){
			return;
		}
		
		// control there are contact types
		ContactTypeFilter filter = new ContactTypeFilter();
		filter.state = EntityState.Active;
		EntityCollection types = new EntityCollection<>(SfaApp.getInstance().getDao(ContactType.class), filter);
		// A new contact needs a type, so adding is refused with a toast when no active contact
		// type exists, matching the active-only list the edit dialog offers.
		if(types.size() == 0){
			ScreenUtils.showToast(getActivity(), R.string.no_contact_types_defined);
			return;
		}
		
		CustomerContactEditFragment fragment = new CustomerContactEditFragment();
		// Only the customer id is passed, which makes the dialog create a new contact.
		fragment.setArguments(new CustomerContactEditFragment.Args(getCustomer().getId(), null).asBundle());
		fragment.show(getFragmentManager(), "CustomerContactEditFragment");
		
	}
	// endregion Listener events
	
	// region SimpleTextFragment.Listener
	@Override
	public void onPositiveClick(SimpleTextFragment dialog, ObjectIdentification sender, String text) {
		// Renames the customer, saves it through its DAO and refreshes the title view with the
		// stored name.
		Customer customer = getCustomer();
		customer.setName(text);
		SfaApp.getInstance().getDao(Customer.class).save(customer);
		((TextView) getView().findViewById(R.id.txtTitle)).setText(customer.getName());
	}
	
	@Override
	public void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification sender) { }
	
	// endregion SimpleTextFragment.Listener
	
	// region Initialization
	private void updateControls(View view) {
		// The title is filled only when a customer id is known, since getCustomer loads by that
		// id.
		if (_customerId != null){
			((TextView)view.findViewById(R.id.txtTitle)).setText(this.getCustomer().getName());
		}
	}
	// endregion Initialization
	
	// region Helpers
	private Customer getCustomer() {
		// Loads the customer afresh on every call instead of caching it.
		return getDao(Customer.class).load(_customerId);
	}
	// endregion Helpers
}
