/*
 * Dialog for editing a customer's contact details: contact name, phone, email, fax, web page and
 * two social user names. The customer id comes from the fragment arguments through the nested Args
 * wrapper. The dialog fills the fields from the stored customer. On apply it reloads the customer,
 * overwrites all seven fields from the inputs and saves.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;

import java.util.UUID;

/**
 * Arguments must be built with Args and set via asBundle(). Both loading and applying read the id
 * through Args.
 */
public class ContactEditFragment extends DialogFragmentBase {

    private TextView lblTitle;
    private EditText lblDataName;
    private EditText lblDataPhone;
    private EditText lblDataEmail;
    private EditText lblDataFax;
    private EditText lblDataWebPageAddress;
    private EditText lblDataFacebookUserName;
    private EditText lblDataInstagramUserName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.contact_edit_fragment, null);
        findViews(view);
        // Must follow findViews, because it writes into the fields that findViews assigns.
        updadeData(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The customer is reloaded at tap time, so edits made elsewhere while the dialog
                // was open are overwritten only for these seven fields.
                Customer customer = getDao(Customer.class).load(new Args(getArguments()).customerId());
                customer.setContactName(lblDataName.getText().toString());
                customer.setPhone(lblDataPhone.getText().toString());
                customer.setEmail(lblDataEmail.getText().toString());
                customer.setFax(lblDataFax.getText().toString());
                customer.setWebPageAddress(lblDataWebPageAddress.getText().toString());
                customer.setFacebookUserName(lblDataFacebookUserName.getText().toString());
                // Every field is written even if untouched. An emptied input stores an empty
                // string, not null.
                customer.setInstagramUserName(lblDataInstagramUserName.getText().toString());
                customer.save();
            }
        });
        // Cancel closes the dialog without saving anything.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    private void findViews(View view) {

        ((TextView) view.findViewById(R.id.lblWebPageAddress)).setText(getString(R.string.web_page_address) + ": ");

        lblTitle = view.findViewById(R.id.title);
        lblDataName = view.findViewById(R.id.name);
        lblDataPhone = view.findViewById(R.id.phone);
        lblDataEmail = view.findViewById(R.id.email);
        lblDataFax = view.findViewById(R.id.fax);
        lblDataWebPageAddress = view.findViewById(R.id.lblDataWebPageAddress);
        lblDataFacebookUserName = view.findViewById(R.id.lblDataFacebookUserName);
        lblDataInstagramUserName = view.findViewById(R.id.lblDataInstagramUserName);
    }

    private void updadeData(View view) {

        // The title shows the customer's name, which this dialog does not edit.
        Customer customer = getDao(Customer.class).load(new Args(getArguments()).customerId());
        lblTitle.setText(customer.getName());
        lblDataName.setText(customer.getContactName());
        lblDataPhone.setText(customer.getPhone());
        lblDataEmail.setText(customer.getEmail());
        lblDataFax.setText(customer.getFax());
        lblDataWebPageAddress.setText(customer.getWebPageAddress());
        lblDataFacebookUserName.setText(customer.getFacebookUserName());
        lblDataInstagramUserName.setText(customer.getInstagramUserName());
    }

    /**
     * Typed wrapper around the fragment's Bundle, so the id key and its cast live in one place.
     */
    public final static class Args implements BundleEx {

        /**
         * The key is prefixed with the class name to keep it distinct from other entries in a
         * shared Bundle.
         */
        private static final String EXTRA_CUSTOMER_ID = Args.class.getName() + ".CustomerId";

        private final Bundle args;


        /**
         * Used by callers opening the dialog: starts an empty Bundle and stores the id.
         */
        public Args(final UUID customerId) {
            this(new Bundle());
            args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        }


        /**
         * Used when reading. It wraps the given Bundle as is, without copying, so customerId()
         * reads whatever the fragment was created with.
         */
        Args(Bundle args) {
            this.args = args;
        }

        UUID customerId() {
            return (UUID) args.getSerializable(EXTRA_CUSTOMER_ID);
        }

        @Override
        public Bundle asBundle() {
            // Returns the wrapped Bundle itself, so later changes to it are seen by this Args.
            return args;
        }

    }

}
