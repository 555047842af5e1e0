/*
 * Two underline styles, thin and thick, parallel to the strikethrough styles.
 */
package cz.solmetro.amber.printing.text;

public enum TextUnderline
{
    THIN, THICK
}
