/*
 * Shows location-tracking status once, when the activity is created. It reports whether tracking
 * is enabled and started, whether the service is running, the record interval, and the stored
 * tracking position. Values are read directly from settings, preferences and the service's static
 * state, and they are not refreshed while the screen stays open. When no tracking position can be
 * read, the last-position panel is hidden.
 */
package cz.solmetro.sfa.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.DeviceLocationFilter;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;

import java.text.DateFormat;
import java.util.List;

public class LocationTrackingInfo extends FragmentActivityBase {

    @IView
    private TextView lblIsEnabled;

    @IView
    private TextView lblIsStarted;

    @IView
    private TextView lblInterval;

    @IView
    private TextView lblDate;

    @IView
    private TextView lblLatitude;

    @IView
    private TextView lblLongtitude;

    @IView
    private TextView lblActualStatus;

    @IView
    private View pnlLastPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.location_tracking_info_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings
        lblIsEnabled.setText(Setting.getLocationTrackingAllowAutoTracking() && SfaPreferences.getLocationTrackingAllowed() ? R.string.yes
                : R.string.no);
        lblIsStarted.setText(SfaPreferences.getLocationTrackingIsActive() ? R.string.yes
                : R.string.no);
        // The service counts as running whenever its static userDayInfo is set.
        lblActualStatus
                .setText(LocationTrackingService.userDayInfo != null ? R.string.location_info_state_running
                        : R.string.location_info_state_stopped);
        // The interval setting is shown as a number followed by the short seconds unit.
        lblInterval.setText(Setting.getLocationTrackingTimeIntervalOfRecords() + " " + getString(R.string.second_short));

        DeviceLocation lastLocation = getLastLocation();
        // Without a stored position, the whole panel is hidden instead of showing empty labels.
        if (lastLocation != null) {
            lblDate.setText(DateFormat.getDateTimeInstance().format(
                    lastLocation.getTimestamp()));
            lblLatitude.setText(lastLocation.getLatitude().toString());
            lblLongtitude.setText(lastLocation.getLongitude().toString());
        } else {
            pnlLastPosition.setVisibility(View.GONE);
        }

    }

    /**
     * Queries tracking-type locations with a one-row limit and returns the first row, or null when
     * there are none. Any exception from the query is swallowed and also yields null, which hides
     * the panel.
     */
    private DeviceLocation getLastLocation() {
        DeviceLocation last = null;
        try {
            DeviceLocationFilter filter = new DeviceLocationFilter();
            filter.type = DeviceLocationType.LOCATION_TRACKING;
            filter.limitRows = 1L;
            List list = getDao(DeviceLocation.class).getByFilter(filter);
            if (list.size() > 0) {
                last = (DeviceLocation) list.get(0);
            }

        } catch (Exception ex) {
        }
        return last;
    }
}
