/*
 * Confirmation dialog for starting or ending a user's working day, with the mode taken from the
 * arguments. When the start/end-activity setting is on, it listens for network and GPS fixes and
 * runs a countdown. Whichever comes first supplies the time to record, and Apply is refused until
 * then. On Apply it may first close an unfinished previous day from that day's activities, then
 * records the begin or end time or, when ending with van selling on, opens the end-day screen, and
 * finally starts or stops location tracking. The timer thread, the location callbacks and the UI
 * share _dateToBeSet and the countdown.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfoFormMode;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;
import cz.solmetro.sfa.ui.vanselling.endday.EndDayActivity;
import cz.solmetro.sfa.utils.LocationTrackingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StartDayActivityDetailFragment extends DialogFragmentBase implements LocationListener {
    public static final String EXTRAS_FORM_MODE = "cz.solmetro.sfa.ui.activity.StartDayActivityDetailFragment.FormMode";
    public static final String EXTRAS_DAY_INFO_DATE = "cz.solmetro.sfa.ui.activity.StartDayActivityDetailFragment.DayInfoDate";
    private UserDayInfoFormMode _mode;
    private UserDayInfoProxy _dayInfo;
    /**
     * Set only in START_DAY mode from getPreviousDayInfo. Non-null changes the warning text and
     * makes updateObject close that day first.
     */
    private UserDayInfoProxy _previousNotEndedDayInfo;
    private AlertDialog _alertDialog;
    private TextView lblTitle;
    private TextView lblErrorText;
    private View pnlTimer;
    private ImageView imgLocation;
    /**
     * Non-null only when the start/end-activity setting is on, and it also acts as the flag that
     * location capture and the location icon are active.
     */
    private LocationManager _locationManager = null;
    private Timer _timer;
    /**
     * Time written to the day info. It stays null until a location fix arrives or the countdown
     * runs out, and validate blocks Apply while it is null.
     */
    private Date _dateToBeSet;
    private TextView lblDataTimer;
    /**
     * Decremented once per second by the timer. The label shows value + 1, so it starts at 60 and
     * reads 1 when the fallback fires after 59 ticks.
     */
    private int _secondsWaitingForDateToBeSet = 59;

    @Override
    public void onLocationChanged(Location location) {
        // Once the relevant location type is GPS, later fixes are ignored, so a network fix never
        // replaces a GPS one, while a later GPS fix can still replace a network one.
        LocationSourceType typeToBeSet = _mode == UserDayInfoFormMode.START_DAY ? _dayInfo.getInitialLocationType() : _dayInfo.getEndLocationType();
        if (typeToBeSet == LocationSourceType.GPS) {
            return;
        }
        // A GPS fix is final, so all updates to this listener, network included, are stopped.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            _locationManager.removeUpdates(this);
        }
        // The fix's own timestamp, not the current time, becomes the recorded begin or end time.
        _dateToBeSet = new Date(location.getTime());
        _dayInfo.setLocation(_locationManager, location, _mode);
        // A time is now known, so the countdown is cancelled and its panel hidden.
        disposeTimer(true);

        updateActivityLocationControls();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only GPS being switched on is handled. Updates resume with a minimum time of 0 ms and a
        // minimum distance of 10000 m, and only while location capture is on.
        switch (provider) {
            case LocationManager.GPS_PROVIDER:
                if (_locationManager != null) {
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
                }
                break;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        //nothing
    }

    /**
     * Only the mode and the day's date as a long go into the arguments, so a recreated fragment
     * reloads the day info from the date. A null day info throws IllegalArgumentException.
     */
    public static StartDayActivityDetailFragment newInstance(UserDayInfoFormMode mode, UserDayInfoProxy dayInfo) {
        if (dayInfo == null) {
            throw new IllegalArgumentException("Day info has to be set");
        }
        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_FORM_MODE, mode);
        args.putSerializable(EXTRAS_DAY_INFO_DATE, dayInfo.getDate().toLong());

        StartDayActivityDetailFragment fragment = new StartDayActivityDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The day info is reloaded or created from the date argument instead of being kept from
        // newInstance.
        _dayInfo = UserDayInfoProxy.getOrCreate(new SfaDate((Long) getArguments().getSerializable(EXTRAS_DAY_INFO_DATE)));
        _mode = (UserDayInfoFormMode) getArguments().getSerializable(EXTRAS_FORM_MODE);

        // create the view
        View view = createView();
        findViews(view);
        // With the setting on, the time waits for a location fix or the countdown. Otherwise the
        // current time is used at once and no location is gathered.
        if (Setting.useStartEndActivityActionToBeginDay()) {
            _locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            pnlTimer.setVisibility(View.VISIBLE);
            lblDataTimer.setText(Integer.toString(_secondsWaitingForDateToBeSet + 1) + " " + getString(R.string.second_short));

            _timer = new Timer();
            // The first tick comes after 1 s, then one every 1 s. At zero the fallback time is
            // taken and the timer is cancelled without touching views, because they may change
            // only on the UI thread, where the posted runnable hides the panel. Label updates are
            // skipped once the fragment is detached.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    _secondsWaitingForDateToBeSet--;

                    if (_secondsWaitingForDateToBeSet == 0) {
                        _dateToBeSet = new Date();
                        disposeTimer(false);
                    }

                    if (StartDayActivityDetailFragment.this.getActivity() != null) {
                        StartDayActivityDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_secondsWaitingForDateToBeSet == 0) {
                                    pnlTimer.setVisibility(View.GONE);
                                }
                                lblDataTimer.setText(Integer.toString(_secondsWaitingForDateToBeSet + 1) + " " + getString(R.string.second_short));
                            }
                        });
                    }
                }
            }, 1000, 1000);
        } else {
            pnlTimer.setVisibility(View.GONE);
            _dateToBeSet = new Date();
        }

        if (_mode == UserDayInfoFormMode.START_DAY) {
            _previousNotEndedDayInfo = _dayInfo.getPreviousDayInfo();
            if (_previousNotEndedDayInfo != null) {
                lblTitle.setText(R.string.are_you_sure_you_want_to_start_day_previous_day_wasnt_closed);
            } else {
                lblTitle.setText(R.string.are_you_sure_you_want_to_start_day);
            }
        } else {
            // The end-day prompt shows the weekday name and default-locale date of the day being
            // ended, not of today.
            Date dt = _dayInfo.getDate().toDate();
            String dayInWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(dt);
            String date = SimpleDateFormat.getDateInstance().format(dt);
            lblTitle.setText(getString(R.string.are_you_sure_you_want_to_end_day, dayInWeek, date));
        }

        updateForm();

        // create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);
        // A null listener here, replaced by the click handler set in onShow, keeps the dialog open
        // when validation fails, whereas the default handler would dismiss it on any click.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel stops the countdown; location updates are stopped by onPause.
                disposeTimer(true);
            }
        });

        _alertDialog = builder.create();
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = _alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The countdown is stopped before the day data is written, so a late tick
                        // cannot replace the chosen time. Tracking is started or stopped only
                        // after the data is written.
                        if (validate()) {
                            disposeTimer(true);
                            updateObject();
                            updateLocationTrackingService();

                            dismiss();
                        }
                    }
                });
            }
        });

        return _alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates are requested only while location capture is on and the mode's latitude is still
        // missing, so resuming after a fix does not restart listening. Both enabled providers
        // report to this one listener.
        if ((_locationManager != null) && (
                _mode == UserDayInfoFormMode.START_DAY ?
                        _dayInfo.getInitialLatitude() == null :
                        _dayInfo.getEndLatitude() == null)
                ) {
            if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10000, this);
            }
            if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both providers stop on pause, and onResume asks for them again if a position is still
        // missing.
        if (_locationManager != null) {
            _locationManager.removeUpdates(this);
        }
    }

    /**
     * A second call finds _timer null and does nothing. The timer thread passes false because it
     * must not touch views.
     */
    private void disposeTimer(boolean hidePanel) {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;

            if (hidePanel) {
                pnlTimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates form controls
     *
     * @return true - valid, false - invalid
     */
    private boolean validate() {
        lblErrorText.setVisibility(View.GONE);

        // Null means neither a location fix nor the countdown fallback has supplied a time yet.
        if (_dateToBeSet == null) {
            lblErrorText.setVisibility(View.VISIBLE);
            lblErrorText.setText(getText(_mode == UserDayInfoFormMode.START_DAY ? R.string.for_starting_day_gps_is_needed : R.string.for_ending_day_gps_is_needed));
            return false;
        } else {
            return true;
        }
    }

    private void updateObject() {
        // Closes the unfinished previous day using its STARTED or REALIZED activities from that
        // date, newest begin first.
        if (_mode == UserDayInfoFormMode.START_DAY && _previousNotEndedDayInfo != null) {
            ActivitySfaFilter activitySfaFilter = new ActivitySfaFilter();
            activitySfaFilter.realizationDate = _previousNotEndedDayInfo.getDate();
            activitySfaFilter.states = new ArrayList<>(2);
            activitySfaFilter.states.add(ActivityState.STARTED);
            activitySfaFilter.states.add(ActivityState.REALIZED);
            activitySfaFilter.sorting = ActivitySfaFilter.getSortByRealizationBeginDesc();

            List<ActivitySfa> activityDates = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(activitySfaFilter);
            if (activityDates.size() > 0) {
                activitySfaFilter.sorting = ActivitySfaFilter.getSortByRealizationEndDesc();
                ActivitySfa activitySfaForTimeClose;
                // Example: if the latest begin is 14:00 and the latest end is 15:30, the activity
                // with that end is used and the day closes at 15:30. If the latest end is 13:00,
                // the activity begun at 14:00 is used, closing at its end or, without one, at
                // 14:00. The end-sorted query is run again at each use.
                if ((SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(activitySfaFilter).get(0)).getRealizationEnd() != null &&
                        activityDates.get(0).getRealizationBegin().compareTo((SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(activitySfaFilter).get(0)).getRealizationEnd()) < 0) {
                    activitySfaForTimeClose = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(activitySfaFilter).get(0);
                } else {
                    activitySfaForTimeClose = activityDates.get(0);
                }
                _previousNotEndedDayInfo.finishDay(activitySfaForTimeClose.getRealizationEnd() != null ?
                        activitySfaForTimeClose.getRealizationEnd() :
                        activitySfaForTimeClose.getRealizationBegin());

                // use the coordinates of the first activity needing a GPS position, if they are valid, as day close coordinates
                for (ActivitySfa activitySfa : activityDates) {
                    // The loop stops at the first activity needing a position even when its
                    // location type is neither GPS nor NETWORK, in which case no end location is
                    // copied.
                    if (activitySfa.isGPSPositionNeeded()) {
                        if (activitySfa.getLocationType() == LocationSourceType.GPS || activitySfa.getLocationType() == LocationSourceType.NETWORK) {
                            _previousNotEndedDayInfo.setEndLatitude(activitySfa.getLatitude());
                            _previousNotEndedDayInfo.setEndLongitude(activitySfa.getLongitude());
                            _previousNotEndedDayInfo.setEndLocationType(activitySfa.getLocationType());
                            _previousNotEndedDayInfo.setEndIsGpsActive(activitySfa.getIsGpsActive());
                            _previousNotEndedDayInfo.setEndLocationAccuracy(activitySfa.getLocationAccuracy());
                        }
                        break;
                    }
                }

            } else {
                // With no such activities, the day closes at its own begin time and its start
                // location is reused as the end location.
                _previousNotEndedDayInfo.finishDay(_previousNotEndedDayInfo.getBeginTime());
                _previousNotEndedDayInfo.setEndLatitude(_previousNotEndedDayInfo.getInitialLatitude());
                _previousNotEndedDayInfo.setEndLongitude(_previousNotEndedDayInfo.getInitialLongitude());
                _previousNotEndedDayInfo.setEndLocationType(_previousNotEndedDayInfo.getInitialLocationType());
                _previousNotEndedDayInfo.setEndIsGpsActive(_previousNotEndedDayInfo.getInitialIsGpsActive());
                _previousNotEndedDayInfo.setEndLocationAccuracy(_previousNotEndedDayInfo.getInitialLocationAccuracy());
            }

            // Saved in both branches.
            _previousNotEndedDayInfo.save();
        }

        // With van selling on, ending is handed to EndDayActivity for this date, so
        // updateDayInfoDate is not called and no end time is written here.
        if (isVanSellingEnabled() && _mode == UserDayInfoFormMode.END_DAY) {
            Intent intent = new EndDayActivity.IntentBuilder().setContext(getActivity())
                    .setUserDayInfoDate(_dayInfo.getDate())
                    .build();
            getActivity().startActivity(intent);
        } else {
            updateDayInfoDate();
        }
    }

    private void updateLocationTrackingService() {
        // Tracking runs only after a day start with tracking allowed, and any other confirmation,
        // end day included, stops the service. The day info is handed over through a static field
        // assigned before the service is started.
        if (_mode == UserDayInfoFormMode.START_DAY && LocationTrackingUtils.isLocationTrackingAllow()) {
            LocationTrackingService.userDayInfo = _dayInfo;

            Intent intent = new Intent(getActivity(), LocationTrackingService.class);
            getActivity().startService(intent);
            SfaPreferences.setLocationTrackingIsActive(true);
        } else {
            Intent intent = new Intent(getActivity(), LocationTrackingService.class);
            getActivity().stopService(intent);
            SfaPreferences.setLocationTrackingIsActive(false);
        }
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder attaches it through setView.
        return inflater.inflate(R.layout.start_day_activity_detail_fragment, null);
    }

    private void findViews(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        imgLocation = (ImageView) view.findViewById(R.id.imgLocation);
        lblErrorText = (TextView) view.findViewById(R.id.lblErrorText);
        lblDataTimer = (TextView) view.findViewById(R.id.lblDataTimer);
        pnlTimer = view.findViewById(R.id.pnlTimer);
    }

    /**
     * Updates all of the form components based on the object values.
     */
    private void updateForm() {
        updateActivityLocationControls();
    }

    private void updateDayInfoDate() {
        // Times already set are kept, so confirming again does not move the begin or end time.
        // Start saves explicitly, while end goes through finishDay.
        if (_mode == UserDayInfoFormMode.START_DAY && _dayInfo.getBeginTime() == null) {
            _dayInfo.setBeginTime(_dateToBeSet);
            _dayInfo.save();
        } else if (_mode == UserDayInfoFormMode.END_DAY && _dayInfo.getEndTime() == null) {
            _dayInfo.finishDay(_dateToBeSet);
        }
    }

    private void updateActivityLocationControls() {
        // The icon shows only while location capture is on. Its image and tint come from the
        // mode's location type, and the tint is skipped when the fragment has no context.
        if (_locationManager != null) {
            imgLocation.setVisibility(View.VISIBLE);
            if (_mode == UserDayInfoFormMode.START_DAY) {
                LocationSourceType locationType = _dayInfo.getInitialLocationType();
                imgLocation.setImageResource(locationType.getImageResId());
                if (getContext() != null) {
                    imgLocation.setColorFilter(ContextCompat.getColor(getContext(), locationType.getColorResId()));
                }
            } else {
                LocationSourceType locationType = _dayInfo.getEndLocationType();
                imgLocation.setImageResource(locationType.getImageResId());
                if (getContext() != null) {
                    imgLocation.setColorFilter(ContextCompat.getColor(getContext(), locationType.getColorResId()));
                }
            }
        } else {
            imgLocation.setVisibility(View.GONE);
        }
    }

    private boolean isVanSellingEnabled() {
        // Read from the app-wide config on every call.
        return ((SfaApp) getActivity().getApplication()).getSfaConfig().isVanSellingEnabled();
    }
}
