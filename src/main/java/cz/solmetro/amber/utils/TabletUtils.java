package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Defines tablet verification methods to provide control over device orientation.
 */
public class TabletUtils {
    /**
     * Not referenced by the methods here.
     */
    private static final double TABLET_SIZE = 6.0;

    /**
     * Prepares specified activity instance to run on a tablet.
     *
     * @param context Activity whose orientation is adjusted for tablets.
     * @return Returns {@code true} if the device is treated as a tablet and the requested
     *         orientation was changed, {@code false} otherwise.
     * @see #disableOrientationChange(android.app.Activity)
     */
    public static boolean prepForTablet(Activity context){
        if(isTablet(context)) {
            disableOrientationChange(context);
            return true;
        }
        return false;
    }

    /**
     * Sets the requested orientation so that it follows the device sensor.
     *
     * @param context Activity whose requested orientation is changed.
     */
    public static void disableOrientationChange(Activity context) {
        // Lets the sensor drive orientation, so the activity may rotate freely.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Determines whether device is treated as a tablet, i.e. it is in landscape orientation.
     *
     * @param context Context instance.
     * @return Returns {@code true} if device is in landscape orientation ({@code false} otherwise).
     */
    public static boolean isTablet(Activity context) {
        // The decision depends only on the current orientation, not on screen size, so the same
        // device changes answer when rotated.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines whether screen width exceeds 1200 dp.
     *
     * @param context Context instance.
     * @return Returns {@code true} if screen width exceeds 1200 dp and {@code false} otherwise.
     */
    public static boolean isBigTablet(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float densityDpi = context.getResources().getDisplayMetrics().density;
        // Converts pixel width to dp using density; for example 2560 px at density 2.0 is 1280 dp,
        // which counts as big.
        return metrics.widthPixels / densityDpi > 1200.0F;
    }
}
