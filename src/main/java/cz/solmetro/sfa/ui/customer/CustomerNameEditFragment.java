/*
 * Edits a customer's name within SimpleActivityBase's fragment and dialog framework. The fragment
 * loads the customer whose id CustomerArgs reads from its arguments, fills the name control, and
 * saves the edited text when onFinish runs. The nested dialog shows the stored name as its title
 * and creates the fragment with the dialog's own arguments, so both resolve the same customer.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.SimpleActivityBase;

public class CustomerNameEditFragment extends SimpleActivityBase.SimpleFragmentBase {

    private TextView lblName;
    private EditText txtName;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_name_edit_fagment;
    }

    @Override
    protected void findViews(View view) {
        lblName = (TextView) view.findViewById(R.id.lblName);
        txtName = (EditText) view.findViewById(R.id.txtName);
    }

    @Override
    protected void initControls() {
    }

    @Override
    protected void updateControls() {
        Application application = (Application)getActivity().getApplication();
        // The customer is reloaded on each update rather than kept in a field.
        Customer customer = application.getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        // The NAME property fills both the label and the edit field from the stored name.
        Customer.Properties.NAME.updateControl(lblName, txtName, customer.getName());
    }

    @Override
    public ResultCollection onFinish() {
        return saveWithValidation();
    }

    private ResultCollection saveWithValidation() {

        // Saving always runs, and an empty ResultCollection is returned, so onFinish reports no
        // errors.
        save();
        return new ResultCollection();
    }

    private void save() {
        Application application = (Application)getActivity().getApplication();
        Customer customer = application.getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        // A freshly loaded entity gets only its name replaced, with the field text as typed; an
        // empty field saves an empty name.
        customer.setName(txtName.getText().toString());
        SfaApp.getInstance().getDao(Customer.class).save(customer);
    }

    public static class CustomerNameEditDialog extends SimpleActivityBase.SimpleDialogBase
    {
        @Override
        protected String getDialogTitle() {
            Application application = (Application)getActivity().getApplication();
            // The title is the name as currently stored, not any unsaved edit.
            Customer customer = application.getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

            return customer.getName();
        }

        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment childFragment) {
            CustomerNameEditFragment customerNameEditFragment = new CustomerNameEditFragment();
            // Passing the dialog's arguments on lets the fragment's CustomerArgs resolve the same
            // customer id.
            customerNameEditFragment.setArguments(getArguments());

            return customerNameEditFragment;
        }
    }
}
