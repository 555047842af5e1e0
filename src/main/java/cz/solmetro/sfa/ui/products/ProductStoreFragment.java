/*
 * Shows the active store items of one SKU, keeping only those held in customer-type stores and
 * sorting them by name. onCreate resolves the SKU id once, taking it from the hosting activity
 * when that activity implements ISkuProvider and otherwise from the fragment arguments.
 * onCreateView uses that id to fill the title. onResume rebuilds the list adapter from the
 * database every time the fragment comes back to the foreground.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;
import cz.solmetro.sfa.ui.store.SkuStoreItemListAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ProductStoreFragment extends ListFragmentBase {
    private UUID _skuId;

    public static ProductStoreFragment newInstance() {
        return new ProductStoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or an SKU providing activity _skuId stays null, so updateList sets an
        // empty adapter and onCreateView leaves the title empty.
        if (getArguments() == null && !(getActivity() instanceof ISkuProvider)) {
            return;
        }
        FragmentActivity activity = getActivity();
        // The activity's SKU wins over the arguments even when both are present, so the argument
        // id is ignored inside an ISkuProvider activity.
        if (activity instanceof ISkuProvider) {
            _skuId = ((ISkuProvider) activity).getSku().getId();
        } else {
            // Reached only with non-null arguments, because the guard above returned when neither
            // source exists; a missing key still leaves _skuId null.
            if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
                _skuId = (UUID) this.getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_store_fragment, container, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        Sku sku = getDao(Sku.class).load(_skuId);
        if (sku != null)
            txtTitle.setText(sku.getName());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up store changes made while another screen was in front.
        updateList();
    }

    private void updateList() {
        if (_skuId == null) {
            setListAdapter(null);
            return;
        }
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.SkuId = _skuId;
        filter.State = EntityState.Active;

        // The DAO query narrows to this SKU and Active state; the store type is checked item by
        // item below.
        List<SkuStoreItem> items = SfaApp.getInstance().getDao(SkuStoreItem.class).getByFilter(filter);
        // vyfiltruj jen zaky
        Iterator<SkuStoreItem> iterator = items.iterator();
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            SkuStoreItem item = iterator.next();
            if (!item.getSkuStore().getTypeId().equals(CatalogContainer.SkuStoreTypes.CUSTOMER))
                iterator.remove();
        }
        // Sorting runs after filtering, so only the remaining customer items are compared.
        Collections.sort(items, SkuStoreItem.nameComparator);
        SkuStoreItemListAdapter skuStoreItemListAdapter = new SkuStoreItemListAdapter(getActivity());
        skuStoreItemListAdapter.showCustomer();
        skuStoreItemListAdapter.setItems(items);
        setListAdapter(skuStoreItemListAdapter);
    }


}
