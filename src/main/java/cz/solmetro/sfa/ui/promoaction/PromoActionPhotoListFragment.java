/*
 * Shows the photos attached to one customer's instances of the current promo action, and opens a
 * tapped photo in the presentation screen. The promo action and the customer come from the parent,
 * looked up as IPromoActionProvider and ICustomerProvider. onActivityCreated starts loader 0, and
 * onCreateLoader passes both values into PromoActionPhotoListLoader. onLoadFinished wraps the
 * returned collection in a fresh PromoActionPhotoListAdapter. Item clicks read through that
 * adapter, so they only work once a load has finished.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

public class PromoActionPhotoListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<Blob>>> {

    public static PromoActionPhotoListFragment newInstance() {
        return new PromoActionPhotoListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is the only loader this fragment uses, and initLoader reuses an existing loader
        // with that id rather than creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    private PromoAction getPromoActionFromParent() {
        return getParent(IPromoActionProvider.class, true).getPromoAction();
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    @Override
    public Loader<EntityResult<EntityCollection<Blob>>> onCreateLoader(int id, Bundle args) {
        // Both parent lookups run when the loader is created, so the promo action and the customer
        // must already be available from the parent by then.
        return new PromoActionPhotoListLoader(getActivity(), getPromoActionFromParent(), getCustomerFromParent().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<Blob>>> loader, EntityResult<EntityCollection<Blob>> data) {
        EntityCollection<Blob> collection = data.getEntity();
        // Each finished load builds a new adapter that replaces the previous list contents, and
        // setEmptyText is handed the whole result rather than the collection.
        setListAdapter(new PromoActionPhotoListAdapter(getActivity(), collection));
        setEmptyText(data);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<Blob>>> loader) {
        // ignore
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // getPromoActionPhotoListAdapter casts the current list adapter, so this relies on
        // onLoadFinished having set a PromoActionPhotoListAdapter; the tapped blob's id is passed
        // to the presentation screen with 1 as the last argument.
        Blob blob = getPromoActionPhotoListAdapter().getItem(position);
        PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
    }

    private PromoActionPhotoListAdapter getPromoActionPhotoListAdapter() {
        return (PromoActionPhotoListAdapter) getListAdapter();
    }
}
