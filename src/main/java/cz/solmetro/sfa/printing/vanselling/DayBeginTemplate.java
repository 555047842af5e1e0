/*
 * Fiscal template that starts a day by setting the printer's date and time and then adding a
 * day-begin section. The nested ResultExecutor is handed to the printer to collect the outcome.
 * Each processResult call replaces the status and the repeat flag, so callers read getStatus and
 * isRepeatAllowed after the print call returns.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.utils.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayBeginTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public TemplateType getTemplateType() {
        return TemplateType.FISKAL;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        List<IPrintSection> sections = new ArrayList<IPrintSection>();
        sections.add(new SetDateTimeSection());
        sections.add(new DayBeginSection());
        return sections;
    }

    public static final class ResultExecutor implements IPrintingResultExecutor {

        private final Context _context;
        /**
         * False until a result arrives, true after any default result and false after any Pegas
         * result.
         */
        private boolean _repeatAllowed;
        /**
         * Null before any result arrives; afterwards it is a no-argument Result on success, or an
         * ERROR Result carrying the result's comment.
         */
        private Result _status;

        public ResultExecutor(Context context) {
            _context = context;
        }

        public boolean isRepeatAllowed() {
            return _repeatAllowed;
        }

        public Result getStatus() {
            return _status;
        }

        @Override
        public void processResult(DefaultPrintingResult result) {
            if (result.getType() == PrintingResultType.SUCCESS) {
                _status = new Result();
            } else {
                // The comment is resolved with the context given to the constructor.
                _status = new Result(Result.ResultType.ERROR, result.getComment(_context));
            }
            // Repeat is allowed after every default result, whether it succeeded or failed.
            _repeatAllowed = true;
        }

        @Override
        public void processResult(PegasResult result) {
            if (result.getScriptResult() == ScriptResultType.SUCCESS) {
                _status = new Result();
            } else {
                _status = new Result(Result.ResultType.ERROR, result.getComment(_context));
            }
            // Pegas results never allow a repeat, even when the script succeeded.
            _repeatAllowed = false;
        }
    }
}
