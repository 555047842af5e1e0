/*
 * Frequencies print through String.valueOf; only null shows "-", while zero stays "0".
 */
package cz.solmetro.sfa.ui.formatters;

public class VisitFrequencyFormatter extends NullableNumberFormatter<Integer> {
    public VisitFrequencyFormatter()
    {
        super(SpareValue.NULL_ONLY);
    }
}
