/*
 * Lists the secondary placements of one customer, whose UUID is passed in the fragment arguments.
 * A loader in customer mode produces the collection of placement tuples. The fragment shows that
 * collection through a new adapter each time the loader delivers a result. Tapping a row opens the
 * placement detail activity for that placement and customer, and any failure to start it is logged
 * and shown as a toast.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;

import java.util.UUID;

public class SecondaryPlacementListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<SecondaryPlacementTupleCollection>> {

    /**
     * Argument - ID zákazníka
     */
    public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementListFragment.CustomerId";

    /**
     * Adapter pro list
     */
    private EnhancedListAdapter<SecondaryPlacementTuple> _adapter;

    /**
     * ID zákazníka
     */
    private UUID _customerId;

    /**
     * @param customer Zákazník
     */
    public static SecondaryPlacementListFragment newInstance(Customer customer) {
        // The id is stored as a Serializable argument, so it is restored with the fragment after
        // recreation; onCreate reads it back.
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_CUSTOMER_ID, customer.getId());

        SecondaryPlacementListFragment fragment = new SecondaryPlacementListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Vytvoření fragmentu
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //nastaví zákazníka podle argumentů
        _customerId = (UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDrawSelectorOnTop(true);
        // Id 0 is this fragment's only loader; initLoader reuses an existing loader with that id,
        // so an already loaded result is delivered again instead of being reloaded.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Only the placement's id is taken from the tuple, not its instance.
        showDetail(((SecondaryPlacementTuple) getListAdapter().getItem(position)).getSecondaryPlacement().getId());
    }

    private void showDetail(UUID secondaryPlacementId) {
        // Opens SecondaryPlacementDetailActivity, not the instance detail, with the placement and
        // customer ids. An exception while starting it is logged and shown as a generic error
        // toast instead of escaping.
        try {
            new ActivityStart<>(
                    new FragmentOrActivity(() -> SecondaryPlacementListFragment.this),
                    new SecondaryPlacementDetailActivity.ActivityIntentFromCustomer(getContext(), secondaryPlacementId, _customerId)).execute(null);
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    //<editor-fold desc="Loader">
    @Override
    public Loader<EntityResult<SecondaryPlacementTupleCollection>> onCreateLoader(int id, Bundle args) {
        // Customer.class selects the loader's customer mode, which observes only
        // SecondaryPlacement; that mode does not use the DisplayItemsType passed here.
        return new SecondaryPlacementListLoader(
                getActivity(), Customer.class, _customerId, DisplayItemsType.ALL);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader, EntityResult<SecondaryPlacementTupleCollection> data) {
        SecondaryPlacementTupleCollection secondaryPlacements = data.getEntity();

        // The item control gets no ActivitySfa, so row colours come only from the instance branch
        // or the teal default.
        _adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(this::getContext, new SecondaryPlacementListItemControl(this::getActivity, null)));
        _adapter.setItems(secondaryPlacements);

        setListAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader) {

    }
    //</editor-fold>

}
