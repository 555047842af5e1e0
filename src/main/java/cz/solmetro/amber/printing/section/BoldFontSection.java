/*
 * Decorates another character section by wrapping its text in bold tags. receive hands the
 * wrapper, not the origin, to the generator, and emits nothing when no origin was given.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * Bold font
 */
public class BoldFontSection extends CharsPrintSection {
    private final CharsPrintSection origin;

    public BoldFontSection(CharsPrintSection origin) {
        this.origin = origin;
    }

    @Override
    public CharSequence getText(Context context) {
        // Example: origin text "Total" yields "<bold>Total</bold>"; the wrapper's own font size,
        // starting at 0, is separate from the origin's.
        return "<bold>" + origin.getText(context) + "</bold>";
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        if (origin != null) {
            generator.generateSection(this, param);
        }
    }

}
