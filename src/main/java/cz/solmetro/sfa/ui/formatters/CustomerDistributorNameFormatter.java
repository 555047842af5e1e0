/*
 * Shows a distributor as its name and city joined by ", ", for example "Alpha, Brno"; the
 * no-argument constructor sets an empty null replacement.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.entities.CustomerDistributor;

public class CustomerDistributorNameFormatter extends NullableStringFormatterBase<CustomerDistributor>
{
    public CustomerDistributorNameFormatter()
    {
        super("");
    }

    public CustomerDistributorNameFormatter(Integer nullReplacemntResId)
    {
        super(nullReplacemntResId);
    }

    public CustomerDistributorNameFormatter(String nullReplacement)
    {
        super(nullReplacement);
    }

    @Override
    public String getString(Context context, CustomerDistributor distributor)
    {
        // String concatenation turns a null name or city into the text "null".
        return distributor.getName() + ", " + distributor.getCity();
    }
}
