/*
 * Provides the presentation filter screen in two hosting forms, a full activity and a dialog, both
 * of which build the same fragment from a bundle of extras. The fragment offers a name field, a
 * multi-select list of active presentation types and a single-choice SKU spinner whose first entry
 * stands for "all". updateControls copies the stored PresentationCustomFilter into these widgets,
 * and updateFilter writes the widget state back into the filter obtained from _filterProvider. The
 * SKU query carries a nested presentation filter for active presentations dated today, and the SKU
 * adapter built in loadSkus is released in onDestroy.
 */
package cz.solmetro.sfa.ui.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.filters.PresentationTypeFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

import java.util.List;

/**
 * Activity form of the filter; it only supplies the fragment built from the incoming extras.
 */
public class PresentationFilterActivity extends CustomFilterActivity {

    @Override
    protected PresentationFilterFragment getFragmentInstance(Bundle extras) {
        return PresentationFilterFragment.newInstance(extras);
    }

    /**
     * Dialog form of the same filter, which the presentations section opens on large layouts
     * instead of starting the activity.
     */
    public static class PresentationFilterDialog extends CustomFilterActivity.CustomFilterDialog {

        public static PresentationFilterDialog newInstance(Bundle extras) {
            PresentationFilterDialog filter = new PresentationFilterDialog();
            filter.setArguments(extras);
            return filter;
        }

        @Override
        protected String getDialogTitle() {
            return getString(R.string.presentation_filter);
        }

        @Override
        protected PresentationFilterFragment getFragmentInstance(Bundle extras) {
            return PresentationFilterFragment.newInstance(extras);
        }
    }

    /**
     * Edits one PresentationCustomFilter through three controls, each paired with its label so the
     * Properties helpers can update both together.
     */
    public static class PresentationFilterFragment extends CustomFilterActivity.CustomFilterFragment {

        private TextView lblName;
        private EditText txtName;
        private TextView lblTypes;
        private MultiSpinner spTypes;
        private TextView lblSku;
        private Spinner spSku;
        /**
         * Kept as a field so onDestroy can detach it from the spinner and drop the reference.
         */
        private SimpleEntityAdapter<Sku> _skuAdapter;

        public static PresentationFilterFragment newInstance(Bundle extras) {
            PresentationFilterFragment filter = new PresentationFilterFragment();
            filter.setArguments(extras);
            return filter;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Detaching the adapter and clearing the field means the fragment no longer holds the
            // SKU list after destruction.
            spSku.setAdapter(null);
            _skuAdapter = null;
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.presentation_filter_fragment;
        }

        @Override
        protected void findViews(View v) {
            lblName = (TextView) v.findViewById(R.id.lblName);
            txtName = (EditText) v.findViewById(R.id.txtName);
            lblTypes = (TextView) v.findViewById(R.id.lblTypes);
            spTypes = (MultiSpinner) v.findViewById(R.id.spTypes);
            lblSku = (TextView) v.findViewById(R.id.lblSku);
            spSku = (Spinner) v.findViewById(R.id.spSku);
        }

        @Override
        protected void initControls() {
            loadTypes();
            loadSkus();
        }

        @Override
        public void updateFilter() {
            // The multi-spinner returns an untyped list, so the selection is treated as
            // PresentationType items without a check.
            @SuppressWarnings("unchecked")
            List<PresentationType> types = spTypes.getSelected();
            PresentationCustomFilter filter = (PresentationCustomFilter) _filterProvider.getCustomFilter();
            // An empty name becomes null, so a blank box sets no name condition. The leading "all"
            // SKU entry is null and maps to a null id. For example, a blank name, two checked
            // types and "all" selected give updateProperties(null, those two types, null).
            filter.updateProperties(
                    txtName.getText().toString().isEmpty() ? null : txtName.getText().toString(),
                    new EntityCollection<>(types),
                    spSku.getSelectedItem() != null ? ((Sku)spSku.getSelectedItem()).getId() : null);
        }

        @Override
        protected void updateControls() {
            PresentationCustomFilter filter = (PresentationCustomFilter) _filterProvider.getCustomFilter();
            PresentationCustomFilter.Properties.NAME.updateControl(lblName, txtName, filter.name);
            // The stored filter keeps only the SKU id, so the entity is loaded through the DAO
            // before the spinner can show it.
            PresentationCustomFilter.Properties.SKU.updateControl(lblSku, spSku, getDao(Sku.class).load(filter.skuId));
            PresentationCustomFilter.Properties.TYPES.updateControl(lblTypes, spTypes, filter.types);
        }

        /**
         * Offers only active presentation types, with the "all" string passed to the multi-spinner
         * as its label for the unrestricted choice.
         */
        private void loadTypes() {
            PresentationTypeFilter filter = new PresentationTypeFilter();
            filter.state = EntityState.Active;
            List<? extends PresentationType> types = SfaApp.getInstance().getDao(PresentationType.class).getByFilter(filter);
            spTypes.setItems(types, getString(R.string.filter_all), null);
        }

        /**
         * Builds the SKU list for the spinner. The returned list is modified in place by the
         * insert below, so it must support add at index 0.
         */
        private void loadSkus() {
            PresentationFilter presentationFilter = new PresentationFilter();
            presentationFilter.state = EntityState.Active;
            presentationFilter.date = SfaDate.getToday();

            SkuFilter filter = new SkuFilter();
            filter.state = EntityState.Active;
            filter.presentationFilter = presentationFilter;
            List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
            // leading null entry is shown as "all"
            skus.add(0, null);
            // The formatter is given the "all" string resource, which is the text used for the
            // null first entry.
            _skuAdapter = Utils.createSimpleEntityAdapter(getActivity(), skus, new DefaultNameFormatter(R.string.filter_all));
            spSku.setAdapter(_skuAdapter);
        }
    }
}
