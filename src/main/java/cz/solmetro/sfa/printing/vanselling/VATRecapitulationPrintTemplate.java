/*
 * Renders a VAT recapitulation as one four-column table, with one row per VAT summary: the rate,
 * the price without VAT, the VAT amount and the price with VAT. Each value is formatted by the
 * formatter of the matching FinancialDocumentItemBase property rather than by local code.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.VATRecapitulation;
import cz.solmetro.sfa.entities.VATSummary;
import cz.solmetro.sfa.entities.base.FinancialDocumentItemBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VATRecapitulationPrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private final VATRecapitulation _vatRecapitulation;

	public VATRecapitulationPrintTemplate(VATRecapitulation vatRecapitulation) {
		_vatRecapitulation = vatRecapitulation;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		List<IPrintSection> sections = new ArrayList<IPrintSection>();

		sections.add(getItemTable(context));

		return sections;
	}

	private TablePrintSection getItemTable(Context context) {
		// Widths are 10, 30, 30 and 30. Each row passed to addRow must give its values in this
		// same column order.
		TablePrintSection.TableColumn vatColumn = new TablePrintSection.TableColumn(context.getString(R.string.vat_rate_printing), 10, TextAlignment.RIGHT);
		TablePrintSection.TableColumn totalPriceWiithoutVatColumn = new TablePrintSection.TableColumn(context.getString(R.string.total_price_without_vat_printing), 30, TextAlignment.RIGHT);
		TablePrintSection.TableColumn totalVatColumn = new TablePrintSection.TableColumn(context.getString(R.string.total_vat_printing2), 30, TextAlignment.RIGHT);
		TablePrintSection.TableColumn totalPriceWithVat = new TablePrintSection.TableColumn(context.getString(R.string.total_price_with_vat_printing), 30, TextAlignment.RIGHT);

		TablePrintSection tableSection = new TablePrintSection(true);
		tableSection.addColumn(vatColumn);
		tableSection.addColumn(totalPriceWiithoutVatColumn);
		tableSection.addColumn(totalVatColumn);
		tableSection.addColumn(totalPriceWithVat);

		for (VATSummary summary : _vatRecapitulation.getVatSummaries()) {
			// Summaries whose price without VAT equals SfaDecimal.ZERO are skipped, so a rate with
			// no base prints no row. If every summary is skipped, the table has no rows.
			if (!summary.getPriceWithoutVat().equals(SfaDecimal.ZERO)) {
				tableSection.addRow(
					FinancialDocumentItemBase.Properties.VAT_RATE.getFormatter().format(context, summary.getVat()),
					FinancialDocumentItemBase.Properties.TOTAL_PRICE_WITHOUT_VAT.getFormatter().format(context, summary.getPriceWithoutVat()),
					FinancialDocumentItemBase.Properties.TOTAL_VAT.getFormatter().format(context, summary.getVatPrice()),
					FinancialDocumentItemBase.Properties.TOTAL_PRICE_WITH_VAT.getFormatter().format(context, summary.getPriceIncludeVat())
				);
			}
		}

		return tableSection;
	}

}
