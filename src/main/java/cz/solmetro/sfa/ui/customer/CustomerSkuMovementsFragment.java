/*
 * Shows every SKU movement item that passes through the customer's store, either as ordinary
 * movements or, with forNextTime set, as promised "for next time" movements. onCreate resolves the
 * customer id once, from the hosting activity when it is an ICustomerProvider and otherwise from
 * the detail item id in the arguments. Each onResume reloads the customer, sets the title and
 * subtitle, and rebuilds the list from the DAO. A tapped row opens the detail of its parent
 * movement, as a dialog on large layouts and as a DetailActivity otherwise. The fragment is itself
 * an ICustomerProvider for anything nested in it.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementNextTimeState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.store.SkuMovementDetailDialog;
import cz.solmetro.sfa.ui.store.SkuMovementDetailFragmentProvider;
import cz.solmetro.sfa.ui.store.SkuMovementItemListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerSkuMovementsFragment extends ListFragmentBase implements ICustomerProvider
{
	/**
	 * forNextTime is set on the instance, not in the arguments Bundle, and is kept in the saved
	 * instance state so that it survives recreation of the fragment.
	 */
	public static CustomerSkuMovementsFragment newInstance(boolean forNextTime){
		CustomerSkuMovementsFragment fragment = new CustomerSkuMovementsFragment();
		fragment.forNextTime = forNextTime;
		return fragment;
	}

	/**
	 * Assigned only in onCreate; it stays null when there are no arguments or when neither source
	 * supplies an id, and updateList then clears the list.
	 */
	private UUID _customerId;
	private boolean forNextTime;



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The current field value is the default, so a state bundle without the key keeps the
		// value set by newInstance.
		if (savedInstanceState != null)
			forNextTime = savedInstanceState.getBoolean("forNextTime", forNextTime);
		// Without arguments the customer id is not resolved at all, even when the activity could
		// provide it.
		if (getArguments() == null)
			return;

		FragmentActivity activity = getActivity();
		// The hosting activity takes precedence over an id passed in the arguments.
		if (activity instanceof ICustomerProvider)
		{
			_customerId = ((ICustomerProvider)activity).getCustomer().getId();
		}
		else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
		{
			_customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("forNextTime", forNextTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{	

		View view = inflater.inflate(R.layout.customer_sku_movements_fragment, container, false);
		
		findViews(view);
		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateControls();
	}

	@Override
	public Customer getCustomer()
	{
		// Loads through the DAO on every call instead of caching, so updateControls and updateList
		// each read the current stored customer.
		return getDao(Customer.class).load(_customerId);
	}

	private TextView lblTitle;
	private GroupLayout lblSubTitle;

	private void findViews(View view)
	{
		lblTitle = view.findViewById(R.id.lblTitle);
		lblSubTitle = view.findViewById( R.id.lblSubTitle);
	}

	private void updateControls()
	{
		// findViewById returns null when the inflated layout lacks the id, so each view is
		// optional.
		if (lblTitle != null)
			lblTitle.setText(getCustomer().getName());

		if (lblSubTitle != null)
			lblSubTitle.setLabel(getString(forNextTime ? R.string.sku_movement_reservate_material : R.string.customer_sku_movement));

		updateList();
	}

	private void updateList()
	{
		// With no customer the list is emptied rather than queried.
		if (_customerId == null)
		{
			setListAdapter(null);
			return;
		}

		Customer customer = getCustomer();
		SkuStore store = customer.getStore();

		// A customer without a store leaves the current adapter untouched, so rows from an earlier
		// pass stay visible.
		if (store != null)
		{
			SkuMovementFilter filter = new SkuMovementFilter();
			filter.SourceOrTargetStoreId = store.getId();

			// For-next-time mode also requires the PROMISED state; plain movements are filtered
			// only by type and store.
			if (forNextTime){
				filter.Type = SkuMovementType.FOR_NEXT_TIME;
				filter.NextTimeState = SkuMovementNextTimeState.PROMISED;
			} else {
				filter.Type = SkuMovementType.MOVEMENT;
			}

			List<SkuMovement> items = getDao(SkuMovement.class).getByFilter(filter);
			List<SkuMovementItem> movementItems = new ArrayList<>();

			// Rows are items, not movements: two movements with 3 and 1 items give 4 rows.
			for (SkuMovement item: items)
			{
				movementItems.addAll(item.getItems());
			}

			SkuMovementItemListAdapter adapter = new SkuMovementItemListAdapter(getActivity());
			adapter.setSourceStoreId(store.getId());
			adapter.setItems(movementItems);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position)
	{
		super.onListItemClick(l, v, position);
		
		// The cast holds because updateList fills the adapter only with SkuMovementItem; the
		// detail opened is the whole parent movement, not the single item.
		SkuMovementItem item = (SkuMovementItem) getListAdapter().getItem(position);
		
		// The large_layout resource flag picks an in-place dialog over a separate activity.
		if (getResources().getBoolean(R.bool.large_layout))
		{
			DialogFragment dialogFragment = SkuMovementDetailDialog.newInstance(item.getSkuMovementId());
			dialogFragment.show(getFragmentManager(), "detail");
		}
		else
	    {
	    	Bundle arguments = new Bundle();
	        
	        arguments.putSerializable("id", item.getSkuMovementId());
	        arguments.putSerializable("detail", SkuMovementDetailFragmentProvider.class);
	        Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
	        detailIntent.putExtras(arguments);
	        startActivity(detailIntent);
	    }
	}

}
