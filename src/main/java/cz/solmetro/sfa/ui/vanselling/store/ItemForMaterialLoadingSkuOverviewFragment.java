/*
 * Shows a summary of one stored SKU movement: its item count, its total price and, when its visit
 * activity can be found, the customer's compensation account balance now and after the visit
 * balance is added. Only the two ids travel in the fragment arguments. onActivityCreated loads the
 * movement and the activity again from their DAOs, so the figures show what was last saved.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.SkuMovement;

import java.util.UUID;

public class ItemForMaterialLoadingSkuOverviewFragment extends FragmentBase {

    /**
     * The keys carry the full class name, which keeps them apart from keys other classes put in
     * the same bundle.
     */
    private static final String ARG_ACTIVITY_ID = "cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingSkuOverviewFragment.activityId";
    private static final String ARG_MOVEMENT_ID = "cz.solmetro.sfa.ui.vanselling.store.ItemForMaterialLoadingSkuOverviewFragment.movementId";

    private UUID _activityId;
    private SkuMovement _movement;

    /**
     * The activity id and the movement id go into the arguments, so a fragment recreated from
     * saved state shows the same movement; the movement is loaded by its id, as the host saved it
     * before the item picker opened.
     */
    public static ItemForMaterialLoadingSkuOverviewFragment newInstance(UUID activityId, SkuMovement movement) {
        ItemForMaterialLoadingSkuOverviewFragment fragment = new ItemForMaterialLoadingSkuOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACTIVITY_ID, activityId);
        args.putSerializable(ARG_MOVEMENT_ID, movement.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @IView
    private TextView lblDataTotalCount;
    @IView
    private TextView lblDataTotalPrice;
    @IView
    private TextView lblDataCurrentAccountBalance;
    @IView
    private TextView lblDataAccountBalanceAfterDiscount;

    @IView
    private View pnlCurrentAccountBalance;
    @IView
    private View pnlAccountBalanceAfterDiscount;

    @Override
    protected int getLayoutResId() {
        return R.layout.item_for_movement_overview_fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _activityId = (UUID) getArguments().getSerializable(ARG_ACTIVITY_ID);
        // Only the id is in the arguments, so the movement must already be saved when this
        // fragment is shown.
        _movement = getDao(SkuMovement.class).load((UUID) getArguments().getSerializable(ARG_MOVEMENT_ID));
        ActivitySfa visitActivity = getDao(ActivitySfa.class).load(this._activityId);

        // Counts every entry getItems returns and does not filter on amount or state.
        lblDataTotalCount.setText(String.valueOf(_movement.getItems().size()));
        lblDataTotalPrice.setText(TextUtils.formatPrice(_movement.getTotalPrice()));

        if (visitActivity != null) {
            lblDataCurrentAccountBalance.setText(TextUtils.formatPrice(visitActivity.getCustomer().getActualCustomerCompensationAccount().getActualBalance()));
            // The balance after discount is the current balance plus the visit balance. For
            // example, a balance of 100 and a visit balance of -30 show 70.
            lblDataAccountBalanceAfterDiscount.setText(TextUtils.formatPrice(visitActivity.getCustomer().getActualCustomerCompensationAccount().getActualBalance().add(visitActivity.getVisitBalance())));
        } else {
            // With no visit activity there is no customer to read balances from, so both balance
            // rows are hidden rather than left blank.
            pnlCurrentAccountBalance.setVisibility(View.GONE);
            pnlAccountBalanceAfterDiscount.setVisibility(View.GONE);
        }
    }
}
