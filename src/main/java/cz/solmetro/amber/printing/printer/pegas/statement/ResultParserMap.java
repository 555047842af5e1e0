/*
 * Looks up response parsers by statement name in a HashMap that the constructor fills once.
 * getByStatementName returns null for any name other than "getVariable" and "getJournalStructD",
 * as HashMap.get does for missing keys.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import java.util.HashMap;
import java.util.Map;

public class ResultParserMap {

    private Map<String, IStatementResultParser> _parsers;


    public ResultParserMap() {
        fillMap();
    }

    public IStatementResultParser getByStatementName(final String statementName) {
        return _parsers.get(statementName);
    }

    private void fillMap() {
        _parsers = new HashMap<String, IStatementResultParser>();

        _parsers.put("getVariable", new GetVariable.ResultParser());
        _parsers.put("getJournalStructD", new GetJournalStructD.ResultParser());
    }

}
