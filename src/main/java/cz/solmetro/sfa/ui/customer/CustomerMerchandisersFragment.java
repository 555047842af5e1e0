/*
 * Lists the active merchandiser assignments of one customer. The customer id comes from a hosting
 * ICustomerProvider activity or from the item_id argument. The list is fetched again through the
 * DAO with a CustomerMerchandiserFilter on every resume. Tapping a row opens
 * MerchandiserDetailActivity for that assignment's merchandiser.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.merchandiser.MerchandiserDetailActivity;

import java.util.List;
import java.util.UUID;

public class CustomerMerchandisersFragment extends ListFragmentBase {

	public static CustomerMerchandisersFragment newInstance() {
		return new CustomerMerchandisersFragment();
	}
	
	/**
	 * Stays null without arguments or when neither source supplies an id; the list is then empty
	 * and the title unset.
	 */
	private UUID _customerId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // As in CustomerMapFragment, a fragment without arguments reads no id even from an
        // ICustomerProvider activity.
        if (getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
		if (activity instanceof ICustomerProvider) {
			ICustomerProvider cp = (ICustomerProvider) activity;
			_customerId = cp.getCustomer().getId();
		} else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = ((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_merchandisers_fragment, container, false);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		// Like updateList, this load is skipped when _customerId is null.
		if (_customerId != null) {
			Customer customer = getDao(Customer.class).load(_customerId);
			txtTitle.setText(customer.getName());
		}
        return rootView;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in the merchandiser detail show up on return.
        updateList();
    }

    private void updateList() {
    	if (_customerId == null) {
    		// Clears any earlier adapter instead of leaving stale rows.
    		setListAdapter(null);
    		return;
    	}
		CustomerMerchandiserFilter filter = new CustomerMerchandiserFilter();
		filter.customerId = _customerId;
		// Only assignments in the Active state are listed.
		filter.state = EntityState.Active;
		List<CustomerMerchandiser> list =  SfaApp.getInstance().getDao(CustomerMerchandiser.class).getByFilter(filter);
		CustomerMerchandiserAdapter adapter = new CustomerMerchandiserAdapter(getActivity());
		// The adapter sorts the list by merchandiser, so list positions follow that order.
		adapter.setItems(list);
		setListAdapter(adapter);
    }
	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		// The clicked position is resolved through the adapter, which uses the sorted order, and
		// the merchandiser id from that item is put into the detail intent.
		startActivity(new MerchandiserDetailActivity.IntentBuilder().setContext(getActivity()).setMerchandiser(((CustomerMerchandiser) getListAdapter().getItem(position)).getMerchandiser().getId()).build());
	}
}
