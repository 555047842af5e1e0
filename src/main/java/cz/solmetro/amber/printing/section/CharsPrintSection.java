/*
 * Base for sections whose text is built from an Android Context by getText. The font size stays 0
 * until setFontSize changes it. Subclasses that keep this receive reach the generator typed as
 * CharsPrintSection, because that is the static type of this here.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * Used for printing of characters
 */
public abstract class CharsPrintSection implements IPrintSection {
    private int _fontSize = 0;

    abstract public CharSequence getText(Context context);

    public int getFontSize() {
        return _fontSize;
    }

    public void setFontSize(int fontSize) {
        _fontSize = fontSize;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }

}
