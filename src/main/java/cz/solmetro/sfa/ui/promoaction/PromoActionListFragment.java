/*
 * Lists the promo actions for one customer and opens the detail of a clicked action. The customer
 * id is placed in the fragment arguments by newInstance and read back in onCreate. It is then
 * handed to both the loader and the detail. Loaded tuples are shown through a generic adapter
 * whose rows are drawn by PromoActionListItemControl with the fixed layout name "default".
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.entities.PromoActionTupleCollection;

import java.util.UUID;

public class PromoActionListFragment
        extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<PromoActionTupleCollection>> {

    /**
     * Arguments key; the UUID is stored as a Serializable.
     */
    public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.PromoAction.PromoActionListFragment.CustomerId";

    private UUID _customerId;

    public static PromoActionListFragment newInstance(Customer customer) {
        Bundle args = new Bundle();

        // Only the id goes into the arguments, so the system can recreate the fragment from them.
        args.putSerializable(EXTRA_CUSTOMER_ID, customer.getId());

        PromoActionListFragment promoActionListFragment = new PromoActionListFragment();
        promoActionListFragment.setArguments(args);
        return promoActionListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to have been built through newInstance, which is the only shown
        // place that sets these arguments.
        _customerId = (UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        // Draws the selector above the row content, so the press highlight stays visible over the
        // rows' own backgrounds.
        listView.setDrawSelectorOnTop(true);

        LoaderManager lm = getLoaderManager();
        // Uses a resource id as the loader id, which keeps it distinct from other loaders in the
        // same loader manager.
        lm.initLoader(R.id.loader_promo_action_list_fragment, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The item is a PromoActionTuple because onLoadFinished fills the adapter with the tuple
        // collection.
        PromoActionTuple promoActionTuple = (PromoActionTuple) getListAdapter().getItem(position);

        showDetail(promoActionTuple.getPromoAction().getId());
    }

    private void showDetail(UUID promoActionId) {
        // Large layouts show the detail as a child dialog fragment; other layouts start a separate
        // activity through PromoActionDetailIntent.
        if (getResources().getBoolean(R.bool.large_layout)) {
            PromoActionDetailFragment
                    .newInstance(promoActionId, _customerId, null)
                    .show(getChildFragmentManager(), "detail");
        } else {
            Intent intent = new PromoActionDetailIntent(getActivity(), promoActionId, null, _customerId)
                    .asIntent();
            startActivity(intent);
        }
    }

    @Override
    public Loader<EntityResult<PromoActionTupleCollection>> onCreateLoader(int id, Bundle args) {
        // Passing Customer.class selects the customer branch of the loader, and ALL is passed as
        // the display type.
        return new PromoActionListLoader(getActivity(), Customer.class, _customerId, DisplayItemsType.ALL);
    }

    @Override
    public void onLoadFinished(
            Loader<EntityResult<PromoActionTupleCollection>> loader,
            EntityResult<PromoActionTupleCollection> result) {

        PromoActionTupleCollection items = result.getEntity();

        // The name supplier always returns "default", so every row uses the default layout of the
        // item control. The collection's activity is passed so that row colours can use its
        // realization date.
        setListAdapter(new SimpleAdapter<>(new StandardListItemControl<>(
                () -> getContext(),
                new PromoActionListItemControl(() -> getActivity(), () -> "default", items.getActivity()))));
        ((EnhancedListAdapter<PromoActionTuple>) getListAdapter()).setItems(items);
    }

    /**
     * Nothing to release, because the adapter is replaced on every load.
     */
    @Override
    public void onLoaderReset(Loader<EntityResult<PromoActionTupleCollection>> loader) {

    }
}
