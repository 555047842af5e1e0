/*
 * Shows a dialog with a single button. newInstance stores the optional title, message and button
 * caption in the arguments Bundle, and onCreateDialog reads back only the keys that are present.
 * The caption defaults to the platform OK string. The button has no click handler, so pressing it
 * only closes the dialog.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.DialogFragmentBase;

public class InformationDialog extends DialogFragmentBase {
    /**
     * These key strings are the same as those in ConfirmationDialogFragment; they only need to be
     * unique within this dialog's own Bundle.
     */
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.title";
    private static final String EXTRAS_MESSAGE = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.message";
    private static final String EXTRAS_BUTTON_TEXT = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.positiveButtonText";

    public static InformationDialog newInstance(String title, String message, String buttonText) {
        Bundle args = new Bundle();

        if (title != null) {
            args.putString(EXTRAS_TITLE, title);
        }

        if (message != null) {
            args.putString(EXTRAS_MESSAGE, message);
        }

        if (buttonText != null) {
            args.putString(EXTRAS_BUTTON_TEXT, buttonText);
        }

        InformationDialog newDialog = new InformationDialog();
        newDialog.setArguments(args);
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        if (getArguments().containsKey(EXTRAS_TITLE)) {
            title = getArguments().getString(EXTRAS_TITLE);
        }

        String message = null;
        if (getArguments().containsKey(EXTRAS_MESSAGE)) {
            message = getArguments().getString(EXTRAS_MESSAGE);
        }

        // A caption left out at creation falls back to android.R.string.ok.
        String buttonText = getArguments().containsKey(EXTRAS_BUTTON_TEXT) ? getArguments().getString(EXTRAS_BUTTON_TEXT) : getString(android.R.string.ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(buttonText, null);

        return builder.create();
    }
}
