/*
 * Builds a statement preview from a cash register and user day info; it has no table annotation.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.FinancialStatementPreviewBase;

public class FinancialStatementPreview extends FinancialStatementPreviewBase {
    public FinancialStatementPreview(CashRegister cr, UserDayInfo userDayInfo) throws Exception {
        super(cr, userDayInfo);
    }
}
