/*
 * One statement of a printer reply: its code, its statement text, and any ">" parameter lines.
 * When parameters exist, the constructor looks up a parser by statement name in ResultParserMap
 * and stores the IResultOutput it builds. PegasResult collects these objects and reads their type
 * and output.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.printing.printer.pegas.statement.IStatementResultParser;
import cz.solmetro.amber.printing.printer.pegas.statement.ResultParserMap;
import cz.solmetro.amber.printing.result.IResultOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StatementResult
{
    private final String _statement;
    private final String _code;
    private final List<String> _params;
    private final IResultOutput _output;

    public StatementResult(final String statementLine, final List<String> params)
    {
        _params = params;

        // Example: "0/PRINT:x" gives code "0" and statement "PRINT:x"; only the first "/" splits
        // the line.
        final int index = statementLine.indexOf("/");
        _code = statementLine.substring(0, index);
        _statement = statementLine.substring(index + 1, statementLine.length());

        // Output is built only from parameters; a statement without them has a null output.
        if (params != null && params.size() > 0)
        {

            // The part before the first ":" names the statement, so "PRINT:x" looks up "PRINT".
            final String statementNameFromStatement = _statement.substring(0, _statement.indexOf(":"));
            final IStatementResultParser parser = getResultParser(statementNameFromStatement);
            _output = parser.createFromResult(modifyParams(params));
        }
        else
        {
            _output = null;
        }
    }

    public StatementResultType getType()
    {
        // Re-derived from the code string on every call, so a non-numeric code gives
        // UNKNOWN_ERROR.
        return StatementResultType.getByCode(_code);
    }

    public String getCode()
    {
        return _code;
    }

    public String getStatement()
    {
        return _statement;
    }

    public IResultOutput getOutput()
    {
        return _output;
    }

    public List<String> getParams()
    {
        return _params;
    }

    /**
     * Throws UnsupportedOperationException when no parser is registered, which fails construction
     * of the whole reply.
     */
    private IStatementResultParser getResultParser(final String statementName)
    {
        ResultParserMap argsMap = new ResultParserMap();
        final IStatementResultParser parser = argsMap.getByStatementName(statementName);
        if (parser == null)
            throw new UnsupportedOperationException("Parser for '" + statementName + "' statement is not defined.");

        return parser;
    }

    /**
     * Removes the first character, the ">" marker, from each line: ">a" becomes "a". The result is
     * read-only.
     */
    private Collection<String> modifyParams(final List<String> params)
    {
        final List<String> newParams = new ArrayList<String>();
        for (String param : params)
        {
            newParams.add(param.substring(1, param.length()));
        }
        return Collections.unmodifiableCollection(newParams);
    }
}
