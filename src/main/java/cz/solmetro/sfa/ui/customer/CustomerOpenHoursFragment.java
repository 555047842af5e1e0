/*
 * Builds rows of per-weekday service periods (opening hours, delivery days, visit days) plus one
 * season row per allowed month for a customer, and passes dialog results back to the row they
 * belong to. Rows are created in onActivityCreated, each tagged with a running integer, and kept
 * in a list so that onDestroy can send every row a DESTROY state. Dialog callbacks find their row
 * with findViewWithTag using the integer carried through the dialog, so tags must stay unique
 * across all four panels. The customer comes from a customer-providing host activity or, if there
 * is none, from the argument id through the DAO.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.MonthName;
import cz.solmetro.sfa.entities.ServicePeriodType;
import cz.solmetro.sfa.entities.WeekDay;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.MultipleTimePickerDialog;
import cz.solmetro.sfa.ui.listeners.IActivityStateChangeListener;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerOpenHoursFragment extends FragmentBase implements ICustomerProvider, ConfirmationDialogFragment.Listener, MultipleTimePickerDialog.Listener {
    /**
     * Every row created in onActivityCreated, in creation order; onDestroy walks it to broadcast
     * DESTROY.
     */
    private List<IActivityStateChangeListener> _addedViews;
    private TextView lblTitle;
    private GroupLayout pnlDeliveryDays;
    private GroupLayout pnlOpenHours;
    private GroupLayout pnlCustomerSeason;
    private GroupLayout pnlVisitDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_open_hours_fragment, container, false);
        // Panel references are cached here so that onActivityCreated can fill them once the
        // activity exists.
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Incremented once per created row across all panels, so tags run 1 to n without repeats;
        // with three weekdays allowed, weekday rows take tags 1 to 9 and the first month row gets
        // 10.
        int objCounter = 1;
        Customer customer = getCustomerFromParent();
        FragmentActivity activity = getActivity();

        // if is actually customer is possible to edit
        boolean enabled = getCustomer().isEditable()
                //  and (is customer (not potential) or we re in acquisition visit (where we can create customers))
                && ((customer.getState() != CustomerState.NEW) || ((activity instanceof IRealizationActivity) && (((IRealizationActivity) activity).getActivitySfa().getTypeId().equals(ActivityType.getAcquisitionVisitType().getId()))));
        _addedViews = new ArrayList<IActivityStateChangeListener>();
        // Each allowed weekday yields three rows, one per period type, each in its own panel and
        // all given the single enabled flag computed above.
        for (WeekDay wd: WeekDay.getAllowed()) {
            // set service period entry time
            ServicePeriodView spView = new ServicePeriodView(getActivity());
            spView.updateControls(customer, ServicePeriodType.OPEN, wd, enabled);
            spView.setParentFragment(this);
            // The integer tag is what both dialog callbacks later search for to route a result to
            // this row.
            spView.setTag(objCounter++);
            _addedViews.add(spView);
            pnlOpenHours.addView(spView);

            // set service period delivery day
            spView = new ServicePeriodView(getActivity());
            spView.updateControls(customer, ServicePeriodType.DELIVERY, wd, enabled);
            spView.setParentFragment(this);
            spView.setTag(objCounter++);
            _addedViews.add(spView);
            pnlDeliveryDays.addView(spView);

            // set service period visit day
            spView = new ServicePeriodView(getActivity());
            spView.updateControls(customer, ServicePeriodType.VISIT, wd, enabled);
            spView.setParentFragment(this);
            spView.setTag(objCounter++);
            _addedViews.add(spView);
            pnlVisitDays.addView(spView);
        }
        // Season rows continue the same counter, so their tags never collide with the weekday
        // rows.
        for (MonthName mn: MonthName.getAllowed()) {
            CustomerSeasonView spView = new CustomerSeasonView(getActivity());
            spView.updateControls(customer, mn, enabled);
            spView.setParentFragment(this);
            spView.setTag(objCounter++);
            _addedViews.add(spView);
            pnlCustomerSeason.addView(spView);
        }

        // The title is filled only after all rows exist, from the same customer source the rows
        // used.
        updateControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (IActivityStateChangeListener elm: _addedViews) {
            elm.onActivityStateChanged(IActivityStateChangeListener.State.DESTROY);
        }
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID refId, Integer param) {
        // The integer param is matched against row tags; if no row carries it, the confirmation is
        // ignored.
        ServicePeriodView view = (ServicePeriodView) getView().findViewWithTag(param);
        if (view != null) {
            view.onCopyRequired();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID refId, Integer param) {

    }

    @Override
    public Customer getCustomer() {
        // Delegates to the same lookup the rows were built from, so anything asking this fragment
        // as a provider sees the same customer.
        return getCustomerFromParent();
    }

    /**
     * get customer from arguments
     * @return customer from arguments
     */
    private Customer getCustomerFromParent() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ICustomerProvider) {
            return ((ICustomerProvider) activity).getCustomer();
        } else {
            // This fallback needs arguments holding the item id under this key.
            UUID id = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            return SfaApp.getInstance().getDao(Customer.class).load(id);
        }
    }

    /**
     * finds all views
     * @param rootView inflated root view
     */
    private void findViews(View rootView) {
        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        pnlOpenHours = (GroupLayout) rootView.findViewById(R.id.pnlOpenHours);
        pnlDeliveryDays = (GroupLayout) rootView.findViewById(R.id.pnlDeliveryDays);
        pnlVisitDays = (GroupLayout) rootView.findViewById(R.id.pnlVisitDays);
        pnlCustomerSeason = (GroupLayout) rootView.findViewById(R.id.pnlCustomerSeason);
    }

    /**
     * updates the actual view according to cust view
     */
    private void updateControls() {
        // The title shows the customer's name attribute.
        CustomerAttribute.NAME.updateControlText(null, lblTitle, getCustomer());
    }

    @Override
    public void onPositiveClick(MultipleTimePickerDialog dialog, ObjectIdentification refId) {
        // The dialog carries the tag as a string; it is parsed back to an Integer because
        // findViewWithTag compares with equals, and a String would never match the Integer set in
        // onActivityCreated.
        ServicePeriodView view = (ServicePeriodView) getView().findViewWithTag(Integer.parseInt(refId.getTag()));
        if (view != null) {
            view.onTimeSet(dialog);
        }
    }

    @Override
    public void onNegativeClick(MultipleTimePickerDialog dialog, ObjectIdentification refId) {

    }
}
