/*
 * Shows the dated history of one business target for one customer, and lets the user plan a new
 * visit from that screen. On creation it gets the target and the customer from parent providers.
 * It loads the active ActivityBusinessTarget records that match both, sorts them by date and binds
 * them to the list. When the host is ActivityTargetDetailActivity, the floating button opens a
 * date picker with this fragment as the listener. onDateSet then builds an ActivitySfa for the
 * chosen day, placed after that day's existing activities. It saves the activity when an area is
 * resolved for it and shows a warning when none is.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ActivityBusinessTargetFilter;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.listeners.IBusinessTargetProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityTargetHistoryFragment extends ListFragmentBase implements DatePickerDialog.OnDateSetListener {

    @IView private FloatingActionButton fab;

    private ActivityTargetHistoryListAdapter _adapter;

    public static ActivityTargetHistoryFragment newInstance(){
        return new ActivityTargetHistoryFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_history_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Narrows the records to this business target and this customer, keeping only those in the
        // Active state.
        ActivityBusinessTargetFilter filter = new ActivityBusinessTargetFilter();
        filter.businessTargetId = getBusinessTargetFromParent().getId();
        filter.customerId = getCustomerFromParent().getId();
        filter.state = EntityState.Active;

        EntityCollection<ActivityBusinessTarget> history = new EntityCollection<>(getDao(ActivityBusinessTarget.class), filter);
        // The collection is sorted once, here. Activities planned later through onDateSet are
        // saved without being added to this list.
        Collections.sort(history, ActivityBusinessTarget.dateComparator);
        setListAdapter(_adapter = new ActivityTargetHistoryListAdapter(getActivity(), history));

        if(getActivity() instanceof ActivityTargetDetailActivity){
            fab.setVisibility(((ActivityTargetDetailActivity)getActivity()).isAddFloatingButtonAllowed() ? View.VISIBLE : View.GONE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The picker opens on the current date. The chosen date comes back through
                        // onDateSet because this fragment is passed in as the listener.
                        final Calendar c = Calendar.getInstance();
                        DatePickerFragment newFragment = DatePickerFragment.newInstance(ActivityTargetHistoryFragment.this, getString(R.string.activity_date), c);
                        newFragment.show(getFragmentManager(), "datePicker");
                    }
                    catch (Exception e){
                        LogMessage.logError("An error occurred while planning activity " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * onActivityCreated and onDateSet call methods on the returned objects directly, so a business
     * target and a customer must both be available from the parents.
     */
    private BusinessTarget getBusinessTargetFromParent(){
        IBusinessTargetProvider parent = getParent(IBusinessTargetProvider.class, true);
        return parent.getBusinessTarget();
    }

    private Customer getCustomerFromParent(){
        ICustomerProvider parent = getParent(ICustomerProvider.class, true);
        return parent.getCustomer();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        try{
            SfaDate date = new SfaDate(year, month, dayOfMonth);
            Customer customer = getCustomerFromParent();
            ActivityType visitType = ActivityType.getVisitType();
            ActivityType acquisitionVisitType = ActivityType.getAcquisitionVisitType();
            ActivityType activityType;
            // A customer in the UNDECIDED state gets an acquisition visit; a customer in any other
            // state gets a standard visit.
            if(customer.getState() == CustomerState.UNDECIDED)
                activityType = acquisitionVisitType;
            else
                activityType = visitType;
            ITenant tntProvider = DbAdapter.getInstance().getCurrent();
            // Gets or creates the day record for the picked date, which the new activity is
            // attached to.
            UserDayInfoProxy dayInfoProxy = UserDayInfoProxy.getOrCreate(date);
            UserDayInfo dayInfo = dayInfoProxy.getDayInfo(tntProvider);
            List<ActivitySfaListData> activityListData = ActivityUtils.getDayActivities(false, null, dayInfoProxy);
            // Ends as one more than the highest position already used that day, or 0 for an empty
            // day. For example, positions 0, 3 and 1 give 4. Negative positions leave it at 0.
            int nextPosition = 0;
            for(ActivitySfaListData data : activityListData) {
                if (data.position >= nextPosition) {
                    nextPosition = data.position + 1;
                }
            }
            ActivitySfa newActivity = new ActivitySfa(dayInfo, activityType, customer, nextPosition,null);
            // The activity is stored only when its constructor resolved an area. Otherwise nothing
            // is saved and a dialog names the customer.
            if(newActivity.getAreaId() != null){
                SfaApp.getInstance().getDao(ActivitySfa.class).save(newActivity);
                ScreenUtils.showToast(getContext(),getString(R.string.activity_has_been_planned), Toast.LENGTH_LONG);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.warning);
                builder.setMessage(getString(R.string.cannot_resolve_activit_area_for_customer, customer.getName()));
                // A neutral button with a null listener only closes the dialog.
                builder.setNeutralButton(R.string.confirm, null);
                builder.show();
            }
        } catch (Exception e) {
            // Errors from planning are logged, and no toast or dialog is shown for them.
            LogMessage.logError("An error occurred while planning activity " + e.getMessage());
        }
    }
}
