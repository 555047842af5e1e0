/*
 * Shows a two-button confirmation dialog whose title, message, button labels and button actions
 * all travel in the fragment's argument Bundle. Args is the typed view over that Bundle. Callers
 * build it with the public constructor and pass asBundle() as the fragment arguments.
 * onCreateDialog reads it back through the package-private wrapping constructor. Each button runs
 * its serialized procedure, and any exception it throws is logged and reported with a generic
 * toast rather than crashing the dialog.
 */
package cz.solmetro.amber.ui.base.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.procedure.SerializableProcedure;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.Objects;

public class Confirmation extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reading everything from getArguments() instead of fields means a recreated fragment
        // rebuilds the same dialog from the saved arguments.
        Args args = new Args(getArguments());
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.title())
                .setMessage(args.message())
                .setPositiveButton(args.positiveText(), (di, i) -> {
                    // The catch covers any Exception from the procedure, so a failing action still
                    // lets the dialog close normally after a log entry and a toast.
                    try {
                        // Void procedures take no meaningful input, hence the null argument.
                        args.positiveAction().execute(null);
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        ScreenUtils.showToast(getContext(), R.string.unknown_error);
                    }
                })
                .setNegativeButton(args.negativeText(), (di, i) -> {
                    try {
                        args.negativeAction().execute(null);
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        ScreenUtils.showToast(getContext(), R.string.unknown_error);
                    }
                })
                .create();
    }

    /**
     * The keys are prefixed with this class's fully qualified name so they do not collide with
     * other entries in a shared Bundle.
     */
    public static final class Args implements BundleEx {
        private static final String TITLE = Args.class.getName() + ".Title";
        private static final String MESSAGE = Args.class.getName() + ".Message";
        private static final String POSITIVE_TEXT = Args.class.getName() + ".PositiveText";
        private static final String NEGATIVE_TEXT = Args.class.getName() + ".NegativeText";
        private static final String POSITIVE_ACTION = Args.class.getName() + ".PositiveAction";
        private static final String NEGATIVE_ACTION = Args.class.getName() + ".NegativeAction";

        private final Bundle args;

        /**
         * All six values must be supplied; every getter below calls requireNonNull, so a null
         * stored here fails with a NullPointerException only later, when the dialog is built.
         */
        public Args(String title, String message, String positiveText, String negativeText,
                    SerializableProcedure<Void> positiveAction,
                    SerializableProcedure<Void> negativeAction) {
            this(new Bundle());
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putString(POSITIVE_TEXT, positiveText);
            args.putString(NEGATIVE_TEXT, negativeText);
            args.putSerializable(POSITIVE_ACTION, positiveAction);
            args.putSerializable(NEGATIVE_ACTION, negativeAction);
        }

        /**
         * Wraps an existing Bundle without copying or validating it, so missing keys surface only
         * when a getter is called.
         */
        Args(Bundle args) {
            this.args = args;
        }

        public String title() {
            // Throws NullPointerException if the title key is absent, for example when the
            // fragment was created without these arguments.
            return Objects.requireNonNull(args.getString(TITLE));
        }

        public String message() {
            return Objects.requireNonNull(args.getString(MESSAGE));
        }

        public String positiveText() {
            return Objects.requireNonNull(args.getString(POSITIVE_TEXT));
        }

        public String negativeText() {
            return Objects.requireNonNull(args.getString(NEGATIVE_TEXT));
        }

        public SerializableProcedure<Void> positiveAction() {
            // The cast is unchecked; a Serializable of another type under this key fails only when
            // execute is called or the cast is used.
            return (SerializableProcedure<Void>) Objects.requireNonNull(args.getSerializable(POSITIVE_ACTION));
        }

        public SerializableProcedure<Void> negativeAction() {
            return (SerializableProcedure<Void>) Objects.requireNonNull(args.getSerializable(NEGATIVE_ACTION));
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
