/*
 * A dialog that changes a complaint's state and its solution-accepted flag and can open the
 * complaint's photo attachments. The complaint id travels in the fragment arguments through Args,
 * and each use loads the complaint again from the DAO instead of keeping an instance. The spinner
 * lists the allowed states with the stored state preselected, and the checkbox starts from the
 * stored flag. Confirm reloads the complaint, applies both controls and saves it. If building the
 * dialog throws IOException, a plain error dialog is returned instead.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;
import cz.solmetro.sfa.ui.photo.PhotoActivity;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public final class ComplaintStateDialog extends DialogFragmentBase {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {

            // This instance is used only for the checkbox's starting value; loadState and the
            // confirm handler load their own copies.
            CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).complaint());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.complaint_state_view, null);

            ((TextView) view.findViewById(R.id.lblState)).setText(new CaptionText(getContext(), R.string.state).asString());
            Spinner spinner = view.findViewById(R.id.spState);
            loadState(spinner);

            ((TextView) view.findViewById(R.id.lblSolutionAccepted)).setText(new CaptionText(getContext(), R.string.solution_accepted).asString());
            ((CheckBox) view.findViewById(R.id.chbSolutionAccepted)).setChecked(complaint.isSolutionAccepted());

            // Opens the photo screen for the complaint's attachments; the owner is identified by
            // the complaint id, tagged with its server type, and the activity is started with
            // request code 0.
            view.findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = PhotoActivity.createIntent(getContext(), new ObjectIdentification.Builder().setId(getComplaint().getId()).setTag(getComplaint().getServerType()).create(),
                            CatalogContainer.BlobTypes.CUSTOMER_COMPLAINT_ATTACHEMENT, null, null, true, false,
                            getComplaint().getCustomer());
                    startActivityForResult(intent, 0);
                }
            });

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.complaint)
                    .setView(view)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Loaded again at confirm time, so the save is applied to the record
                            // as it is stored at that moment; the controls are read from the final
                            // view captured above.
                            CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).complaint());
                            // The cast holds because loadState fills the spinner only with
                            // CustomerComplaintState values.
                            complaint.setState((CustomerComplaintState)(((Spinner) view.findViewById(R.id.spState)).getSelectedItem()));
                            complaint.setSolutionAccepted(((CheckBox) view.findViewById(R.id.chbSolutionAccepted)).isChecked());
                            complaint.save();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Touching outside does not dismiss the dialog, so a change ends only through a button
            // or back.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        } catch (IOException ex) {
            // A platform AlertDialog with a generic error message, so onCreateDialog still returns
            // a dialog when building the main one fails.
            return new android.app.AlertDialog.Builder(getContext()).setTitle(R.string.complaint).setMessage(cz.solmetro.amber.R.string.unknown_error)
                    .setPositiveButton(cz.solmetro.amber.R.string.ok, null).create();
        }
    }

    private void loadState(Spinner spinner) {
        // Only the states EnumUtils marks as allowed are offered; the formatter is given the
        // not_assigned string resource.
        List<CustomerComplaintState> allowedStates = EnumUtils.getAllowed(CustomerComplaintState.class);
        SimpleObjectAdapter adapter = Utils.createSimpleObjectAdapter(getContext(), allowedStates, new DefaultNameFormatter(Integer.valueOf(R.string.not_assigned)));
        spinner.setAdapter(adapter);
        // Preselects the stored state by looking up its position in the adapter.
        spinner.setSelection(adapter.getPosition(getComplaint().getState()));
    }

    private CustomerComplaint getComplaint() {
        return getDao(CustomerComplaint.class).load(new Args(getArguments()).complaint());
    }

    /**
     * Typed wrapper over the dialog's argument Bundle: the UUID constructor builds the arguments
     * for a new dialog, and the Bundle constructor reads them back from getArguments.
     */
    final static class Args implements BundleEx {
        private static String EXTRA_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.ComplaintStateDialog.Args.ComplaintId"; //$NON-NLS-1$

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
