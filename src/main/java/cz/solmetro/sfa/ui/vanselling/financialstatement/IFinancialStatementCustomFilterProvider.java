/*
 * Supplies the current financial statement custom filter on request.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import cz.solmetro.sfa.filters.FinancialStatementCustomFilter;

public interface IFinancialStatementCustomFilterProvider {
	FinancialStatementCustomFilter getFinancialStatementCustomFilter();
}
