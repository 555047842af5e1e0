/*
 * Shows a dialog for creating, realizing or viewing a non-business activity, and saves the edits
 * back to the activity. newInstance packs the activity id, the requested time window, the
 * position, the mode and the day-info id into the fragment arguments. onCreateDialog loads or
 * creates the activity, builds the views and fills the form from it. onShow then takes over the
 * positive button, so the time window is checked before updateObject saves. While the fragment is
 * resumed, location fixes for started or planned activities are written into the activity and
 * recorded as DeviceLocation rows. Results go to the target fragment, or else to the host activity
 * if it implements Listener.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.android.hw.DeviceSystemIdentification;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.ActivityTypeFilter;

import java.util.Calendar;
import java.util.UUID;

/**
 * Serves as its own click listener for the preset buttons, its own location listener and its own
 * dialog show listener.
 */
public class NonBusinessActivityDetailFragment extends DialogFragmentBase implements View.OnClickListener, LocationListener, DialogInterface.OnShowListener {

    public static final String EXTRAS_ActivityUid = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.ActivityId";
    public static final String EXTRAS_FormMode = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.FormMode";
    public static final String EXTRAS_DayInfoDate = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.DayInfoDate";
    /**
     * True only when the activity passed to newInstance had a window begin; updateForm reads the
     * window from these arguments rather than from the loaded activity.
     */
    public static final String EXTRAS_IS_REQUESTED_TIME_WINDOW = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.IsRequestedTimeWindow";
    public static final String EXTRAS_REQUESTED_TIME_WINDOW_BEGIN = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.RequestedTimeWindowBegin";
    public static final String EXTRAS_REQUESTED_TIME_WINDOW_END = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.RequestedTimeWindowEnd";
    public static final String EXTRAS_Position = "cz.solmetro.sfa.ui.activity.NonBusinessActivityDetailFragment.Position";
    /**
     * Loaded or created in onCreateDialog, then changed by updateObject and onLocationChanged.
     */
    private ActivitySfa _activity;
    private FormMode _mode;
    /**
     * Set in onCreateDialog; onResume, onPause and the location callbacks all depend on it being
     * non-null.
     */
    private LocationManager _locationManager = null;

    private SfaDateTimePicker tpPlannedTime;
    private TextView lblWindowTimeBegin;
    private TextView lblWindowTimeEnd;
    private SfaDateTimePicker dtpWindowBegin;
    private SfaDateTimePicker dtpWindowEnd;
    private SfaDateTimePicker tpPlannedDuration;
    /**
     * Stays null when newInstance got no day info; getDayInfo loads by this id on every call.
     */
    private UUID _dayInfoId;

    public static NonBusinessActivityDetailFragment newInstance(Fragment fragment, ActivitySfa activity, FormMode mode, Integer position, UserDayInfo userDayInfo) {
        Bundle args = new Bundle();
        // Computed here so the flag is false both for a new activity and for one without a window
        // begin.
        args.putBoolean(EXTRAS_IS_REQUESTED_TIME_WINDOW, activity != null && activity.getRequestedTimeWindowBegin() != null);

        if (activity != null) {
            args.putSerializable(EXTRAS_ActivityUid, activity.getId());

            if (activity.getRequestedTimeWindowBegin() != null) {
                args.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_BEGIN, activity.getRequestedTimeWindowBegin());
                // The end is stored whenever a begin exists, whether or not the end itself is set.
                args.putSerializable(EXTRAS_REQUESTED_TIME_WINDOW_END, activity.getRequestedTimeWindowEnd());
            }
        }

        if (position != null) {
            // Left out when null; onCreateDialog then falls back to position 0.
            args.putInt(EXTRAS_Position, position.intValue());
        }

