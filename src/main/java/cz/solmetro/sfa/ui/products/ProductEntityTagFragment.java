/*
 * Shows the tags attached to one product: a title with the SKU name above an EntityTagListFragment
 * for product tags. The SKU id comes from the activity when it is an ISkuProvider, otherwise from
 * the item id argument that the detail provider sets. The SKU is loaded from the DAO again each
 * time it is needed.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.entitytag.EntityTagListFragment;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;

import java.util.UUID;

public class ProductEntityTagFragment extends FragmentBase {

	@IView
	private TextView lblTitle;
	private UUID _skuId;

	public static ProductEntityTagFragment newInstance() {
		ProductEntityTagFragment fragment = new ProductEntityTagFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
		// The activity as SKU source takes precedence over the arguments.
		if (activity instanceof ISkuProvider) {
			_skuId = ((ISkuProvider) activity).getSku().getId();
		} else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_skuId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Added only on first creation; after recreation the child fragment manager restores the
		// existing list instead of replacing it with a new one.
		if (savedInstanceState == null) {
			EntityTagListFragment list = EntityTagListFragment.newInstance(getSku(), CatalogContainer.EntityTagTypes.PRODUCT);
			getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, list).commit();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the view exists, so the title label is available to set.
		updateControls();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.product_entity_tag_list_fragment;
	}

	private void updateControls() {
		lblTitle.setText(getSku().getName());
	}

	private Sku getSku() {
		return getDao(Sku.class).load(_skuId);
	}
}
