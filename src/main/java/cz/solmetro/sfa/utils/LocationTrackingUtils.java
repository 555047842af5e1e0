package cz.solmetro.sfa.utils;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;
import cz.solmetro.sfa.ui.activity.ActivityUtils;

import java.util.List;

public class LocationTrackingUtils {
    public static void restoreLocationTrackingAfterReboot(Context context) {
        if (LocationTrackingUtils.isLocationTrackingAllow()
                && SfaPreferences.getLocationTrackingIsActive()) {
            // tracking was active before reboot, so get today's user day info first
            UserDayInfoProxy today = UserDayInfoProxy.getTodayInfo();
            // Fallback for a day left open before today, so tracking can resume across midnight.
            UserDayInfoProxy lastOpened = UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday());
            if (today.isOpen()) {
                // if day is opened so let's begin location track
                LocationTrackingService.userDayInfo = today;
                context.startService(new Intent(context, LocationTrackingService.class));
                // The flag stays true only when a day was found; if none is open it keeps its
                // earlier value.
                SfaPreferences.setLocationTrackingIsActive(true);
            } else {
                // otherwise continue tracking for the last opened day, if any
                if (lastOpened != null) {
                    LocationTrackingService.userDayInfo = lastOpened;
                    context.startService(new Intent(context, LocationTrackingService.class));
                    SfaPreferences.setLocationTrackingIsActive(true);
                }
            }
        }
    }

    //if the service is running but location tracking is no longer allowed,
    //stop the tracking service and revert the preference variable
    public static void checkAndCorrectLocationTracking(Context context) {
        // A non-null userDayInfo is taken to mean the service is running; each start path sets it
        // before calling startService.
        if (!LocationTrackingUtils.isLocationTrackingAllow() && LocationTrackingService.userDayInfo != null) {
            //service is running concurrently now so stop him
            context.stopService(new Intent(context, LocationTrackingService.class));
            SfaPreferences.setLocationTrackingIsActive(false);
        } else if (LocationTrackingUtils.isLocationTrackingAllow() && LocationTrackingService.userDayInfo == null && (SfaPreferences.getLocationTrackingIsActive() || UserDayInfoProxy.getTodayInfo().isOpen())) {
            //tracking is allowed and was active (or today is open), so start service
            if (Setting.useStartEndActivityActionToBeginDay()) {
                UserDayInfoProxy today = UserDayInfoProxy.getTodayInfo();
                UserDayInfoProxy lastOpened = UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday());
                if (today.isOpen()) {
                    // if day is opened so let's begin location track
                    LocationTrackingService.userDayInfo = today;
                    context.startService(new Intent(context, LocationTrackingService.class));
                    SfaPreferences.setLocationTrackingIsActive(true);
                } else {
                    // otherwise continue tracking for the last opened day, if any
                    if (lastOpened != null) {
                        LocationTrackingService.userDayInfo = lastOpened;
                        context.startService(new Intent(context, LocationTrackingService.class));
                        SfaPreferences.setLocationTrackingIsActive(true);
                    }
                }
            }
        }
    }

    /**
     * Every condition must pass: the server setting, the user's opt-in, the route-optimize
     * permission, and no started activity whose scenario disables tracking. With no current user,
     * the permission check is skipped.
     */
    public static boolean isLocationTrackingAllow() {
        if (!Setting.getLocationTrackingAllowAutoTracking()) {
            return false;
        }

        if (!SfaPreferences.getLocationTrackingAllowed()) {
            return false;
        }

        if (User.getCurrent() != null
                && !User.getCurrent().hasPermission(CatalogContainer.Permission.MAPS_FEATURES_OPTIMIZE_ROUTE)) {
            return false;
        }

        // Loads today's activities on every call, so this check does database work each time.
        List<ActivitySfaListData> activities = ActivityUtils.getDayActivities(false, null, UserDayInfoProxy.getTodayInfo());
        for (ActivitySfaListData activity : activities) {
            if (activity.getActivity().getState().equals(ActivityState.STARTED)) {
                if (activity.getActivity().getScenarioDefinition() != null && activity.getActivity().getScenarioDefinition().getDisableLocationTracking()) {
                    return false;
                }
            }
        }

        return true;
    }
}
