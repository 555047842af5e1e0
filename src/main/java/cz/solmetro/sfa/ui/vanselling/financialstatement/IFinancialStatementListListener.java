/*
 * Callback that reports the id of a selected financial statement.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import java.util.UUID;

public interface IFinancialStatementListListener {
	void onFinancialStatementSelected(UUID id);
}
