/*
 * Lists the SKUs that can substitute the SKU given by the item id argument, and opens the detail
 * of a tapped one. updateList queries the active SkuSubstitution records for that SKU and maps
 * each to its substituting Sku for the adapter. The adapter is bound only between onResume and
 * onPause. A tap opens DetailActivity with ProductsDetailFragmentProvider on phones, or a
 * ProductDetailDialog on tablets.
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
import cz.solmetro.sfa.entities.SkuSubstitution;
import cz.solmetro.sfa.filters.SkuSubstitutionFilter;
import cz.solmetro.sfa.ui.DetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ProductsSubstitutionListFragment extends ListFragmentBase {
    private ProductsListAdapter _adapter;
    private UUID _skuId;
      
    private TextView lblTitle;

    public ProductsSubstitutionListFragment() {
    }

    /**
     * Sets no arguments. The caller must add the item id argument before onCreate runs, or
     * onCreate throws.
     */
    public static ProductsSubstitutionListFragment newInstance() {
    	ProductsSubstitutionListFragment fragment = new ProductsSubstitutionListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            throw new IllegalArgumentException("Sku id is not specified");
        }
        _skuId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");

        _adapter = new ProductsListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.products_relation_fragment, container, false);

        TextView text = (TextView)rootView.findViewById(R.id.lblTitle);
        // The title is the name of the SKU whose substitutes are listed, not the name of a
        // substitute.
        Sku sku = getDao(Sku.class).load(_skuId);
        text.setText(sku.getName());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    private void updateList() {
    	SkuSubstitutionFilter filter = new SkuSubstitutionFilter();
    	filter.state = EntityState.Active;
    	filter.forSkuId = _skuId;
    	List<Sku> skus = new ArrayList<Sku>();
    	// Order follows the result of getByFilter. Each record's substituting SKU is added as
    	// returned, so a SKU that appears in two records appears twice.
    	for(Iterator iterator = getDao(SkuSubstitution.class).getByFilter(filter).iterator(); iterator.hasNext();) {
        	SkuSubstitution sub = (SkuSubstitution)iterator.next();
        	skus.add(sub.getSubstitutedBySku());
    	}
    	_adapter.setItems(skus);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);
        Sku sku = _adapter.getItem(position);
        // Skips the click when the adapter returns no SKU for this position.
        if (sku == null) {
            return;
        }
        if (!TabletUtils.isTablet(getActivity())) {
            // DetailActivity receives the SKU id under "id" and the provider class under "detail",
            // which selects the product detail screen.
            Bundle bundle = new Bundle();
            bundle.putSerializable("id", sku.getId());
            bundle.putSerializable("detail", ProductsDetailFragmentProvider.class);
            Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        } else {
            // On tablets the detail opens as a dialog over the current activity, with null as the
            // first argument and the SKU id as the second.
            ProductDetailDialog dialog = ProductDetailDialog.newInstance(null, sku.getId());
            dialog.show(getActivity().getSupportFragmentManager(), "detail");
        }
    }
}
