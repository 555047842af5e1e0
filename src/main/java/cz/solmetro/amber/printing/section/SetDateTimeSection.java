/*
 * Section that carries a date-time value to the print generator. The no-argument constructor
 * captures the moment the section is built, not the moment it is printed.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

import java.util.Date;

public class SetDateTimeSection implements IPrintSection {
    private final Date _dateTime;

    public SetDateTimeSection() {
        this(new Date());
    }

    public SetDateTimeSection(Date dateTime) {
        _dateTime = dateTime;
    }

    public Date getDateTime() {
        return _dateTime;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param) {
        printGenerator.generateSection(this, param);
    }
}
