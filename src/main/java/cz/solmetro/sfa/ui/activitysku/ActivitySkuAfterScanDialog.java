/*
 * Summarises a scan, given as a list of SKU id strings, against the SKUs of one store check and
 * counts which were scanned and which were not. Two spinners offer active, non-result shelf states
 * for the store check, one for present SKUs and one for absent ones. On Apply, scanned SKUs are
 * saved as present with the first spinner's state and unanswered unscanned ones as absent with the
 * second, then the parent fragment is told through Listener.update.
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
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivitySkuAfterScanDialog extends DialogFragmentBase {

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
     * The scanned ids must be passed as an ArrayList, because the list is cast to one for the
     * bundle and any other List type throws ClassCastException; a null storeCheck fails when its
     * id is read.
     */
    public static ActivitySkuAfterScanDialog newInstance(ActivitySfa activitySfa, List<String> skus, ActivityStoreCheck storeCheck) throws Exception {
        if (activitySfa == null) {
            throw new IllegalArgumentException();
        }
        Bundle args = new Bundle();

        // These literals equal EXTRAS_SCANNED_SKUS and EXTRAS_ACTIVITY_STORE_CHECK, which
        // onCreateDialog and getActivityStoreCheck read back.
        args.putStringArrayList("cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.scannedSkus", (ArrayList<String>) skus);
        args.putString("cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.activityStoreCheck", storeCheck.getId().toString());

        ActivitySkuAfterScanDialog f = new ActivitySkuAfterScanDialog();
        f.setArguments(args);

        return f;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = createView();

        // The spinners must be found first, since both state type loaders attach their adapters to
        // them.
        findViews(v);

        loadOkStateTypes();
        loadNotOkStateTypes();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        builder.setPositiveButton(getString(R.string.apply), (dialog, id) -> {
            // The parent fragment must implement Listener; otherwise the cast throws
            // ClassCastException after the SKUs have already been saved.
            updateSkuLists();
            ((Listener)getParentFragment()).update();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
        });
        List<String> skus = getArguments().getStringArrayList("cz.solmetro.sfa.ui.activitysku.ActivitySkuAfterScanDialog.scannedSkus");
        List<UUID> uuidSkus = new ArrayList<>();

        // Each id string must be a valid UUID, or UUID.fromString throws IllegalArgumentException
        // and the dialog is not built.
        for (String sku : skus) {
            uuidSkus.add(UUID.fromString(sku));
        }

        ActivitySkuFilter filter = new ActivitySkuFilter();
        filter.activityStoreCheckId = getActivityStoreCheck().getId();

        _foundSkus = new ArrayList<>();
        _notFoundSkus = new ArrayList<>();

        List<ActivitySku> foundSkus = getDao(ActivitySku.class).getByFilter(filter);

        for (ActivitySku sku : foundSkus) {
            // Matching is by SKU uid membership. Scanned ids A and B against store check SKUs A
            // and C give found 1 and not found 1; B belongs to no SKU here and is dropped.
            if (uuidSkus.contains(sku.getSkuUid())) {
                _foundSkus.add(sku);
            } else {
                _notFoundSkus.add(sku);
            }
        }

        // The counts are the sizes of the two lists that Apply works on; not-found SKUs that
        // already have an answer are counted but left unchanged on save.
        found.setText(Integer.toString(_foundSkus.size()));
        not_found.setText(Integer.toString(_notFoundSkus.size()));

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void updateSkuLists() {
        for (ActivitySku sku : _foundSkus) {
            sku.setIsPresent(true);
            // With no selection, as when no state type exists, both the current and the original
            // shelf state become null.
            sku.setShelfState(okState.getSelectedItem() == null ? null : (ShelfStateType) okState.getSelectedItem());
            sku.setOriginalShelfState(okState.getSelectedItem() == null ? null : (ShelfStateType) okState.getSelectedItem());
            sku.save();
        }

        for (ActivitySku sku : _notFoundSkus) {
            // An earlier present or absent answer is kept, and only unanswered missing SKUs become
            // absent.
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
        // Null only when the id argument is absent; every caller uses the result directly, so
        // arguments built by newInstance are required.
        if (getArguments().containsKey(EXTRAS_ACTIVITY_STORE_CHECK)) {
            return getDao(ActivityStoreCheck.class).load(UUID.fromString(getArguments().getString(EXTRAS_ACTIVITY_STORE_CHECK)));
        } else {
            return null;
        }
    }

    /**
     * Implemented by the parent fragment so it can refresh after Apply has saved the SKUs.
     */
    public interface Listener {
        void update();
    }
}
