/*
 * Three text alignments, each holding a fixed correction index: LEFT 1, CENTER 0, RIGHT -1.
 */
package cz.solmetro.amber.printing.text;

public enum TextAlignment
{
    LEFT(1), CENTER(0), RIGHT(-1);

    private int _correctionIndex;

    TextAlignment( int correctionIndex )
    {
        _correctionIndex = correctionIndex;
    }

    public int getCorrectionIndex( )
    {
        return _correctionIndex;
    }
}
