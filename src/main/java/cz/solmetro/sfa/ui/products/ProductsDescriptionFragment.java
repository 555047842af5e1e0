/*
 * Shows one SKU's name as a title and its description text, loading the SKU by the id passed in
 * the fragment arguments.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

public class ProductsDescriptionFragment extends FragmentBase {
	private TextView txtTitle;
	private UUID itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are mandatory; a bundle without the item id key is accepted and leaves itemId
		// null.
		if (getArguments() == null) {
			throw new IllegalArgumentException();
		}
		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			itemId = (UUID) this.getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.products_description_fragment, container, false);		
		getViews(view);
		Sku sku = getSku();
		TextView txt = (TextView) view.findViewById(R.id.products_description_data_description);
		txt.setText(sku.getDescription());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is refreshed on every resume. txtTitle is assigned in onCreateView through
		// getViews, so that must have run first.
		txtTitle.setText(getSku().getName());		
	}

	private void getViews(View view) {		
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
	}

	/**
	 * Each call loads the SKU again, so onCreateView and onResume each do their own lookup.
	 */
	private Sku getSku() {
		return getDao(Sku.class).load(itemId);
	}
}
