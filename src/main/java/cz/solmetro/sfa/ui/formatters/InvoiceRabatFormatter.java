/*
 * Formats invoice rabat values with two fixed decimals and a trailing percent sign.
 */
package cz.solmetro.sfa.ui.formatters;

import cz.solmetro.amber.formatters.SfaDecimalFormatter;

public class InvoiceRabatFormatter extends SfaDecimalFormatter
{
    public InvoiceRabatFormatter()
    {
        super("0.00 '%'");
    }
}
