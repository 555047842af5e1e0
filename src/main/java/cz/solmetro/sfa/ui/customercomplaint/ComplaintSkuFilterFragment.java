/*
 * Builds the filter panel for choosing SKUs in a customer complaint, with name and code fields,
 * category and brand tree spinners, a multi-select for SKU types, a yes/all/no choice for
 * inclusion in the complaint, and spinners for sorting and catalogue. Each control writes its part
 * of the shared filter in _filter and then calls sendCallback, which hands _filter.cloneSafe() to
 * a parent implementing ComplaintSkuCustomFilterListener, but only while the fragment is resumed.
 * onCreate takes the filter from saved state or the arguments, and onConfigureView fills the
 * controls and attaches listeners. updateControls pushes the filter back into the controls with
 * callbacks suppressed, both from onActivityCreated and from changeFilter.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.collections.CollectionParamQuery;
import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ComplaintSkuFilterFragment extends FragmentBase implements TreeViewSpinner.TreeViewSpinnerListener {

    /**
     * Bundle key under which onSaveInstanceState stores the filter and initFilter reads it back.
     */
    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuFilterFragment.Filter";
    @IView private TextView lblSkuName;
    @IView private TextView lblSkuCode;
    @IView private TextView lblSkuCategory;
    @IView private TextView lblSkuBrand;
    @IView private TextView lblSkuTypes;
    @IView private TreeViewSpinner spSkuCategory;
    @IView private TreeViewSpinner spSkuBrand;
    @IView private MultiSpinner spSkuTypes;
    @IView private EditText txtSkuName;
    @IView private EditText txtSkuCode;
    @IView private Spinner spSorting;
    @IView private TextView lblSorting;
    @IView private TextView lblShowIncluded;
    @IView private TextView lblSkuCatalogue;
    @IView private SfaRadioButtonGroup rbgShowIncluded;
    @IView private Spinner spSkuCatalogue;
    /**
     * Current filter state; every control listener mutates this object in place, while the
     * listener and changeFilter deal only in cloneSafe results.
     */
    private ComplaintSkuCustomFilter _filter;
    /**
     * True only while updateControls sets control values, so the listeners fired by those
     * programmatic changes do not report the filter to the parent.
     */
    private boolean _preventCallback;

    @Override
    protected int getLayoutResId() {
        return R.layout.complaint_sku_filter_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter must exist before the view listeners and updateControls run, since all of
        // them read or write _filter.
        initFilter(savedInstanceState);
    }

    @Override
    protected void onConfigureView(View mainView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(mainView, inflater, container, savedInstanceState);

        try {
            lblSkuName.setText(new CaptionText(getContext(), R.string.name).asString());
            lblSkuCode.setText(new CaptionText(getContext(), R.string.code).asString());
            lblSkuCategory.setText(new CaptionText(getContext(), R.string.category).asString());
            lblSkuBrand.setText(new CaptionText(getContext(), R.string.products_filter_brand).asString());
            lblSkuTypes.setText(new CaptionText(getContext(), R.string.type).asString());
            lblShowIncluded.setText(new CaptionText(getContext(), R.string.included_in_complaint).asString());
            lblSorting.setText(new CaptionText(getContext(), R.string.sorting).asString());
            lblSkuCatalogue.setText(new CaptionText(getContext(), R.string.sku_catalogue).asString());
            txtSkuName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = editable.toString();
                    // An empty field is stored as null rather than "", so clearing the text
                    // removes the name condition; updateControls maps null back to "".
                    _filter.skuName = TextUtils.isEmpty(value) ? null : value;
                    sendCallback();
                }
            });
            txtSkuCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String value = editable.toString();
                    _filter.skuCode = TextUtils.isEmpty(value) ? null : value;
                    sendCallback();
                }
            });

            // Choices for every control are loaded before updateControls runs, because its
            // selection and position lookups depend on the loaded items and adapters.
            loadCategories();
            loadBrands();
            // The offered types are always the three from skuTypes(); the listener stores only
            // their ids, which updateControls later matches back to entities.
            spSkuTypes.setItems(skuTypes(), getString(R.string.filter_all), new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int chosen) {
                    List<SkuType> skuTypes = spSkuTypes.getSelected();
                    _filter.skuTypes = new EntityCollection<>(skuTypes).toIdList();
                    sendCallback();
                }
            });
            loadIncluded();
            rbgShowIncluded.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
                @Override
                public void onValueSelected(SfaRadioButtonGroup sender, SfaRadioButtonGroup.SfaRadioButton selected, Object value) {
                    // Value true stores the complaint id in showIncluded, false stores it in
                    // showExcluded, and null (the "all" button) clears both, so at most one of the
                    // two is ever set here.
                    _filter.showIncluded = value != null && (Boolean) value ? new ComplaintSkuFilterArgs(getArguments()).customerComplaintId() : null;
                    _filter.showExcluded = value != null && !((Boolean) value) ? new ComplaintSkuFilterArgs(getArguments()).customerComplaintId() : null;
                    sendCallback();
                }
            });
            loadSorting();
            spSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A null selection is kept as null sorting rather than cast.
                    SkuSortingMode sorting = spSorting.getSelectedItem() == null ? null : (SkuSortingMode) spSorting.getSelectedItem();

                    _filter.sorting = sorting;
                    sendCallback();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            loadSkuCatalogues();
            spSkuCatalogue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SkuCatalogue skuCatalogue = spSkuCatalogue.getSelectedItem() == null ? null : (SkuCatalogue) spSkuCatalogue.getSelectedItem();

                    // Choosing the leading null row that loadSkuCatalogues inserts gives a null
                    // SkuCatalogue here.
                    _filter.skuCatalogueId = getNullableId(skuCatalogue);
                    sendCallback();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (IOException e) {
            // The try block covers the whole setup, so an IOException from any CaptionText skips
            // every listener and load after it; it is only logged.
            LogMessage.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onConfigureView has loaded the items and adapters that updateControls needs
        // to select the stored values.
        updateControls();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the filter lets initFilter restore the user's choices after recreation instead of
        // starting again from the arguments.
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    private void initFilter(Bundle savedInstanceState) {
        // Saved state takes priority; the arguments supply the filter only when there is no saved
        // one, such as on first creation.
        _filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);

        if (_filter == null) {
            _filter = new ComplaintSkuFilterArgs(getArguments()).filter();
        }
    }

    private ComplaintSkuCustomFilter getFilterFromBundle(Bundle bundle, String key) {
        if (bundle != null) {
            return (ComplaintSkuCustomFilter) bundle.getSerializable(key);
        }

        return null;
    }

    private void sendCallback() {
        // Suppresses reports caused by updateControls, so a filter pushed in by changeFilter is
        // not echoed back to the parent.
        if (_preventCallback) {
            return;
        }

        // Changes made while the fragment is not resumed are not reported; a null listener is
        // skipped.
        if (isResumed()) {
            ComplaintSkuCustomFilterListener listener = getFilterListener();
            if (listener != null) {
                listener.onComplaintSkuCustomFilterChanged(_filter.cloneSafe(), false);
            }
        }
    }

    /**
     * The view must already be configured, because updateControls writes into every control; the
     * caller's object is not kept, only its cloneSafe result.
     */
    public void changeFilter(ComplaintSkuCustomFilter filter) {
        log("changeFilter");

        this._filter = filter.cloneSafe();
        updateControls();
    }

    private ComplaintSkuCustomFilterListener getFilterListener() {
        // May return null when no parent implements the listener interface, which sendCallback
        // checks.
        return getParent(ComplaintSkuCustomFilterListener.class, false);
    }

    private void updateControls() {
        // The flag covers every listener triggered while the controls below are set, and is
        // cleared at the end.
        _preventCallback = true;

        txtSkuName.setText(_filter.skuName == null ? "" : _filter.skuName);
        txtSkuCode.setText(_filter.skuCode == null ? "" : _filter.skuCode);

        // The tree spinners take a one-element list for a chosen id and null for none, mirroring
        // onItemsSelectedByTreeView, which reads only the first selected element.
        List<SkuCategory> skuCategory = null;
        if (_filter.skuCategory != null) {
            skuCategory = new ArrayList<>();
            SkuCategory category = getDao(SkuCategory.class).load(_filter.skuCategory);
            skuCategory.add(category);
        }
        spSkuCategory.setSelected(skuCategory);

        List<SkuBrand> skuBrand = null;
        if (_filter.skuBrand != null) {
            skuBrand = new ArrayList<>();
            SkuBrand brand = getDao(SkuBrand.class).load(_filter.skuBrand);
            skuBrand.add(brand);
        }
        spSkuBrand.setSelected(skuBrand);

        EntityCollection<SkuType> skuTypes = skuTypes();
        // Selects only the types whose id is in _filter.skuTypes; a null list selects none.
        List<SkuType> selectedSkuTypes = skuTypes.where(new CollectionParamQuery<SkuType, List<UUID>, Boolean>() {
            @Override
            public Boolean apply(SkuType skuType, List<UUID> skuTypes) {
                return skuTypes != null && skuTypes.contains(skuType.getId());
            }
        }, _filter.skuTypes);
        spSkuTypes.setSelected(selectedSkuTypes);

        // showIncluded set maps to true ("yes"), otherwise showExcluded set maps to false ("no"),
        // otherwise null ("all"), the inverse of the radio listener.
        rbgShowIncluded.setSelectedValue(_filter.showIncluded != null ? Boolean.TRUE
                : (_filter.showExcluded != null ? Boolean.FALSE : null));

        if (_filter.sorting != null) {
            // The position lookup needs the adapter set in loadSorting; a null sorting falls back
            // to position 0.
            spSorting.setSelection(((SimpleObjectAdapter) spSorting.getAdapter()).getPosition(_filter.sorting));
        } else {
            spSorting.setSelection(0);
        }

        if (_filter.skuCatalogueId != null) {
            // Position 0 is the null row inserted in loadSkuCatalogues, so a null catalogue id
            // reselects it.
            spSkuCatalogue.setSelection(((SimpleEntityAdapter) spSkuCatalogue.getAdapter()).getPosition(_filter.skuCatalogueId));
        } else {
            spSkuCatalogue.setSelection(0);
        }

        _preventCallback = false;
    }

    /**
     * Always returns the same three entries, in this order, loaded by the ids SkuType.SaleTypeUid,
     * SkuType.PosTypeUid and SkuType.PERMANENT_POS; each call loads them again.
     */
    private EntityCollection<SkuType> skuTypes() {
        EntityCollection<SkuType> skuTypes = new EntityCollection();
        skuTypes.add(getDao(SkuType.class).load(SkuType.SaleTypeUid));
        skuTypes.add(getDao(SkuType.class).load(SkuType.PosTypeUid));
        skuTypes.add(getDao(SkuType.class).load(SkuType.PERMANENT_POS));

        return skuTypes;
    }

    private void loadCategories() {
        // Only active categories, sorted by name, are offered.
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuCategoryFilter.getSortByName();
        List<SkuCategory> categories = getDao(SkuCategory.class).getByFilter(filter);
        spSkuCategory.setItemsAtOnce(categories);
        // This fragment handles selections from both tree spinners; onItemsSelectedByTreeView
        // tells them apart by view id.
        spSkuCategory.setListener(this);
        spSkuCategory.setDefaultText(getString(R.string.filter_all));
    }

    private void loadBrands() {
        SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        filter.sorting = SkuBrandFilter.getSortByName();
        List<SkuBrand> brands = getDao(SkuBrand.class).getByFilter(filter);
        spSkuBrand.setItemsAtOnce(brands);
        spSkuBrand.setListener(this);
        spSkuBrand.setDefaultText(getString(R.string.filter_all));
    }

    private void loadIncluded() {
        List<SfaRadioButtonGroup.SfaRadioButton> items = new ArrayList<>();
        // The values true, null and false stand for yes, all and no; the radio listener and
        // updateControls rely on this mapping.
        items.add(new SfaRadioButtonGroup.SfaRadioButton(true, getString(R.string.products_filter_yes)));
        items.add(new SfaRadioButtonGroup.SfaRadioButton(null, getString(R.string.products_filter_all)));
        items.add(new SfaRadioButtonGroup.SfaRadioButton(false, getString(R.string.products_filter_no)));

        rbgShowIncluded.loadRadioButtons(getActivity(), items, null);
    }

    private void loadSorting() {
        List<SkuSortingMode> items = new ArrayList<>();
        items.add(SkuSortingMode.NAME);
        items.add(SkuSortingMode.POSITION);
        items.add(SkuSortingMode.CODE);
        spSorting.setAdapter(Utils.createSimpleObjectAdapter(getActivity(), items, new DefaultContextNameFormatter(R.string.filter_all)));
    }

    private void loadSkuCatalogues() {
        // Catalogues come from the customer of the complaint whose id is in the arguments, so that
        // complaint must load.
        CustomerComplaint complaint = SfaApp.getInstance().getDao(CustomerComplaint.class).load(new ComplaintSkuFilterArgs(getArguments()).customerComplaintId());
        List<SkuCatalogue> items = complaint.getCustomer().getSkuCatalogues();
        // A null entry at index 0 stands for "all catalogues" and is shown with the filter_all
        // text.
        items.add(0, null);
        spSkuCatalogue.setAdapter(Utils.createSimpleEntityAdapter(getActivity(), items, new DefaultNameFormatter(R.string.filter_all)));
    }

    /**
     * The selectedItems argument is not used; each spinner's own getSelected is read, only its
     * first element becomes the filter id, and a null selection clears that condition.
     */
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedItems, int treeViewId) {
        if (treeViewId == spSkuCategory.getId()) {
            List<SkuCategory> selected = spSkuCategory.getSelected();
            if (selected != null) {
                _filter.skuCategory = selected.get(0).getId();
            } else {
                _filter.skuCategory = null;
            }
            sendCallback();
        }
        if (treeViewId == spSkuBrand.getId()) {
            List<SkuBrand> selected = spSkuBrand.getSelected();
            if (selected != null) {
                _filter.skuBrand = selected.get(0).getId();
            } else {
                _filter.skuBrand = null;
            }
            sendCallback();
        }
    }
}
