/*
 * Edits one customer's invoice rabat in a dialog. The nested dialog class creates the fragment and
 * passes on its own arguments, and the fragment reads the customer id from them through
 * CustomerArgs. The fragment fills a decimal picker in updateControls and writes the picked value
 * back to the customer when onFinish is called. The customer is loaded again from its DAO for the
 * picker, for the save and for the dialog title, so these steps share no entity instance.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.SimpleActivityBase;

public class CustomerInvoiceRabatEditFragment extends SimpleActivityBase.SimpleFragmentBase
{
    //TextView
    private TextView lblInvoiceRabat;
    /**
     * Set up in updateControls to accept decimals and to refuse an empty value, so save reads a
     * number from it.
     */
    private DecimalNumberPicker dnpInvoiceRabat;
    
    //Layouts
    private LinearLayout pnlInvoiceRabat;
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.customer_invoice_rabat_edit_fagment;
    }

    @Override
    protected void findViews(View view)
    {
        this.lblInvoiceRabat = (TextView)view.findViewById(R.id.lblInvoiceRabat);
        this.dnpInvoiceRabat = (DecimalNumberPicker)view.findViewById(R.id.txtInvoiceRabat);
        
        this.pnlInvoiceRabat = (LinearLayout)view.findViewById(R.id.pnlInvoiceRabat);        
    }

    @Override
    protected void updateControls()
    {
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        
        this.dnpInvoiceRabat.setAllowDecimalValue(true);
        this.dnpInvoiceRabat.setAllowNullValue(false);
        // Prefills the stored rabat, so finishing without a change writes the same value back.
        this.dnpInvoiceRabat.setCurrentValue(customer.getInvoiceRabat());
    }

    @Override
    public ResultCollection onFinish()
    {
        return saveWithValidation();
    }

    /**
     * Saves only when the validation collection reports success, and returns that same collection
     * so the caller sees the outcome either way.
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
        // Reloads the customer instead of keeping the instance from updateControls, so the rabat
        // is set on the record as it is stored at save time.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        customer.setInvoiceRabat(this.dnpInvoiceRabat.getCurrentValue());
        customer.save();
    }

    public static class CustomerCustomerInvoiceRabatEditDialog extends SimpleActivityBase.SimpleDialogBase 
    {
        @Override
        protected String getDialogTitle()
        {
            // The title is the customer's name, loaded from the same arguments the fragment will
            // receive.
            Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
            return customer.getName();
        }        
        
        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment parentFragment)
        {
            CustomerInvoiceRabatEditFragment frag = new CustomerInvoiceRabatEditFragment();
            // Passing the dialog's arguments through lets the fragment resolve the same customer
            // id that the title was built from.
            frag.setArguments(getArguments());
            return frag;
        }
    }
}
