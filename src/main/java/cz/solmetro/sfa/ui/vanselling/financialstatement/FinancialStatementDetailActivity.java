/*
 * Launches a host screen for one financial statement, whose ID travels from an IntentBuilder-made
 * intent into the detail fragment. On first creation the activity reads the UUID extra and puts a
 * FinancialStatementDetailFragment into the container panel. On recreation it adds nothing, and
 * the fragment manager restores the fragment it already had.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

/**
 * Activity to display financial statement details
 */
public class FinancialStatementDetailActivity extends FragmentActivityBase
{
	public static final String EXTRA_FINANCIAL_STATEMENT_ID = "cz.solmetro.sfa.ui.vanselling.sale.FinancialStatementDetailActivity.FinancialStatementId";

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		// A non-null bundle means the fragment manager will restore the earlier fragment, so
		// replacing it again would throw away that restored instance.
		if (b == null) initializeLayout();
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.financial_statement_detail_activity;
	}

	private void initializeLayout()
	{
		// The ID is null if the intent was not built with setFinancialStatementId.
		UUID financialStatementId = (UUID) getIntent().getSerializableExtra(EXTRA_FINANCIAL_STATEMENT_ID);
		FinancialStatementDetailFragment f = FinancialStatementDetailFragment.newInstance(financialStatementId);
		getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, f).commit();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// INTENT
	// ////////////////////////////////////////////////////////////////////////////

	public static class IntentBuilder
	{
		private Context _context;
		private UUID _financialStatementId;

		public IntentBuilder setContext(Context context)
		{
			_context = context;
			return this;
		}

		public IntentBuilder setFinancialStatementId(UUID financialStatementId)
		{
			_financialStatementId = financialStatementId;
			return this;
		}

		/**
		 * The builder sets no defaults, so setContext must be called before build.
		 */
		public Intent build()
		{
			Intent i = new Intent(_context, FinancialStatementDetailActivity.class);
			i.putExtra(EXTRA_FINANCIAL_STATEMENT_ID, _financialStatementId);
			return i;
		}
	}
}
