/*
 * Drives the end-of-day financial statement step for the date passed in the fragment arguments. A
 * loader builds a FinancialStatementPreview from the current cash register and that date's day
 * info, and the result fills the panels. Whether a statement is needed is checked again each time:
 * it is needed when the register has receipts for the date. If none are found, the panels are
 * hidden and the button just finishes the day and notifies the parent IEndDayProcess. Otherwise
 * the button starts a printing activity, and when it returns the parent is notified only if no
 * receipts remain.
 */
package cz.solmetro.sfa.ui.vanselling.endday;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FinancialStatementPreview;
import cz.solmetro.sfa.entities.base.FinancialStatementBase.Properties;
import cz.solmetro.sfa.printing.vanselling.FinancialStatementFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.FinancialStatementNonFiscalPrintJob;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.sql.SQLException;
import java.util.Date;

public class EndDayFinancialStatementFragment
        extends FragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<FinancialStatementPreview>> {
    /**
     * Request code for the printing activity; onActivityResult ignores the request and result
     * codes, so any returning activity triggers the receipt re-check.
     */
    private static final int ACTIVITY_REQUEST_CODE_PRINTING = 0;
    /**
     * Key under which newInstance stores the day date; getUserInfoDateFromArguments reads it back
     * and casts it to SfaDate.
     */
    public static final String EXTRA_USER_DAY_INFO_DATE = "cz.solmetro.sfa.ui.vanselling.endday.EndDayActivity.UserDayInfoDate";

    @IView
    private TextView lblInfo;

    @IView
    private Button btnCreateFinancialStatement;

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
    private ViewGroup pnlTotalCancellingTurnoverWithVat;

    @IView
    private ViewGroup pnlTotalNegativeTurnoverWithVat;

    @IView
    private ViewGroup pnlCumulativeNegativeTurnoverWithVat;

    /**
     * Factory that puts the date into the arguments bundle, which every date lookup in this
     * fragment depends on; building the fragment without it leaves no date to read.
     */
    public static EndDayFinancialStatementFragment newInstance(SfaDate userInfoDate) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_USER_DAY_INFO_DATE, userInfoDate);

        EndDayFinancialStatementFragment pnl = new EndDayFinancialStatementFragment();
        pnl.setArguments(arguments);
        return pnl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no args, because the loader reads the date from the fragment arguments
        // itself; with initLoader an existing loader of the same id is reused instead of started
        // again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<FinancialStatementPreview>> onCreateLoader(int id, Bundle args) {
        // The returned preview is wrapped in an EntityResult by the loader base, and
        // onLoadFinished only uses it when isSuccess reports true.
        return new ResultLoaderBase<FinancialStatementPreview>(getActivity()) {
            @Override
            protected FinancialStatementPreview loadInBackgroundSafe() throws SQLException {
                SfaDate userDayInfoDate = getUserInfoDateFromArguments();
                // Failures from the register lookup or the day info load are all turned into an
                // unchecked exception here.
                try {
                    CashRegister cr = getCurrentCashRegister();
                    return new FinancialStatementPreview(
                            cr, UserDayInfoProxy.getOrCreate(userDayInfoDate).getDayInfo(DbAdapter.getInstance().getCurrent()));
                } catch (Exception e) {
                    throw new RuntimeException();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<FinancialStatementPreview>> loader, EntityResult<FinancialStatementPreview> data) {
        // On an unsuccessful result nothing is updated, so the panels keep whatever state the
        // layout gave them.
        if (data.isSuccess()) {
            updateControls(data.getEntity());
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<FinancialStatementPreview>> loader) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.end_day_financial_statement_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        btnCreateFinancialStatement.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The need is recomputed at click time from the register's receipts, not taken
                // from the loaded preview.
                if (isFinancialStatementNeeded()) {
                    onCreateFinancialStatement();
                } else {
                    // No receipts for the date: the day info is marked finished with the current
                    // time and the parent is told straight away, with no statement and no
                    // printing.
                    UserDayInfoProxy.getOrCreate(getUserInfoDateFromArguments()).getDayInfo(DbAdapter.getInstance().getCurrent()).finishDay(new Date());
                    getParent().onFinancialStatementCompleted();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent is notified only once no receipts for the date are found any more; if some
        // remain, the fragment stays and the button can be pressed again.
        if (!isFinancialStatementNeeded()) {
            getParent().onFinancialStatementCompleted();
        }
    }

    private void updateControls(FinancialStatementPreview fsp) {
        // Checked again here rather than derived from the preview, so the labels match what a
        // click would do.
        boolean isFinancialStatementNeeded = isFinancialStatementNeeded();
        if (isFinancialStatementNeeded) {
            lblInfo.setText(R.string.end_day_financial_statement_need);
            btnCreateFinancialStatement.setText(R.string.create_financial_statement);

            // All panels are made visible first and the per-rate panels are hidden afterwards; in
            // the reverse order updateVisibility would overwrite the hiding.
            updateVisibility(View.VISIBLE);
            Properties.TOTAL_TURNOVER_WITH_VAT.updateControlText(pnlTotalTurnoverWithVat, fsp.getTotalTurnoverWithVat());
            Properties.TOTAL_TAX_BASE_VAT_BASIC.updateControlText(pnlTotalTaxBaseVatBasic, fsp.getTotalTaxBaseVatBasic());
            // Each rate hides its tax base, VAT and turnover panels when that rate is zero, e.g. a
            // zero basic rate hides pnlTotalTaxBaseVatBasic, pnlTotalVatBasic and
            // pnlTotalTurnoverWithVatBasic. The zero-rate and total panels have no such check.
            pnlTotalTaxBaseVatBasic.setVisibility(fsp.getVatRateBasic().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TAX_BASE_VAT_REDUCED1.updateControlText(pnlTotalTaxBaseVatReduced1, fsp.getTotalTaxBaseVatReduced1());
            pnlTotalTaxBaseVatReduced1.setVisibility(fsp.getVatRateReduced1().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TAX_BASE_VAT_REDUCED2.updateControlText(pnlTotalTaxBaseVatReduced2, fsp.getTotalTaxBaseVatReduced2());
            pnlTotalTaxBaseVatReduced2.setVisibility(fsp.getVatRateReduced2().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TAX_BASE_VAT_ZERO.updateControlText(pnlTotalTaxBaseVatZero, fsp.getTotalTaxBaseVatZero());
            Properties.TOTAL_VAT.updateControlText(pnlTotalVat, fsp.getTotalVat());
            Properties.TOTAL_VAT_BASIC.updateControlText(pnlTotalVatBasic, fsp.getTotalVatBasic());
            pnlTotalVatBasic.setVisibility(fsp.getVatRateBasic().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_VAT_REDUCED1.updateControlText(pnlTotalVatReduced1, fsp.getTotalVatReduced1());
            pnlTotalVatReduced1.setVisibility(fsp.getVatRateReduced1().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_VAT_REDUCED2.updateControlText(pnlTotalVatReduced2, fsp.getTotalVatReduced2());
            pnlTotalVatReduced2.setVisibility(fsp.getVatRateReduced2().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TURNOVER_WITH_VAT_BASIC.updateControlText(pnlTotalTurnoverWithVatBasic, fsp.getTotalTurnoverWithVatBasic());
            pnlTotalTurnoverWithVatBasic.setVisibility(fsp.getVatRateBasic().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1.updateControlText(pnlTotalTurnoverWithVatVatReduced1, fsp.getTotalTurnoverWithVatVatReduced1());
            pnlTotalTurnoverWithVatVatReduced1.setVisibility(fsp.getVatRateReduced1().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2.updateControlText(pnlTotalTurnoverWithVatVatReduced2, fsp.getTotalTurnoverWithVatVatReduced2());
            pnlTotalTurnoverWithVatVatReduced2.setVisibility(fsp.getVatRateReduced2().isZero() ? View.GONE : View.VISIBLE);
            Properties.TOTAL_TURNOVER_WITH_VAT_ZERO.updateControlText(pnlTotalTurnoverWithVatZero, fsp.getTotalTurnoverWithVatZero());
            Properties.CUMULATIVE_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeTurnoverWithVat, fsp.getCumulativeTurnoverWithVat());
            Properties.CUMULATIVE_NET_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeNetTurnoverWithVat, fsp.getCumulativeNetTurnoverWithVat());
            Properties.CUMULATIVE_NEGATIVE_TURNOVER_WITH_VAT.updateControlText(pnlCumulativeNegativeTurnoverWithVat, fsp.getCumulativeNegativeTurnoverWithVat());
            Properties.TOTAL_CANCELLING_TURNOVER_WITH_VAT.updateControlText(pnlTotalCancellingTurnoverWithVat, fsp.getTotalCancellingTurnoverWithVat());
            Properties.TOTAL_NEGATIVE_TURNOVER_WITH_VAT.updateControlText(pnlTotalNegativeTurnoverWithVat, fsp.getTotalNegativeTurnoverWithVat());
        } else {
            lblInfo.setText(getString(R.string.end_day_financial_statement_no_need));
            btnCreateFinancialStatement.setText(R.string.next);
            // No statement needed: all eighteen value panels are hidden and the button only moves
            // on.
            updateVisibility(View.GONE);
        }
    }

    /**
     * Applies one visibility to all eighteen panels without looking at VAT rates, so callers
     * showing them must hide the zero-rate ones afterwards.
     */
    private void updateVisibility(int visibility) {
        pnlTotalTurnoverWithVat.setVisibility(visibility);
        pnlTotalTaxBaseVatBasic.setVisibility(visibility);
        pnlTotalTaxBaseVatReduced1.setVisibility(visibility);
        pnlTotalTaxBaseVatReduced2.setVisibility(visibility);
        pnlTotalTaxBaseVatZero.setVisibility(visibility);
        pnlTotalVat.setVisibility(visibility);
        pnlTotalVatBasic.setVisibility(visibility);
        pnlTotalVatReduced1.setVisibility(visibility);
        pnlTotalVatReduced2.setVisibility(visibility);
        pnlTotalTurnoverWithVatBasic.setVisibility(visibility);
        pnlTotalTurnoverWithVatVatReduced1.setVisibility(visibility);
        pnlTotalTurnoverWithVatVatReduced2.setVisibility(visibility);
        pnlTotalTurnoverWithVatZero.setVisibility(visibility);
        pnlCumulativeTurnoverWithVat.setVisibility(visibility);
        pnlCumulativeNetTurnoverWithVat.setVisibility(visibility);
        pnlCumulativeNegativeTurnoverWithVat.setVisibility(visibility);
        pnlTotalCancellingTurnoverWithVat.setVisibility(visibility);
        pnlTotalNegativeTurnoverWithVat.setVisibility(visibility);
    }

    /**
     * When the register makes printing mandatory, the statement goes through a fiscal print job
     * built from the date alone. Otherwise it is created here first and then printed non-fiscally.
     */
    private void onCreateFinancialStatement() {
        CashRegister cr = getCurrentCashRegister();
        if (cr.isPrintingMandatory()) {
            createFiscalFinancialStatement();
        } else {
            FinancialStatement fs = createFinancialStatement();
            // Null means creation threw and an error dialog is already showing, so no printing
            // activity is started.
            if (fs != null) {
                printFinancialStatement(fs);
            }
        }
    }

    private FinancialStatement createFinancialStatement() {
        try {
            SfaDate userDayInfoDate = getUserInfoDateFromArguments();
            CashRegister cr = getCurrentCashRegister();
            return cr.createFinancialStatement(userDayInfoDate, null);
        } catch (Exception e) {
            // Any exception during creation ends in the same generic error dialog, and the method
            // returns null.
            showInfoDialog(getString(R.string.financial_statement), getString(R.string.unknown_error));
        }
        return null;
    }

    private void printFinancialStatement(FinancialStatement fs) {
        // The non-fiscal job receives only the statement id.
        IPrintingJob printingJob = new FinancialStatementNonFiscalPrintJob(fs.getId());
        startPrintingActivity(printingJob);
    }

    private void createFiscalFinancialStatement() {
        // The fiscal job receives the day date rather than a statement object.
        IPrintingJob printingJob = new FinancialStatementFiscalPrintJob(getUserInfoDateFromArguments());
        startPrintingActivity(printingJob);
    }

    private void startPrintingActivity(IPrintingJob printingJob) {
        Intent printIntent = new PrintingActivity.IntentBuilder()
                .setContext(getActivity())
                .setPrintingJob(printingJob)
                .build();
        // The result arrives in onActivityResult, which decides whether the step is finished.
        startActivityForResult(printIntent, ACTIVITY_REQUEST_CODE_PRINTING);
    }

    private boolean isFinancialStatementNeeded() {
        SfaDate userDayInfoDate = getUserInfoDateFromArguments();
        CashRegister cr = getCurrentCashRegister();
        // Needed exactly when at least one receipt exists for the date: an empty list gives false,
        // so the button reads "next" and finishes the day without a statement.
        return cr.findReceiptsForFinancialStatement(userDayInfoDate).size() > 0;
    }

    private CashRegister getCurrentCashRegister() {
        // Config is looked up by class name and cast to SfaConfig; the current cash register comes
        // from it on every call.
        SfaConfig config = (SfaConfig) getConfig("cz.solmetro.sfa.config.SfaConfig");
        return config.getCurrentCashRegister();
    }

    private SfaDate getUserInfoDateFromArguments() {
        // Works only for a fragment built by newInstance, which stored the date under this key.
        return (SfaDate) getArguments().getSerializable(EXTRA_USER_DAY_INFO_DATE);
    }

    private IEndDayProcess getParent() {
        // Resolves the host implementing IEndDayProcess, which receives the completion callbacks.
        return getParent(IEndDayProcess.class, true);
    }

    private void showInfoDialog(String title, String message) {
        // Shown through the child fragment manager under the tag "InfoDialog", with a single OK
        // button.
        InformationDialog.newInstance(title, message, getString(android.R.string.ok)).show(getChildFragmentManager(), "InfoDialog");
    }
}
