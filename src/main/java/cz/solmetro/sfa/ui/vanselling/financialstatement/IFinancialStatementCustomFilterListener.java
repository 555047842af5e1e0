/*
 * Callback for a new financial statement filter, with a flag that controls syncing of the filter
 * fragment.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import cz.solmetro.sfa.filters.FinancialStatementCustomFilter;

public interface IFinancialStatementCustomFilterListener {
	void onFinancialStatementCustomFilterChanged(FinancialStatementCustomFilter filter, boolean updateFilterFragment);
}
