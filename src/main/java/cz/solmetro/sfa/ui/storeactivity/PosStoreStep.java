/*
 * Pairs the purpose's active, on-store items of the user's personal store with rows of the pending
 * movement. reload builds the list and fills items missing from the movement with zero amounts,
 * using a transient movement while none is saved. issue checks the stock, writes the amount and
 * refreshes the complaint. The tap dialog calls issue and then always calls reload. Purpose,
 * activity and complaint are all derived from the Args bundle on each call, so with no arguments
 * the fragment behaves as a visit step.
 */
package cz.solmetro.sfa.ui.storeactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.filters.SkuMovementReasonFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.store.SkuStoreItemDetailDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Issue of material from the user's personal store to the customer. As a step of a visit
 * (the scenario's PosIssueFromStoreStep) it issues permanent POS material; inside a customer
 * complaint (Args with the complaint id) it issues compensations for the complaint. The issued
 * amounts are kept in one NEW movement of the activity (personal store to customer store), which
 * finishing the visit sends and proceeds. A tap on a store item sets its amount, a long tap shows
 * the store item.
 */
public class PosStoreStep extends FragmentBase implements IRealizationStep, IUpdateList {

    /**
     * Set only by newInstance; when it is null, getTitle falls back to a fixed string.
     */
    ScenarioStep _step;
    /**
     * Set in onAttach, so every method that reaches the host's activity must run after attach.
     */
    private IActivityProvider _activityProvider;

    private TextView lblTitle;
    private TextView lblTotalPrice;
    private ListView list;
    private SimpleAdapter<SkuMovementItem> _adapter;

    public static PosStoreStep newInstance(ScenarioStep step) {
        PosStoreStep fragment = new PosStoreStep();
        fragment._step = step;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            _activityProvider = (IActivityProvider) context;
        } catch (ClassCastException e) {
            // A host that does not implement IActivityProvider fails at attach, with a message
            // naming the interface.
            throw new ClassCastException(Utils.getMustImplementMessage(context, IActivityProvider.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_pos_store_step, container, false);
        lblTitle = view.findViewById(R.id.lblTitle);
        lblTotalPrice = view.findViewById(R.id.total_price);
        list = view.findViewById(R.id.list);
        list.setEmptyView(view.findViewById(R.id.emptyView));

        list.setOnItemClickListener((parent, v, position, id) -> {
            // Taps do nothing when the activity is missing or read-only, but long taps still open
            // the store item detail.
            if (!isReadOnly()) {
                editAmount(_adapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener((parent, v, position, id) -> {
            SkuStoreItem storeItem = _adapter.getItem(position).getSourceStoreItem();
            if (storeItem == null) {
                // A row without a linked source item leaves the long tap unconsumed.
                return false;
            }
            SkuStoreItemDetailDialog dialog = SkuStoreItemDetailDialog.newInstance(storeItem.getId());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "storeItemDetail");
            return true;
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so amounts and stock changed on other screens show
        // up on return.
        reload();
    }

    /**
     * Rebuilds the list from the store and the pending movement.
     */
    @Override
    public void reload() {
        // Before onCreateView has run, the views are still null, so nothing is rebuilt.
        if (list == null) {
            return;
        }

        SkuStoreItemPurpose purpose = getDao(SkuStoreItemPurpose.class).load(getPurposeId());
        lblTitle.setText(purpose != null ? purpose.getName() : "");

        SkuMovement movement = getPendingMovement();
        if (movement == null) {
            // Nothing issued yet: a transient movement shows the available amounts.
            movement = createMovement();
        }

        List<SkuMovementItem> rows = new ArrayList<>();
        for (SkuStoreItem storeItem : getStoreItems()) {
            SkuMovementItem item = findItem(movement, storeItem);
            if (item == null) {
                // Every store item gets a row. An item not yet in the movement is added with
                // amount 0, so it shows as "0 / available".
                item = movement.addItem(storeItem);
                item.setAmount(SfaDecimal.ZERO);
            }
            rows.add(item);
        }
        // Rows are sorted by SKU name ignoring case, so the order does not depend on the order the
        // store query returns.
        rows.sort(Comparator.comparing(item -> item.getSku().getName(), String.CASE_INSENSITIVE_ORDER));

        _adapter = new SimpleAdapter<>(new ItemsForMovementListItemControl(movement));
        _adapter.setItems(rows);
        list.setAdapter(_adapter);

        // Only active items with a price count, so the zero-amount rows added above leave the
        // total unchanged.
        lblTotalPrice.setText(getString(R.string.sales_issued_total, TextUtils.formatPriceWithCurrency(getIssuedTotal(movement))));
    }

    private void editAmount(final SkuMovementItem item) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The field is pre-filled with the current amount and selected on focus, so typing
        // replaces it.
        input.setText(TextUtils.formatDecimalWithoutSeparator(item.getAmount()));
        input.setSelectAllOnFocus(true);

        new AlertDialog.Builder(getActivity())
                .setTitle(item.getSku().getName())
                .setMessage(R.string.amount)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    try {
                        // A decimal comma becomes a point, so "2,5" is read as 2.5. An empty field
                        // means zero, which takes the item out of the movement.
                        String text = input.getText().toString().trim().replace(',', '.');
                        issue(item.getSourceStoreItem(), text.isEmpty() ? SfaDecimal.ZERO : new SfaDecimal(text));
                    } catch (NumberFormatException e) {
                        // Text that cannot be parsed as a number lands here and shows the "amount
                        // is required" message; nothing is changed.
                        ScreenUtils.showToast(getActivity(), getString(R.string.field_x_is_required, getString(R.string.amount)));
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        ScreenUtils.showToast(getActivity(), getString(R.string.unknown_error, e.getMessage()));
                    }
                    // The list is reloaded after every outcome, including a refused amount, so the
                    // rows always show what is stored.
                    reload();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sets the amount of a store item in the pending movement, which is created (and saved) with
     * the first issued item. An amount over the available stock is refused; zero takes the item out.
     *
     * @return false when the amount was refused
     */
    boolean issue(SkuStoreItem storeItem, SfaDecimal amount) {
        // Negative amounts are clamped to zero rather than refused.
        if (amount.lessThan(SfaDecimal.ZERO)) {
            amount = SfaDecimal.ZERO;
        }

        SkuMovement movement = getPendingMovement();
        if (movement == null) {
            // With no saved movement a zero amount has nothing to take out, so it succeeds without
            // creating a movement.
            if (!amount.moreThan(SfaDecimal.ZERO)) {
                return true;
            }
            movement = createMovement();
            // A movement is saved only when createMovement found a reason; without one, nothing is
            // issued and the call reports a refusal.
            if (movement.getReasonId() == null) {
                ScreenUtils.showToast(getActivity(), R.string.sales_no_issue_reason);
                return false;
            }
            getDao(SkuMovement.class).save(movement);
        }

        // The limit is the actual amount as seen by this movement. For example, with 5 available,
        // entering 6 is refused and the item keeps its old amount.
        if (amount.moreThan(storeItem.getActualAmount(movement))) {
            ScreenUtils.showToast(getActivity(), R.string.sales_amount_over_stock);
            return false;
        }

        SkuMovementItem item = findItem(movement, storeItem);
        if (item == null) {
            item = movement.addItem(storeItem);
        }
        item.setAmount(amount);
        // For example, a unit price of 12.50 and an amount of 4 give 50.00. An item without a unit
        // price gets a null total and adds nothing to getIssuedTotal.
        item.setTotalPrice(item.getPricePerUnit() == null ? null : item.getPricePerUnit().multiply(amount));
        // Zero marks the item Inactive instead of removing it. It drops out of the total, but
        // findItem still finds it for a later change.
        item.setState(amount.moreThan(SfaDecimal.ZERO) ? EntityState.Active : EntityState.Inactive);
        item.save();

        CustomerComplaint complaint = getComplaint();
        // After each saved change the complaint is updated from its compensations; a visit step
        // has no complaint and skips this.
        if (complaint != null) {
            complaint.updateByCompensations();
        }
        return true;
    }

    /**
     * Sum of the issued items' prices.
     */
    static SfaDecimal getIssuedTotal(SkuMovement movement) {
        // For example, active items priced 50.00 and 20.00 plus an inactive one give 70.00.
        SfaDecimal total = SfaDecimal.ZERO;
        for (SkuMovementItem item : movement.getItems()) {
            if (item.getState() == EntityState.Active && item.getTotalPrice() != null) {
                total = total.add(item.getTotalPrice());
            }
        }
        return total;
    }

    private static SkuMovementItem findItem(SkuMovement movement, SkuStoreItem storeItem) {
        for (SkuMovementItem item : movement.getItems()) {
            // Matching is by source store item id, and the first match is returned, so each store
            // item maps to one row.
            if (storeItem.getId().equals(item.getSourceStoreItemId())) {
                return item;
            }
        }
        return null;
    }

    private List<SkuStoreItem> getStoreItems() {
        // When the current user has no personal store, the list is empty.
        SkuStore store = SkuStore.getUserStore(User.getCurrentId());
        if (store == null) {
            return new ArrayList<>();
        }

        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.SkuStoreId = store.getId();
        filter.PurposeId = getPurposeId();
        filter.State = EntityState.Active;
        filter.IsOnStore = true;
        return getDao(SkuStoreItem.class).getByFilter(filter);
    }

    /**
     * The NEW movement of this activity, purpose and complaint (none for a visit), or null.
     */
    private SkuMovement getPendingMovement() {
        SkuMovementFilter filter = new SkuMovementFilter();
        filter.CreatedInActivityId = getActivitySfa().getId();
        filter.Type = SkuMovementType.MOVEMENT;
        filter.State = SkuMovementState.NEW;
        filter.PurposeId = getPurposeId();

        UUID complaintId = new Args(getArguments()).customerComplaintId();
        for (SkuMovement movement : getDao(SkuMovement.class).getByFilter(filter)) {
            // A visit step takes only movements without a parent, and a complaint step only the
            // movement whose parent is that complaint, so the two never share a movement.
            if (complaintId == null ? movement.getParentId() == null : complaintId.equals(movement.getParentId())) {
                return movement;
            }
        }
        return null;
    }

    private SkuMovement createMovement() {
        // The movement is only built here; it is saved in issue when the first amount is issued.
        SkuMovement movement = SkuMovement.createInstance(getActivitySfa(), getDao(SkuStoreItemPurpose.class).load(getPurposeId()), false);

        SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
        filter.state = EntityState.Active;
        filter.PurposeId = getPurposeId();
        // Only non-cancelling reasons for moves from a personal store to a customer store of this
        // purpose qualify. The first one returned is used, and when there is none the movement
        // stays without a reason.
        filter.SourceStoreTypeId = CatalogContainer.SkuStoreTypes.PERSONAL;
        filter.TargetStoreTypeId = CatalogContainer.SkuStoreTypes.CUSTOMER;
        filter.IsCanceling = false;
        List<SkuMovementReason> reasons = getDao(SkuMovementReason.class).getByFilter(filter);
        if (!reasons.isEmpty()) {
            movement.setReason(reasons.get(0));
        }

        CustomerComplaint complaint = getComplaint();
        if (complaint != null) {
            // This parent link is what getPendingMovement later matches on to find the complaint's
            // movement.
            movement.setParent(complaint);
        }
        return movement;
    }

    /**
     * Compensations for a complaint, permanent POS material in a visit.
     */
    private UUID getPurposeId() {
        return new Args(getArguments()).customerComplaintId() != null
                ? CatalogContainer.SkuStoreItemPurposes.ForCompensation
                : CatalogContainer.SkuStoreItemPurposes.PermanentPOS;
    }

    private CustomerComplaint getComplaint() {
        UUID complaintId = new Args(getArguments()).customerComplaintId();
        return complaintId == null ? null : getDao(CustomerComplaint.class).load(complaintId);
    }

    /**
     * A complaint's compensations belong to the activity it was created in; a visit step uses the
     * host's activity.
     */
    private ActivitySfa getActivitySfa() {
        CustomerComplaint complaint = getComplaint();
        // Either source may return null, and isReadOnly treats a missing activity as read-only.
        return complaint != null ? complaint.getCreatedInActivity() : _activityProvider.getActivitySfa();
    }

    private boolean isReadOnly() {
        ActivitySfa activity = getActivitySfa();
        return activity == null || activity.isReadOnlyRealization();
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public String getTitle(Context context) {
        return _step != null ? _step.getName() : context.getString(R.string.sales_issue_from_store);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_material_picking_white;
    }

    @Override
    public boolean canLeave() {
        // This step never blocks leaving, display or the next steps.
        return true;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    /**
     * Empty when the personal store holds nothing of the purpose to issue.
     */
    @Override
    public boolean isEmpty(ActivitySfa activitySfa) {
        SkuStore store = SkuStore.getUserStore(User.getCurrentId());
        if (store == null) {
            return true;
        }
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.SkuStoreId = store.getId();
        // The check always uses the PermanentPOS purpose, whatever the arguments hold.
        filter.PurposeId = CatalogContainer.SkuStoreItemPurposes.PermanentPOS;
        filter.State = EntityState.Active;
        filter.IsOnStore = true;
        return getDao(SkuStoreItem.class).getByFilter(filter).isEmpty();
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        // The step has no count of mandatory tasks and no finish validation.
        return null;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    /**
     * Empty because issue already saves each amount as it is entered.
     */
    @Override
    public void save(IRealizationActivity realizationActivity) {
    }

    public static class Args implements BundleEx {
        /**
         * Key under which the complaint id is stored in the fragment arguments.
         */
        private final static String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.storeactivity.PosStoreStep.Args.CustomerComplaintId";

        private final Bundle args;

        public Args(UUID customerComplaintId) {
            this(new Bundle());
            // A null id may be stored; customerComplaintId then reads null, exactly as for a visit
            // step.
            args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
        }

        public Args(Bundle bundle) {
            args = bundle;
        }

        /**
         * Null for a visit step, which has no arguments.
         */
        public UUID customerComplaintId() {
            // args is null when the fragment was given no arguments.
            return args == null ? null : (UUID) args.getSerializable(CUSTOMER_COMPLAINT_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
