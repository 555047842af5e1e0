/*
 * Renders a customer's address as display text by delegating to CustomerAddressText; each
 * constructor only forwards its null replacement, given as text or a resource id, to the nullable
 * string base.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAddressText;

public class CustomerAddressFormatter extends NullableStringFormatterBase<Customer>
{
    public CustomerAddressFormatter()
    {
    }

    public CustomerAddressFormatter(String nullReplacemnt)
    {
        super(nullReplacemnt);
    }

    public CustomerAddressFormatter(int nullReplacementResId)
    {
        super(Integer.valueOf(nullReplacementResId));
    }

    @Override
    public String getString(Context context, Customer value)
    {
        try
        {
            return new CustomerAddressText(value).asString();
        }
        catch (Exception e)
        {
            // Any exception raised while building the address is logged and the fixed text below
            // is shown instead, so it never reaches the caller.
            LogMessage.logException(e);
        }
        return "Err";
    }
}
