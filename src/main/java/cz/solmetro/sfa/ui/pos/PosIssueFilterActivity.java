/*
 * Filter screen for POS issues, usable as a full activity or as a dialog, and both host the same
 * fragment. The fragment holds the controls. initControls hides the customer-name panel when the
 * boolean argument is set, and fills the reason spinner from the local database. updateControls
 * copies the shared filter object from _filterProvider into the controls. updateFilter writes the
 * control values back into that same object in one call, so the object supplied by the base class
 * is the only state the screen and its caller share.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueReasonCollection;
import cz.solmetro.sfa.filters.PosIssueReasonFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

import java.util.List;

public class PosIssueFilterActivity extends CustomFilterActivity {

    /**
     * Key of the boolean fragment argument. When true, the customer-name panel is hidden because
     * the filter is already scoped to one customer.
     */
    public static final String EXTRA_IS_FOR_CUSTOMER = "cz.solmetro.sfa.ui.pos.PosIssueFilterFragment.IsForCustomer";

    /**
     * The arguments bundle is handed on unchanged, so EXTRA_IS_FOR_CUSTOMER reaches the fragment's
     * initControls.
     */
    @Override
    protected PosIssueFilterFragment getFragmentInstance(Bundle arguments) {
        return PosIssueFilterFragment.newInstance(arguments);
    }

    /**
     * Fragment binding the date range, customer name, SKU name, SKU code and reason choices to a
     * PosIssueCustomFilter.
     */
    public static class PosIssueFilterFragment extends CustomFilterFragment {

        private SfaDateTimePicker dpFrom;
        private SfaDateTimePicker dpTo;
        private LinearLayout pnlCustomerName;
        private EditText txtCustomerName;
        private EditText txtSkuName;
        private EditText txtSkuCode;
        private MultiSpinner spReasons;

        /**
         * Public no-argument constructor, required so Android can re-create the fragment; its
         * input travels through setArguments instead.
         */
        public PosIssueFilterFragment() {
        }

        /**
         * Convenience factory that wraps the flag into a Bundle under EXTRA_IS_FOR_CUSTOMER.
         */
        public static PosIssueFilterFragment newInstance(boolean isForCustomer) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(EXTRA_IS_FOR_CUSTOMER, isForCustomer);
            return PosIssueFilterFragment.newInstance(arguments);
        }

        public static PosIssueFilterFragment newInstance(Bundle arguments) {
            PosIssueFilterFragment fragment = new PosIssueFilterFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.pos_issue_filter_fragment;
        }

        @Override
        protected void findViews(View v) {
            dpFrom = v.findViewById(R.id.dpFrom);
            dpTo = v.findViewById(R.id.dpTo);
            pnlCustomerName = v.findViewById(R.id.pnlCustomerName);
            txtCustomerName = v.findViewById(R.id.txtCustomerName);
            txtSkuName = v.findViewById(R.id.txtSkuName);
            txtSkuCode = v.findViewById(R.id.txtSkuCode);
            spReasons = v.findViewById(R.id.spReasons);
        }

        @Override
        protected void initControls() {
            // A missing arguments bundle or a missing key both count as false, which leaves the
            // customer-name panel visible.
            boolean isForCustomer = getArguments() != null ? getArguments().getBoolean(EXTRA_IS_FOR_CUSTOMER, false) : false;
            // GONE only hides the panel. txtCustomerName is still filled by updateControls and
            // read by updateFilter, so a hidden field keeps and writes back whatever customer name
            // the filter already had.
            pnlCustomerName.setVisibility(isForCustomer ? View.GONE : View.VISIBLE);
            loadReasons();
        }

        private void loadReasons() {

            // Only reasons in the Active state, ordered by name; the query runs synchronously on
            // the calling thread.
            PosIssueReasonFilter filter = new PosIssueReasonFilter();
            filter.state = EntityState.Active;
            filter.sorting = PosIssueReasonFilter.getSortByName();
            List<PosIssueReason> items = SfaApp.getInstance().getDao(PosIssueReason.class).getByFilter(filter);
            // The string is the text the spinner shows when nothing is selected.
            spReasons.setItems(items, getString(R.string.no_filter_select), null);
        }

        @Override
        protected void updateControls() {

            // Precondition: the provider's filter must be a PosIssueCustomFilter, otherwise this
            // cast throws ClassCastException.
            PosIssueCustomFilter filter = (PosIssueCustomFilter) _filterProvider.getCustomFilter();

            dpFrom.setSelectedDate(filter.from);
            dpTo.setSelectedDate(filter.to);
            txtCustomerName.setText(filter.customerName);
            txtSkuName.setText(filter.skuName);
            txtSkuCode.setText(filter.skuCode);
            // Preselects the reasons stored in the filter among the items loaded by loadReasons.
            spReasons.setSelected(filter.reasons);
        }

        @Override
        public void updateFilter() {

            List<PosIssueReason> selected = spReasons.getSelected();
            PosIssueCustomFilter filter = (PosIssueCustomFilter) _filterProvider.getCustomFilter();
            // All six values are written together in one updateProperties call. The selected
            // reasons are wrapped in a new PosIssueReasonCollection rather than stored as the
            // spinner's list.
            filter.updateProperties(dpFrom.getSelectedDate(),
                    dpTo.getSelectedDate(),
                    txtCustomerName.getText().toString(),
                    txtSkuName.getText().toString(),
                    txtSkuCode.getText().toString(),
                    new PosIssueReasonCollection(selected));
        }

    }

    /**
     * Dialog form of the same filter, titled with R.string.pos_filter and built around
     * PosIssueFilterFragment.
     */
    public static class PosIssueFilterDialog extends CustomFilterDialog {

        public PosIssueFilterDialog() {

        }

        /**
         * Arguments are set on the dialog so they survive re-creation like the fragment's.
         */
        public static PosIssueFilterDialog newInstance(Bundle arguments) {
            PosIssueFilterDialog dialog = new PosIssueFilterDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        protected String getDialogTitle() {
            return getString(R.string.pos_filter);
        }

        @Override
        protected CustomFilterFragment getFragmentInstance(Bundle arguments) {
            return PosIssueFilterFragment.newInstance(arguments);
        }
    }
}
