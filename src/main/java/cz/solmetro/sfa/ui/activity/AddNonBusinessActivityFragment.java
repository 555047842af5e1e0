/*
 * Builds and saves a non-business activity for one user day from a form. onActivityCreated creates
 * the activity from the arguments (day-info id, position, activity type), fills the widgets with
 * defaults, and updateObject copies the widget values back into the activity and saves it. With a
 * planned time, the activity gets a fixed begin and end on that day and the time-window panel
 * stays hidden; with no planned time, the panel appears and its begin and end are stored as the
 * requested window. isTimeValid is the check to run before updateObject.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.DefaultPlannedDurationOfActivity;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ScenarioFilter;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AddNonBusinessActivityFragment extends FragmentBase implements View.OnClickListener
{
    @IView private TextView lblWindowTimeBegin;
    @IView private TextView lblWindowTimeEnd;
    @IView private EditText txtDescription;
    @IView private SfaDateTimePicker dtpWindowTimeBegin;
    @IView private SfaDateTimePicker dtpWindowTimeEnd;
    @IView private SfaDateTimePicker tpPlannedTime;
    /**
     * Holds a duration, not a time of day; the activity stores it in minutes.
     */
    @IView private SfaDateTimePicker tpPlannedDuration;
    @IView private Button btnAllDay;
    @IView private Button btnHalfDay;
    @IView private Spinner spScenario;
    @IView private View pnlTimeWindow;

    public static final String EXTRAS_DAY_INFO_DATE = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate";
    public static final String EXTRAS_POSITION = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position";
    public static final String EXTRAS_ACTIVITY_TYPE = "cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.ActivityType";

    /**
     * Nothing is persisted until updateObject calls save.
     */
    private ActivitySfa _activity;
    private UUID _dayInfoId;
    private int _position;
    private SimpleEntityAdapter<Scenario> _scenarioAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(getArguments().getSerializable(EXTRAS_DAY_INFO_DATE) != null)
            _dayInfoId = (UUID)getArguments().getSerializable(EXTRAS_DAY_INFO_DATE);
        _position = getArguments().getInt(EXTRAS_POSITION, 0);
        // Must follow reading _dayInfoId, because getDayInfo loads the day by that id.
        _activity =  new ActivitySfa(getDayInfo(), _position);
        try
        {
            // A failure here is only logged, so the activity keeps whatever duration the
            // constructor gave it.
            _activity.setPlannedDuration(new DefaultPlannedDurationOfActivity().value());
        }
        catch (Exception e) {
            LogMessage.logException(e);
        }

        // The type must be set before loadScenarios, which filters scenarios by this type id.
        _activity.setType(getDao(ActivityType.class).load((UUID)getArguments().getSerializable(EXTRAS_ACTIVITY_TYPE)));

        dtpWindowTimeBegin.setDateAllowed(false);
        dtpWindowTimeEnd.setDateAllowed(false);
        dtpWindowTimeBegin.setTimeAllowed(true);
        dtpWindowTimeEnd.setTimeAllowed(true);
        tpPlannedTime.setSelectedTime(new SfaTime(8, 0));

        // Only planned-time changes toggle the time-window panel; date changes are ignored.
        setRequestedWindowChangeListeners();

        btnAllDay.setOnClickListener(this);
        btnHalfDay.setOnClickListener(this);

        loadScenarios();
        updateForm();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.add_non_business_activity_fragment;
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        if (vId == btnAllDay.getId())
        {
            // Both presets start at 8:00; all day lasts 8 hours and half day lasts 4 hours.
            tpPlannedTime.setSelectedTime(new SfaTime(8, 0));
            tpPlannedDuration.setSelectedTime(new SfaTime(8, 0));
        }
        else if (vId == btnHalfDay.getId())
        {
            tpPlannedTime.setSelectedTime(new SfaTime(8, 0));
            tpPlannedDuration.setSelectedTime(new SfaTime(4, 0));
        }
    }

    private void updateForm()
    {
        if(_activity.getPlannedDuration() != null)
            tpPlannedDuration.setSelectedTime(new SfaTime(_activity.getPlannedDuration() / 60, _activity.getPlannedDuration() % 60));

        txtDescription.setText(_activity.getDescription());

        // The panel starts hidden because a planned time is already preset, and the window
        // defaults to the whole day, using the same end-of-day value as the cap in updateObject.
        pnlTimeWindow.setVisibility(View.GONE);
        dtpWindowTimeBegin.setSelectedTime(new SfaTime(0));
        dtpWindowTimeEnd.setSelectedTime(new SfaTime(2359));
    }

    public void updateObject()
    {
        if(tpPlannedTime.getSelectedTime() != null)
        {
            // Combines the day's date with the picked hour and minute; the same value becomes both
            // planned time and realization begin.
            Calendar c = Calendar.getInstance();
            c.setTime(getDayInfo().getDate().toDate());
            c.set(Calendar.HOUR_OF_DAY, tpPlannedTime.getSelectedTime().getHours());
            c.set(Calendar.MINUTE, tpPlannedTime.getSelectedTime().getMinutes());
            _activity.setPlannedDateTime(c.getTime());
            _activity.setRealizationBegin(c.getTime());
        }
        else
        {
            // Without a planned time, only the day's date and id are recorded.
            _activity.setRealizationDate(getDayInfo().getDate());
            _activity.setUserDayInfoId(getDayInfo().getId());
        }

        if (tpPlannedDuration.getSelectedTime() != null)
        {
            // Converted to minutes, matching the split back into hours and minutes in updateForm.
            Integer plannedDuration = DateUtils.getTimeInMinutes(tpPlannedDuration.getSelectedTime());
            _activity.setPlannedDuration(plannedDuration);

            if (tpPlannedTime.getSelectedTime() != null)
            {
                // E.g. a planned time of 8:00 with a 4:00 duration gives an end of 12:00 on the
                // same day.
                SfaTime endTime = tpPlannedTime.getSelectedTime()
                        .addHours(tpPlannedDuration.getSelectedTime().getHours())
                        .addMinutes(tpPlannedDuration.getSelectedTime().getMinutes());
                // end past midnight is capped to the end of the day
                if (!endTime.after(tpPlannedTime.getSelectedTime()))
                    endTime = new SfaTime(2359);

                Calendar endTimeCalendar = Calendar.getInstance();
                endTimeCalendar.setTime(getDayInfo().getDate().toDate());
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
                endTimeCalendar.set(Calendar.MINUTE, endTime.getMinutes());

                _activity.setRealizationEnd(endTimeCalendar.getTime());
            }
        }
        else
            _activity.setPlannedDuration(null);

        // The null "not assigned" entry clears the scenario id.
        if (spScenario.getSelectedItem() != null)
            _activity.setScenarioDefinition((Scenario) spScenario.getSelectedItem());
        else
            _activity.setScenarioDefinitionId(null);

        _activity.setDescription(txtDescription.getText().toString());

        SfaTime begin = dtpWindowTimeBegin.getSelectedTime();
        SfaTime end = dtpWindowTimeEnd.getSelectedTime();
        // The requested window is kept only when there is no planned time and both ends are set;
        // otherwise both ends are cleared.
        if (tpPlannedTime.getSelectedTime() == null && begin != null && end != null) {
            _activity.setRequestedTimeWindowBegin(new SfaDecimal(begin.toInt()));
            _activity.setRequestedTimeWindowEnd(new SfaDecimal(end.toInt()));
        }
        else {
            _activity.setRequestedTimeWindowBegin(null);
            _activity.setRequestedTimeWindowEnd(null);
        }
        _activity.save();
    }

    private void setRequestedWindowChangeListeners()
    {
        tpPlannedTime.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
        {
            @Override
            public void onTimeChanged(View view, SfaTime time)
            {
                updateTimeWindow();
            }

            @Override
            public void onDateChanged(View view, SfaDate date)
            {

            }
        });
    }

    private void updateTimeWindow()
    {
        // Visible only while the planned time is cleared.
        pnlTimeWindow.setVisibility((tpPlannedTime.getSelectedTime() == null) ? View.VISIBLE : View.GONE);
    }

    public boolean isTimeValid()
    {
        // Valid when a planned time is set (the window is then unused), when the window end is
        // unset, or when the end is not before the begin, so equal times pass.
        return tpPlannedTime.getSelectedTime() != null || dtpWindowTimeEnd.getSelectedTime() == null || !dtpWindowTimeEnd.getSelectedTime().before(dtpWindowTimeBegin.getSelectedTime());
    }
    private UserDayInfo getDayInfo()
    {
        // Loads the day again on each call; the form calls it several times.
        return getDao(UserDayInfo.class).load(_dayInfoId);
    }


    /**
     * Lists active scenarios that are enabled for mobile realization and tied to the activity's
     * type, sorted by priority.
     */
    private void loadScenarios()
    {
        ScenarioFilter filter = new ScenarioFilter();
        filter.state = ScenarioState.ACTIVE;
        filter.enableRealizationOnMobileClient = true;
        filter.relatedActivityTypeId = _activity.getTypeId();
        filter.sorting = ScenarioFilter.getSortingByPriority();
        List<Scenario> items = getDao(Scenario.class).getByFilter(filter);
        // null entry stands for "not assigned"
        items.add(null);

        SimpleEntityAdapter adapter = _scenarioAdapter = Utils.createSimpleEntityAdapter(getActivity(), items, new DefaultNameFormatter(R.string.not_assigned));
        spScenario.setAdapter(adapter);
    }
}
