/*
 * Shows totals for an activity's discounts: how many discount items there are, their summed
 * pieces, the total discount, the customer's current compensation balance, and that balance plus
 * the visit balance. newInstance stores the activity id both in the field and in the arguments
 * Bundle. onCreateView reads the id back from the arguments when the field is null, which happens
 * when the system recreates the fragment. updateControls is public so the host can refresh the
 * labels, but it must run only after onCreateView has bound them.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;

import java.util.List;
import java.util.UUID;

/**
 * Summary of the activity's discounts. It is created through newInstance, which keeps the activity
 * id in arguments.
 */
public class DiscountSkuOverviewFragment extends FragmentBase {
    private TextView lblDataTotalCount;
    private TextView lblDataUniqueSkusCount;
    private TextView lblDataTotalDiscount;
    private TextView lblDataCurrentAccountBalance;
    private TextView lblDataAccountBalanceAfterDiscount;
    private UUID _activityId;
    /**
     * Bundle key under which newInstance stores the activity id.
     */
    private static final String ARG_ACTIVITY_ID = "activityId";

    public static DiscountSkuOverviewFragment newInstance(final UUID activityId) {
        final DiscountSkuOverviewFragment instance = new DiscountSkuOverviewFragment();
        instance._activityId = activityId;
        final Bundle args = new Bundle();
        args.putSerializable(ARG_ACTIVITY_ID, activityId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.discount_overview_fragment, container, false);
        lblDataTotalCount = (TextView) view.findViewById(R.id.lblDataTotalCount);
        lblDataUniqueSkusCount = (TextView) view.findViewById(R.id.lblDataUniqueSkusCount);
        lblDataTotalDiscount = (TextView) view.findViewById(R.id.lblDataTotalDiscount);
        lblDataCurrentAccountBalance = (TextView) view.findViewById(R.id.lblDataCurrentAccountBalance);
        lblDataAccountBalanceAfterDiscount = (TextView) view.findViewById(R.id.lblDataAccountBalanceAfterDiscount);
        // A fragment rebuilt by the system loses the field but keeps its arguments, so the id is
        // read back from there.
        if (_activityId == null && getArguments() != null) {
            _activityId = (UUID) getArguments().getSerializable(ARG_ACTIVITY_ID);
        }
        updateControls();
        return view;
    }


    public void updateControls() {
        // Without an activity id the labels are left unset.
        if (_activityId != null) {
            final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
            // Counts items and sums pieces: discounts of 3 and 2 pieces put 2 in the total-count
            // label and 5 in lblDataUniqueSkusCount.
            List<CustomerCompensationDiscount> discounts = activity.getDiscountItems(true);
            int totalPieces = 0;
            for (CustomerCompensationDiscount discount :
                    discounts) {
                totalPieces += discount.getPcsInDiscount();
            }

            lblDataTotalCount.setText(String.valueOf(discounts.size()));
            lblDataUniqueSkusCount.setText(String.valueOf(totalPieces));
            lblDataTotalDiscount.setText(TextUtils.formatPrice(activity.getTotalDiscount()));

            lblDataCurrentAccountBalance.setText(TextUtils.formatPrice(activity.getCustomer().getActualCustomerCompensationAccount().getActualBalance()));
            // Adds the visit balance to the current balance with SfaDecimal.add; for example, a
            // balance of 100 and a visit balance of 25 show 125.
            lblDataAccountBalanceAfterDiscount.setText(TextUtils.formatPrice(activity.getCustomer().getActualCustomerCompensationAccount().getActualBalance().add(activity.getVisitBalance())));
        }
    }
}
