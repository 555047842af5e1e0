/*
 * Carries the one character that a printed line is made of. No line length is stored here. The
 * section forwards itself to the generateSection overload chosen for this class's static type.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.utils.ToStringHelper;

/**
 * Used for printing of line of specified chars
 */
public class CharLinePrintSection implements IPrintSection {
    private final char _symbol;

    /**
     * @param symbol symbol which is represented
     */
    public CharLinePrintSection(char symbol) {
        _symbol = symbol;
    }

    public char getSymbol() {
        return _symbol;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }

    @Override
    public String toString() {
        // Reports the symbol under the label "Symbol" through ToStringHelper, so log output shows
        // which character the line uses.
        return new ToStringHelper(this)
            .add("Symbol", _symbol)
            .toString();
    }
}
