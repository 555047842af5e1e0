/*
 * Builds a two-button confirmation dialog. The newInstance factories store its arguments in the
 * fragment's Bundle: an optional record id, an integer tag, a title, a message and the button
 * captions. onCreateDialog reads them back, so they survive when the dialog is recreated. Each
 * button press passes the same id and tag to a Listener chosen by getTarget: the target fragment
 * if one was set, otherwise the parent fragment or the hosting activity, depending on the stored
 * flag. The delete-record factories fill in delete captions and a default title or message from
 * string resources.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class ConfirmationDialogFragment extends DialogFragmentBase {
    /**
     * Each optional value is stored only when it is non-null, so the presence of its key is what
     * marks the value as supplied.
     */
    private static final String EXTRAS_ID = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.id";
    private static final String EXTRAS_TAG = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.tag";
    private static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.title";
    private static final String EXTRAS_MESSAGE = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.message";
    private static final String EXTRAS_POSITIVE_BUTTON_TEXT = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.positiveButtonText";
    private static final String EXTRAS_NEGATIVE_BUTTON_TEXT = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.negativeButtonText";
    /**
     * When there is no target fragment, this flag picks the parent fragment rather than the
     * activity as the listener.
     */
    private static final String EXTRAS_USE_PARENT_FRAGMENT = "cz.solmetro.sfa.ui.ConfirmationDialogFragment.UseParentFragment";

    public static ConfirmationDialogFragment newInstance(Fragment fragment, boolean useParentFragment, UUID id, Integer tag, String title, String message, String positiveButtonText, String negativeButtonText) {
        // Fails at construction when a non-null fragment cannot receive the callbacks; a null
        // fragment is allowed and leaves the choice of listener to getTarget.
        if ((fragment != null) && !(fragment instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(fragment, Listener.class));
        }

        Bundle args = new Bundle();

        if (id != null) {
            args.putSerializable(EXTRAS_ID, id);
        }

        args.putBoolean(EXTRAS_USE_PARENT_FRAGMENT, useParentFragment);

        // The tag is boxed so that "no tag" can be told apart from 0; onCreateDialog turns a
        // missing key back into null.
        if (tag != null) {
            args.putInt(EXTRAS_TAG, tag);
        }

        if (title != null) {
            args.putString(EXTRAS_TITLE, title);
        }

        if (message != null) {
            args.putString(EXTRAS_MESSAGE, message);
        }

        if (positiveButtonText != null) {
            args.putString(EXTRAS_POSITIVE_BUTTON_TEXT, positiveButtonText);
        }

        if (negativeButtonText != null) {
            args.putString(EXTRAS_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        }

        ConfirmationDialogFragment newDialog = new ConfirmationDialogFragment();
        newDialog.setArguments(args);
        // The request code is always 0; listeners tell dialogs apart by the id and tag passed back
        // to them.
        newDialog.setTargetFragment(fragment, 0);
        return newDialog;
    }

    public static ConfirmationDialogFragment newInstance(Fragment fragment, UUID id, Integer tag, String title, String message, String positiveButtonText, String negativeButtonText) {
        // This overload sends callbacks to the target fragment, or to the activity when fragment
        // is null, and never to the parent fragment.
        return newInstance(fragment, false, id, tag, title, message, positiveButtonText, negativeButtonText);
    }

    public static ConfirmationDialogFragment newDeleteRecordDialogInstance(Fragment fragment, UUID id, Integer tag, String title) {
        // Uses the generic delete confirmation text as the message.
        return newDeleteRecordDialogInstance(fragment, id, tag, title, SfaApp.getContext().getString(R.string.delete_confirmation));
    }

    public static ConfirmationDialogFragment newDeleteRecordDialogInstance(Fragment fragment, UUID id, Integer tag, String title, String message) {
        // A null title is replaced by the default delete title, while a null message leaves the
        // dialog without message text.
        return newInstance(
                fragment,
                id,
                tag,
                title == null ? SfaApp.getContext().getString(R.string.delete_confirmation_default_title) : title,
                message,
                SfaApp.getContext().getString(R.string.delete_confirmation_positive),
                SfaApp.getContext().getString(R.string.delete_confirmation_negative)
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final UUID id = getArguments().containsKey(EXTRAS_ID) ? (UUID) getArguments().getSerializable(EXTRAS_ID) : null;

        // getInt would return 0 for a missing key, so containsKey decides whether the tag becomes
        // null instead.
        final Integer tag = getArguments().containsKey(EXTRAS_TAG) ? getArguments().getInt(EXTRAS_TAG) : null;

        String title = null;
        if (getArguments().containsKey(EXTRAS_TITLE)) {
            title = getArguments().getString(EXTRAS_TITLE);
        }

        String message = null;
        if (getArguments().containsKey(EXTRAS_MESSAGE)) {
            message = getArguments().getString(EXTRAS_MESSAGE);
        }

        // A missing caption falls back to the platform OK string for the positive button and to
        // the app's cancel string for the negative one.
        String positiveButtonText = getArguments().containsKey(EXTRAS_POSITIVE_BUTTON_TEXT) ? getArguments().getString(EXTRAS_POSITIVE_BUTTON_TEXT) : getString(android.R.string.ok);

        String negativeButtonText = getArguments().containsKey(EXTRAS_NEGATIVE_BUTTON_TEXT) ? getArguments().getString(EXTRAS_NEGATIVE_BUTTON_TEXT) : getString(R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener is looked up when the button is clicked, not when the dialog is
                // built, so it matches whatever the fragment is attached to at that time.
                getTarget().onPositiveClick(ConfirmationDialogFragment.this, id, tag);
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getTarget().onNegativeClick(ConfirmationDialogFragment.this, id, tag);
            }
        });

        return builder.create();
    }

    private Listener getTarget() {
        if (getTargetFragment() == null) {
            // The cast throws ClassCastException if the chosen parent fragment or activity does
            // not implement Listener.
            return (Listener) (getArguments().getBoolean(EXTRAS_USE_PARENT_FRAGMENT) ? getParentFragment() : getActivity());
        }

        return (Listener) getTargetFragment();
    }

    /**
     * Receives the button presses; id and tag are the values given to the factory, or null where
     * none was supplied.
     */
    public interface Listener {
        void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer tag);

        void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer tag);
    }
}
