/*
 * Shows an inventory's read-only header: name, description, validity dates, mandatory flag,
 * recurrence mode and questionnaire. Store completion counts are shown too, but only outside an
 * activity. The inventory comes from an IInventoryProvider parent when one exists; otherwise it is
 * loaded by the UUID stored in the fragment arguments. When an IActivityProvider parent supplies a
 * current activity, the counts group is hidden.
 */
package cz.solmetro.sfa.ui.inventory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class InventoryHeaderFragment extends FragmentBase {

    //region IView
    @IView
    private TextView lblName;
    @IView
    private TextView lblDescription;
    @IView
    private TextView lblValidFrom;
    @IView
    private TextView lblValidTo;
    @IView
    private TextView lblIsMandatory;
    @IView
    private TextView lblRecurrency;
    @IView
    private TextView lblQuestionnaire;
    @IView
    private TextView lblStoresToCheckCount;
    @IView
    private TextView lblCheckedStoresCount;
    @IView
    private TextView lblUncheckedStoresCount;

    @IView
    private View grpStoreCounts;

    //endregion

    //region Public members

    @Override
    protected int getLayoutResId() {
        return R.layout.inventory_header_fragment;
    }

    public static InventoryHeaderFragment newInstance() {
        return new InventoryHeaderFragment();
    }

    /**
     * Stores the host as the target fragment with request code 0. The detail provider creates the
     * header tab through this overload.
     */
    public static InventoryHeaderFragment newInstance(Fragment hostFragment) {
        InventoryHeaderFragment fragment = new InventoryHeaderFragment();
        fragment.setTargetFragment(hostFragment, 0);

        return fragment;
    }
    //endregion

    //region FragmentBase
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider parent takes precedence. Only when there is none are the arguments read,
        // and they must then hold a UUID under the DetailFragmentProvider item_id key.
        IInventoryProvider inventoryParent = getParent(IInventoryProvider.class, false);
        Inventory inventory = null;
        if (inventoryParent != null) {
            inventory = inventoryParent.getInventory();
        } else {
            UUID inventoryId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            inventory = getDao(Inventory.class).load(inventoryId);
        }

        IActivityProvider activityParent = getParent(IActivityProvider.class, false);
        ActivitySfa currentActivity = null;
        if (activityParent != null) {
            currentActivity = activityParent.getActivitySfa();
        }

        lblName.setText(inventory.getName());
        lblValidFrom.setText(inventory.getValidFrom().toStringFormatted());
        // Valid-to is optional and shown blank when missing, whereas valid-from is formatted
        // without a null check.
        lblValidTo.setText(inventory.getValidTo() == null ? "" : inventory.getValidTo().toStringFormatted());
        lblIsMandatory.setText(getString(inventory.getIsMandatory() ? R.string.yes : R.string.no));
        lblRecurrency.setText(inventory.getRecurrenceMode().getName());
        // When there is no questionnaire id, the "no" string is shown in place of a questionnaire
        // name.
        lblQuestionnaire.setText(inventory.getQuestionnaireId() == null ? getString(R.string.no) : inventory.getQuestionnaire().getName());
        // The counts are computed from the inventory's completion data only when no current
        // activity was found.
        if (currentActivity == null) {

            InventoryComplationData complationData = inventory.getComplationData();

            lblStoresToCheckCount.setText(Integer.toString(complationData.storesToCheck));
            lblCheckedStoresCount.setText(Integer.toString(complationData.checkedStores));
            // The unchecked count is derived: for example, 12 stores to check with 5 checked shows
            // 7.
            lblUncheckedStoresCount.setText(Integer.toString(complationData.storesToCheck - complationData.checkedStores));
        } else {
            grpStoreCounts.setVisibility(View.GONE);
        }

        lblDescription.setText(inventory.getDescription());
    }


    //endregion
}
