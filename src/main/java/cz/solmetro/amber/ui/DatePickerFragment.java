/*
 * Shows a date picker dialog whose title, initial date and tag are saved in the fragment arguments
 * by newInstance, so onCreateDialog can rebuild it after recreation. The chosen date goes to the
 * target fragment if one was set, otherwise to the hosting activity.
 */
package cz.solmetro.amber.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.util.Calendar;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DatePickerFragment extends DialogFragmentBase {

    private static final String EXTRAS_TITLE = "cz.solmetro.amber.ui.DatePickerFragment.title";
    private static final String EXTRAS_YEAR = "cz.solmetro.amber.ui.DatePickerFragment.year";
    private static final String EXTRAS_MONTH = "cz.solmetro.amber.ui.DatePickerFragment.month";
    private static final String EXTRAS_DAY = "cz.solmetro.amber.ui.DatePickerFragment.day";
    private static final String EXTRAS_TAG = "cz.solmetro.amber.ui.DatePickerFragment.tag";

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener source, String title, Calendar date) {
        return newInstance(source, title, date, null);
    }

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener source, String title, Calendar date, @Nullable String tag) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_TITLE, title);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so it is stored
        // unchanged.
        bundle.putInt(EXTRAS_YEAR, date.get(Calendar.YEAR));
        bundle.putInt(EXTRAS_MONTH, date.get(Calendar.MONTH));
        bundle.putInt(EXTRAS_DAY, date.get(Calendar.DAY_OF_MONTH));
        bundle.putString(EXTRAS_TAG, tag);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);
        // Only a Fragment source is kept, as target with request code 0; otherwise onCreateDialog
        // casts the hosting activity to OnDateSetListener, so that activity must implement it.
        if (source instanceof Fragment) {
            fragment.setTargetFragment((Fragment) source, 0);
        }
        return (fragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) (getTargetFragment() == null ? getActivity() : getTargetFragment()), getArguments().getInt(EXTRAS_YEAR), getArguments().getInt(EXTRAS_MONTH), getArguments().getInt(EXTRAS_DAY));
        dialog.setTitle(getArguments().getString(EXTRAS_TITLE));
        // The tag rides on the DatePicker that the listener receives, so one listener serving
        // several pickers can tell them apart with getTag(); a null tag is allowed.
        dialog.getDatePicker().setTag(getArguments().getString(EXTRAS_TAG));
        return dialog;
    }
}
