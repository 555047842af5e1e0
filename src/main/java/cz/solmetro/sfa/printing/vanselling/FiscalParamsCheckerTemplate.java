/*
 * Checks a fiscal printer before fiscal work. The template's single section asks the printer for
 * six variables, and the nested ResultExecutor turns the answer into a CheckStatus. On a
 * successful script result it always compares the device serial number, Z1 count and last receipt
 * number against the stored cash register. If that check is enabled and fails, it reports an
 * error. Otherwise it classifies the printer state against fixed state arrays to decide: whether
 * the state is allowed, whether the day has started, and whether a restore, with or without
 * confirmation, is needed. The framework must call a processResult overload before getCheckStatus,
 * which returns null until then.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.printing.printer.pegas.PegasState;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.printer.pegas.result.VariablesOutput;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FiscalParamsCheckerTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * States that pass the check. Every restore state below is also listed here, and S0 passes but
     * marks the day as not started.
     */
    private static final PegasState[] ALLOWED_SSTATES = new PegasState[] {
            PegasState.S0, PegasState.S1, PegasState.S2, PegasState.S3, PegasState.S4, PegasState.S10,
            PegasState.S20, PegasState.S32, PegasState.S33, PegasState.S34, PegasState.S70, PegasState.S113,
            PegasState.S114 };

    /**
     * Passes only when the executor was built with allowedWithFullMemory true; it is in no restore
     * array, so it sets no restore flag.
     */
    private static final PegasState[] FULL_MEMORY_SSTATES = new PegasState[] {
            PegasState.S109 };

    /**
     * Allowed states that set restoreNeeded without needing confirmation.
     */
    private static final PegasState[] RESTORE_NEEDED_SSTATES = new PegasState[] {
            PegasState.S2, PegasState.S3, PegasState.S4, PegasState.S10, PegasState.S20, PegasState.S32,
            PegasState.S33, PegasState.S34 };

    /**
     * These states set both restoreWithConfirmationNeeded and restoreNeeded.
     */
    private static final PegasState[] RESTORE_WITH_CONFIRMATION_NEEDED_SSTATES = new PegasState[] {
            PegasState.S113, PegasState.S114 };

    public FiscalParamsCheckerTemplate() {

    }

    @Override
    public TemplateType getTemplateType() {
        return TemplateType.FISKAL;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        List<IPrintSection> sections = new ArrayList<IPrintSection>();

        // The executor looks each variable up by its Variable through getFor, not by position, so
        // the order of codes here does not matter to it.
        sections.add(new GetVariableSection(Variable.E11.getCode(), Variable.E21.getCode(), Variable.E31.getCode(), Variable.E51.getCode(), Variable.E81.getCode(), Variable.F11.getCode()));

        return sections;
    }

    /**
     * Immutable result of one check. Success and description delegate to the wrapped Result.
     * printerState is null when the register check failed, when the script failed, or when it came
     * from the DefaultPrintingResult overload. The open-day date is set only when the state is
     * allowed.
     */
    public static final class CheckStatus {
        private final Result _status;
        private final boolean _repeatAllowed;
        private final boolean _dayStarted;

        private final boolean _restoreNeeded;
        private final boolean _restoreWithConfirmationNeeded;

        private final PegasState _printerState;
        private final SfaDate _dateOfTheLastOpenDay;

        public CheckStatus(Result status, boolean repeatAllowed, boolean dayStarted, boolean restoreNeeded,
                boolean restoreWithConfirmationNeeded, PegasState printerState, SfaDate dateOfTheLastOpenDay)
        {
            _status = status;
            _repeatAllowed = repeatAllowed;
            _dayStarted = dayStarted;
            _restoreNeeded = restoreNeeded;
            _restoreWithConfirmationNeeded = restoreWithConfirmationNeeded;
            _printerState = printerState;
            _dateOfTheLastOpenDay = dateOfTheLastOpenDay;
        }

        public boolean isSuccess() {
            return _status.isSuccess();
        }

        public String getDescription() {
            return _status.getDescription();
        }

        public boolean isRepeatAllowed() {
            return _repeatAllowed;
        }

        public boolean isDayStarted() {
            return _dayStarted;
        }

        public boolean isRestoreNeeded() {
            return _restoreNeeded;
        }

        public boolean isRestoreWithConfirmationNeeded() {
            return _restoreWithConfirmationNeeded;
        }

        public PegasState getPrinterState() {
            return _printerState;
        }

        public SfaDate getDateOfTheLastOpenDay() {
            return _dateOfTheLastOpenDay;
        }
    }

    /**
     * Keeps its configuration and the most recent CheckStatus; each processResult call replaces
     * that status.
     */
    public static final class ResultExecutor implements IPrintingResultExecutor {
        private final Context _context;
        private final UUID _cashRegisterId;
        private final boolean _checkCashRegisterFM;
        private final boolean _allowedWithFullMemory;

        /**
         * Stays null until one of the processResult overloads has run.
         */
        private CheckStatus _checkStatus;

        /**
         * This shorter form passes false for allowedWithFullMemory, so S109 fails the check.
         */
        public ResultExecutor(Context context, UUID cashRegisterId, boolean checkCashRegisterFM) {
            this(context, cashRegisterId, checkCashRegisterFM, false);
        }

        public ResultExecutor(Context context, UUID cashRegisterId, boolean checkCashRegisterFM, boolean allowedWithFullMemory) {
            _context = context;
            _cashRegisterId = cashRegisterId;
            _checkCashRegisterFM = checkCashRegisterFM;
            _allowedWithFullMemory = allowedWithFullMemory;
        }

        public CheckStatus getCheckStatus() {
            return _checkStatus;
        }

        /**
         * This overload has no printer variables to read. The type decides only success or error;
         * the status always has repeatAllowed and dayStarted true, no restore, and a null state
         * and date.
         */
        @Override
        public void processResult(DefaultPrintingResult result) {
            Result checkStatusResult;

            if (result.getType() == PrintingResultType.SUCCESS) {
                checkStatusResult = new Result();
            }
            else {
                checkStatusResult = new Result(Result.ResultType.ERROR, result.getDescription());
            }

            _checkStatus = new CheckStatus(
                    checkStatusResult,
                    true, true, false, false,
                    null, null
            );
        }

        @Override
        public void processResult(PegasResult result) {
            final String errorDescription;

            final boolean repeatAllowed;
            final boolean dayStarted;
            final boolean restoreNeeded;
            final boolean restoreWithConfirmationNeeded;

            final PegasState printerState;
            final SfaDate dateOfTheLastOpenDay;

            // repeatAllowed is false in both branches of this overload, so only the
            // DefaultPrintingResult overload allows a repeat.
            if (result.getScriptResult() == ScriptResultType.SUCCESS) {
                repeatAllowed = false;

                // Only the first VariablesOutput is read, and each cast assumes the output format
                // class paired with that variable.
                VariablesOutput output = result.getOutput(VariablesOutput.class).get(0);
                VariableOutputFormat.FC7 e11 = (VariableOutputFormat.FC7)output.getFor(Variable.E11);
                VariableOutputFormat.FC8 e21 = (VariableOutputFormat.FC8)output.getFor(Variable.E21);
                VariableOutputFormat.FC9 e31 = (VariableOutputFormat.FC9)output.getFor(Variable.E31);
                VariableOutputFormat.FC11 f11 = (VariableOutputFormat.FC11)output.getFor(Variable.F11);
                VariableOutputFormat.FC24 e81 = (VariableOutputFormat.FC24)output.getFor(Variable.E81);

                // The register is loaded by id and checked every time. When _checkCashRegisterFM
                // is false, the result is computed but does not affect the status.
                ResultCollection cashRegisterCheckResult = checkFM(
                        SfaApp.getInstance().getDao(CashRegister.class).load(_cashRegisterId),
                        _context, e31.getSerialDeviceNumber(), e11.getZ1Count(), e21.getLastReceiptNumber());

                // A failed register check stops before the state is classified, so printerState
                // stays null and every flag is false.
                if (_checkCashRegisterFM && !cashRegisterCheckResult.isSuccess()) {
                    errorDescription = cashRegisterCheckResult.getDescriptions();

                    dayStarted = false;
                    restoreNeeded = false;
                    restoreWithConfirmationNeeded = false;

                    printerState = null;
                    dateOfTheLastOpenDay = null;
                }
                else {
                    printerState = f11.getSState();
                    // Example: with S109, the check passes only if allowedWithFullMemory is true;
                    // otherwise it falls through to the "not in allowed state" error.
                    if (ArrayUtils.contains(ALLOWED_SSTATES, printerState) ||
                            (_allowedWithFullMemory && ArrayUtils.contains(FULL_MEMORY_SSTATES, printerState)))
                    {
                        errorDescription = null;

                        // Example: S113 gives both restore flags true and dayStarted true. S3
                        // gives restoreNeeded true only. S0 passes with no restore and dayStarted
                        // false.
                        restoreWithConfirmationNeeded = ArrayUtils.contains(RESTORE_WITH_CONFIRMATION_NEEDED_SSTATES, printerState);

                        restoreNeeded = restoreWithConfirmationNeeded ||
                                        ArrayUtils.contains(RESTORE_NEEDED_SSTATES, printerState);

                        dayStarted = printerState != PegasState.S0;

                        dateOfTheLastOpenDay = e81.getDateOfTheLastOpenDay();
                    }
                    else {
                        // The rejected state stays in printerState so the caller can show it,
                        // while the date is left null.
                        errorDescription = _context.getString(R.string.fiscal_printer_is_not_in_allowed_state);

                        dayStarted = false;
                        restoreNeeded = false;
                        restoreWithConfirmationNeeded = false;

                        dateOfTheLastOpenDay = null;
                    }
                }
            }
            else {
                repeatAllowed = false;

                // With no first error, a generic "problem not found" message is used; otherwise
                // the result's own comment.
                errorDescription = result.getFirstError() == null
                        ? _context.getString(R.string.problem_not_found)
                        : result.getComment(_context);

                dayStarted = false;
                restoreNeeded = false;
                restoreWithConfirmationNeeded = false;

                printerState = null;
                dateOfTheLastOpenDay = null;
            }

            // A null errorDescription is the single marker of success for this overload.
            Result checkStatus = errorDescription == null
                    ? new Result()
                    : new Result(Result.ResultType.ERROR, errorDescription);

            _checkStatus = new CheckStatus(
                    checkStatus,
                    repeatAllowed, dayStarted, restoreNeeded, restoreWithConfirmationNeeded,
                    printerState, dateOfTheLastOpenDay
            );
        }

        /**
         * A null register yields a one-entry collection holding the no_cash_register error.
         * Otherwise the comparison is delegated to CashRegister.checkFM with the values read from
         * the printer.
         */
        public ResultCollection checkFM(CashRegister cr, Context context, String serialDeviceNumber, int z1Count, int lastReceiptNumber) {
            if (cr == null) {
                String desc = context.getString(R.string.no_cash_register);
                Result result = new Result(Result.ResultType.ERROR, desc);

                return new ResultCollection(result);
            }

            return cr.checkFM(context, serialDeviceNumber, z1Count, lastReceiptNumber);
        }
    }
}
