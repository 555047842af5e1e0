/*
 * Shows a dialog of totals over the activities held by a list adapter: the count of non-cancelled
 * activities, how many of them are visits, their orders, their prices without and with VAT, and
 * their pieces. onCreateDialog inflates the layout, binds the six text views, fills them through
 * updateSummary, and then wraps the view in an AlertDialog with one OK button. The adapter comes
 * only from newInstance. updateSummary is public but writes to the bound views, so it may run only
 * after onCreateDialog has called findViews.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;

public class ActivitiesSummaryDialogFragment extends DialogFragmentBase {

    private TextView summary_activities;
    private TextView summary_visits;
    private TextView summary_orders;
    private TextView lblPriceWithoutVAT;
    private TextView lblPriceWithVAT;
    private TextView summary_pcs;
    private ActivityListAdapter _activityAdapter;

    public ActivitiesSummaryDialogFragment() {
    }

    public static ActivitiesSummaryDialogFragment newInstance(Fragment target, ActivityListAdapter activityAdapter) {
        ActivitiesSummaryDialogFragment fragment = new ActivitiesSummaryDialogFragment();

        // The adapter is held only in a field, not in arguments, so a fragment rebuilt by the
        // system after recreation has a null adapter and updateSummary leaves the totals unset.
        fragment._activityAdapter = activityAdapter;
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order matters: findViews must bind the text views before updateForm, or
        // updateSummary would write through null fields.
        View root = createView();
        findViews(root);
        updateForm();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.activities_summary);
        builder.setView(root);
        // A null listener means OK only dismisses the dialog, with no callback to the target.
        builder.setPositiveButton(R.string.ok, null);

        return builder.create();
    }

    private View createView() {
        return ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activities_summary_fragment, null);
    }

    private void findViews(View root) {
        this.summary_activities = (TextView) root.findViewById(R.id.summary_activities);
        this.summary_visits = (TextView) root.findViewById(R.id.summary_visits);
        this.summary_orders = (TextView) root.findViewById(R.id.summary_orders);
        this.lblPriceWithoutVAT = (TextView) root.findViewById(R.id.lblPriceWithoutVAT);
        this.lblPriceWithVAT = (TextView) root.findViewById(R.id.lblPriceWithVAT);
        this.summary_pcs = (TextView) root.findViewById(R.id.summary_pcs);
    }

    private void updateForm() {
        updateSummary();
    }

    public void updateSummary() {
        // With no adapter, the views keep whatever text the layout gives them.
        if (this._activityAdapter == null) {
            return;
        }
        int activities = 0;
        double includeVAT = 0;
        double withoutVAT = 0;
        int pcs = 0;
        int visits = 0;
        int orders = 0;

        // Cancelled activities add to none of the totals. For example, a cancelled visit, a
        // realized visit with ordersCnt 2 and an activity of another type with ordersCnt 1 give
        // activities 2, visits 1, orders 3.
        for (ActivitySfaListData item : this._activityAdapter.getActivities()) {
            // equals is called on item.state and item.typeId, so both must be non-null for every
            // item.
            if (!item.state.equals(ActivityState.CANCELLED)) {
                activities += 1;
                if (item.typeId.equals(CatalogContainer.ActivityTypes.VISIT)) {
                    visits += 1;
                }
                orders += item.ordersCnt;
                withoutVAT += item.totalPriceWithoutVAT;
                includeVAT += item.totalPriceWithVAT;
                pcs += item.totalPcs;
            }
        }

        // Each label is a string resource joined directly to the number, so any space or colon
        // between them has to come from the resource itself.
        summary_activities.setText(getActivity().getString(R.string.activities_summary_activities) + activities);
        summary_visits.setText(getActivity().getString(R.string.activities_summary_visits) + visits);
        summary_orders.setText(getActivity().getString(R.string.activities_summary_orders) + Integer.toString(orders));
        // The price lines add ": " after the label and format the sums through
        // TextUtils.formatPriceWithCurrency.
        lblPriceWithoutVAT.setText(getActivity().getString(R.string.without_vat_abbrev) + ": " + TextUtils.formatPriceWithCurrency(withoutVAT));
        lblPriceWithVAT.setText(getActivity().getString(R.string.include_vat) + ": " + TextUtils.formatPriceWithCurrency(includeVAT));
        summary_pcs.setText(getActivity().getString(R.string.activities_summary_pcs) + Integer.toString(pcs));
    }
}
