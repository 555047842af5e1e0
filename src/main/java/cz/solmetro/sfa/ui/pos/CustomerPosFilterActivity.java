/*
 * Screen and dialog for editing the customer POS filter; both host the same
 * CustomerPosFilterFragment, built from the caller's argument Bundle. The fragment reads the
 * current CustomerPosCustomFilter from its filter provider into three text fields, and
 * updateFilter writes the field text back, which in turn notifies the filter's listeners. The
 * EXTRA_IS_FOR_CUSTOMER argument decides whether the customer-name row is shown.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

public class CustomerPosFilterActivity extends CustomFilterActivity {

	public static final String EXTRA_IS_FOR_CUSTOMER = "cz.solmetro.sfa.ui.pos.CustomerPosFilterActivity.IsForCustomer";

	@Override
	protected CustomerPosFilterFragment getFragmentInstance(Bundle arguments) {
		return CustomerPosFilterFragment.newInstance(arguments);
	}

	public static class CustomerPosFilterFragment extends CustomFilterFragment {

		/**
		 * Wraps the flag in the argument Bundle so initControls reads it back from getArguments,
		 * which the fragment keeps across recreation.
		 */
		public static CustomerPosFilterFragment newInstance(boolean isForCustomer) {
			Bundle args = new Bundle();
			args.putBoolean(EXTRA_IS_FOR_CUSTOMER, isForCustomer);

			return CustomerPosFilterFragment.newInstance(args);
		}

		public static CustomerPosFilterFragment newInstance(Bundle args) {
			CustomerPosFilterFragment fragment = new CustomerPosFilterFragment();
			fragment.setArguments(args);
			return fragment;
		}

		private LinearLayout pnlCustomerName;
		private EditText txtCustomerName;
		private EditText txtSkuName;
		private EditText txtSkuCode;

		/**
		 * Cleared fields are passed as "" rather than null, and the filter treats both as unset;
		 * the customer-name text is written even while its row is hidden.
		 */
		@Override
		public void updateFilter() {
			((CustomerPosCustomFilter) _filterProvider.getCustomFilter()).updateProperties(txtCustomerName.getText().toString(), txtSkuName.getText()
					.toString(),
					txtSkuCode.getText()
							.toString());
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.customer_pos_filter_fragment;
		}

		/**
		 * These fields must be assigned before initControls and updateControls run, since both use
		 * them without null checks.
		 */
		@Override
		protected void findViews(View view) {
			pnlCustomerName = (LinearLayout) view.findViewById(R.id.pnlCustomerName);
			txtCustomerName = (EditText) view.findViewById(R.id.txtCustomerName);
			txtSkuName = (EditText) view.findViewById(R.id.txtSkuName);
			txtSkuCode = (EditText) view.findViewById(R.id.txtSkuCode);
		}

		@Override
		protected void initControls() {
			// Missing arguments or a missing flag fall back to false, which keeps the
			// customer-name row visible.
			boolean isForCustomer = false;
			if (getArguments() != null) {
				isForCustomer = getArguments().getBoolean(EXTRA_IS_FOR_CUSTOMER, false);
			}
			// A true flag hides the row with GONE, so it also takes no space in the layout.
			pnlCustomerName.setVisibility(isForCustomer ? View.GONE : View.VISIBLE);
			txtCustomerName.setOnEditorActionListener(editorActionListener);
			txtSkuName.setOnEditorActionListener(editorActionListener);
			txtSkuCode.setOnEditorActionListener(editorActionListener);
		}

		@Override
		protected void updateControls() {
			CustomerPosCustomFilter customFilter = (CustomerPosCustomFilter) _filterProvider.getCustomFilter();
			txtCustomerName.setText(customFilter.customerName);
			txtSkuName.setText(customFilter.skuName);
			txtSkuCode.setText(customFilter.skuCode);
		}
	}

	public static class CustomerPosFilterDialog extends CustomFilterDialog {

		public static CustomerPosFilterDialog newInstance(Bundle arguments) {
			CustomerPosFilterDialog dialog = new CustomerPosFilterDialog();
			dialog.setArguments(arguments);
			return dialog;
		}

		@Override
		protected CustomerPosFilterFragment getFragmentInstance(Bundle arguments) {
			return CustomerPosFilterFragment.newInstance(arguments);
		}

		@Override
		protected String getDialogTitle() {
			return getString(R.string.pos_filter);
		}

	}
}
