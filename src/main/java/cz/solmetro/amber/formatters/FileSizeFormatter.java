/*
 * Converts a byte count into a size with 1024-based units and at most one decimal place. With the
 * default NumberFormatter settings, null gets the empty null text, while zero and negative counts
 * print "0".
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.DecimalFormat;

public class FileSizeFormatter extends NumberFormatter<Long>
{
    @Override
    public String getString(Context context, Long value)
    {
        if (value <= 0)
        {
            return "0";
        }

        String[] units = new String[] {"B", "kB", "MB", "GB", "TB"};
        // The integer part of the log base 1024 picks the unit. For 1536 the log is about 1.06,
        // giving index 1, and 1536 / 1024 prints as "1.5 kB".
        int digitGroups = (int)(Math.log10(value) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(value / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static final FileSizeFormatter getInstance()
    {
        return new FileSizeFormatter();
    }
}
