/*
 * Confirms cancelling one complaint, identified by the id in the arguments. The complaint is
 * loaded while the dialog is built so that its name can appear in the question. On yes, its state
 * becomes CANCELED and it is saved, then each of its items recalculates discounts. The complaint
 * record is kept; only its state changes.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;

import java.util.UUID;

public final class RemoveComplaintDialog extends DialogFragmentBase {

    static final class Args implements BundleEx {
        private static String EXTRA_COMPLAINT_ID =
                "cz.solmetro.sfa.ui.customercomplaint.RemoveComplaintDialog.Args.ComplaintId";

        /**
         * Creates a new bundle holding the complaint id. asBundle hands back this same bundle for
         * use as fragment arguments.
         */
        Args(UUID complaintId) {
            this(new Bundle());

            _args.putSerializable(EXTRA_COMPLAINT_ID, complaintId);
        }

        Args(Bundle args) {
            _args = args;
        }

        private final Bundle _args;

        UUID complaint() {
            return (UUID) _args.getSerializable(EXTRA_COMPLAINT_ID);
        }

        @Override
        public Bundle asBundle() {
            return _args;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Loaded once per dialog creation. The yes handler works on this captured instance, not on
        // a fresh load at click time.
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).complaint());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.complaint)
                .setMessage(getString(R.string.remove_complaint_question, complaint.getName()))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancelled state is saved before the item loop, so the discount
                        // updates run after the new state is stored.
                        complaint.setState(CustomerComplaintState.CANCELED);
                        complaint.save();

                        for (CustomerComplaintItem item : complaint.getItems()) {
                            // Called with true here, whereas removing a single item calls
                            // updateDiscounts with false.
                            item.updateDiscounts(true);
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
