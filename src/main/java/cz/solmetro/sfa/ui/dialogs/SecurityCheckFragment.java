/*
 * Shows a password prompt and reports success to a caller-supplied Listener. checkAuthorization
 * packs the title and an optional identification Bundle into the arguments, sets the listener on
 * the new instance and shows it. onCreateDialog builds an AlertDialog whose positive button has no
 * handler, and onShow then installs the real handler. That handler hashes the trimmed entry with
 * EncryptionUtils.toSHA1 and compares it to a fixed encoded digest. On a match the listener
 * receives the identification and the dialog closes; otherwise an error is shown and the dialog
 * stays open.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.sfa.R;

public class SecurityCheckFragment extends DialogFragmentBase implements DialogInterface.OnShowListener {
    private static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.dialogs.SecurityCheckFragment.Title";
    private static final String EXTRA_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.SecurityCheckFragment.Identification";

    /**
     * Overload without identification, so onAuthorized is called with null extras.
     */
    public static void checkAuthorization(FragmentManager fm, String title, Listener ls) {
        checkAuthorization(fm, title, ls, null);
    }

    public static void checkAuthorization(FragmentManager fm, String title, Listener ls, Bundle identification) {
        Bundle args = new Bundle();
        // The key is written only for a non-null bundle; getBundle in the click handler then
        // returns null for it.
        if (identification != null) {
            args.putBundle(EXTRA_IDENTIFICATION, identification);
        }
        args.putString(EXTRA_TITLE, title);
        SecurityCheckFragment f = new SecurityCheckFragment();
        f.setArguments(args);
        // The listener is set directly on the instance rather than stored in the arguments Bundle.
        f._listener = ls;
        f.show(fm, "SecurityCheckFragment");
    }

    private EditText text;

    private Listener _listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.security_check_fragment, null);
        text = (EditText) view.findViewById(R.id.pwd);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(EXTRA_TITLE));
        builder.setView(view);
        // A null listener still creates the button; the handler set in onShow replaces the default
        // click handling, so a wrong entry does not close the dialog.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        // Asks for the soft keyboard to be shown with the window, so the password field can be
        // typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // getButton returns the button only once the dialog is shown, which is why the handler is
        // attached here and not in onCreateDialog.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Surrounding whitespace is removed before hashing, so " abc " and "abc" give the
                // same digest.
                String sha1 = EncryptionUtils.toSHA1(text.getText().toString().trim());
                if (sha1.equals("BRqcu/u9XZz/JVgPxfdntDW3fZ8=")) {
                    // The listener is notified before dismiss, with the same Bundle passed to
                    // checkAuthorization or null.
                    _listener.onAuthorized(SecurityCheckFragment.this, getArguments().getBundle(EXTRA_IDENTIFICATION));
                    dialog.dismiss();
                } else {
                    text.setError(getString(R.string.security_check_error));
                }
            }
        });
    }

    public interface Listener {
        void onAuthorized(SecurityCheckFragment dialog, Bundle extras);
    }
}
