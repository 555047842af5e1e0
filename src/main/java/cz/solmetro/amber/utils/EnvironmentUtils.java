/*
 * Static helpers an activity calls to match its screen setup to the app: orientation handling goes
 * straight to TabletUtils, and the JVM default locale is copied into the activity's resources.
 */
package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the application-wide screen settings to an activity.
 */
public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * Lets the sensor drive the orientation, as TabletUtils does.
     */
    public static void disableOrientationChange(Activity activity) {
        TabletUtils.disableOrientationChange(activity);
    }

    /**
     * Brings the activity's resources to the default locale, which the application sets from the
     * language preference, so an activity created before a language change shows the new one.
     */
    @SuppressWarnings("deprecation")
    public static void refreshLocale(Activity activity) {
        Locale locale = Locale.getDefault();
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // Comparing first skips updateConfiguration, and the resource reload it causes, when the
        // locale already matches.
        if (locale.equals(config.locale)) {
            return;
        }
        // A copy is changed so the configuration object the resources hold stays untouched until
        // updateConfiguration applies the new one.
        Configuration updated = new Configuration(config);
        updated.setLocale(locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }
}
