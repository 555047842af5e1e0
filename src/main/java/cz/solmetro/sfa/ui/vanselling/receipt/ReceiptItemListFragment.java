/*
 * Lists the active items of one receipt. The receipt id comes from the arguments in onCreate.
 * onActivityCreated starts loader 0, which builds a ReceiptItemListLoader, and each finished load
 * sets the empty text from the result and installs a new adapter.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.ReceiptItem;

import java.util.UUID;

public class ReceiptItemListFragment extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<ReceiptItem>>> {

    public static final String EXTRA_RECEIPT_ID = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptItemListFragment.ReceiptId";

    private UUID _receiptId;

    public static ReceiptItemListFragment newInstance(UUID receiptId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RECEIPT_ID, receiptId);

        ReceiptItemListFragment fragment = new ReceiptItemListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle inInstanceDate) {
        super.onCreate(inInstanceDate);
        // Expects arguments holding the id, as newInstance provides them; onCreateLoader reads it
        // later.
        _receiptId = (UUID)getArguments().getSerializable(EXTRA_RECEIPT_ID);
    }

    @Override
    public void onActivityCreated(Bundle inInstanceDate){
        super.onActivityCreated(inInstanceDate);

        // Id 0 lets the LoaderManager reuse the running loader after a configuration change
        // instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<EntityCollection<ReceiptItem>>> onCreateLoader(int id, Bundle args) {
        return new ReceiptItemListLoader(getActivity(), _receiptId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<ReceiptItem>>> loader, EntityResult<EntityCollection<ReceiptItem>> result) {
        // The whole result goes to setEmptyText, and the list is updated after it.
        setEmptyText(result);
        updateList(result.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<ReceiptItem>>> loader) {
    }

    private void updateList(EntityCollection<ReceiptItem> items) {
        // A new adapter is built on every load rather than refreshing the existing one.
        setListAdapter(new ReceiptItemListAdapter(getActivity(), items));
    }
}
