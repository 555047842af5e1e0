/*
 * Lists the SKUs of the store check supplied by a parent IStoreCheckProvider, loading them through
 * a loader and showing them with ProductsListAdapter. The loader starts in onActivityCreated and
 * is built for the parent's store check id. When a result arrives and the store check restricts
 * SKU catalogue types, the SKUs are narrowed using the customer whose id came in the fragment
 * arguments. The customer id can only be supplied through newInstance, because Args is private.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.ActivitySkuCollection;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.ui.products.ProductsListAdapter;

import java.util.UUID;

public class StoreCheckSkuListFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<EntityCollection<Sku>>> {
    /**
     * This is the only shown way to set the customer id; the store check itself comes from the
     * parent, not from the arguments.
     */
    public static StoreCheckSkuListFragment newInstance(UUID customerId) {
        StoreCheckSkuListFragment result = new StoreCheckSkuListFragment();
        result.setArguments(new Args(customerId).asBundle());

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses a single loader with id 0; initLoader reuses a loader that already exists under
        // that id instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    private StoreCheck getStoreCheckFromParent() {
        // Needs an ancestor that implements IStoreCheckProvider; both loader creation and result
        // handling depend on it.
        return getParent(IStoreCheckProvider.class, true).getStoreCheck();
    }

    @Override
    public Loader<EntityResult<EntityCollection<Sku>>> onCreateLoader(int id, Bundle savedInstanceState) {
        // The loader is bound to the store check id present when the loader is created.
        StoreCheckSkuListLoader loader = new StoreCheckSkuListLoader(getActivity(), getStoreCheckFromParent().getId());

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<EntityCollection<Sku>>> loader, EntityResult<EntityCollection<Sku>> data) {
        EntityCollection<Sku> skuCol = data.getEntity();
        StoreCheck storeCheck = getStoreCheckFromParent();
        // A null or empty restriction list leaves the loaded SKUs unchanged; otherwise the
        // customer is loaded from the argument id and used to narrow them.
        if (storeCheck.getRestrictToSkuCatalogueTypes() != null && storeCheck.getRestrictToSkuCatalogueTypes().size() > 0) {
            StoreCheckSkuListFragment.Args args = new StoreCheckSkuListFragment.Args(getArguments());
            UUID customerId = args.customerId();
            Customer customer = getDao(Customer.class).load(customerId);
            skuCol = new EntityCollection<>(ActivitySkuCollection.RestrictSkusBySkuCatalogueTypes(skuCol, storeCheck.getRestrictToSkuCatalogueTypes(), customer));
        }
        // A new adapter is built for every delivered result instead of updating the previous one.
        ProductsListAdapter adapter = new ProductsListAdapter(this.getActivity(), true);
        adapter.setItems(skuCol);
        setListAdapter(adapter);

        setEmptyText(data);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<EntityCollection<Sku>>> loader) {
    }

    private final static class Args implements BundleEx {
        private static String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckSkuListFragment.Args.CustomerId";

        private final Bundle args;

        /* package */ Args(UUID customerId) {
            this(new Bundle());

            this.args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        }

        /* package */ Args(Bundle args) {
            this.args = args;
        }

        /* package */ UUID customerId() {
            return (UUID) this.args.getSerializable(EXTRA_CUSTOMER_ID);
        }

        @Override
        public Bundle asBundle() {
            return this.args;
        }
    }
}
