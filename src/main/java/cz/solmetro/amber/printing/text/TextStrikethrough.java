package cz.solmetro.amber.printing.text;

/**
 * Represents the strikethrough text styles.
 */
public enum TextStrikethrough
{
    /**
     * Strikethrough weights used by TextFormat.
     */
    THIN, THICK
}
