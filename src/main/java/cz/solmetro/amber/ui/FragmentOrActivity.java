/*
 * Gives one API over a fragment or an activity held behind a Value: each method fetches the object
 * again, checks for Fragment first and otherwise requires an Activity. Calls go to the fragment's
 * own methods when it is one, so results and permission answers reach the fragment rather than its
 * activity.
 */
package cz.solmetro.amber.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Value;

/**
 * Either a fragment or an activity, for the things both can do: start activities and ask for
 * permissions. Results then come back to that fragment or activity.
 */
public final class FragmentOrActivity {

    private final Value<Object> self;

    public FragmentOrActivity(Value<Object> self) {
        this.self = self;
    }

    public Context context() throws Exception {
        Object value = self.value();
        if (value instanceof Fragment) {
            // requireContext throws IllegalStateException when the fragment is not attached.
            return ((Fragment) value).requireContext();
        }
        return activity(value);
    }

    public void startActivity(Intent intent) throws Exception {
        Object value = self.value();
        if (value instanceof Fragment) {
            ((Fragment) value).startActivity(intent);
        } else {
            activity(value).startActivity(intent);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) throws Exception {
        Object value = self.value();
        if (value instanceof Fragment) {
            ((Fragment) value).startActivityForResult(intent, requestCode);
        } else {
            activity(value).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The answer comes to onRequestPermissionsResult of the fragment or activity.
     */
    public void requestPermissions(String[] permissions, int requestCode) throws Exception {
        Object value = self.value();
        if (value instanceof Fragment) {
            ((Fragment) value).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity(value), permissions, requestCode);
        }
    }

    private static Activity activity(Object value) {
        if (value instanceof Activity) {
            return (Activity) value;
        }
        // Reached for null or any other type, so every public method throws here unless the value
        // is a Fragment or an Activity.
        throw new IllegalStateException("Neither a fragment nor an activity: " + value);
    }
}
