/*
 * Edits one stored sales activity on an Android screen. The activity is located by the uid and
 * tenant passed in the intent extras, its values are shown in pickers, a comment field and a
 * scenario spinner, and the apply button writes them back and saves. The scenario adapter is built
 * in onCreate before the form is filled, because updateForm selects the current scenario through
 * that adapter. The requested time window panels are visible only while no exact planned time is
 * chosen, and changing the time picker re-evaluates this. Every helper reloads the activity from
 * the DAO rather than keeping a copy.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.formatters.ActivityLabelFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityDetailActivity extends FragmentActivityBase implements View.OnClickListener {
    /**
     * Intent extra keys; when the intent has extras, both keys are read and parsed as UUIDs.
     */
    public static String EXTRA_ACTIVITY_UID = "cz.solmetro.sfa.ui.activity.ActivityDetailActivity.activityUid";
    public static String EXTRA_TENANT_UID = "cz.solmetro.sfa.ui.activity.ActivityDetailActivity.tenantUid";

    private TextView lblTitle;
    private TextView lblWindowTimeBegin;
    private TextView lblWindowTimeEnd;
    private EditText txtComment;
    private SfaDateTimePicker tpPlannedDuration;
    private SfaDateTimePicker tpWindowBegin;
    private SfaDateTimePicker tpWindowEnd;
    private SfaDateTimePicker dtpDate;
    private SfaDateTimePicker dtpTime;
    private Spinner spScenario;
    private Button btnApply;
    /**
     * Stays null, and _tenant stays unset, when the intent has no extras.
     */
    private UUID _activityId;
    private View pnlStartNoSoonerThan;
    private View pnlEndNoLaterThan;
    /**
     * Its first item is null, which stands for "no scenario" in the spinner.
     */
    private SimpleEntityAdapter<Scenario> _scenarioAdapter;
    private ITenant _tenant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_activitiy_phone);
        // A fresh start and a recreated instance both read the uids from the intent, which is kept
        // across recreation. The extras, when present, must be valid UUID strings, because
        // UUID.fromString throws otherwise.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            _activityId = null;
        } else {
            String activityUid = extras.getString(EXTRA_ACTIVITY_UID);
            _activityId = UUID.fromString(activityUid);
            String tenantUid = extras.getString(EXTRA_TENANT_UID);
            _tenant = SfaApp.getTenant(UUID.fromString(tenantUid));
        }
        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        txtComment = (EditText) findViewById(R.id.txtComment);
        tpPlannedDuration = (SfaDateTimePicker) findViewById(R.id.tpPlannedDuration);
        // Planned duration may be left empty, so it accepts a time only and allows no value.
        tpPlannedDuration.setTimeAllowed(true);
        tpPlannedDuration.setDateAllowed(false);
        tpPlannedDuration.setNothingAllowed(true);
        dtpDate = (SfaDateTimePicker) findViewById(R.id.dtpDate);
        // The date picker must always hold a date, because onClick reads year, month and day from
        // it whenever a time is chosen.
        dtpDate.setTimeAllowed(false);
        dtpDate.setDateAllowed(true);
        dtpDate.setNothingAllowed(false);
        dtpTime = (SfaDateTimePicker) findViewById(R.id.dtpTime);
        dtpTime.setTimeAllowed(true);
        dtpTime.setDateAllowed(false);
        dtpTime.setNothingAllowed(true);

        tpWindowBegin = (SfaDateTimePicker) findViewById(R.id.tpWindowTimeBegin);
        tpWindowEnd = (SfaDateTimePicker) findViewById(R.id.tpWindowTimeEnd);
        lblWindowTimeBegin = (TextView) findViewById(R.id.lblWindowTimeBegin);
        lblWindowTimeEnd = (TextView) findViewById(R.id.lblWindowTimeEnd);
        spScenario = (Spinner) findViewById(R.id.spScenario);
        tpWindowEnd.setTimeAllowed(true);
        tpWindowEnd.setDateAllowed(false);
        tpWindowEnd.setNothingAllowed(true);
        tpWindowBegin.setTimeAllowed(true);
        tpWindowBegin.setDateAllowed(false);
        tpWindowBegin.setNothingAllowed(true);
        pnlStartNoSoonerThan = findViewById(R.id.pnlStartNoSoonerThan);
        pnlEndNoLaterThan = findViewById(R.id.pnlEndNoLaterThan);
        // Must run before updateForm, which reads _scenarioAdapter to select the stored scenario.
        loadScenarios();
        updateForm();

        // Setting or clearing the exact time shows or hides the requested window panels; date
        // changes need no action here.
        dtpTime.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View v, SfaTime time) {
                updateTimeWindow();
            }

            @Override
            public void onDateChanged(View v, SfaDate date) {

            }
        });


    }


    /**
     * Only btnApply registers this listener, so the clicked view is not checked. An exact time and
     * a requested window are exclusive: the window is read only when no time is set, and it is
     * rejected unless begin is before end when both are given. For example, a window of 10:00 to
     * 09:30 shows a toast and saves nothing, while 08:00 to 12:00 is saved.
     */
    @Override
    public void onClick(View v) {
        // Starts at the current moment; when no time is selected this calendar is never used,
        // because null is passed as the planned date-time.
        Calendar calendar = Calendar.getInstance();
        if (getSelectedHour() != null) {
            // Seconds are zeroed, but Calendar.set leaves milliseconds at the current instant's
            // value.
            calendar.set(getSelectedYear(), getSelectedMonth(), getSelectedDay(), getSelectedHour(), getSelectedMinute(), 0);
        }
        SfaTime tw1 = null;
        SfaTime tw2 = null;
        // Window times are copied into new SfaTime instances holding hours and minutes only.
        if (dtpTime.getSelectedTime() == null) {
            if (tpWindowBegin.getSelectedTime() != null)
                tw1 = new SfaTime(tpWindowBegin.getSelectedTime().getHours(), tpWindowBegin.getSelectedTime().getMinutes());
            if (tpWindowEnd.getSelectedTime() != null)
                tw2 = new SfaTime(tpWindowEnd.getSelectedTime().getHours(), tpWindowEnd.getSelectedTime().getMinutes());
        }
        ActivitySfa activity = getActivity();
        Integer duration = DateUtils.getTimeInMinutes(tpPlannedDuration.getSelectedTime());
        Scenario scenario = null;
        // Position 0 holds null, so choosing "not assigned" leaves scenario null.
        if (spScenario.getSelectedItem() != null)
            scenario = (Scenario) spScenario.getSelectedItem();
        if (tw1 == null || tw2 == null || tw1.before(tw2)) {
            activity.updateDetails(txtComment.getText().toString(),
                    dtpDate.getSelectedDate(),
                    dtpTime.getSelectedTime() == null ? null : calendar.getTime(),
                    tw1,
                    tw2,
                    scenario,
                    duration);
            // On success the edited activity is persisted and the screen closes; an invalid window
            // keeps the screen open for correction.
            SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
            finish();
        } else
            ScreenUtils.showToast(this, R.string.activity_requested_window_incorrect_values);
    }


    /**
     * Fills every control from the stored activity. The exact time is set before updateTimeWindow
     * runs, because that method decides panel visibility from the time picker.
     */
    private void updateForm() {
        ActivitySfa activity = getActivity();
        if (activity.getPlannedDateTime() != null) {
            // Only the time of day of the planned date-time is shown in dtpTime; the date picker
            // is filled from the realization date instead.
            Date date = new Date(activity.getPlannedDateTime().getTime());
            Calendar calendar = DateUtils.getTodayCalendar();
            calendar.setTime(date);
            SfaTime plannedTime = new SfaTime(calendar);
            dtpTime.setSelectedTime(plannedTime);
        } else
            dtpTime.setSelectedTime(null);
        lblTitle.setText(new ActivityLabelFormatter().format(this, activity));
        txtComment.setText(activity.getDescription());

        tpPlannedDuration.setVisibility(View.VISIBLE);
        // A stored duration in minutes is shown as the time built by adding those minutes to a new
        // SfaTime; a null duration leaves the picker empty.
        tpPlannedDuration.setSelectedTime(activity.getPlannedDuration() == null ? null : new SfaTime().addMinutes(activity.getPlannedDuration()));
        dtpTime.setVisibility(View.VISIBLE);
        dtpDate.setSelectedDate(activity.getRealizationDate());

        updateTimeWindow();
        // Selects the stored scenario; the adapter also contains the null "not assigned" entry at
        // position 0.
        spScenario.setSelection(_scenarioAdapter.getPosition(activity.getScenarioDefinition(), true));
    }

    /**
     * With no exact time, the panels are shown and filled from the stored window, whose begin and
     * end are kept as integers and turned into SfaTime values. With an exact time, the panels are
     * hidden and cleared, so onClick sends null window values. Clearing the time again restores
     * the stored window, not any values typed before.
     */
    private void updateTimeWindow() {
        ActivitySfa activity = getActivity();
        if (dtpTime.getSelectedTime() == null) {
            SfaTime swb = activity.getRequestedTimeWindowBegin() == null ? null : new SfaTime(activity.getRequestedTimeWindowBegin().intValue());
            SfaTime swe = activity.getRequestedTimeWindowEnd() == null ? null : new SfaTime(activity.getRequestedTimeWindowEnd().intValue());
            tpWindowBegin.setSelectedTime(swb);
            tpWindowEnd.setSelectedTime(swe);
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
     * Visit and extra-without-activity types take their scenarios from the activity's customer and
     * area. Acquisition visits and all other types query active scenarios that allow realization
     * on the mobile client; acquisition visits match on the type from
     * ActivityType.getAcquisitionVisitType, the rest on the activity's own type id.
     */
    private void loadScenarios() {
        ActivitySfa activity = getActivity();
        List<Scenario> itemList = new ArrayList<Scenario>();
        if (activity.getTypeId().equals(CatalogContainer.ActivityTypes.VISIT))
            itemList = activity.getCustomer().getScenarios(CatalogContainer.ActivityTypes.VISIT, activity.getAreaId());
        else if (activity.getTypeId().equals(CatalogContainer.ActivityTypes.EXTRA_WITHOUT_ACTIVITY))
            itemList = activity.getCustomer().getScenarios(CatalogContainer.ActivityTypes.EXTRA_WITHOUT_ACTIVITY, activity.getAreaId());
        else if (activity.getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT)) {
            ScenarioFilter filter = new ScenarioFilter();
            filter.state = ScenarioState.ACTIVE;
            filter.enableRealizationOnMobileClient = true;
            filter.relatedActivityTypeId = ActivityType.getAcquisitionVisitType().getId();
            itemList = getDao(Scenario.class).getByFilter(filter, _tenant);
        } else {
            ScenarioFilter filter = new ScenarioFilter();
            filter.state = ScenarioState.ACTIVE;
            filter.enableRealizationOnMobileClient = true;
            filter.relatedActivityTypeId = activity.getTypeId();
            itemList = getDao(Scenario.class).getByFilter(filter, _tenant);
        }
        // The leading null becomes the "not assigned" row through DefaultNameFormatter.
        itemList.add(0, null);
        _scenarioAdapter = Utils.createSimpleEntityAdapter(this, itemList, new DefaultNameFormatter(R.string.not_assigned));
        spScenario.setAdapter(_scenarioAdapter);
    }

    private Integer getSelectedYear() {
        return dtpDate.getSelectedDate().getYear();
    }

    /**
     * Converts to the zero-based month that Calendar.set expects by subtracting one.
     */
    private Integer getSelectedMonth() {
        return dtpDate.getSelectedDate().getMonth() - 1;
    }

    private Integer getSelectedDay() {
        return dtpDate.getSelectedDate().getDay();
    }

    /**
     * Returns null when no time is chosen; onClick uses this to decide whether to build a planned
     * date-time.
     */
    private Integer getSelectedHour() {
        return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getHours();
    }

    private Integer getSelectedMinute() {
        return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getMinutes();
    }

    /**
     * Loads a fresh instance on every call, so updateForm, updateTimeWindow and onClick each work
     * on their own loaded copy, and the edits made in onClick go to the instance that is then
     * saved.
     */
    private ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId, _tenant);
    }


}
