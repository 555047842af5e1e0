/*
 * Lays out a van-selling sale document for printing. The template stores only the sale id.
 * getPrintSections loads the sale each time and lists these sections in order: the header from the
 * van-selling setting, a title with the document number, the purchaser from the sale's customer,
 * realization and print times, the transfer payment line, the item table, totals, the VAT
 * recapitulation, the seller and a closing thank-you. getItemTable adds one row per active item,
 * so cancelled or inactive items never print.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.VATRecapitulation;
import cz.solmetro.sfa.entities.base.PrintReportBase;
import cz.solmetro.sfa.entities.base.SaleBase;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InvoicePrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the only stored state, so each print reflects the sale's current data.
	 */
	private final UUID _saleId;
	
	/**
	 * checkParameters rejects a null id here, before any print is attempted.
	 */
	public InvoicePrintTemplate(UUID saleId) {
		_saleId = saleId;
		
		checkParameters();
	}
	
	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		Sale sale = SfaApp.getInstance().getDao(Sale.class).load(_saleId);
		
		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		
		// The header comes from the global van-selling setting, not from the sale, so every sale
		// prints the same header.
		sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));
		sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.sales_receipt_print_title), sale.getDocumentNumber())));
		sections.add(new TextPrintSection());
		sections.add(new TextPrintSection(R.string.sale_purchaser));
		// Each purchaser row reads through sale.getCustomer(), so the sale must have a customer
		// loaded.
		sections.add(new PropertyPrintSection(Customer.Properties.IC, sale.getCustomer().getICO()));
		sections.add(new PropertyPrintSection(Customer.Properties.DIC, sale.getCustomer().getDIC()));
		sections.add(new PropertyPrintSection(Customer.Properties.INVOICE_NAME, sale.getCustomer().getInvoiceName()));
		sections.add(new PropertyPrintSection(Customer.Properties.INVOICE_ADDRESS, sale.getCustomer().getCustomerInvoiceAddress()));
		sections.add(new TextPrintSection());
		// The realization time is formatted here into plain text. The print time below is a
		// property section taken from the clock at build time.
		sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.realization_date_print_title), (new DateTimeFormatter()).format(context, sale.getRealizationDatetime()))));
		sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));
		sections.add(new TextPrintSection(R.string.transfer_payment_method));
		sections.add(new TextPrintSection());
		// Only active items are passed, and the totals below are read from the sale, not summed
		// from these rows.
		sections.add(getItemTable(context, sale.getActiveItems()));
		sections.add(new PropertyPrintSection(SaleBase.Properties.TOTAL_PRICE_WITHOUT_VAT, sale.getTotalPriceWithoutVat()));
		sections.add(new PropertyPrintSection(SaleBase.Properties.TOTAL_PRICE_WITH_VAT, sale.getTotalPriceWithVat()));
		sections.add(new TextPrintSection());
		sections.add(new TextPrintSection(R.string.vat_recapitulation));
		// The recapitulation is built from the whole sale and printed by its own template section.
		VATRecapitulation vatRecapitulation = new VATRecapitulation(sale);
		sections.add(new VATRecapitulationPrintTemplate(vatRecapitulation));
		sections.add(new TextPrintSection());
		sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.created_by), sale.getSeller().salesReceiptPrintDesc())));
		sections.add(new TextPrintSection());
		sections.add(new TextPrintSection(R.string.thank_you_for_your_purchase));
		
		return sections;
	}

	/**
	 * Defines eight columns with localized headers, then adds rows whose cells follow the same
	 * column order. An empty collection adds no rows.
	 */
	private IPrintSection getItemTable(Context context, EntityCollection<SaleItem> items) {
		final TablePrintSection.TableColumn skuNumber =   new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name),              100, 0);
		final TablePrintSection.TableColumn spacer =      new TablePrintSection.TableColumn("",                                                               10,  1);
		final TablePrintSection.TableColumn pricePerUnit =new TablePrintSection.TableColumn(context.getString(R.string.print_template_price_per_unit),       24,  TextAlignment.RIGHT, 1);
		final TablePrintSection.TableColumn amount =      new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount),            10,  TextAlignment.RIGHT, 1);
		final TablePrintSection.TableColumn unit =        new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit),              12,  TextAlignment.RIGHT, 1);
		final TablePrintSection.TableColumn price =       new TablePrintSection.TableColumn(context.getString(R.string.print_template_total_price),           24,  TextAlignment.RIGHT, 1);
		final TablePrintSection.TableColumn vat =         new TablePrintSection.TableColumn(context.getString(R.string.print_template_vat),                   10,  TextAlignment.RIGHT, 1);
		final TablePrintSection.TableColumn currency =    new TablePrintSection.TableColumn(context.getString(R.string.print_template_currency),              10,  TextAlignment.RIGHT, 1);

		TablePrintSection section = new TablePrintSection(true);
		
		section.addColumn(skuNumber);
		section.addColumn(spacer);
		section.addColumn(pricePerUnit);
		section.addColumn(amount);
		section.addColumn(unit);
		section.addColumn(price);
		section.addColumn(vat);
		section.addColumn(currency);
		
		for (SaleItem item : items) {
			// The spacer cell is always empty. Amount is printed with String.valueOf, and the VAT
			// rate is formatted with a " %" suffix. Every row shows the app's default currency
			// rather than one stored on the item.
			section.addRow(item.getSkuName(), "", TextUtils.formatPrice(item.getPricePerUnit()), String.valueOf(item.getAmount()), item.getSkuPackageUnit().getName(), TextUtils.formatPrice(item.getTotalPriceWithVat()), TextUtils.formatDecimal(item.getVatRate()) + " %", SettingCore.getDefaultCurrency());
		}
		
		return section;
	}
	
	/**
	 * Throws an unchecked exception without a message when the id is null; the constructor calls
	 * it.
	 */
	private void checkParameters() {
		if (_saleId == null) {
			throw new RuntimeException();
		}
	}
}
