/*
 * Lets the user pick an active cancellation reason from a single-choice dialog and reports the
 * choice to a Listener. newInstance checks the target and puts the tenant id into the arguments.
 * onCreateDialog turns that id back into a tenant, loads that tenant's reasons in Active state and
 * lists them by name. A tap dismisses the dialog and passes the reason to the target fragment, or
 * to the hosting activity when there is no target.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityCancelationReason;
import cz.solmetro.sfa.filters.ActivityCancelationReasonFilter;

import java.util.List;
import java.util.UUID;

public class ActivityCancelationDialog extends DialogFragmentBase {

    private static final String ARG_TENANT_ID = "cz.solmetro.sfa.ui.activity.ActivityCancelationDialog.tenantId";

    private ITenant _tenant;

    public ActivityCancelationDialog() {
    }

    public static ActivityCancelationDialog newInstance(Fragment target, ITenant tenant) {
        // A null target is allowed. The host activity must then implement Listener, and that is
        // checked only by the cast in getTarget when an item is chosen.
        if (target != null && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        }

        ActivityCancelationDialog fragment = new ActivityCancelationDialog();
        fragment.setTargetFragment(target, 0);
        // The tenant's id goes into the arguments, so a recreated dialog queries the same tenant's
        // reasons.
        Bundle args = new Bundle();
        // tenant must be non-null, because its id is read here.
        args.putSerializable(ARG_TENANT_ID, tenant.getId());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ActivityCancelationReasonFilter filter = new ActivityCancelationReasonFilter();
        filter.state = EntityState.Active;
        _tenant = SfaApp.getTenant((UUID) getArguments().getSerializable(ARG_TENANT_ID));

        final List<ActivityCancelationReason> list = SfaApp.getInstance()
                .getDao(ActivityCancelationReason.class)
                .getByFilter(filter, _tenant);
        // With no reasons the toast appears, but the dialog is still built and opens with an empty
        // list.
        if (list.size() == 0) {
            ScreenUtils.showToast(getContext(), "No ActivityCancelationReason found!");
        }

        SimpleEntityAdapter<ActivityCancelationReason> adapter =
                new SimpleEntityAdapter<ActivityCancelationReason>(
                        getActivity(),
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        android.R.layout.simple_list_item_1,
                        list);
        adapter.setFormatter(new DefaultNameFormatter<ActivityCancelationReason>());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_cancellation_reason);
        // -1 as the checked item means no reason is preselected.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                dialog.dismiss();
                // choice is the tapped position, which is mapped back to the reason entity through
                // the adapter.
                ActivityCancelationReason selectedActivityCancelationReason = adapter.getItem(choice);
                getTarget().onActivityCancelationReasonSelect(ActivityCancelationDialog.this, selectedActivityCancelationReason.getId(), selectedActivityCancelationReason);
            }
        });

        return builder.create();
    }

    private Listener getTarget() {
        // An activity or target that does not implement Listener makes this cast throw
        // ClassCastException.
        return getTargetFragment() == null ?
                (Listener) getActivity() : (Listener) getTargetFragment();
    }

    public interface Listener {
        void onActivityCancelationReasonSelect(ActivityCancelationDialog dialog, UUID id, ActivityCancelationReason value);
    }
}
