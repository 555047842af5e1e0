/*
 * Holds one snapshot of location-tracking status for the info screen; load fills it and the
 * getters read it. load queries stored tracking positions through the app's DAO, and it reads
 * settings, preferences and the service's static state. Query errors propagate to the caller.
 * clear leaves the fields unchanged, so the last loaded values remain.
 */
package cz.solmetro.sfa.ui.settings;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.DeviceLocationFilter;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;

import java.util.Date;
import java.util.List;

final class LocationTrackingInfoContent implements ControlContent {
    private boolean isEnabled;
    private boolean isStarted;
    /**
     * True when the tracking service's static userDayInfo was set at load time.
     */
    private boolean status;
    private Date date;
    private int interval;
    private SfaDecimal latitude;
    private SfaDecimal longitude;

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean status() {
        return status;
    }

    public int interval() {
        return interval;
    }

    public Date date() {
        return date;
    }

    public SfaDecimal latitude() {
        return latitude;
    }

    public SfaDecimal longitude() {
        return longitude;
    }

    @Override
    public void load() throws Exception {
        DeviceLocation lastLocation = getLastLocation();
        // Tracking counts as enabled only when the auto-tracking setting and the local preference
        // both allow it.
        isEnabled = Setting.getLocationTrackingAllowAutoTracking() && SfaPreferences.getLocationTrackingAllowed();
        isStarted = SfaPreferences.getLocationTrackingIsActive();
        status = LocationTrackingService.userDayInfo != null;
        interval = Setting.getLocationTrackingTimeIntervalOfRecords();
        // With no stored position, the date falls back to the load time and both coordinates to
        // zero, so the screen always has values to format.
        date = lastLocation == null ? new Date() : lastLocation.getTimestamp();
        latitude = lastLocation == null ? SfaDecimal.ZERO : lastLocation.getLatitude();
        longitude = lastLocation == null ? SfaDecimal.ZERO : lastLocation.getLongitude();
    }

    @Override
    public void clear() throws Exception {

    }

    /**
     * Returns the first row of a one-row query for tracking-type locations, or null when the query
     * returns none.
     */
    private DeviceLocation getLastLocation() throws Exception {
        DeviceLocation last = null;
        DeviceLocationFilter filter = new DeviceLocationFilter();
        filter.type = DeviceLocationType.LOCATION_TRACKING;
        filter.limitRows = 1L;
        List list = SfaApp.getInstance().getDao(DeviceLocation.class).getByFilter(filter);
        if (list.size() > 0) {
            last = (DeviceLocation) list.get(0);
        }
        return last;
    }
}
