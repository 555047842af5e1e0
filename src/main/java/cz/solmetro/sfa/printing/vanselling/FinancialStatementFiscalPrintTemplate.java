/*
 * Describes the fiscal print run for a financial statement as an ordered list of printer sections.
 * It first reads E11 and then the turnover and VAT totals, next prints a Z report that carries the
 * non-fiscal statement layout, and finally reads E11, E21 and E31.
 * FinancialStatementFiscalPrintJob.OriginalExecutor picks the variables outputs by index, so it
 * depends on this order.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.printer.pegas.statement.ReportNumber;
import cz.solmetro.amber.printing.printer.pegas.statement.ReportType;
import cz.solmetro.amber.printing.printer.pegas.statement.Variable;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ReportSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FinancialStatementFiscalPrintTemplate extends PrintTemplateBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final UUID _financialStatementId;
	
	public FinancialStatementFiscalPrintTemplate(UUID financialStatementId) {
		_financialStatementId = financialStatementId;
	}
	
	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}
	
	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		List<IPrintSection> result = new ArrayList<IPrintSection>();
		// The non-fiscal template for the same statement id is passed to the Z report section as
		// its content.
		FinancialStatementNonFiscalPrintTemplate template = new FinancialStatementNonFiscalPrintTemplate(_financialStatementId);

		result.add(new GetVariableSection(Variable.E11.getCode()));
		// The totals are read before the Z report section in the list.
		result.add(new GetVariableSection(Variable.V011.getCode(), Variable.V131.getCode(), Variable.V132.getCode(), Variable.V133.getCode(), Variable.V134.getCode(), Variable.V135.getCode(), Variable.V1B2.getCode(), Variable.V1D2.getCode()));
		result.add(new ReportSection(ReportType.Z, ReportNumber.FDU1, template));
		result.add(new GetVariableSection(Variable.E11.getCode(), Variable.E21.getCode(), Variable.E31.getCode()));
		
		return result;
	}
}
