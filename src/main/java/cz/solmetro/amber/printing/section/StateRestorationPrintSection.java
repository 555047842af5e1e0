/*
 * Section holding a PegasState, named as the state to restore from. It passes itself to the
 * generator's overload for this section type and stores nothing else.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.pegas.PegasState;

public class StateRestorationPrintSection implements IPrintSection {
    private final PegasState _fromState;

    public StateRestorationPrintSection(PegasState fromState) {
        _fromState = fromState;
    }

    public PegasState getFromState() {
        return _fromState;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param) {
        printGenerator.generateSection(this, param);
    }
}
