/*
 * Prints a fixed test page during a background run and reports whether it worked. runOnBackground
 * sends a PrinterTestPageTemplate through the given printer and maps the executor's success flag
 * to SUCCESS or FAIL, keeping its description. The result is stored in _result, which
 * getPrintResult and onPrintFinished read later, so both see null until a run has completed. The
 * job starts by itself, hides the copy count, and closes the activity after a delay only on
 * success.
 */
package cz.solmetro.amber.printing.config;

import android.content.Context;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.job.Settings;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.result.DefaultPrintingExecutor;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.ui.IPrintingActivity;

public class PrintTestReportPrintingJob extends PrintingJobBase {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by runOnBackground; it stays null before that has run.
     */
    private DefaultPrintingResult _result;

    @Override
    public String getActivityTitle(Context context) {
        return context.getString(R.string.print_test_report);
    }

    @Override
    public void runOnBackground(IPrinter printer, int template) {

        DefaultPrintingExecutor printingExecute = new DefaultPrintingExecutor(printer.getContext());

        printer.print(new PrinterTestPageTemplate(), printingExecute);

        // FAIL is the default and is replaced only when the executor reports success.
        PrintingResultType resultType = PrintingResultType.FAIL;
        if (printingExecute.isSuccess()) {
            resultType = PrintingResultType.SUCCESS;
        }

        _result = new DefaultPrintingResult(
                resultType,
                printingExecute.getResultDescription()
        );
    }

    @Override
    public IPrintingResult getPrintResult(Context context) {
        return _result;
    }

    @Override
    public boolean isNumberOfCopiesVisible() {
        return false;
    }

    @Override
    public void onPrintFinished(IPrintingActivity activity) {

        // The null check covers a call made before any result exists; a failed print leaves the
        // activity open.
        if (_result != null) {
            if (_result.isSuccess()) {
                activity.finishActivityDelayed(Settings.autoFinishPrintingActivityOnSuccessMs);
            }
        }
    }

    @Override
    public boolean autoRun() {
        return true;
    }
}
