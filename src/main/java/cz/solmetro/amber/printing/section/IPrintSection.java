package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * An interface, which the classes representing some section of text for printing must implement.
 */
public interface IPrintSection {
    <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param);
}
