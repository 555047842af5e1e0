/*
 * Shows the active customer assignments of one merchandiser, taken from an ancestor that
 * implements IMerchandiserProvider. When the activity is created, the fragment builds a filter
 * from that merchandiser's id, loads the matching rows through the DAO and gives them to a list
 * adapter that sorts them.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.entities.CustomerMerchandiser;
import cz.solmetro.sfa.entities.Merchandiser;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;
import cz.solmetro.sfa.ui.listeners.IMerchandiserProvider;

import java.util.List;

public class MerchandiserServicesFragment extends ListFragmentBase {

	public static MerchandiserServicesFragment newInstance() {
		MerchandiserServicesFragment instance = new MerchandiserServicesFragment();
		return instance;
	}

	private MerchandiserServicesListAdapter _adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CustomerMerchandiserFilter f = new CustomerMerchandiserFilter();
		// The merchandiser is looked up here, so an ancestor provider must already be attached by
		// onActivityCreated.
		f.merchandiserId = getMerchandiserFromParent().getId();
		f.state = EntityState.Active;

		List<CustomerMerchandiser> customerMerchandisers = getDao(CustomerMerchandiser.class).getByFilter(f);
		_adapter = new MerchandiserServicesListAdapter(getActivity(), customerMerchandisers);
		setListAdapter(_adapter);
	}

	private Merchandiser getMerchandiserFromParent() {
		// The second argument is passed through to the base getParent unchanged.
		IMerchandiserProvider provider = getParent(IMerchandiserProvider.class, true);
		return provider.getMerchandiser();
	}
}
