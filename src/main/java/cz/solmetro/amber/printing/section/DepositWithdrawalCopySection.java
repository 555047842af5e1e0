/*
 * Carries a from and a to date for a deposit/withdrawal copy and forwards itself to the
 * generator's overload for this class. The dates are kept as given, with no order or null check.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

import java.util.Date;

public class DepositWithdrawalCopySection implements IPrintSection {
    private final Date _from;
    private final Date _to;

    public DepositWithdrawalCopySection(Date from, Date to) {
        _from = from;
        _to = to;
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