        args.putSerializable(EXTRAS_FormMode, mode);
        if (userDayInfo != null)
            args.putSerializable(EXTRAS_DayInfoDate, userDayInfo.getId());
        NonBusinessActivityDetailFragment dialogFragment = new NonBusinessActivityDetailFragment();
        dialogFragment.setArguments(args);
        // The target may be null; getTarget then falls back to the host activity.
        dialogFragment.setTargetFragment(fragment, 0);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read before the activity is built because the new-activity branch below calls
        // getDayInfo, which loads by _dayInfoId.
        if(getArguments().getSerializable(EXTRAS_DayInfoDate) != null){
            _dayInfoId = (UUID)getArguments().getSerializable(EXTRAS_DayInfoDate);
        }
        // An existing id means the activity is reloaded from the DAO; otherwise a fresh activity
        // is made for the day and position.
        if (getArguments().getSerializable(EXTRAS_ActivityUid) != null)
            _activity = SfaApp.getInstance().getDao(ActivitySfa.class).load((UUID) getArguments().getSerializable(EXTRAS_ActivityUid));
        else {
            int position = getArguments().getInt(EXTRAS_Position, 0);
            _activity = new ActivitySfa(getDayInfo(), position);
        }
        _mode = (FormMode) getArguments().getSerializable(EXTRAS_FormMode);

