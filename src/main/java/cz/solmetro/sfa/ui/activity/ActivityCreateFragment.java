/*
 * Shows a dialog that plans a new activity of the visit type for the same customer and user day as
 * a given source activity, and saves it. newInstance packs the source's id, label and comment into
 * the fragment arguments. onCreateDialog inflates the form, loads scenarios and fills the fields
 * from a new ActivitySfa that getActivitySfa builds lazily and caches in _activity. onShow takes
 * over the positive button so that a failed check keeps the dialog open. Choosing an exact time
 * hides and clears the requested time window. On dismissal the target fragment is told, if it
 * implements the close listener.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.formatters.ActivityLabelFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityCreateFragment
        extends DialogFragmentBase
        implements DialogInterface.OnShowListener {
    /**
     * Keys under which newInstance stores the source activity's data in the fragment arguments;
     * updateForm reads back the title and comment, and getActivitySfa reads the identification.
     */
    public static final String EXTRAS_IDENTIFICATION = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Identification";
    public static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Title";
    public static final String EXTRAS_COMMENT = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Comment";
    public static final String EXTRAS_TIME = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Time";
    public static final String EXTRAS_IS_REQUESTED_TIME_WINDOW = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.IsRequestedTimeWindow";
    public static final String EXTRAS_REQUESTED_TIME_WINDOW_BEGIN = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.RequestedTimeWindowBegin";
    public static final String EXTRAS_REQUESTED_TIME_WINDOW_END = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.RequestedTimeWindowEnd";

    private TextView lblTitle;
    private SfaDateTimePicker tpPlannedDuration;
    private SfaDateTimePicker dtpDate;
    private SfaDateTimePicker dtpTime;
    private EditText txtComment;
    private TextView lblWindowTimeBegin;
    private TextView lblWindowTimeEnd;
    private SfaDateTimePicker tpWindowBegin;
    private SfaDateTimePicker tpWindowEnd;
    private Spinner spScenario;
    private View pnlStartNoSoonerThan;
    private View pnlEndNoLaterThan;

    /**
     * Built by getActivitySfa on first use and reused afterwards, so filling the form, refreshing
     * the window and saving on the positive button all work on one new activity instance rather
     * than on the source activity.
     */
    private ActivitySfa _activity;
    private ObjectIdentification identification;
    private SimpleEntityAdapter<Scenario> _scenarioAdapter;

    public interface IActivityCreateFragmentDialogCloseListener {
        void handleDialogClose(DialogInterface dialog);
    }

    public ActivityCreateFragment() {
    }

    /**
     * A null activity is rejected with IllegalArgumentException. The planned time is stored as
     * epoch milliseconds, and only when present. The window flag is true exactly when the window
     * begin is non-null, and the window end is stored only together with a begin. The target
     * fragment set here is the one that later gets the close callback in onDismiss.
     */
    public static ActivityCreateFragment newInstance(Context context, ActivitySfa activitySfa, Fragment targetFragment) {
        if (activitySfa == null) throw new IllegalArgumentException();

        Bundle extras = new Bundle();

        extras.putString(EXTRAS_TITLE, new ActivityLabelFormatter().format(context, activitySfa));
        extras.putParcelable(EXTRAS_IDENTIFICATION, new ObjectIdentification(null, activitySfa.getId(), activitySfa.getTenant().getId().toString(), null));
        extras.putString(EXTRAS_COMMENT, activitySfa.getDescription());
        if (activitySfa.getPlannedDateTime() != null)
            extras.putLong(EXTRAS_TIME, activitySfa.getPlannedDateTime().getTime());
        extras.putBoolean(EXTRAS_IS_REQUESTED_TIME_WINDOW, activitySfa.getRequestedTimeWindowBegin() != null);
        if (activitySfa.getRequestedTimeWindowBegin() != null) {
            extras.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_BEGIN, activitySfa.getRequestedTimeWindowBegin());
            extras.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_END, activitySfa.getRequestedTimeWindowEnd());
        }

        ActivityCreateFragment activityDetailFragment = new ActivityCreateFragment();
        activityDetailFragment.setArguments(extras);
        activityDetailFragment.setTargetFragment(targetFragment, 0);

        return activityDetailFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = createView();
        findViews(view);
        // loadScenarios must run before updateForm, because updateForm looks up the spinner
        // selection in _scenarioAdapter, which loadScenarios creates.
        loadScenarios();
        updateForm();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(view);
        // The empty listener only makes the button appear. Its real handling is installed in
        // onShow, because a button listener given to the builder closes the dialog after every
        // click, even when validation fails.
        dialogBuilder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates before today are refused; today itself is accepted.
                if (dtpDate.getSelectedDate().before(SfaDate.getToday())) {
                    ScreenUtils.showToast(getActivity(), R.string.planning_date_cannot_be_lower_than_today);
                    return;
                }

                // Starts from the current moment. When a time is chosen, it overwrites year,
                // month, day, hour, minute and second with the chosen values. Without a time this
                // calendar is never passed on, because updateDetails then receives null.
                Calendar plannedDateTime = Calendar.getInstance();
                if (getSelectedHour() != null) {
                    plannedDateTime.set(
                            getSelectedYear(),
                            getSelectedMonth(),
                            getSelectedDay(),
                            getSelectedHour(),
                            getSelectedMinute(),
                            0
                    );
                }

                SfaTime requestedTimeWindowBegin = null;
                SfaTime requestedTimeWindowEnd = null;

                // A requested window is read only when no exact time is planned, so a planned time
                // always wins over any window values. The copies keep hours and minutes only.
                SfaTime plannedTime = dtpTime.getSelectedTime();
                if (plannedTime == null) {
                    requestedTimeWindowBegin = tpWindowBegin.getSelectedTime() == null ? null : new SfaTime(tpWindowBegin.getSelectedTime().getHours(), tpWindowBegin.getSelectedTime().getMinutes());
                    requestedTimeWindowEnd = tpWindowEnd.getSelectedTime() == null ? null : new SfaTime(tpWindowEnd.getSelectedTime().getHours(), tpWindowEnd.getSelectedTime().getMinutes());
                }

                Integer plannedDuration;
                {
                    SfaTime duration = tpPlannedDuration.getSelectedTime();
                    plannedDuration = DateUtils.getTimeInMinutes(duration);
                }

                // The spinner holds a null entry when no scenario was available (see
                // loadScenarios), so the scenario passed on may be null.
                Scenario scenario = spScenario.getSelectedItem() != null ? (Scenario)spScenario.getSelectedItem() : null;

                // Only a window with both ends set is checked, and its begin must be strictly
                // earlier than its end. For example, 08:00–08:00 and 10:00–09:00 are refused,
                // while a window with one open end is saved as it is.
                if (requestedTimeWindowBegin != null && requestedTimeWindowEnd != null && !requestedTimeWindowBegin.before(requestedTimeWindowEnd)) {
                    ScreenUtils.showToast(getActivity(), R.string.activity_requested_window_incorrect_values);
                    return;
                }

                // The details go onto the new activity from getActivitySfa, not onto the source.
                // The planned date-time is null whenever no time is chosen.
                ActivitySfa activitySfa = getActivitySfa();
                activitySfa.updateDetails(
                        txtComment.getText().toString(),
                        dtpDate.getSelectedDate(),
                        dtpTime.getSelectedTime() == null ? null : plannedDateTime.getTime(),
                        requestedTimeWindowBegin,
                        requestedTimeWindowEnd,
                        scenario,
                        plannedDuration
                );
                activitySfa.save();

                // Dismissing triggers onDismiss, which tells the target fragment that the dialog
                // closed. This happens only after the checks pass and the save is done.
                dialog.dismiss();
            }
        });

        // Each change of the planned time refreshes the window panels. Setting a time hides and
        // clears them; clearing the time refills them from the activity's stored window.
        dtpTime.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View v, SfaTime selectedTime) {
                updateTimeWindow();
            }

            @Override
            public void onDateChanged(View v, SfaDate selectedDate) {
            }
        });
    }

    private Integer getSelectedYear() {
        return dtpDate.getSelectedDate().getYear();
    }

    /**
     * The picker's month is shifted down by one to match Calendar, whose months start at 0; for
     * example, a month of 3 becomes Calendar index 2.
     */
    private Integer getSelectedMonth() {
        return dtpDate.getSelectedDate().getMonth() - 1;
    }

    private Integer getSelectedDay() {
        return dtpDate.getSelectedDate().getDay();
    }

    /**
     * Hour and minute are null when no time is chosen. onClick calls Calendar.set only after
     * checking the hour for null, so a null is never unboxed.
     */
    private Integer getSelectedHour() {
        return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getHours();
    }

    private Integer getSelectedMinute() {
        return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getMinutes();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_create_fragment, null);
    }

    /**
     * The date picker must hold a date. The time, duration and both window pickers accept only
     * times and may be left empty.
     */
    private void findViews(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        txtComment = (EditText) view.findViewById(R.id.txtComment);
        tpPlannedDuration = (SfaDateTimePicker) view.findViewById(R.id.tpPlannedDuration);
        tpPlannedDuration.setTimeAllowed(true);
        tpPlannedDuration.setDateAllowed(false);
        tpPlannedDuration.setNothingAllowed(true);
        dtpDate = (SfaDateTimePicker) view.findViewById(R.id.dtpDate);
        dtpDate.setTimeAllowed(false);
        dtpDate.setDateAllowed(true);
        dtpDate.setNothingAllowed(false);
        dtpTime = (SfaDateTimePicker) view.findViewById(R.id.dtpTime);
        dtpTime.setTimeAllowed(true);
        dtpTime.setDateAllowed(false);
        dtpTime.setNothingAllowed(true);
        tpWindowBegin = (SfaDateTimePicker) view.findViewById(R.id.tpWindowTimeBegin);
        tpWindowEnd = (SfaDateTimePicker) view.findViewById(R.id.tpWindowTimeEnd);
        lblWindowTimeBegin = (TextView) view.findViewById(R.id.lblWindowTimeBegin);
        lblWindowTimeEnd = (TextView) view.findViewById(R.id.lblWindowTimeEnd);
        spScenario = (Spinner) view.findViewById(R.id.spScenario);
        tpWindowEnd.setTimeAllowed(true);
        tpWindowEnd.setDateAllowed(false);
        tpWindowEnd.setNothingAllowed(true);
        tpWindowBegin.setTimeAllowed(true);
        tpWindowBegin.setDateAllowed(false);
        tpWindowBegin.setNothingAllowed(true);
        pnlStartNoSoonerThan = view.findViewById(R.id.pnlStartNoSoonerThan);
        pnlEndNoLaterThan = view.findViewById(R.id.pnlEndNoLaterThan);
    }

    /**
     * The title and comment come from the source activity through the arguments; every other field
     * comes from the new activity returned by getActivitySfa.
     */
    private void updateForm() {
        if (getActivitySfa().getPlannedDateTime() != null) {
            // The stored planned moment is copied into a calendar, so the SfaTime takes its hour
            // and minute.
            Date date = new Date(getActivitySfa().getPlannedDateTime().getTime());

            Calendar calendar = DateUtils.getTodayCalendar();
            calendar.setTime(date);
            dtpTime.setSelectedTime(new SfaTime(calendar));
        } else {
            dtpTime.setSelectedTime(null);
        }
        lblTitle.setText(getArguments().getString(EXTRAS_TITLE));
        txtComment.setText(getArguments().getString(EXTRAS_COMMENT));

        tpPlannedDuration.setVisibility(View.VISIBLE);
        // A stored duration in minutes becomes a time by adding it to a new SfaTime; with no
        // duration the picker stays empty.
        SfaTime selectedTime = getActivitySfa().getPlannedDuration() != null ? new SfaTime().addMinutes(getActivitySfa().getPlannedDuration()) : null;
        tpPlannedDuration.setSelectedTime(selectedTime);

        dtpTime.setVisibility(View.VISIBLE);

        dtpDate.setSelectedDate(getActivitySfa().getRealizationDate());
        // Runs after the time picker is set, because which window panels show depends on whether a
        // time is chosen.
        updateTimeWindow();

        // The spinner is set to the adapter position of the activity's scenario definition.
        spScenario.setSelection(_scenarioAdapter.getPosition(getActivitySfa().getScenarioDefinition()));
    }

    /**
     * Keeps the form from holding a window and an exact time at the same moment: either both
     * panels are shown and filled from the activity, or both are hidden and emptied.
     */
    private void updateTimeWindow() {
        ActivitySfa activitySfa = getActivitySfa();

        if (dtpTime.getSelectedTime() == null) {
            // Stored window bounds are integers that are turned back into SfaTime values; a null
            // bound leaves its picker empty.
            SfaTime requestedTimeWindowBegin = activitySfa.getRequestedTimeWindowBegin() == null ? null : new SfaTime(activitySfa.getRequestedTimeWindowBegin().intValue());
            SfaTime requestedTimeWindowEnd = activitySfa.getRequestedTimeWindowEnd() == null ? null : new SfaTime(activitySfa.getRequestedTimeWindowEnd().intValue());

            tpWindowBegin.setSelectedTime(requestedTimeWindowBegin);
            tpWindowEnd.setSelectedTime(requestedTimeWindowEnd);

            pnlStartNoSoonerThan.setVisibility(View.VISIBLE);
            pnlEndNoLaterThan.setVisibility(View.VISIBLE);
        } else {
            pnlStartNoSoonerThan.setVisibility(View.GONE);
            pnlEndNoLaterThan.setVisibility(View.GONE);
            tpWindowBegin.setSelectedTime(null);
            tpWindowEnd.setSelectedTime(null);
        }
    }

    /**
     * When the activity has a customer, scenarios come from that customer, filtered by activity
     * type and area. Otherwise they are all scenarios that are active, enabled for realization on
     * the mobile client and related to the activity's type.
     */
    private void loadScenarios() {
        ActivitySfa activitySfa = getActivitySfa();
        List<Scenario> availableScenarios;
        if (activitySfa.getCustomer() != null) {
            availableScenarios = activitySfa.getCustomer().getScenarios(activitySfa.getTypeId(), activitySfa.getAreaId());
        } else {
            ScenarioFilter filter = new ScenarioFilter();
            filter.state = ScenarioState.ACTIVE;
            filter.enableRealizationOnMobileClient = true;
            filter.relatedActivityTypeId = activitySfa.getTypeId();

            availableScenarios = this.getDao(Scenario.class).getByFilter(filter);
        }
        // An empty result gets a single null entry, which the formatter shows as the not-assigned
        // text. This keeps the spinner from being empty, and null is then what onClick passes on
        // as the scenario.
        if (availableScenarios.size() == 0) availableScenarios.add(null);

        _scenarioAdapter = Utils.createSimpleEntityAdapter(getActivity(), availableScenarios, new DefaultNameFormatter(R.string.not_assigned));
        spScenario.setAdapter(_scenarioAdapter);
    }

    /**
     * Built once from the arguments. The source activity is loaded by the parcelled id, and its
     * customer by the source's customer id. The result is a new activity of the visit type in the
     * source's user day, with a null final constructor argument.
     */
    private ActivitySfa getActivitySfa() {
        if (_activity == null) {
            this.identification = getArguments().getParcelable(EXTRAS_IDENTIFICATION);

            ActivityType visitType = ActivityType.getVisitType();
            ActivitySfa sourceActivity = getDao(ActivitySfa.class).load(this.identification.getId());
            Customer customer = this.getDao(Customer.class).load(sourceActivity.getCustomerId());

            // The new activity is placed after all activities of the source's realization day. For
            // example, positions 0, 1 and 4 give 5, and a day with no activities gives 0.
            int position = 0;
            for (ActivitySfaListData activity : ActivityUtils.getDayActivities(false, null, UserDayInfoProxy.getOrCreate(sourceActivity.getRealizationDate()))) {
                if (activity.position >= position) position = activity.position + 1;
            }

            _activity = new ActivitySfa(sourceActivity.getUserDayInfo(), visitType, customer, position, null);
        }

        return _activity;
    }

    /**
     * The target fragment is told before the base class handles the dismissal; a target that does
     * not implement the listener is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof IActivityCreateFragmentDialogCloseListener) {
            ((IActivityCreateFragmentDialogCloseListener) targetFragment).handleDialogClose(dialog);
        }
        super.onDismiss(dialog);
    }
}
