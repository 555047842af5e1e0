/*
 * Listens for Android location fixes on behalf of one activity record and writes them into that
 * record. requestLocationUpdates remembers the activity's id and subscribes to the network and/or
 * GPS providers only while the activity is started, its scenario asks for a location at
 * realization begin, and realization began less than ten minutes ago. Each fix reloads the
 * activity from its DAO by that id, stores the fix on it, saves it and adds a DeviceLocation
 * entry. A GPS fix ends the subscription. After onActivityDestroy the manager is null, so any
 * later call that uses it would fail.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.android.hw.DeviceSystemIdentification;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.DeviceLocation;
import cz.solmetro.sfa.entities.DeviceLocationType;
import cz.solmetro.sfa.entities.Setting;

import java.util.Date;
import java.util.UUID;

public class LocationWrapper implements LocationListener
{
    private LocationManager _locationManager;
    /**
     * Id of the activity last passed to requestLocationUpdates. Callbacks reload the entity by
     * this id instead of holding the object, so each one works on the stored state.
     */
    private UUID _activityId;
    public LocationWrapper(Activity context)
    {
        _locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(ActivitySfa activity)
    {
        _activityId = activity.getId();
        // The id is stored before this guard, so callbacks still resolve the activity even when no
        // updates are requested. Window example: at 10:15 the cutoff is 10:05, so a realization
        // begin of 10:07 passes and one of 10:00 returns.
        if (activity.getState() != ActivityState.STARTED ||
                !activity.getScenarioDefinition().getSaveLocationOnActivityRealizationBegin() ||
                !DateUtils.addMinutes(new Date(), -10).before(activity.getRealizationBegin()))
            return;

        // An activity that already holds a network location asks only for GPS, to upgrade it.
        // Unknown or not-set asks for both providers. An activity that already holds a GPS
        // location requests nothing. The arguments are a 0 ms minimum interval and a 10000 m
        // minimum distance.
        if (activity.getLocationType() == LocationSourceType.NETWORK)
        {
            if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
        }
        else if (activity.getLocationType() == LocationSourceType.UNKNOWN || activity.getLocationType() == LocationSourceType.NOT_SET)
        {
            if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10000, this);
            if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
        }
    }

    public void removeLocationUpdates()
    {
        // Detaches this listener from every provider it was registered with.
        _locationManager.removeUpdates(this);
    }

    public void onActivityDestroy()
    {
        _locationManager = null;
        _activityId = null;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        ActivitySfa activity = getActivity();
        // Fixes are ignored once the stored activity holds a GPS location. Network fixes keep
        // being applied until a GPS one arrives.
        if (activity != null &&
                activity.getLocationType() != LocationSourceType.GPS)
        {
            // GPS is the preferred source, so updates stop after its first fix. A network fix
            // leaves both subscriptions running.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
            {
                _locationManager.removeUpdates(this);
            }
            activity.setLocation(_locationManager,location);
            SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);
            // The customer's own location is filled in only when the setting is on and the
            // customer has none yet.
            if (Setting.autoSaveLocationOnVisitForCustomerWithNoLocation()
                    && activity.getCustomer()!=null
                    && !activity.getCustomer().hasLocation())
            {
                activity.updateCustomerLocation();
            }
            createDeviceLocationRecord(location);

        }
    }

    /**
     * Builds a DeviceLocation from the fix and ties it to the activity. It uses the activity's
     * database, the activity's day info (or today's day info for its tenant), the ACTIVITY type,
     * the current GPS-enabled flag, the device identification string, and the activity id as
     * owner. Any exception is rethrown unchecked, so a failed save propagates out of
     * onLocationChanged.
     */
    private void createDeviceLocationRecord(Location location)
    {
        try
        {
            ActivitySfa activity = getActivity();
            DeviceLocation dl = new DeviceLocation(location);
            dl.setDb(activity.getDb());
            dl.setUserDayInfo(activity.getUserDayInfo() != null ? activity.getUserDayInfo() : UserDayInfoProxy.getTodayInfo().getDayInfo(activity.getTenant()));
            dl.setType(DeviceLocationType.ACTIVITY);
            dl.setIsGpsProviderEnabled(_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            dl.setDeviceSystemIdentification(new DeviceSystemIdentification(Application::getInstance).asString());
            dl.setOwnerId(activity.getId());
            dl.save();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // Resumes GPS updates when GPS is switched on while the activity is started and still
        // lacks a GPS location. Unlike requestLocationUpdates, this path does not check the
        // scenario flag or the ten-minute window.
        ActivitySfa activity = getActivity();
        if (activity != null &&
                LocationManager.GPS_PROVIDER.equals(provider) &&
                activity.getState() == ActivityState.STARTED &&
                activity.getLocationType() != LocationSourceType.GPS)
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, this);
    }

    private ActivitySfa getActivity()
    {
        // Hits the DAO on every call. Callers treat a null result as no activity.
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }
}
