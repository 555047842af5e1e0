/*
 * Shows, as one realization step of a field activity, the orders of that activity's customer, and
 * lets the user create, view, edit, copy and cancel them. onAttach takes the host as
 * IRealizationActivity, onCreateView builds the list and the add button, onViewCreated sets the
 * adapter, and onResume refills it through updateList, in that order. Rows are sorted so the
 * current activity's orders come first, newest first in each group. The same fragment answers the
 * host's step queries: validation counts this activity's NEW orders and reports them as an error,
 * or as a warning when SfaConfig allows finishing with unconfirmed orders.
 */
package cz.solmetro.sfa.ui.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.CustomerOrderListData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.filters.OrderFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Acts both as the visible page and as the IRealizationStep object itself, which is why
 * createFragment returns this instance.
 */
public class OrderFragment extends FragmentBase implements IRealizationStep, ConfirmationDialogFragment.Listener {
    /**
     * Held only in a field, not in the arguments bundle, so it is null whenever the fragment is
     * built without newInstance; getTitle and preventNextSteps both fall back on that null.
     */
    ScenarioStep _step;

    private ListView _orders;
    /**
     * Set in onAttach and read by almost every other method, so none of them may run before the
     * fragment is attached.
     */
    private IRealizationActivity _realizationActivity;
    private FloatingActionButton fab;

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    public static OrderFragment newInstance(ScenarioStep step){
        OrderFragment fragment = new OrderFragment();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at once, with a message naming the
        // required interface instead of a bare cast error.
        try {
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context,  IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.orders_step, container, false);
        _orders = (ListView) root.findViewById(R.id.orders);
        _orders.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _orders.setDrawSelectorOnTop(true);
        // The click only makes the adapter redraw its rows; the checked row itself is tracked by
        // the ListView's single choice mode.
        _orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EnhancedListAdapter) _orders.getAdapter()).notifyDataSetChanged();
            }
        });

        fab = root.findViewById(R.id.fab);
        // The layout may lack a button. Where present, it works only if the realization is
        // editable and the user may create orders in the activity's area; otherwise it is hidden.
        if (fab != null) {
            if (!(_realizationActivity.getActivitySfa().isReadOnlyRealization())
                    && User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, _realizationActivity.getActivitySfa().getAreaId())) {
                fab.setOnClickListener(v -> addOrder());
            } else {
                fab.setVisibility(View.GONE);
            }
        }

        return root;
    }

    /**
     * After a yes, the new order gets the first type allowed for the customer. With no allowed
     * type, an info dialog is shown and nothing is created. Any exception is logged and turned
     * into a generic error dialog.
     */
    private void addOrder() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_order)
                .setMessage(R.string.new_order_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            OrderType type = null;

                            // An empty allowed-type list leaves type null, which leads to the
                            // no-type message below.
                            if(Order.getAllowedTypes(_realizationActivity.getActivitySfa().getCustomer()).size() > 0){
                                type = Order.getAllowedTypes(_realizationActivity.getActivitySfa().getCustomer()).get(0);
                            }

                            if (type == null) {
                                InformationDialog.newInstance(getString(R.string.new_order), getString(R.string.no_type_for_new_order_error), null).show(getFragmentManager(), "info");
                            } else {
                                // The order is created through the activity, so it belongs to it
                                // and is listed first and editable when the list reloads.
                                Order order = _realizationActivity.getActivitySfa().createOrder(type);

                                openOrderEditor(order.getId());
                            }
                        } catch (Exception e) {
                            LogMessage.logException(e);
                            InformationDialog.newInstance(getString(R.string.order), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // NOP
                    }
                })
                .show();
    }

    /**
     * Reloading on every resume shows orders changed in OrderEditActivity as soon as the user
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * The order id and the activity id go as serializable extras under these exact keys; the
     * editor has to read the same keys.
     */
    public void openOrderEditor(UUID orderId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("cz.solmetro.sfa.ui.order.OrderEditActivity.OrderId", orderId);
        arguments.putSerializable("activity_id", _realizationActivity.getActivitySfa().getId());

        Intent intent = new Intent(getActivity(), OrderEditActivity.class);
        intent.putExtras(arguments);
        getActivity().startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The row actions are built on fixed rules. Detail is hidden exactly when Edit is shown,
        // that is when the realization is editable and the order belongs to the current activity,
        // so each row offers one of the two. Copy ignores which activity owns the order and needs
        // only an editable realization and the create permission in the area. Remove follows the
        // same rule as Edit and sits in a separate action group.
        _orders.setAdapter(new SimpleAdapter<>(new StandardListItemControl<>(
                new OrderListItemControl(getContext(), false),
                () -> _orders,
                new IterableOf(new ListItemControl[]{
                        new DetailListItemAction<CustomerOrderListData>(
                                this::getActivity,
                                (data) -> (!(_realizationActivity.getIsReadOnly())) && _realizationActivity.getActivitySfa().getId().equals(data.activityId) ? new ControlState.Gone() : new ControlState.Enabled(),
                                (data) -> {
                                    // Large layouts show the detail as a dialog; other devices
                                    // open DetailActivity with the order id and the provider class
                                    // that builds its detail pages.
                                    if (getResources().getBoolean(R.bool.large_layout)){
                                        OrderDetailDialog.newInstance(this, data.orderId).show(getFragmentManager(), "detail");
                                    }else {

                                        Bundle arguments = new Bundle();
                                        arguments.putSerializable("id", data.getOrder().getId());
                                        arguments.putSerializable("detail", OrderDetailFragmentProvider.class);

                                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                                        intent.putExtras(arguments);
                                        startActivity(intent);
                                    }
                                }),
                        new EditListItemAction<CustomerOrderListData>(
                                this::getActivity,
                                (data) -> (!(_realizationActivity.getIsReadOnly())) && _realizationActivity.getActivitySfa().getId().equals(data.activityId) ? new ControlState.Enabled() : new ControlState.Gone(),
                                (data) -> openOrderEditor(data.orderId)),
                        new StandardListItemAction<CustomerOrderListData>(
                                this::getActivity,
                                R.drawable.ic_copy,
                                R.string.order_copy,
                                (data) -> (!(_realizationActivity.getIsReadOnly())) && User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE, _realizationActivity.getActivitySfa().getAreaId()) ? new ControlState.Enabled() : new ControlState.Gone(),
                                (data) -> new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.order_copy)
                                        .setMessage(R.string.order_copy_confirmation)
                                        .setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                                            try {
                                                // The order is loaded fresh from the DAO, not taken
                                                // from the list row. A transfer order may be copied
                                                // only if the customer allows transfer orders.
                                                // Otherwise createCopy attaches the copy to the
                                                // current activity and its id opens the editor.
                                                Order order  = SfaApp.getInstance().getDao(Order.class).load(data.orderId);

                                                if (order.getTypeId().equals(OrderType.TransferTypeUid) && !_realizationActivity.getActivitySfa().getCustomer().getIsTransferOrderAllowed()) {
                                                    InformationDialog.newInstance(getString(R.string.order_copy), getString(R.string.no_type_for_new_order_error), null).show(getFragmentManager(), "info");
                                                } else {
                                                    openOrderEditor(order.createCopy(_realizationActivity.getActivitySfa()));
                                                }
                                            } catch (Exception e) {
                                                LogMessage.logException(e);
                                                InformationDialog.newInstance(getString(R.string.order_copy), getString(R.string.unknown_error), null).show(getFragmentManager(), "info");
                                            }
                                        })
                                        .setNegativeButton(R.string.no, null).show()
                        )}),
                new IterableOf(new ListItemControl[]{
                        new RemoveListItemAction<CustomerOrderListData>(
                                this::getActivity,
                                (data) -> (!(_realizationActivity.getIsReadOnly())) && _realizationActivity.getActivitySfa().getId().equals(data.activityId) ? new ControlState.Enabled() : new ControlState.Gone(),
                                (data) -> ConfirmationDialogFragment.
                                        newDeleteRecordDialogInstance(
                                                OrderFragment.this, data.orderId,
                                                null,
                                                getString(R.string.order) + " " +
                                                        SimpleDateFormat.getDateInstance().format(data.date.toDate()) + " - " + data.typeName)
                                        .show(getParentFragmentManager(), "ConfirmationDialog"))}),
                new OrderListItemBackground()
        )));

    }

    /**
     * Does nothing until onViewCreated has set the adapter. Without ORDER_MANAGE or ORDER_CREATE
     * (checked here without an area), the list stays empty but is still passed to the adapter, so
     * old rows are cleared.
     */
    private void updateList() {
        if(_orders.getAdapter() != null){
            OrderCustomFilter filter = new OrderCustomFilter();

            List<CustomerOrderListData> orders = new ArrayList<>();

            if (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_MANAGE)
                    || User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE)){
                orders = CustomerOrderListData.getByFilter(_realizationActivity.getActivitySfa().getCustomerId(), filter);
            }

            // Sorted by the rule in OrderComparator, keyed on the current activity's id.
            Collections.sort(orders, new OrderComparator(_realizationActivity.getActivitySfa().getId()));


            ((EnhancedListAdapter)_orders.getAdapter()).setItems(orders);
        }
    }

    /**
     * Orders of the given activity sort before all others; within each group the later date comes
     * first because the date comparison is negated. For example, a current order from day 3
     * precedes another activity's order from day 7, and among other orders day 7 precedes day 3. A
     * row with a null activityId counts as another activity's order. The activity id itself must
     * not be null.
     */
    public class OrderComparator implements Comparator<CustomerOrderListData> {
        private UUID _activityId;

        public OrderComparator(UUID activityId) {
            _activityId = activityId;

        }

        @Override
        public int compare(CustomerOrderListData lhs, CustomerOrderListData rhs) {
            if (_activityId.equals(lhs.activityId) && !_activityId.equals(rhs.activityId)) {
                return -1;
            } else if (!_activityId.equals(lhs.activityId) && _activityId.equals(rhs.activityId)) {
                return 1;
            } else {
                return -lhs.date.compareTo(rhs.date);
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        // The scenario step's own name wins; without a step the generic orders title is used.
        if (_step != null){
            return _step.getName();
        }
        return context.getString(R.string.orders);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_purchase_order;
    }

    /**
     * Counts only ERROR results, so when unconfirmed orders are reported as a warning this returns
     * 0. It returns null if the collection gives no list.
     */
    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        List<Result> results = resultInternal(activity).getResults(Result.ResultType.ERROR);
        return results == null ? null : results.size();
    }

    /**
     * Left empty: the only write this fragment makes, the cancel in onPositiveClick, saves the
     * order straight through the DAO.
     */
    @Override
    public void save(IRealizationActivity activity) {

    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activivity) {
        return resultInternal(activivity);
    }

    /**
     * Blocks later steps only when a step exists, is marked to block until fulfilled, and at least
     * one error remains. When the config allows unconfirmed orders the result is a warning, so
     * this returns false.
     */
    @Override
    public boolean preventNextSteps(ActivitySfa activivity) {
        if (_step == null || !_step.getBlockUntilFulfillment()) {
            return false;
        } else {
            Integer numberOfMandatoryTask = getNumberOfMandatoryTask(activivity);
            return numberOfMandatoryTask != null && numberOfMandatoryTask > 0;
        }
    }

    /**
     * Removing an order does not delete it: it is marked CANCELLED and saved, the list selection
     * is cleared, and the list reloads. If the id no longer loads, nothing happens.
     */
    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID itemId, Integer requestCode) {
        Order order = SfaApp.getInstance().getDao(Order.class).load(itemId);

        if (order != null) {
            order.setState(OrderState.CANCELLED);
            SfaApp.getInstance().getDao(Order.class).save(order);
            _orders.setItemChecked(ListView.INVALID_POSITION, true);
            updateList();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID itemId, Integer requestCode) {

    }

    /**
     * Looks only at orders of the given activity in state NEW. Any number above zero adds one
     * message, so two or five unconfirmed orders both give one error, and getNumberOfMandatoryTask
     * then reports 1.
     */
    private ResultCollection resultInternal(ActivitySfa activity) {
        ResultCollection result = new ResultCollection();

        OrderFilter filter = new OrderFilter();
        filter.activityId = activity.getId();
        filter.state = OrderState.NEW;
        int unconfirmedOrdersCount = getDao(Order.class).getByFilter(filter).size();

        if (unconfirmedOrdersCount > 0) {
            if (SfaConfig.allowFinishRealizationWithUnconfirmedOrders) {
                result.addWarning(SfaApp.getContext().getString(R.string.order_uncofirmed));
            } else {
                result.addError(SfaApp.getContext().getString(R.string.order_uncofirmed));
            }
        }

        return result;
    }

    /**
     * The step never counts as empty, whatever orders exist.
     */
    @Override
    public boolean isEmpty(ActivitySfa activivity) throws Exception {
        return false;
    }

    @Override
    public boolean canDisplay(){
        return true;
    }

    @Override
    public boolean canLeave(){
        return true;
    }

    /**
     * Returns the same instance the host already holds, not a new fragment.
     */
    @Override
    public Fragment createFragment(){
        return this;
    }
}
