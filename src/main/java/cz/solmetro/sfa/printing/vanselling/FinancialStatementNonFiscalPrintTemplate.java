/*
 * Lays out a non-fiscal financial statement for printing. The template stores only the statement
 * id. Each getPrintSections call loads the statement and builds an ordered section list: header,
 * numbered title, dates and cumulative turnover, a turnover table by VAT rate, a VAT table, then
 * cash totals, receipt count and the current print time. Both tables come from private helpers.
 * They share a three-column layout (50/25/25, middle column right-aligned) and the formatVat
 * caption suffix. A failure while building either table is only logged, and the rest of the
 * statement still prints.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.base.FinancialStatementBase;
import cz.solmetro.sfa.entities.base.PrintReportBase;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FinancialStatementNonFiscalPrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the only state kept, including across serialization, so every print reads the
	 * statement's current data rather than a snapshot.
	 */
	private final UUID _statementId;

	/**
	 * The id is validated here, so a template holding a null id can never reach getPrintSections.
	 */
	public FinancialStatementNonFiscalPrintTemplate(UUID statementId) {
		_statementId = statementId;
		checkParameters();
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {

		// The statement is loaded on each call, so reprinting shows any changes saved since the
		// template was created.
		FinancialStatement statement = SfaApp.getInstance().getDao(FinancialStatement.class).load(_statementId);

		List<IPrintSection> sections = new ArrayList<IPrintSection>();

		sections.add(new HeaderTemplate(statement.getHeaderSetting()));
		sections.add(new TitlePrintTemplate(context.getString(R.string.financial_statement_print_title) + " " + statement.getFinancialStatementNumber()));
		// A TextPrintSection with no text separates the groups of sections that follow.
		sections.add(new TextPrintSection());

		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.STATEMENT_DATE, statement.getStatementDate()));
		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.CREATE_DATETIME, statement.getCreateDatetime()));
		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.CUMULATIVE_TURNOVER_WITH_VAT_PRINTING, statement.getCumulativeTurnoverWithVat()));
		sections.add(new TextPrintSection());

		// If getTurnoverTable throws, neither table is added. If getVatTable throws, the turnover
		// table and its separator are already in the list and stay. Either way the exception is
		// only logged, and the summary properties below are still added.
		try {
			// Rounding is read here and passed in, so it prints as its own row just above the
			// turnover total.
			sections.add(getTurnoverTable(statement, statement.getTotalPriceRouding()));
			sections.add(new TextPrintSection());
			sections.add(getVatTable(statement));
		} catch (Exception ex) {
			LogMessage.logException(ex);
		}
		sections.add(new TextPrintSection());

		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.TOTAL_RECEIPT_OF_CASH_SUM, statement.getTotalPriceCashIncome()));
		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.TOTAL_CASH_DISPENSING_SUM, statement.getTotalPriceCashDispensing()));
		sections.add(new PropertyPrintSection(FinancialStatementBase.Properties.RECEIPT_COUNT, statement.getValidReceiptCount()));
		// The print time is taken from the clock when sections are built, not from the statement,
		// so each print shows its own time.
		sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME,  new Date()));
		sections.add(new TextPrintSection());

		return sections;
	}

	/**
	 * Each row holds a caption with its rate suffix and a colon, then the amount formatted by that
	 * property's formatter, then an empty third cell; column headers are empty. The context comes
	 * from SfaApp.getContext(), not from getPrintSections. Rows for basic, reduced1, zero rate,
	 * rounding and total are always present, even when their amounts are zero.
	 */
	private IPrintSection getTurnoverTable(FinancialStatement statement, SfaDecimal rounding) {
	    Context context = SfaApp.getContext();

		final TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn("",  50);
		final TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn("",  25, TextAlignment.RIGHT);
		final TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn("",  25);

		TablePrintSection section = new TablePrintSection(false, false);

		section.addColumn(column1);
		section.addColumn(column2);
		section.addColumn(column3);

		section.addRow(FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_BASIC_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateBasic()) + ":", FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_BASIC_PRINTING.getFormatter().format(context, statement.getTotalTurnoverWithVatBasic()), "");
		section.addRow(FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateReduced1()) + ":", FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1_PRINTING.getFormatter().format(context, statement.getTotalTurnoverWithVatVatReduced1()), "");
	    // The second reduced rate row is the only one filtered here, and the filter is on its
	    // turnover amount: it is left out when the amount equals SfaDecimal.ZERO.
	    if (!statement.getTotalTurnoverWithVatVatReduced2().equals(SfaDecimal.ZERO)) {
	        section.addRow(FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateReduced2()) + ":", FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2_PRINTING.getFormatter().format(context, statement.getTotalTurnoverWithVatVatReduced2()), "");
	    }
		// The zero-rate row has no rate field on the statement, so SfaDecimal.ZERO itself is
		// passed to build its caption suffix.
		section.addRow(FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_ZERO_PRINTING.getCaptionText(context) + formatVat(SfaDecimal.ZERO) + ":", FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_ZERO_PRINTING.getFormatter().format(context, statement.getTotalTurnoverWithVatZero()), "");
		section.addRow(FinancialStatementBase.Properties.ROUNDING.getCaptionText(context) + ":", FinancialStatementBase.Properties.ROUNDING.getFormatter().format(context, rounding), "");
		section.addRow(FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_PRINTING.getCaptionText(context) + ":", FinancialStatementBase.Properties.TOTAL_TURNOVER_WITH_VAT_PRINTING.getFormatter().format(context, statement.getTotalTurnoverWithVat()), "");

		return section;
	}

	/**
	 * Rows are filtered by whether the rate is non-zero, not by the VAT amount, so a configured
	 * rate with no VAT still prints a row. Example: basic non-zero, reduced1 zero, reduced2
	 * non-zero gives rows basic, reduced2 and total. The total row is always added.
	 */
	private IPrintSection getVatTable(FinancialStatement statement) {
        Context context = SfaApp.getContext();

		final TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn("",  50);
		final TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn("",  25, TextAlignment.RIGHT);
		final TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn("",  25);

		TablePrintSection section = new TablePrintSection(false, false);

		section.addColumn(column1);
		section.addColumn(column2);
		section.addColumn(column3);

		if (statement.getVatRateBasic().isNotZero()) {
			section.addRow(FinancialStatementBase.Properties.TOTAL_VAT_BASIC_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateBasic()) + ":", FinancialStatementBase.Properties.TOTAL_VAT_BASIC_PRINTING.getFormatter().format(context, statement.getTotalVatBasic()), "");
		}
		if (statement.getVatRateReduced1().isNotZero()) {
			section.addRow(FinancialStatementBase.Properties.TOTAL_VAT_REDUCED1_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateReduced1()) + ":", FinancialStatementBase.Properties.TOTAL_VAT_REDUCED1_PRINTING.getFormatter().format(context, statement.getTotalVatReduced1()), "");
		}
		if (statement.getVatRateReduced2().isNotZero()) {
			section.addRow(FinancialStatementBase.Properties.TOTAL_VAT_REDUCED2_PRINTING.getCaptionText(context) + formatVat(statement.getVatRateReduced2()) + ":", FinancialStatementBase.Properties.TOTAL_VAT_REDUCED2_PRINTING.getFormatter().format(context, statement.getTotalVatReduced2()), "");
		}

		section.addRow(FinancialStatementBase.Properties.TOTAL_VAT_PRINTING.getCaptionText(context) + ":", FinancialStatementBase.Properties.TOTAL_VAT_PRINTING.getFormatter().format(context, statement.getTotalVat()), "");

		return section;
	}

    /**
     * Wraps the rate's toString in parentheses with a percent sign: a rate printing as "21" yields
     * " (21 %)". Callers then append the colon.
     */
    private String formatVat(SfaDecimal vatRate) {
        return " (" + vatRate.toString() + " %)";
    }

	/**
	 * Throws an unchecked exception without a message when the id is null; the constructor calls
	 * it.
	 */
	private void checkParameters() {
		if (_statementId == null) {
			throw new RuntimeException();
		}
	}
}
