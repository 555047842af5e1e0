package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * Signalizes that print is for Day begin formating
 */
public class DayBeginSection implements IPrintSection {

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
