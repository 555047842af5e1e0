/*
 * Runs a dialog that edits one activity's comment, realization date, planned time, requested time
 * window, planned duration and scenario, then saves it. newInstance puts the display title,
 * comment and an identification parcel (activity id plus tenant id) into the arguments.
 * onCreateDialog reads them back, resolves the tenant, inflates and configures the pickers, fills
 * the scenario spinner and then fills the form. onShow installs the real Apply handler, which
 * validates, writes the values through updateDetails and saves. The activity itself is never held
 * in a field: getActivitySfa reloads it through the DAO by _activityId and _tenant each time.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.formatters.ActivityLabelFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityDetailFragment extends DialogFragmentBase implements DialogInterface.OnShowListener
{
     /**
      * Set in onCreateDialog from the identification parcel; every DAO load in getActivitySfa and
      * loadScenarios depends on both being set first.
      */
     private ITenant _tenant;
     private UUID _activityId;
     /**
      * Argument keys written by newInstance; the dialog reads back only the title, identification
      * and comment, and takes the time values from the reloaded activity in updateForm.
      */
     public static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Title";
     public static final String EXTRAS_IDENTIFICATION = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Identification";
     public static final String EXTRAS_TIME = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Time";
     public static final String EXTRAS_COMMENT = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.Comment";    
     public static final String EXTRAS_IS_REQUESTED_TIME_WINDOW = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.IsRequestedTimeWindow";
     public static final String EXTRAS_REQUESTED_TIME_WINDOW_BEGIN = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.RequestedTimeWindowBegin";
     public static final String EXTRAS_REQUESTED_TIME_WINDOW_END = "cz.solmetro.sfa.ui.activity.ActivityDetailFragment.RequestedTimeWindowEnd";
     private TextView lblTitle;
     private EditText txtComment;
     private SfaDateTimePicker dtpTime;
     private SfaDateTimePicker dtpDate;
     private SfaDateTimePicker tpWindowBegin;
     private SfaDateTimePicker tpWindowEnd;
     private View pnlStartNoSoonerThan;
     private View pnlEndNoLaterThan;
     private TextView lblWindowTimeBegin;
     private TextView lblWindowTimeEnd;
     private SfaDateTimePicker tpPlannedDuration;
     private Spinner spScenario;
     /**
      * Carries the activity id and, in its tag, the tenant id as a string.
      */
     private ObjectIdentification identification;
     /**
      * Position 0 always holds null, the "not assigned" entry added in loadScenarios.
      */
     private SimpleEntityAdapter<Scenario> _scenarioAdapter;

     /**
      * Creates a new instance of {@link ActivityDetailFragment}.
      * 
      * @param context
      *            context 
      * @param activity
      *            activity
      * 
      * @return new fragment
      */
     public static ActivityDetailFragment newInstance (Context context, ActivitySfa activity)
     {
          // A null activity is rejected before any argument is built.
          if (activity == null) throw new IllegalArgumentException();
          Bundle extras = new Bundle();
          extras.putString(EXTRAS_TITLE, new ActivityLabelFormatter().format(context, activity));
          // The tenant id travels as the tag string; onCreateDialog parses it back with
          // UUID.fromString to find the tenant.
          extras.putParcelable(EXTRAS_IDENTIFICATION, new ObjectIdentification(null, activity.getId(), activity.getTenant().getId().toString(), null));
          extras.putString(EXTRAS_COMMENT, activity.getDescription());          
          // The planned time is stored as epoch milliseconds, and only when one is set.
          if (activity.getPlannedDateTime() != null) 
          {          
               extras.putLong(EXTRAS_TIME, activity.getPlannedDateTime().getTime());
          }
          // The window end is stored only together with the begin, even when the end itself is
          // null.
          extras.putBoolean(EXTRAS_IS_REQUESTED_TIME_WINDOW, activity.getRequestedTimeWindowBegin() != null);
          if (activity.getRequestedTimeWindowBegin() != null)
          {
               extras.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_BEGIN, activity.getRequestedTimeWindowBegin());
               extras.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_END, activity.getRequestedTimeWindowEnd());
          }
          ActivityDetailFragment result = new ActivityDetailFragment();
          result.setArguments(extras);
          return result;
     }     
     
     @Override
     public Dialog onCreateDialog (Bundle savedInstanceState)
     {
          identification = getArguments().getParcelable(ActivityDetailFragment.EXTRAS_IDENTIFICATION);
          _activityId = identification.getId();
          // The tenant must be resolved before the first getActivitySfa call in loadScenarios,
          // because the DAO load uses it.
          _tenant = SfaApp.getTenant(UUID.fromString(identification.getTag()));
          View view = createView();
          findViews(view);
          // loadScenarios must run before updateForm, which selects the current scenario in
          // _scenarioAdapter.
          loadScenarios();
          updateForm();
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setView(view);
          // Real handler is installed in onShow so the dialog can stay open on invalid input
          builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener()
          {
               public void onClick (DialogInterface dialog, int whichButton)
               {
               }
          });
          // A null listener means Cancel just closes the dialog without saving.
          builder.setNegativeButton(R.string.cancel, null);
          AlertDialog dialog = builder.create();
          dialog.setOnShowListener(this);
          return dialog;
     }

     @Override
     public void onShow (DialogInterface dialogInterface)
     {
          final AlertDialog dialog = (AlertDialog) dialogInterface;
          // An AlertDialog's buttons exist only once it is shown, so the handler is attached here
          // rather than in onCreateDialog; because it replaces the click listener, the dialog
          // closes only through the explicit dismiss below.
          Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          b.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick (View view)
               {
                    // The calendar starts at the current moment and is overwritten with the picked
                    // date, hour and minute, seconds set to 0, only when a time is selected.
                    // Example: picked month 3 becomes Calendar month index 2 through
                    // getSelectedMonth.
                    Calendar calendar = Calendar.getInstance();
                    if (getSelectedHour() != null) calendar.set(getSelectedYear(), getSelectedMonth(), getSelectedDay(), getSelectedHour(), getSelectedMinute(), 0);
                    SfaTime requestedTimeWindowBegin = null;
                    SfaTime requestedTimeWindowEnd = null;
                    // The window is read only when no exact time is chosen; otherwise both ends
                    // stay null, so saving with a planned time clears any stored window.
                    if (dtpTime.getSelectedTime() == null)
                    {
                         if (tpWindowBegin.getSelectedTime() != null) requestedTimeWindowBegin = new SfaTime(tpWindowBegin.getSelectedTime().getHours(), tpWindowBegin.getSelectedTime().getMinutes());
                         if (tpWindowEnd.getSelectedTime() != null) requestedTimeWindowEnd = new SfaTime(tpWindowEnd.getSelectedTime().getHours(), tpWindowEnd.getSelectedTime().getMinutes());
                    }                    
                    Integer plannedDuration = DateUtils.getTimeInMinutes(tpPlannedDuration.getSelectedTime());
                    // Position 0 holds null, so choosing "not assigned" passes a null scenario.
                    Scenario scenario = spScenario.getSelectedItem() != null ? (Scenario)spScenario.getSelectedItem() : null;
                    // The check applies only when both ends are set; a one-sided window is
                    // accepted. Example: begin 10:00 and end 10:00 is rejected because begin is
                    // not before end. The early return leaves the dialog open for correction.
                    if (requestedTimeWindowBegin != null && requestedTimeWindowEnd != null && !requestedTimeWindowBegin.before(requestedTimeWindowEnd))
                    {
                         ScreenUtils.showToast(getActivity(), R.string.activity_requested_window_incorrect_values);
                         return;
                    }
                    // A fresh copy is loaded from the DAO, so the edits are applied to the stored
                    // state and not to anything cached by the form.
                    ActivitySfa activity = getActivitySfa();
                    // The combined date and time is passed only when a time is selected; with no
                    // time, only the date picker's value carries the realization day.
                    activity.updateDetails(txtComment.getText().toString(), 
                                           dtpDate.getSelectedDate(), 
                                           dtpTime.getSelectedTime() != null ? calendar.getTime() : null, 
                                           requestedTimeWindowBegin, 
                                           requestedTimeWindowEnd,
                                           scenario,
                                           plannedDuration
                                           );
                    activity.save();                    
                    // The dialog closes only after a successful save.
                    dialog.dismiss();
               }
          });
          // Choosing or clearing a planned time switches between the exact-time mode and the
          // window mode.
          dtpTime.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
          {
               @Override
               public void onTimeChanged (View picker, SfaTime newTime)
               {
                    updateTimeWindow();
               }

               @Override
               public void onDateChanged (View picker, SfaDate newDate)
               {
               }
          });
     }

     /**
      * dtpDate is configured in findViews not to allow an empty value; these date getters are
      * called only after a time is known to be selected.
      */
     private Integer getSelectedYear ()
     {
          return dtpDate.getSelectedDate().getYear();
     }

     private Integer getSelectedMonth ()
     {
          // Subtracting 1 turns the date picker's month into Calendar's zero-based month, e.g. 12
          // becomes 11 (Calendar.DECEMBER).
          return dtpDate.getSelectedDate().getMonth() - 1;
     }

     private Integer getSelectedDay ()
     {
          return dtpDate.getSelectedDate().getDay();
     }

     private Integer getSelectedHour ()
     {
          // Returns null when no time is picked; onShow checks this before calendar.set, since
          // unboxing a null hour or minute would throw.
          return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getHours();
     }

     private Integer getSelectedMinute ()
     {
          return dtpTime.getSelectedTime() == null ? null : dtpTime.getSelectedTime().getMinutes();
     }

     private View createView ()
     {
          final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // Inflated with no parent because AlertDialog.Builder.setView attaches it.
          return inflater.inflate(R.layout.activity_detail_fragment, null);
     }

     /**
      * Each SfaDateTimePicker is limited to time or date; the time pickers (planned time,
      * duration, window ends) may be left empty, while the date picker must always hold a date.
      */
     private void findViews (View view)
     {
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

     private void updateForm ()
     {
          if (getActivitySfa().getPlannedDateTime() != null)
          {
               // The planned timestamp is copied into a Calendar so SfaTime can take its hour and
               // minute; the date part is shown separately from the realization date.
               Date date = new Date(getActivitySfa().getPlannedDateTime().getTime());
               Calendar calendar = DateUtils.getTodayCalendar();
               calendar.setTime(date);
               dtpTime.setSelectedTime(new SfaTime(calendar));
          }
          else
          {
               dtpTime.setSelectedTime(null);
          }           
          lblTitle.setText(getArguments().getString(ActivityDetailFragment.EXTRAS_TITLE));
          txtComment.setText(getArguments().getString(ActivityDetailFragment.EXTRAS_COMMENT));
          tpPlannedDuration.setVisibility(View.VISIBLE);
          // The stored duration in minutes is added to a fresh SfaTime; a null duration leaves the
          // picker empty.
          tpPlannedDuration.setSelectedTime(getActivitySfa().getPlannedDuration() != null ? 
                                            new SfaTime().addMinutes(getActivitySfa().getPlannedDuration()) : null);
          dtpTime.setVisibility(View.VISIBLE);
          dtpDate.setSelectedDate(getActivitySfa().getRealizationDate());
          // Must follow the time picker update above, because updateTimeWindow decides visibility
          // from dtpTime.
          updateTimeWindow();
          // Selects the activity's scenario among the entries built in loadScenarios.
          spScenario.setSelection(_scenarioAdapter.getPosition(getActivitySfa().getScenarioDefinition(), true));
     }

     /**
      * Shows the requested time window only when no exact planned time is selected.
      */
     private void updateTimeWindow ()
     {
          ActivitySfa activity = getActivitySfa();
          // With no exact time, the window pickers are refilled from the stored activity values,
          // so any unsaved window edits are replaced by the saved ones whenever the time is
          // cleared.
          if (dtpTime.getSelectedTime() == null)
          {
               SfaTime dbRequestedTimeWindowBegin = activity.getRequestedTimeWindowBegin() == null ? null : new SfaTime(activity.getRequestedTimeWindowBegin().intValue());
               SfaTime dbRequestedTimeWindowEnd = activity.getRequestedTimeWindowEnd() == null ? null : new SfaTime(activity.getRequestedTimeWindowEnd().intValue());
               tpWindowBegin.setSelectedTime(dbRequestedTimeWindowBegin);
               tpWindowEnd.setSelectedTime(dbRequestedTimeWindowEnd);
               pnlStartNoSoonerThan.setVisibility(View.VISIBLE);
               pnlEndNoLaterThan.setVisibility(View.VISIBLE);               
          }
          else
          {
               // With an exact time, the window panels are hidden and their pickers emptied,
               // matching onShow, which ignores the window in this mode.
               pnlStartNoSoonerThan.setVisibility(View.GONE);
               pnlEndNoLaterThan.setVisibility(View.GONE); 
               tpWindowBegin.setSelectedTime(null);
               tpWindowEnd.setSelectedTime(null);
          }
     }
     
     private void loadScenarios ()
     {
          ActivitySfa activity = getActivitySfa();
          List<Scenario> scenarios = new ArrayList<Scenario>();
          // A customer's activity offers that customer's scenarios for the activity's type and
          // area; otherwise all active scenarios enabled for mobile realization and related to the
          // activity's type are offered.
          if (activity.getCustomer() != null)
          {
               scenarios = activity.getCustomer().getScenarios(activity.getTypeId(), activity.getAreaId());
          }
          else 
          {
               ScenarioFilter filter = new ScenarioFilter();
               filter.state = ScenarioState.ACTIVE;
               filter.enableRealizationOnMobileClient = true;
               filter.relatedActivityTypeId = activity.getTypeId();
               scenarios = getDao(Scenario.class).getByFilter(filter, _tenant);               
          }
          // The list must accept insertion; the null at index 0 is shown with the
          // R.string.not_assigned text by DefaultNameFormatter.
          scenarios.add(0, null);
          _scenarioAdapter = Utils.createSimpleEntityAdapter(getActivity(), scenarios, new DefaultNameFormatter(R.string.not_assigned));
          spScenario.setAdapter(_scenarioAdapter);
     }

     private ActivitySfa getActivitySfa ()
     {
          // No caching: each call is a new DAO load, so updateForm, updateTimeWindow and the Apply
          // handler each work on their own copy.
          return getDao(ActivitySfa.class).load(_activityId, _tenant);
     }
     
}
