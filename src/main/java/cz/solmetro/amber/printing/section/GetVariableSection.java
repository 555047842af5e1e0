package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * The section for implementation of Pegas Services. Pegas asks for some variable/variables and we return
 * them to pegas.
 */
public class GetVariableSection implements IPrintSection {
    /**
     * The variable codes to look up, in the order given. An empty varargs call gives an empty
     * array, not null.
     */
    private final String[] _codes;

    public GetVariableSection(String... codes) {
        _codes = codes;
    }

    public String[] getCodes() {
        return _codes;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
