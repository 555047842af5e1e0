/*
 * Builds the printed layout of a sales receipt as an ordered list of print sections. The receipt
 * is reloaded by its id on every getPrintSections call, so the output reflects the stored data at
 * print time. Sections are appended top to bottom: the header, a title with the document number,
 * an EET block, a cancelled-receipt reference, the dates, an optional purchaser block, the item
 * table, the totals, a VAT recapitulation built by VATRecapitulationPrintTemplate, the seller line
 * and closing notes.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.VATRecapitulation;
import cz.solmetro.sfa.entities.base.PrintReportBase;
import cz.solmetro.sfa.entities.base.ReceiptBase;
import cz.solmetro.sfa.entities.base.ReceiptEnvironmentMode;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SalesReceiptNonFiscalPrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Only instance state; the receipt itself is loaded on demand, so a serialized template
	 * carries just this id.
	 */
	private final UUID _receiptId;

	public SalesReceiptNonFiscalPrintTemplate(UUID receiptId) {
		super();

		_receiptId = receiptId;

		// Rejects a null id at construction rather than when printing starts.
		checkParameters();
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		// Looked up through the application DAO on each call, so two calls can print different
		// content if the receipt changed in between.
		Receipt receipt = SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);

		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new HeaderTemplate(receipt.getHeaderSetting()));

		sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.sales_receipt_print_title), receipt.getDocumentNumber())));

		// Only EET-type receipts get this block; other receipts go straight from the title to the
		// cancellation check.
		if(receipt.isEetType() ){
			sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.SALES_PLACE_IDENTIFICATION, receipt.getSalesPlaceIdentification()));
			sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CASH_REGISTER_IDENTIFICATION, receipt.getCashRegisterIdentification()));

			// With no fiscal code stored, the PKP is printed instead; each piece returned by
			// TextUtils.splitEqually with 30 gets its own line under the same PKP label, so a long
			// code spans several lines.
			if (receipt.getFiscalCode().isEmpty()) {
				for (String pkpPart : TextUtils.splitEqually(receipt.getPKP(), 30)) {
					sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.PKP, pkpPart));
				}
			} else {
				sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.FISCAL_CODE, receipt.getFiscalCode()));
			}

			sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.BKP, receipt.getBKP()));
			// One of two fixed Czech phrases is chosen by getIsSimpleMode and printed as plain
			// text.
			String mode = (receipt.getIsSimpleMode() ? "Evidováno ve zjednodušeném režimu" : "Evidováno v běžném režimu");
			sections.add(new TextPrintSection(mode));

		}

		// Only cancelling receipts print the number of the receipt they cancel.
		if (receipt.getKind() == ReceiptKind.CANCELLING) {
			sections.add(new PropertyPrintSection<>(ReceiptBase.Properties.CANCELLED_RECEIPT_NUMBER, receipt.getCancelledReceiptDocumentNumber()));
		}

		// The realization date comes from the receipt, while the next section stamps the current
		// device time through new Date(), so the two can differ.
		sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.realization_date_print_title), new DateTimeFormatter().format(context, receipt.getSaleRealizationDatetime()))));

		//Datum a cas vytisteni dokladu
		sections.add(new PropertyPrintSection<Date>(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));

		sections.add(new TextPrintSection());

		// IC, DIC, invoice name and invoice address are printed only for receipts that are not
		// simple tax receipts.
		if (!receipt.getIsSimpleTaxReceipt()) {
			// Pokud neni zjednoduseny danovy doklad, tiskne se odberatel
			sections.add(new SeparatorPrintSection(SeparatorPrintSection.Type.THIN));
			sections.add(new TextPrintSection());
			sections.add(new TextPrintSection(R.string.sale_purchaser));

			sections.add(new PropertyPrintSection<>(Customer.Properties.IC, receipt.getCustomerIco()));
			sections.add(new PropertyPrintSection<>(Customer.Properties.DIC, receipt.getCustomerDic()));

			sections.add(new PropertyPrintSection<>(Customer.Properties.INVOICE_NAME, receipt.getCustomerInvoiceName()));
			sections.add(new PropertyPrintSection<>(Customer.Properties.INVOICE_ADDRESS, receipt.getCustomerInvoiceAddress()));
			sections.add(new TextPrintSection());
		}

		// The table lists the collection returned by getActiveItems.
		sections.add(getItemTable(context, receipt.getActiveItems()));

		sections.add(new PropertyPrintSection<SfaDecimal>(ReceiptBase.Properties.TOTAL_PRICE_WITH_VAT, receipt.getTotalPriceWithVat()));
		sections.add(new PropertyPrintSection<SfaDecimal>(ReceiptBase.Properties.ROUNDING, receipt.getPriceRounding()));

		// The rounded total is printed twice: first enlarged through setFontSize(2), then again
		// without a font change under a second property.
		PropertyPrintSection<SfaDecimal> priceSection = new PropertyPrintSection<SfaDecimal>(ReceiptBase.Properties.TOTAL_PRICE_WITH_VAT_ROUNDED_PRINTING, receipt.getTotalPriceWithVatRounded());
		priceSection.setFontSize(2);
		sections.add(priceSection);
		sections.add(new PropertyPrintSection<SfaDecimal>(ReceiptBase.Properties.TOTAL_PRICE_WITH_VAT_ROUNDED_PRINTING2, receipt.getTotalPriceWithVatRounded()));

		sections.add(new TextPrintSection());
		sections.add(new TextPrintSection(R.string.vat_recapitulation));

		// The same rounding shown in the totals is also passed into the VAT breakdown before it is
		// printed.
		VATRecapitulation vatRecapitulation = new VATRecapitulation(receipt);
		vatRecapitulation.addPriceRounding(receipt.getPriceRounding());
		sections.add(new VATRecapitulationPrintTemplate(vatRecapitulation));
		sections.add(new TextPrintSection());

		sections.add(new TextPrintSection( String.format("%s: %s", context.getString(R.string.created_by), receipt.getSeller().salesReceiptPrintDesc()) ));
		sections.add(new TextPrintSection());

		// The thank-you line appears only for VALID receipts, so cancelling receipts omit it.
		if (receipt.getKind() == ReceiptKind.VALID) {
			sections.add(new TextPrintSection(R.string.thank_you_for_your_purchase));
		}

		// The test-environment note is added only for EET receipts created in
		// ReceiptEnvironmentMode.TEST.
		if(receipt.isEetType() && receipt.getCreatedInEnvironment() == ReceiptEnvironmentMode.TEST){
			sections.add(new TextPrintSection());
			sections.add(new TextPrintSection(R.string.created_in_test_environment_eet));
		}

		return sections;
	}

	/**
	 * Builds a nine-column item table. Column order fixes the order of the values passed to
	 * addRow, so adding or moving a column needs a matching change there. The last constructor
	 * argument is 0 for the name and code columns and 1 for the other seven.
	 */
	private IPrintSection getItemTable(Context context, EntityCollection<ReceiptItem> receiptItems) {

		TablePrintSection.TableColumn nameColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 60, 0);
		TablePrintSection.TableColumn skuCodeColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_code), 20, TextAlignment.RIGHT, 0);
		TablePrintSection.TableColumn separatorColumn = new TablePrintSection.TableColumn("", 10, 1);
		TablePrintSection.TableColumn unitPriceColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_price_per_unit), 24, TextAlignment.RIGHT, 1);
		TablePrintSection.TableColumn amountColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 10, TextAlignment.RIGHT, 1);
		TablePrintSection.TableColumn unitColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit), 12, TextAlignment.RIGHT, 1);
		TablePrintSection.TableColumn priceWithVatColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_total_price), 24, TextAlignment.RIGHT, 1);
		TablePrintSection.TableColumn vatColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_vat), 10, TextAlignment.RIGHT, 1);
		TablePrintSection.TableColumn currencyColumn = new TablePrintSection.TableColumn(context.getString(R.string.print_template_currency), 10, TextAlignment.RIGHT, 1);

		TablePrintSection tableSection = new TablePrintSection(true);
		tableSection.addColumn(nameColumn);
		tableSection.addColumn(skuCodeColumn);
		tableSection.addColumn(separatorColumn);
		tableSection.addColumn(unitPriceColumn);
		tableSection.addColumn(amountColumn);
		tableSection.addColumn(unitColumn);
		tableSection.addColumn(priceWithVatColumn);
		tableSection.addColumn(vatColumn);
		tableSection.addColumn(currencyColumn);

		for (ReceiptItem item : receiptItems) {
			// A missing SKU yields an empty code cell, and the empty third value fills the
			// untitled separator column. The VAT rate gets a " %" suffix, so a rate formatting to
			// 21 prints as "21 %".
			tableSection.addRow(item.getSkuName(), item.getSku() == null ? "" : item.getSku().getCode(), "",
					TextUtils.formatPrice(item.getPricePerUnit()), String.valueOf(item.getAmount()), item.getSkuPackageUnitName(), TextUtils.formatPrice(item.getTotalPriceWithVat()),
					TextUtils.formatDecimal(item.getVatRate()) + " %", item.getCurrencySetting());
		}

		return tableSection;
	}

	/**
	 * Only validation of constructor input; it throws a plain RuntimeException with no message.
	 */
	private void checkParameters() {
		if (_receiptId == null) {
			throw new RuntimeException();
		}
	}

}
