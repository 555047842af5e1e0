package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

public class PhoneUtils {
	/** Minimal size for tablets is 6.0 inches. */
	private static final double TABLET_SIZE = 6.0;

	/**
	 * Determines if the current device is a phone or tablet.
	 * 
	 * @param activity
	 *            Calling activity.
	 * @return flag if device is phone
	 */
	public static boolean isPhone(Activity activity) {
		return !TabletUtils.isTablet(activity);
	}

	/**
	 * Check if current device is a phone and prepare suitable for phones.
	 * 
	 * @param activity
	 *            Calling activity.
	 * @return flag if device was phone
	 */
	public static boolean prepareForPhone(Activity activity) {
		// Only devices that are not tablets get their orientation locked.
		if (isPhone(activity)) {
			disableOrientationChange(activity);
			return true;
		}
		return false;
	}

	/**
	 * Screens larger than the tablet size follow the sensor, smaller screens
	 * follow the sensor in portrait only.
	 * 
	 * @param activity
	 *            Calling activity.
	 */
	public static void disableOrientationChange(Activity activity) {
		// Diagonal in inches is sqrt(w²+h²)/dpi, for example 1080x1920 at 480 dpi gives about 4.6
		// inches, which results in portrait only.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = dm.widthPixels;
		double y = dm.heightPixels;
		double tabletSize = Math.sqrt(x * x + y * y) / dm.densityDpi;

		if (tabletSize > TABLET_SIZE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
}
