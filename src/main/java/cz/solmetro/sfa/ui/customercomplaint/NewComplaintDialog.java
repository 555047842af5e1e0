/*
 * Asks the user to confirm creating a complaint for a sales activity. On yes, it loads the
 * activity whose id is in the arguments. If no complaint type is active, it shows a toast and
 * stops. Otherwise it saves a new complaint for that activity's customer and opens
 * CustomerComplaintEditActivity for it. Args wraps the arguments bundle so that one key constant
 * is used both when writing and when reading the activity id.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.base.CustomerComplaintSolution;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;

import java.util.Date;
import java.util.UUID;

public final class NewComplaintDialog extends DialogFragmentBase {

    static final class Args implements BundleEx {
        private static final String EXTRA_ACTIVITY_ID =
                "cz.solmetro.sfa.ui.customercomplaint.NewComplaintDialog.Args.ActivityId";

        /**
         * Builds a fresh bundle holding only the activity id. asBundle returns that same bundle,
         * ready to be set as the dialog's arguments.
         */
        Args(UUID activityId) {
            this(new Bundle());

            _args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        /**
         * Wraps an existing bundle without copying it; used to read getArguments back.
         */
        Args(Bundle args) {
            _args = args;
        }

        private final Bundle _args;

        UUID activity() {
            return (UUID) _args.getSerializable(EXTRA_ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            return _args;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.complaint)
                .setMessage(R.string.new_complaint_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is loaded from the arguments on each yes click, before the
                        // type check.
                        ActivitySfa activity = getDao(ActivitySfa.class).load(new Args(getArguments()).activity());

                        // Returns before anything is saved, so a missing active type leaves no
                        // empty complaint in storage.
                        if (!CustomerComplaintType.existAtLeastOneActiveType()) {
                            ScreenUtils.showToast(getContext(), R.string.no_active_complaint_type);
                            return;
                        }

                        // Text fields start as empty strings rather than unset, the state starts
                        // as NEW and the solution as NOT_SET. The customer is taken from the
                        // loaded activity.
                        CustomerComplaint complaint = new CustomerComplaint();
                        complaint.setState(CustomerComplaintState.NEW);
                        complaint.setDescription("");
                        complaint.setCode("");
                        complaint.setCreatedDate(new Date());
                        complaint.setCreatedInActivity(activity);
                        complaint.setCustomer(activity.getCustomer());
                        complaint.setIsImported(false);
                        complaint.setName("");
                        complaint.setCustomerContactName("");
                        complaint.setCustomerContactRole("");
                        complaint.setSolution(CustomerComplaintSolution.NOT_SET);
                        // The complaint is saved before the editor starts, because the editor
                        // receives only the complaint and activity ids and must find the record.
                        complaint.save();

                        startActivity(new CustomerComplaintEditActivity.ActivityIntent(getContext(), complaint.getId(), activity.getId()).asIntent());
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();

        // A tap outside the dialog does not dismiss it, so only the two buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
