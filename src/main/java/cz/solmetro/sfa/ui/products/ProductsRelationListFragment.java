/*
 * Lists the SKUs related to one SKU, using ProductsListAdapter without photos. The SKU id comes
 * from the item id argument. onViewCreated reads the SKU's active SkuRelation records once and
 * maps each one to its related SKU. The adapter is attached while the fragment is resumed, and
 * tapping a row opens that SKU's detail: as a separate activity on phones and as a dialog on
 * tablets.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuRelation;
import cz.solmetro.sfa.filters.SkuRelationFilter;
import cz.solmetro.sfa.ui.DetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProductsRelationListFragment extends ListFragmentBase {

    private TextView lblTitle;
    private ProductsListAdapter _adapter;
    private UUID _skuId;

    public static ProductsRelationListFragment newInstance() {
        // Sets no arguments, so the caller must supply the item id before onCreate runs, or
        // onCreate fails on the missing arguments.
        ProductsRelationListFragment fragment = new ProductsRelationListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id fails at creation instead of later, when the SKU is loaded.
        if (!getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            throw new IllegalArgumentException("Sku id is not specified");
        }

        _skuId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        _adapter = new ProductsListAdapter(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.products_relation_fragment, container, false);
        Sku sku = getDao(Sku.class).load(_skuId);
        ((TextView)v.findViewById(R.id.lblTitle)).setText(sku.getName());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list holds the adapter only between onResume and onPause, and the adapter keeps its
        // items in between.
        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    private void updateList() {
        SkuRelationFilter filter = new SkuRelationFilter();
        filter.state = EntityState.Active;
        filter.forSkuId = _skuId;
        // Only active relations of this SKU are read. Each relation becomes one row in the order
        // returned, so a SKU related twice appears twice.
        List<SkuRelation> rel = getDao(SkuRelation.class).getByFilter(filter);

        List<Sku> items = new ArrayList<>();
        for(SkuRelation x : rel) {
            items.add(x.getRelatedSku());
        }
        _adapter.setItems(items);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        Sku sku = _adapter.getItem(position);
        // A row whose related SKU is null is ignored on tap.
        if (sku == null) {
            return;
        }

        // Phones open DetailActivity with the SKU id and the ProductsDetailFragmentProvider class
        // as extras; tablets show ProductDetailDialog under the tag "detail" in the activity's
        // fragment manager.
        if (!TabletUtils.isTablet(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("id", sku.getId());
            bundle.putSerializable("detail", ProductsDetailFragmentProvider.class);

            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        } else {
            ProductDetailDialog
                    .newInstance(null, sku.getId())
                    .show(getActivity().getSupportFragmentManager(), "detail");
        }

    }
}
