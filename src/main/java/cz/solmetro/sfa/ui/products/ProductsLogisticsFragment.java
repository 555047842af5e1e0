/*
 * Shows the packaging units of one SKU, identified by the item id argument, under a title with the
 * SKU's name. The list gets a non-selectable header and is filled once in onViewCreated with the
 * active SkuPackage records for that SKU. The adapter is attached only while the fragment is
 * resumed.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.util.UUID;

public class ProductsLogisticsFragment extends ListFragmentBase {
    private ProductsLogisticsAdapter adapter;
    private UUID itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id argument is required; without it, creation fails at once instead of later, when
        // the SKU is loaded.
        if (!getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            throw new IllegalArgumentException("Sku id is not specified");
        }

        itemId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        adapter = new ProductsLogisticsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.products_logistics_fragment, container, false);
        ((TextView) v.findViewById(R.id.lblTitle)).setText(getSku().getName());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added here, before onResume sets the adapter, and is passed as not
        // selectable, so tapping it does nothing.
        View header = getLayoutInflater(savedInstanceState).inflate(R.layout.sku_package_list_header, getListView(), false);
        getListView().addHeaderView(header, null, false);
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list holds the adapter only between onResume and onPause; the adapter and its items
        // survive in the field, so resuming needs no reload.
        setListAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    private void updateList() {
        SkuPackageFilter filter = new SkuPackageFilter();
        // Only active packages of this SKU are listed.
        filter.state = EntityState.Active;
        filter.skuUid = itemId;

        EntityCollection<SkuPackage> data = new EntityCollection<>(SfaApp.getInstance().getDao(SkuPackage.class), filter);
        adapter.setItems(data);
    }

    private Sku getSku() {
        return getDao(Sku.class).load(itemId);
    }
}
