/*
 * Immutable holder of three optional text settings: alignment, underline and strikethrough. Each
 * one-argument constructor sets a single setting and forwards nulls for the other two to the full
 * constructor. The getters then return null for any setting that was not supplied, so callers must
 * handle null for each of them.
 */
package cz.solmetro.amber.printing.text;

public class TextFormat
{
    private final TextAlignment _alignment;

    private final TextUnderline _underline;

    private final TextStrikethrough _strikethrough;

    /**
     * With no arguments, all three settings are null.
     */
    public TextFormat( )
    {
        this(null, null, null);
    }

    public TextFormat( TextAlignment alignment )
    {
        this(alignment, null, null);
    }

    public TextFormat( TextUnderline underline )
    {
        this(null, underline, null);
    }

    public TextFormat( TextStrikethrough strikethrough )
    {
        this(null, null, strikethrough);
    }

    public TextFormat( TextAlignment alignment, TextUnderline underline, TextStrikethrough strikethrough )
    {
        _alignment = alignment;
        _underline = underline;
        _strikethrough = strikethrough;
    }

    public TextAlignment getAlignment( )
    {
        return _alignment;
    }

    public TextUnderline getUnderline( )
    {
        return _underline;
    }

    public TextStrikethrough getStrikethrough( )
    {
        return _strikethrough;
    }
}
