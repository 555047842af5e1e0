/*
 * Shows one merchandiser's name and lists all active customer-merchandiser records of that
 * merchandiser. The fragment must have arguments, and onActivityCreated throws
 * IllegalArgumentException when there are none. It then loads the CustomerMerchandiser whose id is
 * stored under the item_id key and takes its merchandiser. A new CustomerMerchandiserFilter with
 * that merchandiser's id and Active state goes to the DAO, and MerchandiserServicesListAdapter
 * displays the result.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;

import java.util.List;
import java.util.UUID;

public class MerchandisingServicesFragment extends FragmentBase {

	private MerchandiserServicesListAdapter _adapter;

	@IView
	private TextView lblTitle;

	@IView
	private ListView listView;

	public static MerchandisingServicesFragment newInstance() {
		MerchandisingServicesFragment fragment = new MerchandisingServicesFragment();
		return fragment;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.merchandising_services_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() == null) {
			throw new IllegalArgumentException();
		}

		Merchandiser merchandiser = null;
		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			UUID item_id = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
			CustomerMerchandiser customerMerchandiser = getDao(CustomerMerchandiser.class).load(item_id);
			merchandiser = customerMerchandiser.getMerchandiser();
		} 
		
		lblTitle.setText(merchandiser.getName(getActivity()));

		// A new filter is built here with only merchandiserId and state set, so the list does not
		// depend on any filter chosen in the section list.
		CustomerMerchandiserFilter filter = new CustomerMerchandiserFilter();
		filter.merchandiserId = merchandiser.getId();
		filter.state = EntityState.Active;

		List<CustomerMerchandiser> customerMerchandisers = getDao(CustomerMerchandiser.class).getByFilter(filter);

		_adapter = new MerchandiserServicesListAdapter(getActivity(), customerMerchandisers);
		listView.setAdapter(_adapter);
	}

}
