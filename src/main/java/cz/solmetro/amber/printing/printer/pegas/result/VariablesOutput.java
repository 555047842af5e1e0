/*
 * Gathers VariableOutputFormat entries produced for a statement, lets callers find the entry for a
 * given variable, and joins all their descriptions into one text.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.printer.pegas.statement.VariableOutputFormat;
import cz.solmetro.amber.printing.result.IResultOutput;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.ArrayList;
import java.util.List;

public class VariablesOutput implements IResultOutput
{
    /**
     * Insertion order is kept; it decides which entry getFor returns and the order of lines in
     * getDescription.
     */
    private List<VariableOutputFormat> _outputs = new ArrayList<VariableOutputFormat>();

    public void add(final VariableOutputFormat output)
    {
        _outputs.add(output);
    }

    /**
     * Matches by variable code with equals, so the first entry added for a code wins; returns null
     * when none matches.
     */
    public VariableOutputFormat getFor(final Variable<?> variable)
    {
        for (final VariableOutputFormat variableOutputFormat : _outputs)
        {
            if (variableOutputFormat.getVariable().getCode().equals(variable.getCode())) return variableOutputFormat;
        }
        return null;
    }

    /**
     * Joins the descriptions in the order the entries were added, with the separator set to a
     * newline.
     */
    public String getDescription()
    {
        final StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator("\n");
        for (final VariableOutputFormat vof : _outputs)
        {
            sb.append(vof.getDescription());
        }
        return sb.toString();
    }
}
