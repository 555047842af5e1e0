/*
 * Lists the activity inventories that belong to one inventory, under a title with the inventory's
 * name. The inventory is resolved in onActivityCreated, either loaded by id from the fragment
 * arguments or taken from an IInventoryProvider parent found by getParent, and the adapter is
 * created there. onResume then fills the title and the list, so the list is rebuilt each time the
 * fragment comes back to the foreground.
 */
package cz.solmetro.sfa.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.ui.activityinventory.ActivityInventoryAdapter;

import java.util.UUID;

public class InventoryChecksFragment extends ListFragmentBase
{
	private Inventory _inventory;
	
	private TextView emptyView;
	private TextView txtTitle;
	
	private ActivityInventoryAdapter _adapter;

	public static InventoryChecksFragment newInstance(Fragment targetFragment)
	{
		InventoryChecksFragment result = new InventoryChecksFragment();
		// The target fragment is set with request code 0.
		result.setTargetFragment(targetFragment, 0);
		return result;
	}
	
	public static InventoryChecksFragment newInstance()
	{
		InventoryChecksFragment result = new InventoryChecksFragment();
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// An id in the arguments takes precedence over a parent provider.
		if (getArguments() != null && getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
		{
			UUID inventoryId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
			_inventory = getDao(Inventory.class).load(inventoryId);
		}
		else if (getParent(IInventoryProvider.class, true) != null)
		{
			_inventory = getInventoryFromParent(); 
		}
		
		_adapter = new ActivityInventoryAdapter(getActivity());
		
		setListAdapter(_adapter);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.inventory_checks_fragment, container, false);
		
		emptyView = (TextView) v.findViewById(R.id.emptyView);
		txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		updateControls();
	}
	
	/**
	 * Relies on the lifecycle order: txtTitle and emptyView come from onCreateView, and _inventory
	 * and _adapter come from onActivityCreated, both of which run before onResume.
	 */
	private void updateControls()
	{
		txtTitle.setText(_inventory.getName());
		getListView().setEmptyView(emptyView);
		
		UUID customerStoreId = null;
		// A store filter is looked up only for a non-personal inventory shown inside
		// InventoryDetailActivity whose activity has a customer with a store; in every other case
		// null is passed to getActivityInventories.
		if (!_inventory.isPersonal() 
			&& (getActivity() instanceof InventoryDetailActivity))
		{
			ActivitySfa activity = ((InventoryDetailActivity)getActivity()).getActivitySfa();
			if (activity != null && activity.getCustomer() != null && activity.getCustomer().getStore() != null)
				customerStoreId = activity.getCustomer().getStore().getId();
		}
		
		_adapter.setItems(_inventory.getActivityInventories(customerStoreId));
	}

	private Inventory getInventoryFromParent()
	{
		return getParent(IInventoryProvider.class, true).getInventory();
	}
}
