/*
 * Fiscal template with no state of its own that only asks the printer for a fixed set of
 * variables. It sends two GetVariableSection requests, the first with three codes and the second
 * with eight. Every instance therefore builds the same list.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckFinancialStatementTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = -1L;

	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		// Codes are passed as the strings returned by getCode, in the order written.
		sections.add(new GetVariableSection(Variable.E11.getCode(), Variable.F11.getCode(), Variable.E81.getCode()));
		sections.add(new GetVariableSection(Variable.V011.getCode(), Variable.V131.getCode(), Variable.V132.getCode(), Variable.V133.getCode(), Variable.V134.getCode(), Variable.V135.getCode(), Variable.V1B2.getCode(), Variable.V1D2.getCode()));
		return sections;
	}

}
