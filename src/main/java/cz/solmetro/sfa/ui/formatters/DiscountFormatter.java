/*
 * Discount text with at most two decimals; null and zero both show "-".
 */
package cz.solmetro.sfa.ui.formatters;

public class DiscountFormatter extends NullableNumberFormatter<Double>
{
    public DiscountFormatter()
    {
        super(SpareValue.NULL_OR_ZERO, "0.##");
    }
}
