/*
 * Static helpers for the UI: toasts that may be requested from any thread, conversions between dp
 * and pixels by the display density of the given context's resources, and reading a dimension from
 * the current theme. The resource-id toast overloads resolve the text first, and all overloads
 * default to Toast.LENGTH_SHORT and end in the four-argument showToast.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Toasts and dp/pixel conversions.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Callable from any thread; off the main thread the toast is posted to it.
     */
    public static void showToast(Context context, String text, int duration) {
        // The application context is used when there is one, so the toast is not tied to the
        // passed context; the caller's context is the fallback when it gives none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Comparing loopers tells whether the caller runs on the main thread; there the toast is
        // shown at once, elsewhere the same call is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, duration).show());
        }
    }

    /**
     * Rounded to whole pixels, e.g. 8 dp at density 2.0 gives 16.
     */
    public static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Same as dpToPixels with the arguments in the other order.
     */
    public static int dpToPx(int dp, Context context) {
        return dpToPixels(context, dp);
    }

    public static int pxToDp(int px, Context context) {
        // Float division by the density, then rounding: 15 px at density 2.0 gives 7.5, rounded to
        // 8.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads a dimension attribute of the current theme, e.g. android.R.attr.listPreferredItemHeight,
     * in pixels; 0 when the theme does not define it.
     */
    public static float getItemHeight(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Reference values are resolved to their final value; an attribute the theme lacks ends
        // here with 0.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.getDimension(context.getResources().getDisplayMetrics());
    }
}
