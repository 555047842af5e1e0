/*
 * Text made by joining the raw text and the barcode with a semicolon, for example "A" and "B" give
 * "A;B".
 */
package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextWrap;

public final class BagItemId extends TextWrap
{
    public BagItemId(Text raw, String barcode)
    {
        super(new Joined(";", raw, () -> barcode));
    }
}
