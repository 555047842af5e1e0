/*
 * Toggles whether one customer allows direct orders. A checkbox is shown inside a dialog whose
 * nested class builds the fragment and hands it the dialog's arguments. The fragment resolves the
 * customer through CustomerArgs, mirrors the stored flag into the checkbox in updateControls, and
 * on onFinish validates and then saves the checkbox state back to the customer.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.SimpleActivityBase;

public class CustomerIsDirectOrderAllowedEditFragment extends SimpleActivityBase.SimpleFragmentBase
{
    /**
     * Bound in findViews, so it is only valid after the view exists. updateControls and save both
     * rely on that.
     */
    private CheckBox chbIsDirectOrderAllowed;
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.customer_is_direct_order_allowed_edit_fagment;
    }

    @Override
    protected void findViews(View view)
    {
        this.chbIsDirectOrderAllowed = (CheckBox)view.findViewById(R.id.chbIsDirectOrderAllowed);
        
    }

    @Override
    protected void updateControls()
    {
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        // Shows the stored flag so the user starts from the customer's current setting.
        this.chbIsDirectOrderAllowed.setChecked(customer.getIsDirectOrderAllowed());
    }    

    @Override
    public ResultCollection onFinish()
    {
        return saveWithValidation();
    }
    
    @Override
    protected void initControls()
    {
        
    }    

    /**
     * Saving depends on isSuccess of the validation collection. The collection is returned
     * unchanged so the dialog can react to failures.
     */
    private ResultCollection saveWithValidation()
    {
        ResultCollection results = validate();
        
        if (results.isSuccess())
        {
            save();
        }

        return results;
    }
    
    private ResultCollection validate()
    {
        ResultCollection results = new ResultCollection();
        
        //do validation here
        
        return results;
    }
    
    private void save()
    {
        // Loads a fresh customer for the write rather than reusing one, so only this flag is
        // changed on the stored record.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        customer.setIsDirectOrderAllowed(this.chbIsDirectOrderAllowed.isChecked());
        customer.save();
    }

    public static class CustomerIsDirectOrderAllowedEditDialog extends SimpleActivityBase.SimpleDialogBase 
    {
        @Override
        protected String getDialogTitle()
        {
            Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
            // The dialog is titled with the customer's name.
            return customer.getName();
        }        
        
        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment parentFragment)
        {
            CustomerIsDirectOrderAllowedEditFragment frag = new CustomerIsDirectOrderAllowedEditFragment();
            // The fragment gets the dialog's own arguments, so both resolve the same customer id.
            frag.setArguments(getArguments());
            return frag;
        }
    }


    
}
