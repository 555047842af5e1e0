/*
 * Static text helper that places a fixed escape sequence before every character of a string.
 */
package cz.solmetro.amber.printing.text;

public final class Utils
{
    public static String doubleSizeForPegas( String text )
    {
        StringBuilder retval = new StringBuilder();

        // An empty string gives an empty result, and a null text throws.
        for ( char c : text.toCharArray() )
        {
            retval.append("~1F");
            retval.append(c);
        }

        return retval.toString();
    }
}
