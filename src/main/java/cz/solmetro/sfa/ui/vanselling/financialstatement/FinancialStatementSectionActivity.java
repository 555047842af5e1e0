/*
 * Hosts FinancialStatementSectionFragment in pnlContainer and gives that fragment the first chance
 * to handle the back key. IntentBuilder builds the intent that starts this activity from a given
 * context.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.sfa.R;

public class FinancialStatementSectionActivity extends FragmentActivityBase {

	public static class IntentBuilder {
		private Context _context;

		public IntentBuilder setContext(Context context) {
			_context = context;
			return this;
		}

		public Intent build() {
			return new Intent(_context, FinancialStatementSectionActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on first creation; after recreation the FragmentManager
		// restores the fragment that is already in pnlContainer.
		if (savedInstanceState == null) {
			initializeLayout();
		}
	}

	@Override
	public void onBackPressed() {
		IBackHandler fragment = (IBackHandler) getSupportFragmentManager().findFragmentById(R.id.pnlContainer);

		// Precondition: the fragment in pnlContainer must implement IBackHandler. The activity's
		// default back handling runs only when that fragment returns false.
		if (!fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.financial_statement_detail_activity;
	}

	private void initializeLayout() {
		// FragmentWithArgs pairs the fragment with an Args created through the no-argument
		// constructor, without setting any value on it here.
		Fragment detailFragment = new FragmentWithArgs(
				new FinancialStatementSectionFragment(),
				new FinancialStatementSectionFragment.Args()).asFragment();

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.pnlContainer, detailFragment)
				.commit();
	}
}
