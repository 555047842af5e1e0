/*
 * Holds one bar code string and, when received, hands itself with the caller's param to the
 * generateSection overload chosen for this class's static type.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class BarCodePrintSection implements IPrintSection {
    private String _code;

    public BarCodePrintSection(String code) {
        _code = code;
    }

    public String getCode() {
        return _code;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
