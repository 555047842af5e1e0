/*
 * Builds a getVariable request for one or more Variable objects and parses the reply rows into a
 * VariablesOutput. The single-variable and array constructors both lead into the list constructor,
 * which rejects a null or empty list. getScript appends each variable's code into one string that
 * it passes to Utils.getStatement. The nested ResultParser maps each reply row back to a Variable
 * by the text before the row's first semicolon.
 */
package cz.solmetro.amber.printing.printer.pegas.statement;

import cz.solmetro.amber.printing.printer.pegas.result.VariablesOutput;
import cz.solmetro.amber.printing.result.IResultOutput;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GetVariable implements IPegasStatement
{
    public static final int STATEMENT_CODE = 0x92; // 146
    public static final String STATEMENT_STRING = "getVariable";

    private final List<Variable<?>> _variables;

    public GetVariable(Variable<?> variable)
    {
        this(new Variable<?>[] {variable});
    }

    public GetVariable(Variable<?>[] variables)
    {
        // Arrays.asList wraps the array in a fixed-size list backed by that array, and the list is
        // stored as is.
        this(Arrays.asList(variables));
    }

    public GetVariable(List<Variable<?>> variables)
    {
        _variables = variables;
        checkParameters();
    }

    @Override
    public String getScript()
    {
        StringBuilderEx variables = new StringBuilderEx();

        for (Variable<?> variable : _variables)
        {
            variables.append(variable.getCode());
        }


        return Utils.getStatement(STATEMENT_STRING, variables.toString());
    }

    private void checkParameters()
    {
        if (_variables == null || _variables.size() == 0)
        {
            throw new IllegalArgumentException();
        }

    }

    public static class ResultParser implements IStatementResultParser
    {
        @Override
        public IResultOutput createFromResult(Collection<String> statementResult)
        {
            // Null or empty output yields null, not an empty VariablesOutput.
            if (statementResult == null || statementResult.size() == 0)
                return null;

            VariablesOutput variablesOutput = new VariablesOutput();

            for (String outputRow : statementResult)
            {
                // Each row starts with the variable code followed by ';'
                Variable<?> variable = Variable.getByCode(outputRow.substring(0, outputRow.indexOf(";")));

                variablesOutput.add(variable.parseOutput(outputRow));
            }

            return variablesOutput;
        }
    }
}
