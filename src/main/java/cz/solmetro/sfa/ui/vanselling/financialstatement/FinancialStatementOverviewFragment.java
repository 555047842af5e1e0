/*
 * Supplies a SectionOverviewControl for the financial statement section. The control gets the
 * context, the bag, a fixed UUID, a hook that subscribes it to filter changes, and a supplier of
 * the SQL select. onFilterChanged sends a local broadcast, the receiver registered by the hook
 * calls target.announce(), and onPause unregisters that receiver. The SQL supplier combines the
 * list item's select clauses with the filter of the current parent.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.data.FinancialStatementListItem;
import cz.solmetro.sfa.ui.SectionOverviewControl;

import java.util.UUID;

public class FinancialStatementOverviewFragment extends FragmentBase {

	private BroadcastReceiver receiver;

	@Override
	protected Control control() throws Exception {
		return new SectionOverviewControl(
				this::requireContext,
				this::bag,
				UUID.fromString("ca95be0a-fe4e-41e4-a1b0-073a8fb56c4b"),
				target -> {
					// The receiver is kept in a field so that onPause can unregister the same
					// instance.
					receiver = new BroadcastReceiver() {
						public void onReceive(Context context, Intent intent) {
							try {
								target.announce();
							} catch (Exception e) {
								// Exceptions from announce are logged and not rethrown, so a
								// failure stays inside onReceive.
								LogMessage.logException(e);
							}
						}
					};
					// The action string must equal the one sent in onFilterChanged; with a
					// different string, the control would never hear about filter changes.
					LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, new IntentFilter(
							"cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementOverviewFragment.FinancialStatementSectionFilterChanged"));
				},
				() -> new SqlSelectGenerator().getSelect(
						new ClauseCollection(new FinancialStatementListItem.ItemClauseProvider().getSelectClauses()),
						new ClauseCollection(getParent(IFinancialStatementCustomFilterProvider.class, true).getFinancialStatementCustomFilter().getFilter())));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
	}

	public void onFilterChanged() {
		Intent intent = new Intent("cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementOverviewFragment.FinancialStatementSectionFilterChanged");
		LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
	}
}
