/*
 * Shows a modal dialog for editing an ActivityInventoryItemFilter by SKU name, code, type,
 * category, brand, state and stock availability, and returns the edited filter to a target
 * fragment that implements IActivityInventoryItemFilterListener. newInstance takes the current
 * filter from that target and stores it in the arguments. onCreateDialog fills the spinners, reads
 * the filter back out and pre-selects the controls from it. The positive button's working handler,
 * CustomListener, is attached only once the dialog is shown; it writes every control back into the
 * filter, dismisses the dialog and calls filterList. The state and on-stock spinners are matched
 * by position, so their load order and the position checks must stay in step.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SimpleNameProvider;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.ActivityInventoryItemFilter;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuTypeFilter;

import java.util.ArrayList;
import java.util.List;

public class ActivityInventoryItemFilterDialogFragment extends DialogFragmentBase {

    private EditText txtSkuName;
    private EditText txtSkuCode;
    private Spinner spSkuType;
    private Spinner spSkuCategory;
    private Spinner spSkuBrand;
    private Spinner spSkuState;
    private Spinner spOnStock;

    /**
     * The entity adapters each start with a null entry meaning no restriction, and pre-selection
     * looks up positions in them.
     */
    private SimpleEntityAdapter<SkuType> _typeAdapter;
    private SimpleEntityAdapter<SkuCategory> _categoryAdapter;
    private SimpleEntityAdapter<SkuBrand> _brandAdapter;
    private SimpleObjectAdapter<SimpleNameProvider> _stateAdapter;
    private SimpleObjectAdapter<SimpleNameProvider> _onStockAdapter;
    
    /**
     * Read from the arguments in onCreateDialog, edited in place when Apply is pressed, then
     * passed to the target.
     */
    private ActivityInventoryItemFilter _filter;

    /**
     * Retaining the instance keeps the fragment and its fields across configuration changes
     * instead of recreating it.
     */
    public ActivityInventoryItemFilterDialogFragment() {
        // Empty constructor required for DialogFragment
        setRetainInstance(true);
    }

    public static ActivityInventoryItemFilterDialogFragment newInstance(Fragment parent) {
        // A parent that lacks the listener interface is rejected here, with a message built by
        // Utils, before the cast below.
        if (parent != null && !(parent instanceof IActivityInventoryItemFilterListener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(parent, IActivityInventoryItemFilterListener.class));
        }

        ActivityInventoryItemFilterDialogFragment frag = new ActivityInventoryItemFilterDialogFragment();
        // CustomListener later finds the listener to call through this target fragment.
        frag.setTargetFragment(parent, 0);

        Bundle args = new Bundle();
        IActivityInventoryItemFilterListener targetFragment = (IActivityInventoryItemFilterListener) parent;
        // The filter is stored under the key filter and read back under the same key in
        // onCreateDialog.
        args.putSerializable("filter", targetFragment.getFilter());
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the builder takes the view through setView.
        View view = inflater.inflate(R.layout.activity_inventory_item_filter, null);

        txtSkuName = (EditText) view.findViewById(R.id.txtSkuName);
        txtSkuCode = (EditText) view.findViewById(R.id.txtSkuCode);
        spSkuType = (Spinner) view.findViewById(R.id.spSkuType);
        spSkuCategory = (Spinner) view.findViewById(R.id.spSkuCategory);
        spSkuBrand = (Spinner) view.findViewById(R.id.spSkuBrand);
        spSkuState = (Spinner) view.findViewById(R.id.spSkuState);
        spOnStock = (Spinner) view.findViewById(R.id.spOnStock);

        // The adapters must exist before the filter is read, since the selections below look up
        // positions in them.
        loadTypes();
        loadCategories();
        loadBrands();
        loadStates();
        loadOnStock();

        _filter = (ActivityInventoryItemFilter) getArguments().getSerializable("filter");

        txtSkuName.setText(_filter.skuName == null ? "" : _filter.skuName);
        txtSkuCode.setText(_filter.skuCode != null ? _filter.skuCode : "");
        
        // Positions 0, 1 and 2 follow the order built in loadStates: all, Active, Inactive; any
        // other state leaves the spinner at its default.
        if (_filter.skuState == null) {
            spSkuState.setSelection(0);
        } else if (_filter.skuState == EntityState.Active) {
            spSkuState.setSelection(1);
        } else if (_filter.skuState == EntityState.Inactive) {
            spSkuState.setSelection(2);
        }
        
        // Null selects all (0), true selects yes (1) and false selects no (2), matching
        // loadOnStock.
        if (_filter.onStock == null) {
            spOnStock.setSelection(0);
        } else if (_filter.onStock) {
            spOnStock.setSelection(1);
        } else if (!_filter.onStock) {
            spOnStock.setSelection(2);
        }
        
        // Each stored uid is loaded through its DAO and the entity's adapter position is selected;
        // with no uid the spinner stays on position 0, the null all entry.
        if (_filter.skuTypeUid != null) {
            spSkuType.setSelection(_typeAdapter.getPosition(getDao(SkuType.class).load(_filter
                    .skuTypeUid)));
        }
        
        if (_filter.skuCategoryUid != null) {
            spSkuCategory.setSelection(_categoryAdapter.getPosition(getDao(SkuCategory.class).load(_filter
                    .skuCategoryUid)));
        }
        
        if (_filter.skuBrandUid != null) {
            spSkuBrand.setSelection(_brandAdapter.getPosition(getDao(SkuBrand.class).load(_filter
                    .skuBrandUid)));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Placeholder only; the working handler replaces it in onShow.
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        // The dialog's buttons can only be fetched once it is shown, so the click handler is
        // swapped in here; it replaces the default dismiss-on-click, which is why CustomListener
        // dismisses the dialog itself.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new CustomListener(dialog));
            }
        });

        return dialog;
    }

    /**
     * Only active types are offered, with null prepended as the all entry.
     */
    private void loadTypes() {
        SkuTypeFilter filter = new SkuTypeFilter();
        filter.state = EntityState.Active;

        List<SkuType> types = getDao(SkuType.class).getByFilter(filter);
        types.add(0, null);

        _typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), types, new DefaultNameFormatter(R.string.filter_all));
        spSkuType.setAdapter(_typeAdapter);
    }
    
    private void loadCategories() {
        SkuCategoryFilter filter = new SkuCategoryFilter();
        filter.state = EntityState.Active;
        // Categories are narrowed to active, sale-type ones flagged for movement and sorted by
        // name, with null at the head as the all entry.
        filter.sorting = SkuCategoryFilter.getSortByName();
        filter.typeId = SkuType.SaleTypeUid;
        filter.isForMovement = true;

        List<SkuCategory> categories = getDao(SkuCategory.class).getByFilter(filter);
        categories.add(0, null);

        _categoryAdapter = Utils.createSimpleEntityAdapter(getActivity(), categories, new DefaultNameFormatter(R.string.filter_all));
        spSkuCategory.setAdapter(_categoryAdapter);
    }
    
    private void loadBrands() {
        SkuBrandFilter filter = new SkuBrandFilter();
        filter.state = EntityState.Active;
        // Same selection as for categories, but without the movement flag.
        filter.sorting = SkuBrandFilter.getSortByName();
        filter.typeId = SkuType.SaleTypeUid;
        
        List<SkuBrand> brands = getDao(SkuBrand.class).getByFilter(filter);
        brands.add(0, null);
        
        _brandAdapter = Utils.createSimpleEntityAdapter(getActivity(), brands, new DefaultNameFormatter(R.string.filter_all));
        spSkuBrand.setAdapter(_brandAdapter);
    }
    
    private void loadStates() {
        List<SimpleNameProvider> states = new ArrayList<>();
        // The numeric ids are never read back; only list positions matter to the mapping in
        // onCreateDialog and CustomListener.
        states.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
        states.add(new SimpleNameProvider(1, getString(EntityState.Active.getResourceId())));
        states.add(new SimpleNameProvider(2, getString(EntityState.Inactive.getResourceId())));

        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter());
        spSkuState.setAdapter(_stateAdapter);
    }
    
    private void loadOnStock() {
        List<SimpleNameProvider> onStock = new ArrayList<>();
        onStock.add(new SimpleNameProvider(0, getString(R.string.filter_all)));
        onStock.add(new SimpleNameProvider(1, getString(R.string.yes)));
        onStock.add(new SimpleNameProvider(2, getString(R.string.no)));
        
        _onStockAdapter = Utils.createSimpleObjectAdapter(getActivity(), onStock, new DefaultContextNameFormatter());
        spOnStock.setAdapter(_onStockAdapter);
    }

    private class CustomListener implements View.OnClickListener {

        private final Dialog dialog;

        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Empty text becomes null so the field does not restrict; e.g. a blank code field
            // leaves skuCode null.
            _filter.skuName = (txtSkuName.getText().toString().isEmpty()) ? null : txtSkuName.getText().toString();
            _filter.skuCode = (txtSkuCode.getText().toString().isEmpty()) ? null : txtSkuCode.getText().toString();
            // Position 0 holds null, so choosing the all entry clears the uid.
            _filter.skuTypeUid = (spSkuType.getSelectedItem() == null) ? null : ((SkuType) spSkuType.getSelectedItem()).getId();
            _filter.skuCategoryUid = (spSkuCategory.getSelectedItem() == null) ? null : ((SkuCategory) spSkuCategory.getSelectedItem()).getId();
            _filter.skuBrandUid = (spSkuBrand.getSelectedItem() == null) ? null : ((SkuBrand) spSkuBrand.getSelectedItem()).getId();
            // Position 0 gives null, 1 gives Active and anything else gives Inactive; e.g.
            // position 2 yields Inactive.
            _filter.skuState = (spSkuState.getSelectedItemPosition() == 0) ? null : ((spSkuState.getSelectedItemPosition() == 1) ? EntityState.Active : EntityState.Inactive);
            // Position 0 gives null, 1 gives true and 2 gives false.
            _filter.onStock = (spOnStock.getSelectedItemPosition() == 0) ? null : ((spOnStock.getSelectedItemPosition() == 1) ? true : false);

            // The dialog is dismissed before the target receives the edited filter.
            dialog.dismiss();
            ((IActivityInventoryItemFilterListener) getTargetFragment()).filterList(_filter);
        }
    }
}
