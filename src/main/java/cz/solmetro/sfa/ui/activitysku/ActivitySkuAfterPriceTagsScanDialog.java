/*
 * Summarises a price tag scan against the SKUs of one store check. Each SKU whose code matches a
 * scanned price tag counts as found and takes that tag's price; the rest count as not found. Two
 * spinners offer active, non-result shelf states for the store check, one for present SKUs and one
 * for absent ones. On Apply, updateSkuLists saves found SKUs as present with the first spinner's
 * state and unanswered missing SKUs as absent with the second, then the parent list fragment is
 * refreshed.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ai.PriceTag;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivitySkuAfterPriceTagsScanDialog extends DialogFragmentBase {

    private static final String EXTRAS_SCANNED_SKUS = "cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.scannedSkus";
    private static final String EXTRAS_ACTIVITY_STORE_CHECK = "cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.activityStoreCheck";
    private SimpleEntityAdapter<ShelfStateType> okTypeAdapter;
    private SimpleEntityAdapter<ShelfStateType> notOktypeAdapter;

    private Spinner okState;
    private Spinner notOkState;

    private TextView found;
    private TextView not_found;

    private List<ActivitySku> _foundSkus;
    private List<ActivitySku> _notFoundSkus;

    /**
     * Writes the store check id into the caller's extras bundle and uses that same bundle as the
     * arguments, so the scanned tags must already be in it under SkuPriceTags. The key literal
     * equals EXTRAS_ACTIVITY_STORE_CHECK, which getActivityStoreCheck reads back.
     */
    public static ActivitySkuAfterPriceTagsScanDialog newInstance(ActivitySfa activitySfa, Bundle extras, ActivityStoreCheck storeCheck) throws Exception {
        if (activitySfa == null) {
            throw new IllegalArgumentException();
        }
        extras.putString("cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.activityStoreCheck", storeCheck.getId().toString());

        ActivitySkuAfterPriceTagsScanDialog f = new ActivitySkuAfterPriceTagsScanDialog();
        f.setArguments(extras);

        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = createView();

        // Views are looked up before the state types load, because both loaders set adapters on
        // the spinners found here.
        findViews(v);

        loadOkStateTypes();
        loadNotOkStateTypes();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        builder.setPositiveButton(getString(R.string.apply), (dialog, id) -> {
            updateSkuLists();

            // Only the two known parent list types are refreshed; with any other parent the SKUs
            // are still saved but nothing is redrawn.
            if (this.getParentFragment() instanceof ActivitySkuListFragment) {
                ((ActivitySkuListFragment)this.getParentFragment()).updateControls();
            } else if (this.getParentFragment() instanceof ActivitySkuCatalogListFragment) {
                ((ActivitySkuCatalogListFragment)this.getParentFragment()).updateControls();
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
        });
        // If no tag list was passed, pts is null, no SKU matches, and every SKU of the store check
        // goes to the not-found list.
        ArrayList<PriceTag> pts = getArguments().getParcelableArrayList("SkuPriceTags");
        ActivitySkuFilter filter = new ActivitySkuFilter();
        filter.activityStoreCheckId = getActivityStoreCheck().getId();

        _foundSkus = new ArrayList<>();
        _notFoundSkus = new ArrayList<>();

        List<ActivitySku> skus = getDao(ActivitySku.class).getByFilter(filter);

        for (ActivitySku sku : skus) {
            PriceTag pt = null;
            if (pts != null)
            for (PriceTag scannedSku : pts) {
                // Takes the first tag whose SKU equals this SKU's. With tags for X and Y and store
                // check SKUs X and Z, X is found with its price, Z is not found, and Y is ignored.
                if (scannedSku.getSku().equals(sku.getSku())) {
                    pt = scannedSku;
                    break;
                }
            }

            if (pt != null) {
                // The price is set on the in-memory SKU here and is written only when Apply saves
                // the found SKUs.
                sku.setPriceCheck(pt.getPrice());
                _foundSkus.add(sku);
            } else {
                _notFoundSkus.add(sku);
            }
        }

        found.setText(Integer.toString(_foundSkus.size()));
        not_found.setText(Integer.toString(_notFoundSkus.size()));

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Touches outside the dialog do not dismiss it, so a stray tap cannot drop the scan
        // result.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void updateSkuLists() {
        for (ActivitySku sku : _foundSkus) {
            sku.setIsPresent(true);
            // An empty spinner has no selected item, which leaves the shelf state null; the same
            // state is stored as both current and original.
            sku.setShelfState(okState.getSelectedItem() == null ? null : (ShelfStateType) okState.getSelectedItem());
            sku.setOriginalShelfState(okState.getSelectedItem() == null ? null : (ShelfStateType) okState.getSelectedItem());
            sku.save();
        }

        for (ActivitySku sku : _notFoundSkus) {
            // Missing SKUs that already have a present or absent answer keep it; only those with
            // no answer yet are set absent, while found SKUs are always set present.
            if (sku.getIsPresent() == null) {
                sku.setIsPresent(false);
                sku.setShelfState(notOkState.getSelectedItem() == null ? null : (ShelfStateType) notOkState.getSelectedItem());
                sku.setOriginalShelfState(notOkState.getSelectedItem() == null ? null : (ShelfStateType) notOkState.getSelectedItem());
                sku.save();
            }
        }
    }

    private View createView() {
        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View v = factory.inflate(R.layout.activity_sku_after_scan_dialog, null);

        return v;
    }

    private void findViews(View view) {
        okState = (Spinner) view.findViewById(R.id.ok_state);
        notOkState = (Spinner) view.findViewById(R.id.not_ok_state);
        found = (TextView) view.findViewById(R.id.found);
        not_found = (TextView) view.findViewById(R.id.not_found);


    }

    private void loadOkStateTypes() {
        ShelfStateTypeFilter typeFilter = new ShelfStateTypeFilter();
        typeFilter.state = EntityState.Active;
        typeFilter.isPresent = true;
        typeFilter.isResult = false;
        typeFilter.storeCheckId = getActivityStoreCheck().getStoreCheckId();
        List<ShelfStateType> okTypes = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(typeFilter);
        okTypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), okTypes, new DefaultNameFormatter<>());
        okTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        okState.setAdapter(okTypeAdapter);
    }

    private void loadNotOkStateTypes() {
        ShelfStateTypeFilter typeFilter = new ShelfStateTypeFilter();
        typeFilter.state = EntityState.Active;
        typeFilter.isPresent = false;
        typeFilter.isResult = false;
        typeFilter.storeCheckId = getActivityStoreCheck().getStoreCheckId();
        List<ShelfStateType> notOkTypes = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(typeFilter);
        notOktypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), notOkTypes, new DefaultNameFormatter<>());
        notOktypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        notOkState.setAdapter(notOktypeAdapter);
    }

    private ActivityStoreCheck getActivityStoreCheck() {
        // Returns null when the id is missing, which newInstance prevents; each call loads the
        // store check again through the DAO.
        if (getArguments().containsKey(EXTRAS_ACTIVITY_STORE_CHECK)) {
            return getDao(ActivityStoreCheck.class).load(UUID.fromString(getArguments().getString(EXTRAS_ACTIVITY_STORE_CHECK)));
        } else {
            return null;
        }
    }
}
