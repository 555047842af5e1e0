/*
 * Decorates another character section by wrapping its text in a size tag. The size string is
 * stored as given and is not checked against the four constants. receive emits nothing when no
 * origin was given.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * Font Size
 */
public class FontSizeSection extends CharsPrintSection {
    public static final String EXTRA_LARGE = "extralarge";
    public static final String LARGE = "large";
    public static final String MEDIUM = "medium";
    public static final String SMALL = "small";

    private final CharsPrintSection origin;
    private final String size;

    public FontSizeSection(CharsPrintSection origin, String size) {
        this.origin = origin;
        this.size = size;
    }

    @Override
    public CharSequence getText(Context context) {
        // Example: size LARGE with origin text "Total" yields "<size=large>Total</size>".
        return "<size=" + size + ">" + origin.getText(context) + "</size>";
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        if (origin != null) {
            generator.generateSection(this, param);
        }
    }
}
