/*
 * Shows the active items of one sale in an editable list and lets the user open an item's SKU
 * detail or delete it after confirmation. The sale id travels in the fragment arguments and is
 * read in onCreate. It is then used by the SaleItemListLoader started in onActivityCreated. Every
 * finished load replaces the adapter with a new SaleItemEditListAdapter wired back to this
 * fragment. A remove tap opens a ConfirmationDialogFragment carrying the row position, and
 * onPositiveClick uses that position to find the item and change it through its Sale.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SkuSelectSaleConfig;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.skuselect.IOnStopListener;
import cz.solmetro.sfa.ui.skuselect.SkuSelectDetailFragment;

import java.sql.SQLException;
import java.util.UUID;

public class SaleItemEditListFragment extends ListFragmentBase
        implements  LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<SaleItem>>>, 
                    SaleItemEditListAdapter.OnItemClickListener, IOnStopListener, ConfirmationDialogFragment.Listener {
    
    /**
     * Same key string as SaleItemListFragment.EXTRA_SALE_ID.
     */
    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleItemListFragment.SaleId";

    private UUID _saleId;

    /**
     * Create the fragment through this factory: onCreate reads the id from the arguments, which a
     * fragment built with the bare constructor does not have.
     */
    public static SaleItemEditListFragment newInstance(UUID saleId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_SALE_ID, saleId);
        
        SaleItemEditListFragment fragment = new SaleItemEditListFragment();
        fragment.setArguments(arguments);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _saleId = (UUID)getArguments().getSerializable(EXTRA_SALE_ID);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        SaleItem item = (SaleItem)getListAdapter().getItem(position);
        // Taps on items that are not editable do nothing; editable ones open
        // SkuSelectDetailFragment for their sale, configured with the sale's cash register id and
        // with this fragment as its stop listener.
        if (item.isEditAllowed()) {
            Sale sale = item.getSale();
            
            SkuSelectDetailFragment.newInstance(this, new SkuSelectSaleConfig(sale.getCashRegisterId()), sale, item).show(getFragmentManager(), "");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so _saleId is already set when onCreateLoader builds the loader for
        // id 0.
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
        // A fresh adapter is built on each load, so this fragment is attached again as its
        // listener every time.
        SaleItemEditListAdapter adapter = new SaleItemEditListAdapter(getActivity(), entities);
        adapter.setOnItemClickListener(this);
        setListAdapter(adapter);
    }

    @Override
    public void onDetailRequested(SaleItemEditListAdapter adapter, int position) {
       
    }

    @Override
    public void onDeleteRequested(SaleItemEditListAdapter adapter, int position) {
        SaleItem entity = adapter.getItem(position);
        // The row position goes in as the dialog's integer argument, with a null entity id, and
        // comes back in onPositiveClick; the dialog names the item by its SKU short name.
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, position, entity.getSku().getShortName());
        dialog.show(getFragmentManager(), "ConfirmationDialog");
    }

    @Override
    public void onStopCalled(Fragment fragment) {
     }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID entityId, Integer arg) {
        // arg is the position passed in onDeleteRequested, looked up in the adapter currently set
        // on the list.
        SaleItem entity = (SaleItem)getListAdapter().getItem((int)arg);
        
        // A SQLException from changeItem is printed and the list is still told to redraw
        // afterwards.
        try {
            entity.getSale().changeItem(entity.getId(), new SfaDecimal(-1), null, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        ((SaleItemEditListAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID entityId, Integer arg) {
    }
    
}
