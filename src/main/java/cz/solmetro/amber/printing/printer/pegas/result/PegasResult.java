/*
 * Turns the printer's reply text into an overall script status plus a list of per-statement
 * results, and presents them. The constructor parses straight away: the status comes from how the
 * text ends, the statements come from its CRLF-separated lines, and on a script error the first
 * failing statement and the raw reply are logged. After construction the object is only read.
 * getComment and getResultView build user-facing text from string resource ids, and getOutput
 * gathers typed outputs from successful scripts.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.IResultOutput;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.ArrayList;
import java.util.List;

public class PegasResult implements IPrintingResult
{
    /**
     * Kept in reply order, so getFirstError returns the earliest failing statement.
     */
    private List<StatementResult> _statementResults;
    private ScriptResultType _scriptResult;
    /**
     * Kept verbatim so the error log and callers can see the exact reply.
     */
    private String _originalText;

    public PegasResult(final String text)
    {
        _originalText = text;
        // Throws a RuntimeException when the text does not end with a known script code, so a
        // constructed instance always has a non-null script status.
        parse(text);
    }

    @Override
    public String getComment(final Context context)
    {
        final StringBuilderEx sb = new StringBuilderEx(context);
        sb.setSeparator("\n");
        // The script status line always comes first; on an error the failing statement's
        // description follows on a new line.
        sb.appendCtx(_scriptResult.getDescripsionResId());
        if (_scriptResult == ScriptResultType.SCRIPT_ERROR)
        {
            final StatementResult firstError = getFirstError();
            if (firstError == null)
                sb.appendCtx(R.string.problem_not_found);
            else
                sb.appendCtx(firstError.getType().getDescripsionResId());
        }
        return sb.toString();
    }

    /**
     * Any code other than SUCCESS counts as an error, including codes that do not parse and map to
     * UNKNOWN_ERROR; returns null when every statement succeeded.
     */
    public StatementResult getFirstError()
    {
        for (final StatementResult statementResult : _statementResults)
        {
            if (statementResult.getType() != StatementResultType.SUCCESS) return statementResult;
        }
        return null;
    }

    public String getOriginalText()
    {
        return _originalText;
    }

    public boolean isSuccess()
    {
        return _scriptResult == ScriptResultType.SUCCESS;
    }

    public ScriptResultType getScriptResult()
    {
        return _scriptResult;
    }

    public List<StatementResult> getStatementResults()
    {
        return _statementResults;
    }

    @Override
    public void processResult(final IPrintingResultExecutor executor)
    {
        executor.processResult(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IResultOutput> List<T> getOutput(final Class<T> outputClass)
    {
        // Outputs are offered only for a successful script; for an error the method returns null
        // rather than an empty list.
        if (_scriptResult != null && _scriptResult == ScriptResultType.SUCCESS && _statementResults != null)
        {
            final List<T> list = new ArrayList<T>();
            for (final StatementResult statementResult : _statementResults)
            {
                final IResultOutput data = statementResult.getOutput();
                // Matches the exact runtime class, so a subclass of outputClass is not collected.
                if (data != null && data.getClass().equals(outputClass)) list.add((T) data);
            }
            return list;
        }
        return null;
    }

    @Override
    public View getResultView(final Context context)
    {
        final String commentText = getComment(context);
        final TextView text = new TextView(context);
        text.setMovementMethod(new ScrollingMovementMethod());
        text.setText(commentText);
        // Red marks a script error and blue anything else, which with the current statuses means
        // success.
        text.setTextColor(_scriptResult == ScriptResultType.SCRIPT_ERROR ? Color.RED : Color.BLUE);
        return text;
    }

    private void parse(final String text)
    {
        _scriptResult = parseScriptResultType(text);
        // Statements must be parsed before the error block below, because getFirstError walks this
        // list.
        _statementResults = parseStatementResults(text);

        if (_scriptResult == ScriptResultType.SCRIPT_ERROR)
        {
            final StringBuilderEx sb = new StringBuilderEx();
            sb.setSeparator("\n");
            final StatementResult firstError = getFirstError();
            if (firstError == null)
                sb.append("Problem not found");
            else
            {
                sb.append("Code: " + firstError.getCode());
                sb.append("Statement: " + firstError.getStatement());
                sb.append("");
            }
            // The raw reply follows the error details so the log holds the full context.
            sb.append(_originalText);
            LogMessage.logError("Printing", sb.toString());
        }
    }

    private ScriptResultType parseScriptResultType(final String text)
    {
        final ScriptResultType result = ScriptResultType.get(text);
        if (result == null)
        {
            LogMessage.logError("Printing", "Text cannot be parsed to PegasResult: text=" + text);
            throw new RuntimeException("Text cannot be parsed to PegasResult");
        }
        return result;
    }

    private List<StatementResult> parseStatementResults(final String text)
    {
        // Example: "0/PRINT:x\r\n>a\r\n00/" splits into three lines; the loop reads "0/PRINT:x"
        // with the parameter ">a", then stops before "00/", the final status line.
        final String[] lines = text.split("\\r\\n");
        final List<StatementResult> list = new ArrayList<StatementResult>();
        int i = 0;
        // The last line is the script status, so it is never read as a statement.
        while (i < lines.length - 1)
        {
            final String statementLine = lines[i];
            final List<String> params = new ArrayList<String>();
            i++;
            // Lines that start with ">" belong to the statement above as its parameters.
            while (lines[i].startsWith(">"))
            {
                params.add(lines[i]);
                i++;
            }
            list.add(new StatementResult(statementLine, params));
        }
        return list;
    }

}
