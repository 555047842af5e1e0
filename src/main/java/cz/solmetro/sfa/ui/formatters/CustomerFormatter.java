/*
 * Builds a one-line customer label: the customer name followed by the formatted address, joined
 * with ", " through StringBuilderEx.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.entities.Customer;

public class CustomerFormatter extends NullableStringFormatterBase<Customer> {
    /**
     * A single address formatter, built with the default constructor, is reused for every call on
     * this instance.
     */
    private final CustomerAddressFormatter _addressFormatter = new CustomerAddressFormatter();

    @Override
    public String getString(Context context, Customer value) {

        StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator(", ");
        sb.append(value.getName());
        // Going through format rather than getString lets the address formatter's own null
        // handling apply.
        sb.append(_addressFormatter.format(context, value));
        return sb.toString();
    }
}
