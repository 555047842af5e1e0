/*
 * Dialog that edits a customer's visit frequency with a number picker and saves it when Apply is
 * pressed. The customer id travels in the fragment arguments built through the nested Args class.
 * The dialog loads the customer to seed the title and picker, and loads it again on Apply before
 * writing the chosen value.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Setting;

import java.util.UUID;

public class CustomerFrequencyEditFragment extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Customer customer = getDao(Customer.class).load(new Args(getArguments()).customerId());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.customer_frequency_edit_fragment, null);

        NumberPicker numberPickerCustomFrequency = (NumberPicker) root.findViewById(R.id.number_picker);
        // The range runs from 0 to the configured maximum visit frequency, and the picker also
        // accepts a null value.
        numberPickerCustomFrequency.setRange(0, Setting.getMaxVisitFrequency(), false);
        numberPickerCustomFrequency.setAllowNullValue(true);
        // A customer with no stored frequency opens at 0.
        numberPickerCustomFrequency.setCurrentValue(customer.getVisitFrequency() != null ? customer.getVisitFrequency() : 0);

        TextView textView = (TextView) root.findViewById(R.id.label);
        textView.setText(getString(R.string.customer_detail_freqency));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(customer.getName());
        alertDialogBuilder.setView(root);

        alertDialogBuilder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloaded instead of reusing the outer instance, so the save applies to the
                // currently stored record. The value is read back from the dialog's own picker
                // view.
                Customer customer = getDao(Customer.class).load(new Args(getArguments()).customerId());
                NumberPicker numberPicker = (NumberPicker) getDialog().findViewById(R.id.number_picker);
                customer.setVisitFrequency(numberPicker.getCurrentValue());
                customer.save();
            }
        });
        // Cancel has no listener, so dismissing leaves the customer unchanged.
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);

        return alertDialogBuilder.create();
    }

    /**
     * Utility pro manipulaci s argumenty
     */
    public static final class Args implements BundleEx {
        private static final String CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerFrequencyEditFragment.Args.CustomerId";

        private final Bundle args;

        /**
         * Builds a fresh bundle holding the id, for creating the dialog's arguments.
         */
        public Args(UUID customerId) {
            this(new Bundle());
            args.putSerializable(CUSTOMER_ID, customerId);
        }

        /**
         * Wraps an existing bundle, such as getArguments(), for reading.
         */
        public Args(Bundle bundle) {
            args = bundle;
        }

        @Override
        public Bundle asBundle() {
            return args;
        }

        public UUID customerId() {
            // Returns null when the bundle holds nothing under this key.
            return (UUID) args.getSerializable(CUSTOMER_ID);
        }
    }
}
