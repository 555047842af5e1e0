/*
 * Lists the promo action instances for the promo action and customer supplied by parent providers,
 * and opens a detail screen when one is tapped. Loader 0 starts once the activity exists, and each
 * result becomes a fresh adapter plus the empty text. A tap resolves the instance by position
 * through that adapter, derives an edit mode from the optional parent activity and the instance,
 * and starts PromoActionInstanceDetailActivity with both.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;

public class PromoActionInstanceListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<PromoActionInstance>>> {
    public static PromoActionInstanceListFragment newInstance() {
        return new PromoActionInstanceListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is this fragment's only loader; on recreation the loader manager reuses an existing
        // loader with that id instead of calling onCreateLoader again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<EntityCollection<PromoActionInstance>>> onCreateLoader(int id, Bundle args) {
        // Promo action and customer providers are both looked up as required; the loader gets the
        // whole promo action but only the customer's id.
        return new PromoActionInstanceListLoader(getActivity(), getPromoActionFromParent(), getCustomerFromParent().getId());
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<PromoActionInstance>>> loader, EntityResult<EntityCollection<PromoActionInstance>> result) {
        EntityCollection<PromoActionInstance> promoActionInstances = result.getEntity();
        // A new adapter replaces the previous one on every finished load. setEmptyText receives
        // the whole result, not just the collection.
        setListAdapter(new PromoActionInstanceListAdapter(getActivity(), promoActionInstances));
        setEmptyText(result);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        showDetail(position);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<PromoActionInstance>>> loader) {
        // Nothing is released on reset; the last adapter stays set until the next load finishes.
        log("onLoaderReset");
    }

    private PromoAction getPromoActionFromParent() {
        return getParent(IPromoActionProvider.class, true).getPromoAction();
    }

    private ActivitySfa getActivityFromParent() {
        // Without an activity provider among the hosts this yields no activity; getEditMode
        // receives that value as it is.
        IActivityProvider provider = getParent(IActivityProvider.class, false);
        return provider != null ? provider.getActivitySfa() : null;
    }

    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    /**
     * The position indexes straight into the current list adapter, the same one backing the
     * clicked row.
     */
    private void showDetail(int position) {
        PromoActionInstance promoActionInstance = getPromoActionInstance(position);
        PromoActionInstanceEditMode mode = PromoActionInstanceEditMode.getEditMode(
            getActivityFromParent(), promoActionInstance);

        startActivity(new PromoActionInstanceDetailActivity.IntentBuilder().setContext(getActivity())
                .setPromoActionInstance(promoActionInstance).setMode(mode).build());
    }

    private PromoActionInstance getPromoActionInstance(final int position) {
        return getPromoActionInstanceListAdapter().getItem(position);
    }

    private PromoActionInstanceListAdapter getPromoActionInstanceListAdapter() {
        return (PromoActionInstanceListAdapter) getListAdapter();
    }
}
