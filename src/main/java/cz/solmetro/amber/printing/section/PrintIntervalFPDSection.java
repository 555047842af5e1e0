/*
 * Requests an interval print between two dates, with a PrintIntervalType selecting its kind. The
 * section only stores these values and forwards itself to the generator's overload for this class.
 * Nothing checks that from precedes to or that any value is non-null.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.pegas.statement.PrintIntervalType;

import java.util.Date;

public class PrintIntervalFPDSection implements IPrintSection {
    private final PrintIntervalType _type;
    private final Date _from;
    private final Date _to;

    public PrintIntervalFPDSection(PrintIntervalType type, Date from, Date to) {
        _type = type;
        _from = from;
        _to = to;
    }

    public PrintIntervalType getType() {
        return _type;
    }

    public Date getFrom() {
        return _from;
    }

    public Date getTo() {
        return _to;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
