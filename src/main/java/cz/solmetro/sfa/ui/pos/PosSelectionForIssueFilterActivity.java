/*
 * Provides the filter screen for the POS selection list. It works either as a separate activity or
 * inside a dialog, and both use the same fragment. The activity reads the customer id from its
 * arguments and loads that Customer on each getCustomer call. The fragment takes its customer from
 * its target, fills three spinners, and moves values between the controls and the shared
 * PosSelectionForIssueCustomFilter. Catalogues come from the customer, while categories and brands
 * come from the DAO. updateControls pushes filter values into the views, and updateFilter reads
 * the views back into the filter.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.formatters.SkuCategoryNameFormatter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;
import java.util.UUID;

public class PosSelectionForIssueFilterActivity extends CustomFilterActivity implements ICustomerProvider {
	/**
	 * Key for the customer UUID, stored as a Serializable in the arguments Bundle.
	 */
	public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.pos.PosSelectionForIssueFilterActivity.CustomerId";

	/**
	 * Dialog host that builds the same filter fragment as the activity and gives it its own title.
	 */
	public static class PosSelectionForIssueFilterDialog extends CustomFilterDialog {
		public static PosSelectionForIssueFilterDialog newInstance(Bundle args) {
			PosSelectionForIssueFilterDialog fragment = new PosSelectionForIssueFilterDialog();
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		protected CustomFilterFragment getFragmentInstance(Bundle args) {
			return PosSelectionForIssueFilterFragment.newInstance(args);
		}
		
		@Override
		protected String getDialogTitle() {
			return getString(R.string.pos_filter);
		}
	}

	public static class PosSelectionForIssueFilterFragment extends CustomFilterFragment {
		private ICustomerProvider _customerProvider;
		private EditText txtSkuName;
		private EditText txtSkuCode;
		private Spinner spCataloque;
		private SimpleEntityAdapter<SkuCatalogue> _catalogueAdapter;
		private Spinner spSkuCategory;
		private SimpleEntityAdapter<SkuCategory> _categoryAdapter;
		private Spinner spSkuBrand;
		private SimpleEntityAdapter<SkuBrand> _brandAdapter;		
		
		public PosSelectionForIssueFilterFragment() {
		}
		
		public static PosSelectionForIssueFilterFragment newInstance(Bundle args) {
			PosSelectionForIssueFilterFragment fragment = new PosSelectionForIssueFilterFragment();
			fragment.setArguments(args);

			return fragment;
		}
		
		/**
		 * Reads the text fields and spinner selections into the shared filter with a single
		 * updateProperties call, so listeners are notified once. Blank text arrives as "", which
		 * the filter treats as unset.
		 */
		@Override
		public void updateFilter() {
			PosSelectionForIssueCustomFilter filter = (PosSelectionForIssueCustomFilter)_filterProvider.getCustomFilter();
			// Each spinner's first item is the null "all" entry, so getSelectedItem() can be null
			// and such a selection is passed on as a null id.
			filter.updateProperties(txtSkuName.getText().toString(), txtSkuCode.getText().toString(),
					spCataloque.getSelectedItem() == null ? null : ((SkuCatalogue)spCataloque.getSelectedItem()).getId(),
					spSkuCategory.getSelectedItem() == null ? null : ((SkuCategory)spSkuCategory.getSelectedItem()).getId(),
					spSkuBrand.getSelectedItem() == null ? null : ((SkuBrand)spSkuBrand.getSelectedItem()).getId());
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.pos_selection_for_issue_filter_fragment;
		}

		@Override
		protected void assignListeners() {
			try {
				// The target must provide the customer. A failed cast is rethrown with a message
				// naming ICustomerProvider.
				_customerProvider = (ICustomerProvider)getTarget();
			}
			catch(ClassCastException ex) {
				throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), ICustomerProvider.class));
			}
		}

		@Override
		protected void initControls() {
			// loadCatalogues needs _customerProvider, set in assignListeners, and every loader
			// method needs the spinners found in findViews.
			loadCatalogues();
			loadCategories();
			loadBrands();
		}

		@Override
		protected void findViews(View fragmentView) {
			txtSkuName = (EditText)fragmentView.findViewById(R.id.txtSkuName);
			txtSkuCode = (EditText)fragmentView.findViewById(R.id.txtSkuCode);
			spCataloque = (Spinner)fragmentView.findViewById(R.id.spCataloque);
			spSkuCategory = (Spinner)fragmentView.findViewById(R.id.spSkuCategory);
			spSkuBrand = (Spinner)fragmentView.findViewById(R.id.spSkuBrand);
		}

		private void loadCatalogues() {
			// Only the current customer's catalogues are offered. The null inserted at index 0 is
			// shown through the formatter as the R.string.filter_all "all" entry.
			List<SkuCatalogue> catalogues = _customerProvider.getCustomer().getSkuCatalogues();
			catalogues.add(0, null);
			SimpleEntityAdapter<SkuCatalogue> adapter = Utils.createSimpleEntityAdapter(getActivity(), catalogues,
					new DefaultNameFormatter(R.string.filter_all));
			_catalogueAdapter = adapter;
			spCataloque.setAdapter(adapter);
		}

		private void loadCategories() {
			SkuCategoryFilter filter = new SkuCategoryFilter();
			filter.state = EntityState.Active;
			filter.sorting = SkuCategoryFilter.getSortByName();
			// Only active categories flagged for movement are listed, sorted by name.
			filter.isForMovement = true;

			List<SkuCategory> allSkuCategories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
			allSkuCategories.add(0, null);

			SimpleEntityAdapter<SkuCategory> adapter = Utils.createSimpleEntityAdapter(getActivity(), allSkuCategories,
					new SkuCategoryNameFormatter(R.string.filter_all));
			_categoryAdapter = adapter;
			spSkuCategory.setAdapter(adapter);
		}

		private void loadBrands() {
			SkuBrandFilter filter = new SkuBrandFilter();
			filter.state = EntityState.Active;
			// Brands are filtered only by active state and sorted by name, with no movement flag.
			filter.sorting = SkuBrandFilter.getSortByName();
			
			List<SkuBrand> allBrands = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
			allBrands.add(0, null);

			SimpleEntityAdapter<SkuBrand> adapter = Utils.createSimpleEntityAdapter(getActivity(), allBrands,
					new DefaultNameFormatter(R.string.filter_all));
			_brandAdapter = adapter;
			spSkuBrand.setAdapter(adapter);
		}

		@Override
		protected void updateControls() {
			// Restores the controls from the filter currently held by the filter provider.
			PosSelectionForIssueCustomFilter filter = (PosSelectionForIssueCustomFilter)_filterProvider.getCustomFilter();
			
			txtSkuName.setText(filter.skuName);
			
			txtSkuCode.setText(filter.skuCode);

			// The stored id is loaded back into an entity, and that entity's position in the
			// adapter list sets the spinner, so the id has to match one of the listed entities.
			spCataloque.setSelection(_catalogueAdapter.getPosition(getDao(SkuCatalogue.class).load(filter.catalogueId)));
			
			spSkuCategory.setSelection(_categoryAdapter.getPosition(getDao(SkuCategory.class).load(filter.skuCategoryId)));
			
			spSkuBrand.setSelection(_brandAdapter.getPosition(getDao(SkuBrand.class).load(filter.skuBrandId)));
		}
	}

	/**
	 * Set in getFragmentInstance from the arguments and used by getCustomer.
	 */
	private UUID _customerId;

	@Override
	protected PosSelectionForIssueFilterFragment getFragmentInstance(Bundle args) {
		// The arguments must carry a UUID under EXTRA_CUSTOMER_ID, or the cast fails.
		_customerId = (UUID)args.getSerializable(EXTRA_CUSTOMER_ID);

		return PosSelectionForIssueFilterFragment.newInstance(args);
	}

	@Override
	public Customer getCustomer() {
		// The customer is loaded from the DAO on each call rather than cached.
		return getDao(Customer.class).load(_customerId);
	}
}
