/*
 * Shows the SKUs of the current promo action, with no customer and no click handling.
 * onActivityCreated starts loader 0, and onCreateLoader reads the promo action from the parent
 * IPromoActionProvider and builds PromoActionSkuListLoader. Each finished load builds a new
 * PromoActionSkuListAdapter and passes the result to setEmptyText.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;

public class PromoActionSkuListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<PromoActionSku>>> {

    public static PromoActionSkuListFragment newInstance() {
        return new PromoActionSkuListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    private PromoAction getPromoActionFromParent() {
        return getParent(IPromoActionProvider.class, true).getPromoAction();
    }

    @Override
    public Loader<EntityResult<EntityCollection<PromoActionSku>>> onCreateLoader(int id, Bundle args) {
        // The promo action is read once, here, and kept by the loader, so the loader never sees a
        // different promo action the parent provides later.
        return new PromoActionSkuListLoader(getActivity(), getPromoActionFromParent());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<PromoActionSku>>> loader, EntityResult<EntityCollection<PromoActionSku>> data) {
        EntityCollection<PromoActionSku> collection = data.getEntity();
        setListAdapter(new PromoActionSkuListAdapter(getActivity(), collection));
        setEmptyText(data);
    }

    /**
     * Nothing is cleared on reset, so the adapter keeps its last collection.
     */
    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<PromoActionSku>>> loader) {
        // ignore
    }
}
