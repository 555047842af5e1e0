/*
 * Lists the compensation discounts of one activity and shows totals against the customer's current
 * compensation account, acting as a realization step that never blocks navigation or validation.
 * onAttach takes the host as an activity provider and resolves the account id. onCreateView
 * chooses the layout from an optional customer complaint id in the arguments, onViewCreated builds
 * the list with edit and remove actions, and onResume refills the list and totals. Through
 * getActivitySfa, that complaint id decides whether data comes from the host's activity or from
 * the activity the complaint was created in.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerCompensationAccount;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerCompensationDiscountReason;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.CustomerCompensationDiscountReasonFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class CustomerCompensationDiscountStep extends FragmentBase implements IRealizationStep {
    private FloatingActionButton fab;

    /**
     * Set only through newInstance; when it is null, getTitle falls back to the generic
     * compensation string.
     */
    ScenarioStep _step;
    private IActivityProvider _activityProvider;
    private TextView _compensationAccount, _totalDiscounts, _totalCompensation, _totalBalance;
    private ListView _discounts;
    private EnhancedListAdapter<CustomerCompensationDiscount> _adapter;
    /**
     * Null when the customer has no current compensation account; updateList then returns early
     * and addDiscount refuses to start.
     */
    private UUID _accountId;

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    /**
     * The step is kept in a field rather than in the arguments bundle, so a fragment created
     * without this factory has a null step and shows the default title.
     */
    public static CustomerCompensationDiscountStep newInstance(ScenarioStep step) {
        CustomerCompensationDiscountStep fragment = new CustomerCompensationDiscountStep();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The account id always comes from the provider's activity, not from getActivitySfa,
            // so complaint mode still uses the host customer's account. A host that does not
            // implement the interface fails with a message naming IRealizationActivity.
            _activityProvider = (IActivityProvider) context;
            _accountId = EntityUtils.getNullableId(_activityProvider.getActivitySfa().getCustomer().getActualCustomerCompensationAccount());
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        Args arg = new Args(getArguments());

        // A complaint id in the arguments selects the fragment layout; without one the step layout
        // is used.
        if (arg.customerComplaintId() != null) {
            view = inflater.inflate(R.layout.customer_compensation_discount_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.customer_compensation_discount_step, container, false);
        }

        _discounts = view.findViewById(R.id.discounts);
        _compensationAccount = view.findViewById(R.id.compensation_account);

        // Without an account a toast names the customer and the balance label is left unset;
        // otherwise the loaded account's actual balance is shown.
        if (_accountId == null) {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_compensation_account_for_this_customer, _activityProvider.getActivitySfa().getCustomer().getName()));
        } else {
            CustomerCompensationAccount account = getDao(CustomerCompensationAccount.class).load(_accountId);
            _compensationAccount.setText(getString(R.string.current_account_balance_label) + " " + TextUtils.formatPriceWithCurrency(account.getActualBalance()));
        }

        _totalDiscounts = view.findViewById(R.id.total_discounts);
        _totalCompensation = view.findViewById(R.id.total_compensation);
        _totalBalance = view.findViewById(R.id.total_balance);

        fab = view.findViewById(R.id.fab);

        // The button may be absent from one of the layouts. It is hidden in complaint mode, in
        // read-only realization, or when issue changes are not allowed.
        if (fab != null) {

            if (arg.customerComplaintId() != null || getActivitySfa().isReadOnlyRealization() || getActivitySfa().isAllowedChangeOfIssues() == false) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(view1 -> addDiscount());
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes discounts added in DiscountSkuActivity appear after
        // returning from it.
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The edit action is visible unless the realization is read-only and opens
        // DiscountSkuDetailFragment for the activity id under the tag editDetail. The remove
        // action is also hidden when the discount's owner type equals the server type of
        // CustomerComplaint, so only discounts with a null or different owner type can be removed
        // here.
        _adapter = new SimpleAdapter<>(new StandardListItemControl<>(new DefaultActionBarPreparedListItemControl(new CustomerCompensationDiscountListItemControl()), () -> _discounts, new IterableOf<>(new EditListItemAction<>(this::getActivity, (CustomerCompensationDiscount discount) -> !getActivitySfa().isReadOnlyRealization() ? new ControlState.Enabled() : new ControlState.Gone(), discount -> DiscountSkuDetailFragment.newInstance(getActivitySfa().getId(),discount).show(getChildFragmentManager(), "editDetail"))), new IterableOf<>(new RemoveListItemAction<>(this::getActivity, (CustomerCompensationDiscount discountItem) -> (!getActivitySfa().isReadOnlyRealization() && (discountItem.getOwnerType() == null || !discountItem.getOwnerType().equals(SfaApp.getInstance().getServerType(CustomerComplaint.class)))) ? new ControlState.Enabled() : new ControlState.Gone(), (discountItem) -> {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_confirmation_default_title)
                    .setMessage(R.string.delete_confirmation)
                    .setPositiveButton(R.string.delete_confirmation_positive, (dialog, which) -> {
                        // Deletion cleans the entity and saves it instead of calling a delete.
                        // Clearing the checked position afterwards avoids a selection pointing at
                        // a row that may no longer exist.
                        discountItem.clean();
                        SfaApp.getInstance().getDao(CustomerCompensationDiscount.class).save(discountItem);
                        _discounts.setItemChecked(ListView.INVALID_POSITION, true);
                        updateList();
                    })
                    .setNegativeButton(R.string.delete_confirmation_negative, (dialog, which) -> {
                    })
                    .show();
        }))));
        // In single-choice mode, a click only tells the adapter to rebind, so rows redraw for the
        // new checked position.
        _discounts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _discounts.setDrawSelectorOnTop(true);
        _discounts.setAdapter(_adapter);
        _discounts.setOnItemClickListener((parent, view1, position, id) -> {
            _adapter.notifyDataSetChanged();
        });

    }

    /**
     * Needs _adapter from onViewCreated. When there is no account it returns before touching the
     * adapter or labels, so the totals keep their layout text.
     */
    public void updateList() {
        if (_accountId == null) {
            return;
        }

        Args arg = new Args(getArguments());

        UUID customerComplaintId = arg.customerComplaintId();

        // The same complaint id filters both the items and the discount total, so the list and its
        // totals match.
        _adapter.setItems(getActivitySfa().getDiscountItems(true, customerComplaintId));
        _adapter.notifyDataSetChanged();

        // The record count is taken from the adapter after setItems, so it reflects exactly the
        // rows displayed.
        _totalCompensation.setText(getString(R.string.total_records_count_label) + " " + String.valueOf(_adapter.getCount()));
        _totalDiscounts.setText(getString(R.string.total_discount_label) + " " + TextUtils.formatPriceWithCurrency(getActivitySfa().getTotalDiscount(customerComplaintId)));
        CustomerCompensationAccount account = getDao(CustomerCompensationAccount.class).load(_accountId);
        // The projected balance is the account balance plus the activity's visit balance; for
        // example 1000 and -150 give 850.
        _totalBalance.setText(getString(R.string.account_balance_after_discount) + " " + TextUtils.formatPriceWithCurrency(account.getActualBalance().add(getActivitySfa().getVisitBalance())));
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public void save(IRealizationActivity activity) {

    }

    @Override
    public Fragment createFragment() {
        // The step object and the shown fragment are the same instance.
        return this;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return _step != null ? _step.getName() : context.getString(R.string.compensation);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_money_coins;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        // Null means no mandatory task count is reported for this step.
        return null;
    }

    private void addDiscount() {
        // The check for at least one discount reason allowed in manual discounts runs before the
        // account check, so its toast wins when both fail.
        CustomerCompensationDiscountReasonFilter filter = new CustomerCompensationDiscountReasonFilter();
        filter.isAllowedInManualDiscount = true;

        if (SfaApp.getInstance().getDao(CustomerCompensationDiscountReason.class).getByFilter(filter).isEmpty()) {
            ScreenUtils.showToast(getActivity(), "Nelze p\u0159idat slevu nebo\u0165 nejsou definovan\u00e9 \u017e\u00e1dn\u00e9 d\u016fvody slevy");
            return;
        }

        if (_accountId == null) {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_compensation_account_for_this_customer, getActivitySfa().getCustomer().getName()));
            return;
        }

        // The activity id goes as a string extra under the key DiscountSkuActivity reads.
        Intent intent = new Intent(getActivity(), DiscountSkuActivity.class);
        intent.putExtra("cz.solmetro.sfa.ui.customercompensation.DiscountSkuActivity.ActivityUid", getActivitySfa().getId().toString());
        startActivityForResult(intent, 6);
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    /**
     * Wraps the arguments bundle. customerComplaintId returns null when the bundle is null or
     * lacks the key, so a fragment made by newInstance without arguments behaves as an activity
     * step.
     */
    public static class Args implements BundleEx {
        private final static String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercompensation.CustomerCompensationDiscountStep.Args.CustomerComplaintId";

        private final Bundle args;

        /**
         * A null id is stored as a null entry and reads back as null.
         */
        public Args(UUID customerComplaintId) {
            this(new Bundle());
            args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
        }

        public Args(Bundle bundle) {
            args = bundle;
        }

        public UUID customerComplaintId() {
            return args == null ? null : (UUID) args.getSerializable(CUSTOMER_COMPLAINT_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

    /**
     * The arguments are re-read on every call. In complaint mode the complaint is loaded through
     * the DAO each time and its creating activity is returned.
     */
    private ActivitySfa getActivitySfa() {
        Args arg = new Args(getArguments());

        UUID customerComplaintId = arg.customerComplaintId();

        if (customerComplaintId == null) {
            return _activityProvider.getActivitySfa();
        }

        return getDao(CustomerComplaint.class).load(customerComplaintId).getCreatedInActivity();
    }

}
