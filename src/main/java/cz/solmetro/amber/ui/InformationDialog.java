/*
 * Builds a one-button AlertDialog from texts stored in the fragment's arguments Bundle, so it can
 * be rebuilt from them when the system recreates the fragment. newInstance writes only the
 * non-null texts and onCreateDialog reads back only the keys present.
 */
package cz.solmetro.amber.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Message with a single button that closes it. With a target fragment, the target gets
 * onActivityResult(0, RESULT_OK) when the button is pressed.
 */
public class InformationDialog extends DialogFragment {

    private static final String EXTRAS_TITLE = "cz.solmetro.amber.ui.InformationDialog.title";
    private static final String EXTRAS_MESSAGE = "cz.solmetro.amber.ui.InformationDialog.message";
    private static final String EXTRAS_BUTTON_TEXT = "cz.solmetro.amber.ui.InformationDialog.buttonText";

    public static InformationDialog newInstance(String title, String message, String buttonText) {
        return newInstance(null, title, message, buttonText);
    }

    /**
     * Null texts are left out; without a button text the system "OK" is shown.
     */
    public static InformationDialog newInstance(Fragment target, String title, String message, String buttonText) {
        Bundle args = new Bundle();
        // An absent key, not a null value, marks a missing text, which onCreateDialog tests with
        // containsKey.
        if (title != null) {
            args.putString(EXTRAS_TITLE, title);
        }
        if (message != null) {
            args.putString(EXTRAS_MESSAGE, message);
        }
        if (buttonText != null) {
            args.putString(EXTRAS_BUTTON_TEXT, buttonText);
        }

        InformationDialog dialog = new InformationDialog();
        dialog.setArguments(args);
        if (target != null) {
            // The request code is always 0, and the click handler passes it back through
            // getTargetRequestCode.
            dialog.setTargetFragment(target, 0);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance always sets the arguments; requireArguments throws if the dialog was created
        // another way.
        Bundle args = requireArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (args.containsKey(EXTRAS_TITLE)) {
            builder.setTitle(args.getString(EXTRAS_TITLE));
        }
        if (args.containsKey(EXTRAS_MESSAGE)) {
            builder.setMessage(args.getString(EXTRAS_MESSAGE));
        }

        String buttonText = args.containsKey(EXTRAS_BUTTON_TEXT) ? args.getString(EXTRAS_BUTTON_TEXT) : getString(android.R.string.ok);
        // AlertDialog closes itself after the positive button, so the handler only notifies.
        builder.setPositiveButton(buttonText, (dialog, which) -> {
            // Looked up at click time, so the current target is used; the result carries null
            // intent data.
            Fragment target = getTargetFragment();
            if (target != null) {
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });

        return builder.create();
    }
}
