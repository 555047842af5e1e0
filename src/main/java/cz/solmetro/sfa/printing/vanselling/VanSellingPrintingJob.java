/*
 * Runs a print job on a background thread as a fixed chain of checks ahead of the subclass's own
 * print step. It validates the printer and reads a fiscal status from the cash register printer,
 * or builds one without asking the printer. It can stop once so the user can confirm a state
 * restore, then restores the printer state and starts the fiscal day when needed. Errors and infos
 * collect in one JobResult that each run resets first and marks finished last, and getPrintResult
 * and onPrintFinished read it afterwards. Subclasses supply the check params and the print body.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.job.JobResult;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.diag.StateRestorationPrintTemplate;
import cz.solmetro.amber.printing.result.DefaultPrintingExecutor;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;

import java.sql.SQLException;

/**
 * Printing job used in van selling app.
 */
public abstract class VanSellingPrintingJob extends PrintingJobBase {
    private static final String LOG_IDENTIFICATOR = "VanSellingPrintingJob";
    private static final long serialVersionUID = 1L;

    /**
     * Written only by prepareFiscalParams during runOnBackground and null before the first run,
     * which is why getFiscalStatus throws until then.
     */
    private FiscalParamsCheckerTemplate.CheckStatus _fiscalStatus;
    private JobResult _jobResult = new JobResult();
    /**
     * Makes the confirmation prompt one-shot per job object: the first run needing a confirmed
     * restore sets it and stops, and later runs skip the prompt and go on to restore. Nothing
     * resets it.
     */
    private boolean _isRestoreConfirmed = false;

    protected final CashRegister getCashRegister() {
        return ((SfaApp)SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
    }

    /**
     * Subclasses can call this from print, because runOnBackground fills the status before print
     * is reached.
     */
    protected FiscalParamsCheckerTemplate.CheckStatus getFiscalStatus() {
        if(_fiscalStatus == null)
            throw new RuntimeException("Fiscal status is not available before printig.");

        return _fiscalStatus;
    }

    @Override
    public IPrintingResult getPrintResult(Context context) {
        return _jobResult.getPrintingResult(context);
    }

    @Override
    public void runOnBackground(IPrinter printer, int copyIndex) {
        try {
            // Clears messages from an earlier run or copy, so the result reflects only this
            // attempt.
            _jobResult.reset();

            //check printer
            Result result = checkPrinterParam(printer);
            if (!result.isSuccess()){
                addError(result.getDescription());
                return;
            }

            //get fiscal parameters from printer
            prepareFiscalParams(printer);

            // Reads the status that prepareFiscalParams has just stored.
            FiscalParamsCheckerTemplate.CheckStatus status = getFiscalStatus();

            //check printer state
            if (!status.isSuccess()){
                addError(status.getDescription());
                return;
            }

            //interactive restore (ask user for confirmation)
            if (getCheckParams().isServiceStateRestoring()
                && status.isRestoreWithConfirmationNeeded()
                && !_isRestoreConfirmed) {
                _isRestoreConfirmed = true;
                addError(status.getPrinterState().getDescriptionResId());
                addInfo(R.string.repeat_print);
                return;
            }

            //restore printer state
            if (getCheckParams().isServiceStateRestoring() && status.isRestoreNeeded()) {
                StateRestorationPrintTemplate template = new StateRestorationPrintTemplate(status.getPrinterState());
                DefaultPrintingExecutor executor = new DefaultPrintingExecutor(printer.getContext());
                printer.print(template, executor);
                // A failed restore ends the run before the day start and the document are printed.
                if (!executor.isSuccess()){
                    addError(executor.getResultDescription());
                    return;
                }
            }

            //day start
            if (getCheckParams().startDay() && !status.isDayStarted()) {
                DayBeginTemplate template = new DayBeginTemplate();
                DayBeginTemplate.ResultExecutor executor = new DayBeginTemplate.ResultExecutor(printer.getContext());
                printer.print(template, executor);
                result = executor.getStatus();
                if (!result.isSuccess()){
                    addError(result.getDescription());
                    return;
                }
            }

            //execute
            print(printer, copyIndex);
        } catch (Exception e) {
            addError(printer.getContext().getString(R.string.print_error_description, e.getMessage()));
            LogMessage.logException("Printing", LOG_IDENTIFICATOR + ".runOnBackground", e);
        } finally {
            // Runs on every path, including the early returns and exceptions.
            _jobResult.setPrintFinished();
        }
    }

    @Override
    public void onPrintFinished(IPrintingActivity activity) {
        // The activity stays open after a failure or a confirmation prompt, so the user can retry.
        if (isSuccess()) {
            activity.finishActivity();
        }
    }

    /**
     * Add info.
     *
     * @param message Message.
     */
    protected void addInfo(String message) {
        _jobResult.addInfo(message);
    }

    /**
     * Add info.
     *
     * @param messageResId Message resource id.
     */
    protected void addInfo(int messageResId) {
        _jobResult.addInfo(messageResId);
    }

    /**
     * Add error.
     *
     * @param message Message.
     */
    protected void addError(String message) {
        _jobResult.addError(message);
    }

    /**
     * Add error.
     *
     * @param messageResId Message resource id.
     */
    protected void addError(int messageResId) {
        _jobResult.addError(messageResId);
    }

    /**
     * Get check params.
     *
     * @return Check params.
     */
    protected abstract VanSellingJobCheckParams getCheckParams();

    /**
     * Check whether printing was finished successfully.
     *
     * @return True on success; otherwise false.
     */
    protected boolean isSuccess() {
        return _jobResult.isSuccess();
    }

    /**
     * Print.
     *
     * @param printer Printer.
     * @param copyIndex Copy index.
     *
     * @throws SQLException Print error.
     */
    protected abstract void print(IPrinter printer, int copyIndex) throws SQLException;

    /**
     * Prepare fiscal parameters.
     *
     * @param printer Printer.
     */
    private void prepareFiscalParams(IPrinter printer) {
        CashRegister cashRegister = getCashRegister();
        // A missing register, or one that does not require printing, skips querying the printer.
        if (cashRegister != null && cashRegister.isPrintingMandatory()) {
            FiscalParamsCheckerTemplate template = new FiscalParamsCheckerTemplate();
            FiscalParamsCheckerTemplate.ResultExecutor executor = new FiscalParamsCheckerTemplate.ResultExecutor
                    (printer.getContext(), cashRegister.getId(), getCheckParams().isFiscalParamsChecked());
            printer.print(template, executor);
            _fiscalStatus = executor.getCheckStatus();
        } else {
            // Builds a status locally, without printing, so runOnBackground still has one to read.
            _fiscalStatus = new FiscalParamsCheckerTemplate.CheckStatus
                    (new Result(), true, true, false, false, null, null);
        }
    }
}
