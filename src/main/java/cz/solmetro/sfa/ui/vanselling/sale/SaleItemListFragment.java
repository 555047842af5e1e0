/*
 * Displays the active items of one sale without editing. newInstance puts the sale id into the
 * arguments and onCreate reads it. That id goes to SaleItemListLoader when onActivityCreated
 * starts loader 0. Each finished load passes the result to setEmptyText and installs a new
 * SaleItemListAdapter over the loaded entities.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.SaleItem;

import java.util.UUID;

public class SaleItemListFragment extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<SaleItem>>> {
    
    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleItemListFragment.SaleId";

    private UUID _saleId;

    /**
     * Create the fragment through this factory so onCreate finds the sale id in the arguments.
     */
    public static SaleItemListFragment newInstance(UUID saleId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_SALE_ID, saleId);
        
        SaleItemListFragment fragment = new SaleItemListFragment();
        fragment.setArguments(arguments);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _saleId = (UUID)getArguments().getSerializable(EXTRA_SALE_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; onCreateLoader relies on _saleId having been set earlier
        // in onCreate.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<EntityCollection<SaleItem>>> onCreateLoader(int id, Bundle args) {
        return new SaleItemListLoader(getActivity(), _saleId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<SaleItem>>> loader, EntityResult<EntityCollection<SaleItem>> result) {
        setEmptyText(result);
        updateList(result.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<SaleItem>>> loader) {
        
    }

    private void updateList(EntityCollection<SaleItem> entities) {
        // A new adapter replaces the old one on every load rather than being updated in place.
        SaleItemListAdapter adapter = new SaleItemListAdapter(getActivity(), entities);
        setListAdapter(adapter);
    }    
    
}
