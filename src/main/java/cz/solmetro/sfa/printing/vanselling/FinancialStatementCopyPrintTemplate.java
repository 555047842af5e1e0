/*
 * Fiscal template for a copy of one stored financial statement. It loads the statement by id and
 * wraps the statement's fiscal code, together with a non-fiscal statement template for the same
 * id, in a single ReportCopySection. The constructor rejects a null id, and the statement is
 * loaded fresh on each getPrintSections call.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ReportCopySection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.FinancialStatement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FinancialStatementCopyPrintTemplate extends PrintTemplateBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final UUID _financialStatementId;
	
	public FinancialStatementCopyPrintTemplate(UUID financialStatementId) {
		_financialStatementId = financialStatementId;
		checkParameters();
	}

	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		final FinancialStatement financialStatement = getFinancialStatement();
		// The non-fiscal template is only built here and handed to the copy section, which decides
		// how it is used.
		final FinancialStatementNonFiscalPrintTemplate template = new FinancialStatementNonFiscalPrintTemplate(_financialStatementId);
		final List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new ReportCopySection(financialStatement.getFiscalCode(), template));
		return sections;
	}
	
	private void checkParameters() {
		if (_financialStatementId == null) {
			throw new RuntimeException();
		}
	}
	
	private FinancialStatement getFinancialStatement() {
		// Loads through the FinancialStatement DAO, so the fiscal code reflects the stored record
		// at the time sections are built.
		return SfaApp.getInstance().getDao(FinancialStatement.class).load(_financialStatementId);
	}

}
