/*
 * Shows the header figures of one financial statement. The statement id travels in the fragment
 * arguments through Args. onActivityCreated starts loader 0, onCreateLoader builds an EntityLoader
 * for that id, and onLoadFinished passes a successful result to updateControls. updateControls
 * writes each value into its @IView panel through the matching FinancialStatementBase property.
 * The arguments must be in place before the activity is created, because the loader reads them
 * from getArguments().
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.base.FinancialStatementBase;

import java.util.UUID;

public class FinancialStatementHeaderFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<FinancialStatement>> {
	@IView
	private ViewGroup pnlTotalTurnoverWithVat;
	@IView
	private ViewGroup pnlTotalTaxBaseVatBasic;
	@IView
	private ViewGroup pnlTotalTaxBaseVatReduced1;
	@IView
	private ViewGroup pnlTotalTaxBaseVatReduced2;
	@IView
	private ViewGroup pnlTotalTaxBaseVatZero;
	@IView
	private ViewGroup pnlTotalVat;
	@IView
	private ViewGroup pnlTotalVatBasic;
	@IView
	private ViewGroup pnlTotalVatReduced1;
	@IView
	private ViewGroup pnlTotalVatReduced2;
	@IView
	private ViewGroup pnlStatementDate;
	@IView
	private ViewGroup pnlFiscalCode;
	@IView
	private ViewGroup pnlTotalTurnoverWithVatBasic;
	@IView
	private ViewGroup pnlTotalTurnoverWithVatVatReduced1;
	@IView
	private ViewGroup pnlTotalTurnoverWithVatVatReduced2;
	@IView
	private ViewGroup pnlTotalTurnoverWithVatZero;
	@IView
	private ViewGroup pnlCumulativeTurnoverWithVat;
	@IView
	private ViewGroup pnlCumulativeNetTurnoverWithVat;
	@IView
	private ViewGroup pnlCumulativeNegativeTurnoverWithVat;
	@IView
	private ViewGroup pnlTotalCancellingTurnoverWithVat;
	@IView
	private ViewGroup pnlTotalNegativeTurnoverWithVat;
	@IView
	private ViewGroup pnlState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses a single loader with id 0. LoaderManager.initLoader reuses an existing loader with
		// that id and delivers its last result again, so a recreated fragment does not query the
		// statement a second time.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<EntityResult<FinancialStatement>> onCreateLoader(int id, Bundle args) {
		// Precondition: the arguments must hold the id stored by Args(UUID). If that key is
		// absent, financialStatementId() returns null and the loader gets a null id.
		EntityLoader<FinancialStatement> loader = new EntityLoader<FinancialStatement>(
				getActivity(),
				FinancialStatement.class,
				new Args(getArguments()).financialStatementId());

		return loader;
	}

	@Override
	public void onLoadFinished(
			Loader<EntityResult<FinancialStatement>> loader,
			EntityResult<FinancialStatement> result) {

		// A failed load leaves every panel as it was, and no error text is shown here.
		if (result.isSuccess()) {
			updateControls(result.getEntity());
		}
	}

	/**
	 * Fills the panels in groups: identity and state, then tax bases and totals, then VAT per
	 * rate, then turnover per rate, then cumulative turnover. Only the three VAT-per-rate panels
	 * change visibility; all other panels keep the visibility set by the layout.
	 */
	private void updateControls(FinancialStatement entity) {
		FinancialStatementBase.Properties.STATEMENT_DATE.updateControlText(pnlStatementDate, entity.getStatementDate());
		FinancialStatementBase.Properties.FISCAL_CODE.updateControlText(pnlFiscalCode, entity.getFiscalCode());
		FinancialStatementBase.Properties.STATE.updateControlText(pnlState, entity.getState());

		FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT.updateControlText(pnlTotalTurnoverWithVat, entity.getTotalTurnoverWithVat());
		FinancialStatementBase.Properties.TOTAL_TAX_BASE_VAT_BASIC.updateControlText(pnlTotalTaxBaseVatBasic, entity.getTotalTaxBaseVatBasic());
		FinancialStatementBase.Properties.TOTAL_TAX_BASE_VAT_REDUCED1.updateControlText(pnlTotalTaxBaseVatReduced1, entity.getTotalTaxBaseVatReduced1());
		FinancialStatementBase.Properties.TOTAL_TAX_BASE_VAT_REDUCED2.updateControlText(pnlTotalTaxBaseVatReduced2, entity.getTotalTaxBaseVatReduced2());
		FinancialStatementBase.Properties.TOTAL_TAX_BASE_VAT_ZERO.updateControlText(pnlTotalTaxBaseVatZero, entity.getTotalTaxBaseVatZero());
		FinancialStatementBase.Properties.TOTAL_VAT.updateControlText(pnlTotalVat, entity.getTotalVat());
		
		FinancialStatementBase.Properties.TOTAL_VAT_BASIC.updateControlText(pnlTotalVatBasic, entity.getTotalVatBasic());
		// The text is set first and the panel is then hidden when its rate is zero. For example,
		// when getVatRateBasic().isZero() is true, pnlTotalVatBasic becomes GONE even though its
		// text was just updated. A non-zero rate makes it VISIBLE again on a later load.
		pnlTotalVatBasic.setVisibility(entity.getVatRateBasic().isZero() ? View.GONE : View.VISIBLE);
		FinancialStatementBase.Properties.TOTAL_VAT_REDUCED1.updateControlText(pnlTotalVatReduced1, entity.getTotalVatReduced1());
		pnlTotalVatReduced1.setVisibility(entity.getVatRateReduced1().isZero() ? View.GONE : View.VISIBLE);
		FinancialStatementBase.Properties.TOTAL_VAT_REDUCED2.updateControlText(pnlTotalVatReduced2, entity.getTotalVatReduced2());
		pnlTotalVatReduced2.setVisibility(entity.getVatRateReduced2().isZero() ? View.GONE : View.VISIBLE);
		
		FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_BASIC.updateControlText(pnlTotalTurnoverWithVatBasic, entity.getTotalTurnoverWithVatBasic());
		FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1.updateControlText(pnlTotalTurnoverWithVatVatReduced1, entity.getTotalTurnoverWithVatVatReduced1());
		FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2.updateControlText(pnlTotalTurnoverWithVatVatReduced2, entity.getTotalTurnoverWithVatVatReduced2());
		FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_ZERO.updateControlText(pnlTotalTurnoverWithVatZero, entity.getTotalTurnoverWithVatZero());
		
		FinancialStatementBase.Properties.CUMULATIVE_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeTurnoverWithVat, entity.getCumulativeTurnoverWithVat());
		FinancialStatementBase.Properties.CUMULATIVE_NET_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeNetTurnoverWithVat, entity.getCumulativeNetTurnoverWithVat());
		FinancialStatementBase.Properties.CUMULATIVE_NEGATIVE_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeNegativeTurnoverWithVat, entity.getCumulativeNegativeTurnoverWithVat());
		FinancialStatementBase.Properties.TOTAL_CANCELLING_TURNOVER_WITH_VAT.updateControlText(pnlTotalCancellingTurnoverWithVat, entity.getTotalCancellingTurnoverWithVat());
		FinancialStatementBase.Properties.TOTAL_NEGATIVE_TURNOVER_WITH_VAT.updateControlText(pnlTotalNegativeTurnoverWithVat, entity.getTotalNegativeTurnoverWithVat());
	}

	/**
	 * Left empty because the loaded entity is not kept in any field, so there is nothing to
	 * release when the loader resets.
	 */
	@Override
	public void onLoaderReset(Loader<EntityResult<FinancialStatement>> loader) {
	}

	/**
	 * A typed wrapper around the argument Bundle. Args(UUID) creates a new Bundle, and
	 * Args(Bundle) only keeps a reference to the given one. asBundle returns that same instance,
	 * so a value written through one Args is visible through any Args made on the same Bundle.
	 */
	public static final class Args implements BundleEx {
		/**
		 * The key is fully qualified so that it cannot collide with other entries placed in the
		 * same arguments Bundle.
		 */
		private static final String FINANCIAL_STATEMENT_ID = "cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementHeaderFragment.Args.FinancialStatementId";
		private final Bundle args;

		public Args(UUID financialStatementId) {
			this(new Bundle());
			args.putSerializable(FINANCIAL_STATEMENT_ID, financialStatementId);
		}

		public Args(Bundle args) {
			this.args = args;
		}

		public UUID financialStatementId() {
			// The UUID is stored as a Serializable, so it must be cast back.
			// Bundle.getSerializable returns null when the key is missing.
			return (UUID) args.getSerializable(FINANCIAL_STATEMENT_ID);
		}

		@Override
		public Bundle asBundle() {
			return args;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.financial_statement_header_fragment;
	}
}
