/*
 * Lists the stock items held at the customer's store, restricted to active items that are on the
 * store and sorted by name. The customer id is resolved in onCreate, from the hosting
 * ICustomerProvider activity or else from the detail item id in the arguments. The title is set
 * once when the view is created, while the list is rebuilt on every onResume. Tapping a row opens
 * that store item's detail, as a dialog on large layouts or through DetailActivity otherwise.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.store.PersonalStoreDetailFragmentProvider;
import cz.solmetro.sfa.ui.store.SkuStoreItemDetailDialog;
import cz.solmetro.sfa.ui.store.SkuStoreItemListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CustomerStoreFragment extends ListFragmentBase
{

    public static CustomerStoreFragment newInstance() {
        CustomerStoreFragment f = new CustomerStoreFragment();
        return f;
    }

	/**
	 * Set only in onCreate; null when there are no arguments or no id is found, which makes
	 * updateList show no adapter.
	 */
	private UUID _customerId;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Returning here leaves the customer id unresolved even if the activity could supply it.
        if (getArguments() == null)
            return;

        FragmentActivity activity = getActivity();
        // The activity's customer wins over an id in the arguments.
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.customer_store_fragment, container,
				false);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        // The title is written only here, so unlike the list it is not refreshed in onResume.
        txtTitle.setText(getDao(Customer.class).load(_customerId).getName());
		
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		updateList();
	}	
	
	private void updateList()
	{
		// No customer means an empty list instead of a query.
		if (_customerId == null) 
		{
			setListAdapter(null);
			return;
		}
		
		SkuStoreItemFilter filter = new SkuStoreItemFilter();
    	// Items are selected by the owner of the store, which is the customer itself, and narrowed
    	// to active entities that are currently on the store.
    	filter.StoreOwnerId = _customerId;
    	filter.State = EntityState.Active;
        filter.IsOnStore = true;
    	// Uses the application-wide DAO from SfaApp, whereas the title is loaded with the
    	// fragment's getDao.
    	List<SkuStoreItem> items = SfaApp.getInstance().getDao(SkuStoreItem.class).getByFilter(filter);

        // Sorted in place, so rows follow the item-name order whatever order the DAO returned.
        Collections.sort(items, SkuStoreItem.nameComparator);
    	
    	SkuStoreItemListAdapter adapter = new SkuStoreItemListAdapter(getActivity());
        adapter.setItems( items);
    	setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position)
	{
		super.onListItemClick(l, v, position);

		SkuStoreItemListAdapter adapter = (SkuStoreItemListAdapter) getListAdapter();

		SkuStoreItem item = adapter.getItem(position);
		
		if (getResources().getBoolean(R.bool.large_layout))
		{
			DialogFragment dialogFragment = SkuStoreItemDetailDialog.newInstance(item.getId());
			dialogFragment.show(getFragmentManager(), "detail");
		}
		else
	    {
	    	// On small layouts DetailActivity receives the store item id together with
	    	// PersonalStoreDetailFragmentProvider as the detail to show.
	    	Bundle args = new Bundle();
	        
	        args.putSerializable("id", item.getId());
	        args.putSerializable("detail", PersonalStoreDetailFragmentProvider.class);
	        Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
	        detailIntent.putExtras(args);
	        startActivity(detailIntent);
	    }
	}
}
