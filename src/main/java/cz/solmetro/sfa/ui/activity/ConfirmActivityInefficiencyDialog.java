/*
 * Asks the user to confirm marking an activity as inefficient. It loads the activity by the id in
 * Args. On confirmation, if any inefficiency reasons exist, it opens ActivityInefficientDialog to
 * pick one; otherwise it clears the reason, marks the activity as not efficient, and saves it.
 * showingNextDialog keeps the parent's OnDismissListener from firing while the flow moves on to
 * the follow-up dialog.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InefficiencyReason;

import java.util.Objects;
import java.util.UUID;

public final class ConfirmActivityInefficiencyDialog extends DialogFragmentBase {
    /**
     * Set just before the reason dialog is shown, so onDismiss skips the listener for that
     * hand-off.
     */
    private boolean showingNextDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireNonNull in Args throws when the bundle has no activity id.
        final UUID activityId = new Args(getArguments()).activityId();
        final ActivitySfa activity = this.getDao(ActivitySfa.class).load(activityId);
        return new AlertDialog.Builder(getActivity())
                .setTitle(activity.getName())
                .setMessage(R.string.confirm_mark_as_inefficient)
                .setPositiveButton(R.string.mark_as_inefficient, (dialog, which) -> {
                    if (InefficiencyReason.exists()) {
                        showingNextDialog = true;
                        ActivityInefficientDialog inefficientDialog = new ActivityInefficientDialog();
                        inefficientDialog.setArguments(new ActivityInefficientDialog.Args(activityId).asBundle());
                        inefficientDialog.show(getParentFragmentManager(), "ReasonSelect");
                    }else{
                        activity.setInefficiencyReason(null);
                        activity.setIsEfficient(false);
                        activity.save();
                    }
                })
                .setNegativeButton(R.string.delete_confirmation_negative, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(!showingNextDialog){
            // When no listener is found, nothing is notified.
            final OnDismissListener listener = getParent(OnDismissListener.class, false);
            if (listener != null)
                listener.onDismiss(this);
        }
    }

    public static interface OnDismissListener {
        void onDismiss(final ConfirmActivityInefficiencyDialog dialog);
    }

    static final class Args implements BundleEx {
        private static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.activity.ConfirmActivityInefficiencytDialog.Args.ActivityId";

        private final Bundle args;

        /**
         * Starts from a new bundle holding only the activity id.
         */
        Args(final UUID activityId) {
            this(new Bundle());
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        /**
         * Wraps the given bundle, and asBundle returns that same instance.
         */
        Args(final Bundle args) {
            this.args = args;
        }

        UUID activityId() {
            return (UUID) Objects.requireNonNull(args.getSerializable(EXTRA_ACTIVITY_ID));
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