        // Order matters: views must be found before listeners are set, and loadTypes must fill
        // _typeAdapter before updateForm uses it to select the spinner item.
        View view = createView();
        _locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        findViews(view);
        setListeners();
        loadTypes();
        updateForm();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        if (_mode != FormMode.DISPLAY)
            builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                // Left empty on purpose; onShow replaces the button's click handler so a failed
                // check can keep the dialog open instead of closing it at once.
                public void onClick(DialogInterface dialog, int id) { }
            });
        // Labelled Cancel when editing and Close when only displaying; either way the target hears
        // onNegativeClick.
        builder.setNegativeButton((_mode != FormMode.DISPLAY) ? R.string.cancel : R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NonBusinessActivityDetailFragment.Listener target = getTarget();
                if (target != null)
                    target.onNegativeClick(NonBusinessActivityDetailFragment.this);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The window is only checked when no planned time is chosen; with a planned time
                // both stay null and the check is skipped.
                SfaTime windowTimeBegin = null;
                SfaTime windowTimeEnd = null;

                if (tpPlannedTime.getSelectedTime() == null) {
                    windowTimeBegin = dtpWindowBegin.getSelectedTime();
                    windowTimeEnd = dtpWindowEnd.getSelectedTime();
                }

                // An empty or reversed window is rejected: begin 14:00 with end 09:00 fails, and
                // so does begin equal to end, because before is strict.
                if (windowTimeBegin != null && windowTimeEnd != null && !windowTimeBegin.before(windowTimeEnd)) {
                    ScreenUtils.showToast(getActivity(), R.string.activity_requested_window_incorrect_values);
                } else {
                    // Saves first, then hands the saved activity to the listener, then closes the
                    // dialog by hand.
                    updateObject();
                    NonBusinessActivityDetailFragment.Listener target = getTarget();
                    if (target != null)
                        target.onPositiveClick(NonBusinessActivityDetailFragment.this, _activity);
                    dialog.dismiss();
                }
            }
        });
    }

    private void updateObject() {

        // Only EDIT takes the type from the spinner; any other mode that reaches here marks the
        // activity REALIZED instead.
        if (_mode == FormMode.EDIT)
            _activity.setType(((ActivityType)cmbType.getSelectedItem()));
        else
            _activity.setState(ActivityState.REALIZED);

        if(timeStart.getSelectedTime() != null)
        {
            // Joins the day-info date with the picker's hour and minute; seconds and milliseconds
            // are those of the day-info date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getDayInfo().getDate().toDate());
            calendar.set(Calendar.HOUR_OF_DAY, timeStart.getSelectedTime().getHours());
            calendar.set(Calendar.MINUTE, timeStart.getSelectedTime().getMinutes());
            _activity.setRealizationBegin(calendar.getTime());
        }

        // An empty picker leaves the stored planned time unchanged, as with the start time above.
        if(tpPlannedTime.getSelectedTime() != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getDayInfo().getDate().toDate());
            calendar.set(Calendar.HOUR_OF_DAY, tpPlannedTime.getSelectedTime().getHours());
            calendar.set(Calendar.MINUTE, tpPlannedTime.getSelectedTime().getMinutes());
            _activity.setPlannedDateTime(calendar.getTime());
        }

        SfaTime plannedDuration = tpPlannedDuration.getSelectedTime();
        if (plannedDuration != null)
            _activity.setPlannedDuration(plannedDuration.getHours() * 60 + plannedDuration.getMinutes());

        if (timeEnd.getSelectedTime() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getDayInfo().getDate().toDate());
            calendar.set(Calendar.HOUR_OF_DAY, timeEnd.getSelectedTime().getHours());
            calendar.set(Calendar.MINUTE, timeEnd.getSelectedTime().getMinutes());
            _activity.setRealizationEnd(calendar.getTime());
        } else
            _activity.setRealizationEnd(null);
        _activity.setDescription(txtDescription.getText().toString());

        SfaTime windowBegin = dtpWindowBegin.getSelectedTime();
        SfaTime windowEnd = dtpWindowEnd.getSelectedTime();
        // When the window panel was hidden, the pickers still hold the 0 and 2359 defaults from
        // updateForm, so those values are what get saved here.
        _activity.setRequestedTimeWindowBegin(windowBegin == null ? null : new SfaDecimal(windowBegin.toInt()));
        _activity.setRequestedTimeWindowEnd(windowEnd == null ? null : new SfaDecimal(windowEnd.toInt()));

        // Persists the activity before the listener is notified.
        SfaApp.getInstance().getDao(ActivitySfa.class).save(_activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location is only tracked for started or planned activities.
        if ((_activity.getState() == ActivityState.STARTED) || (_activity.getState() == ActivityState.PLANNED)) {
            // check if should update and there is not already gps location
            if (_activity.getLocationType() == LocationSourceType.NETWORK) {
                if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Arguments are minimum time 0 ms and minimum distance 10000 metres between
                    // updates.
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
                }
            } else if (_activity.getLocationType() == LocationSourceType.UNKNOWN || _activity.getLocationType() == LocationSourceType.NOT_SET) {
                if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10000, this);
                }
                if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every provider this listener was given, matching the requests made in onResume and
        // onProviderEnabled.
        _locationManager.removeUpdates(this);
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog hosts the view.
        View view = inflater.inflate(R.layout.non_business_activity_detail_fragment, null);
        return view;
    }

    private void findViews(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        cmbType = (Spinner) view.findViewById(R.id.cmbType);
        timeStart = (SfaDateTimePicker) view.findViewById(R.id.timeStart);
        timeEnd = (SfaDateTimePicker) view.findViewById(R.id.timeEnd);
        btnAllDay = (Button) view.findViewById(R.id.btnAllDay);
        btnHalfDay = (Button) view.findViewById(R.id.btnHalfDay);
        txtDescription = (EditText) view.findViewById(R.id.txtDescription);
        imgLocation = (ImageView) view.findViewById(R.id.imgLocation);
        tpPlannedTime = view.findViewById(R.id.tpPlannedTime);
        tpPlannedDuration = view.findViewById(R.id.tpPlannedDuration);
        lblWindowTimeBegin = view.findViewById(R.id.lblWindowTimeBegin);
        lblWindowTimeEnd = view.findViewById(R.id.lblWindowTimeEnd);
        dtpWindowBegin = view.findViewById(R.id.dtpWindowTimeBegin);
        dtpWindowEnd = view.findViewById(R.id.dtpWindowTimeEnd);
        // The window pickers choose a time of day only.
        dtpWindowBegin.setDateAllowed(false);
        dtpWindowEnd.setDateAllowed(false);
        dtpWindowBegin.setTimeAllowed(true);
        dtpWindowEnd.setTimeAllowed(true);
        pnlTimeWindow = view.findViewById(R.id.pnlTimeWindow);
        pnlPlannedTime = view.findViewById(R.id.pnlPlannedTime);
        pnlPlannedDuration = view.findViewById(R.id.pnlPlannedDuration);
    }


    private void setListeners() {
        // The preset buttons are only wired when the form is editable; updateForm also hides them
        // in DISPLAY mode.
        if (_mode != FormMode.DISPLAY) {
            btnAllDay.setOnClickListener(this);
            btnHalfDay.setOnClickListener(this);
        }
    }

    /**
     * Copies the activity into the controls; any field that is null leaves its picker as it was.
     */
    private void updateForm() {
        lblTitle.setText(_mode.getTitleResId());
        if (_activity.getTypeId() != null)
            cmbType.setSelection(_typeAdapter.getPosition(_activity.getType()));
        if (_activity.getRealizationBegin() != null)
            timeStart.setSelectedTime(new SfaTime(_activity.getRealizationBegin()));
        if (_activity.getRealizationEnd() != null)
            timeEnd.setSelectedTime(new SfaTime(_activity.getRealizationEnd()));
        if (_activity.getPlannedDateTime() != null)
            tpPlannedTime.setSelectedTime(new SfaTime(_activity.getPlannedDateTime()));
        if (_activity.getPlannedDuration() != null)
            tpPlannedDuration.setSelectedTime(new SfaTime().addMinutes(_activity.getPlannedDuration()));
        txtDescription.setText(_activity.getDescription());
        LocationSourceType locationType = _activity.getLocationType();
        imgLocation.setImageResource(locationType.getImageResId());
        imgLocation.setColorFilter(ContextCompat.getColor(getContext(), locationType.getColorResId()));

        if (getArguments().getBoolean(EXTRAS_IS_REQUESTED_TIME_WINDOW)) {

            // Rebuilds each time from the SfaDecimal saved in the arguments, the reverse of toInt
            // in updateObject.
            SfaTime windowBegin = new SfaTime(((SfaDecimal) getArguments().getSerializable(EXTRAS_REQUESTED_TIME_WINDOW_BEGIN)).intValue());
            SfaTime windowEnd = new SfaTime(((SfaDecimal)getArguments().getSerializable(EXTRAS_REQUESTED_TIME_WINDOW_END)).intValue());
            dtpWindowBegin.setSelectedTime(windowBegin);
            dtpWindowEnd.setSelectedTime(windowEnd);

        } else {
            // With no requested window the panel is hidden and the pickers are set to the full-day
            // defaults 0 and 2359.
            pnlTimeWindow.setVisibility(View.GONE);
            dtpWindowBegin.setSelectedTime(new SfaTime(0));
            dtpWindowEnd.setSelectedTime(new SfaTime(2359));
        }

        // REALIZATION locks the type and hides all planning panels; DISPLAY also disables every
        // remaining input and hides the preset buttons.
        if (_mode == FormMode.REALIZATION) {
            cmbType.setEnabled(false);
            timeEnd.setNothingAllowed(false);
            pnlPlannedTime.setVisibility(View.GONE);
            pnlPlannedDuration.setVisibility(View.GONE);
            pnlTimeWindow.setVisibility(View.GONE);
        } else if (_mode == FormMode.DISPLAY) {
            timeEnd.setNothingAllowed(false);
            cmbType.setEnabled(false);
            timeStart.setEnabled(false);
            timeEnd.setEnabled(false);
            txtDescription.setEnabled(false);
            btnAllDay.setVisibility(View.GONE);
            btnHalfDay.setVisibility(View.GONE);
            pnlPlannedTime.setVisibility(View.GONE);
            pnlPlannedDuration.setVisibility(View.GONE);
            pnlTimeWindow.setVisibility(View.GONE);
        }
    }

    private void loadTypes() {
        // Offers only active non-business activity types.
        ActivityTypeFilter filter = new ActivityTypeFilter();
        filter.state = EntityState.Active;
        filter.category = ActivityTypeCategory.NON_BUSINESS;

        EntityCollection<ActivityType> typeCollection = new EntityCollection<ActivityType>(SfaApp.getInstance().getDao(ActivityType.class), filter);
        // The adapter is kept in _typeAdapter so updateForm can find the position of the
        // activity's type.
        _typeAdapter = (SimpleEntityAdapter<ActivityType>) Utils.createSimpleEntityAdapter(getActivity(), typeCollection, new DefaultNameFormatter(Integer.valueOf(R.string.filter_all)));
        cmbType.setAdapter(_typeAdapter);
    }

    private NonBusinessActivityDetailFragment.Listener getTarget() {
        // Prefers the target fragment, cast without a check; otherwise uses the host activity only
        // if it implements Listener; otherwise returns null, and callers then notify no one.
        return getTargetFragment() == null ? getActivity() instanceof NonBusinessActivityDetailFragment.Listener ? (NonBusinessActivityDetailFragment.Listener) getActivity() : null : (NonBusinessActivityDetailFragment.Listener) getTargetFragment();
    }

    @Override
    public void onClick(View view) {
        {
            int actionId = view.getId();
			// Presets overwrite both start and end: a full day is 8:00 to 16:00, a half day 8:00
			// to 12:00.
			if (actionId == btnAllDay.getId()) {
                timeStart.setSelectedTime(new SfaTime(8, 0));
                timeEnd.setSelectedTime(new SfaTime(16, 0));
            } else if (actionId == btnHalfDay.getId()) {
                timeStart.setSelectedTime(new SfaTime(8, 0));
                timeEnd.setSelectedTime(new SfaTime(12, 0));
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // not continuously update location
        if (_activity.getLocationType() == LocationSourceType.GPS)
            return;
        // A GPS fix stops all updates, network included; a network fix keeps listening in case GPS
        // improves it later.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
            _locationManager.removeUpdates(this); // remove network updates

        // Updates the activity in memory only; it is saved with the rest of the form in
        // updateObject.
        _activity.setLocation(_locationManager, location);
        updateActivityLocationControls();
        createDeviceLocationRecord(location);
    }

    /**
     * Logs each accepted fix as an ACTIVITY device location owned by this activity, and rethrows
     * any failure as an unchecked exception.
     */
    private void createDeviceLocationRecord(Location location) {
        try
        {
            DeviceLocation deviceLocation = new DeviceLocation(location);
            deviceLocation.setDb(_activity.getDb());
            // Falls back to today's day info for the activity's tenant when the activity has none.
            deviceLocation.setUserDayInfo(_activity.getUserDayInfo() != null ? _activity.getUserDayInfo() : UserDayInfoProxy.getTodayInfo().getDayInfo(_activity.getTenant()));
            deviceLocation.setType(DeviceLocationType.ACTIVITY);
            deviceLocation.setIsGpsProviderEnabled(_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            deviceLocation.setDeviceSystemIdentification(new DeviceSystemIdentification(Application::getInstance).asString());
            deviceLocation.setOwnerId(_activity.getId());
            deviceLocation.save();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private void updateActivityLocationControls() {
        LocationSourceType locationType = _activity.getLocationType();
        imgLocation.setImageResource(locationType.getImageResId());
        // When the fragment is detached and has no context, a fixed colour is used instead of the
        // resource colour.
        imgLocation.setColorFilter(getContext() != null ? ContextCompat.getColor(getContext(), locationType.getColorResId()) : Color.parseColor("#F08F24"));
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Resumes GPS tracking if the user turns GPS on while the dialog is open, under the same state
     * rules as onResume.
     */
    @Override
    public void onProviderEnabled(String s) {
        // only gps provider enablement will be processed
        if(!LocationManager.GPS_PROVIDER.equals(s))
            return;
        // continuously update only started or planned activities
        if ((_activity.getState() == ActivityState.STARTED) || (_activity.getState() == ActivityState.PLANNED)) {
            // Skipped once a GPS fix has been taken, matching the early return in
            // onLocationChanged.
            if (_activity.getLocationType() != LocationSourceType.GPS)
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    private ImageView imgLocation;

    private EditText txtDescription;

    private Button btnAllDay;

    private Button btnHalfDay;

    private SfaDateTimePicker timeStart;

    private SfaDateTimePicker timeEnd;

    private Spinner cmbType;

    private TextView lblTitle;

    private View pnlTimeWindow;

    private View pnlPlannedTime;

    private View pnlPlannedDuration;

    /**
     * Each mode carries the title resource that updateForm shows.
     */
    public enum FormMode {
        EDIT(R.string.new_non_business_activity),
        REALIZATION(R.string.realization_non_business_activity),
        DISPLAY(R.string.displaying_non_business_activity);

        public int _titleResId;

        FormMode(int titleResId) {
            _titleResId = titleResId;
        }

        public int getTitleResId() {
            return _titleResId;
        }
    }

    /**
     * Filled by loadTypes and read by updateForm to select the current type.
     */
    private SimpleObjectAdapter<ActivityType> _typeAdapter;

    /**
     * Loads from the DAO on each call, so updateObject loads the day info once for each time field
     * it sets.
     */
    private UserDayInfo getDayInfo()
    {
        return getDao(UserDayInfo.class).load(_dayInfoId);
    }

    /**
     * Implemented by the target fragment or the host activity to get the dialog's result.
     */
    public interface Listener {
        /**
         * Called only after the activity has been saved.
         */
        void onPositiveClick(NonBusinessActivityDetailFragment fragment, ActivitySfa activity);

        void onNegativeClick(NonBusinessActivityDetailFragment fragment);
    }
}
