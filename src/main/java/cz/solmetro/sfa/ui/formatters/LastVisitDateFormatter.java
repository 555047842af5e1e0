/*
 * Date formatter for last visit dates that shows "-" when no date is set.
 */
package cz.solmetro.sfa.ui.formatters;

public class LastVisitDateFormatter extends DateFormatter
{
    public LastVisitDateFormatter()
    {
        super("-");
    }
}
