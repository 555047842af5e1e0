/*
 * A yes/no dialog that asks whether to confirm a complaint and, on yes, sets its state to NEW,
 * saves it and finishes the host activity. The complaint id is passed in the fragment arguments
 * through Args, whose key is separate from the one ComplaintStateDialog uses. No only closes the
 * dialog.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;

import java.util.UUID;

public final class ConfirmComplaintDialog extends DialogFragmentBase {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.complaint)
                .setMessage(R.string.confirm_complaint_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The complaint is loaded when yes is pressed, not when the dialog is
                        // built; the host activity is finished only after save returns.
                        CustomerComplaint customerComplaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).complaint());
                        customerComplaint.setState(CustomerComplaintState.NEW);
                        customerComplaint.save();
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
        // Touching outside does not dismiss the dialog, so the user answers with a button or back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Wraps the argument Bundle: the UUID constructor builds it for a new dialog, and the Bundle
     * constructor reads the complaint id back.
     */
    final static class Args implements BundleEx {
        private static String EXTRA_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ConfirmComplaintDialog.Args.ComplaintId"; //$NON-NLS-1$

        private final Bundle args;

        Args(UUID complaintId) {
            this(new Bundle());
            args.putSerializable(EXTRA_COMPLAINT_ID, complaintId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        UUID complaint() {
            return (UUID) args.getSerializable(EXTRA_COMPLAINT_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
