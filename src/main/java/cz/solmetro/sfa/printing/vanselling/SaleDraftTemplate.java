/*
 * Builds the printout of a sale draft as an ordered list of sections. The sections are the header,
 * the draft title, the print time, an optional purchaser block, the item table, the total, the VAT
 * recapitulation and a created-by line. The sale is loaded by id each time getPrintSections runs,
 * so the printout shows the stored sale at that moment. Only the id is kept in the serialized
 * template.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.template.TemplateType;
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

public final class SaleDraftTemplate implements IPrintTemplate, Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID saleId;

    public SaleDraftTemplate(UUID saleId) {
        this.saleId = saleId;
    }

    @Override
    public TemplateType getTemplateType() {
        // A draft is always printed as a non-fiscal document.
        return TemplateType.NON_FISKAL;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        Sale sale = SfaApp.getInstance().getDao(Sale.class).load(saleId);
        List<IPrintSection> sections = new ArrayList<IPrintSection>();

        sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));

        sections.add(new TextPrintSection(R.string.sale_draft));

        // The printed time is the moment the sections are built, not a date taken from the sale.
        sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));

        sections.add(new TextPrintSection());

        // The purchaser's IČ, DIČ, invoice name and invoice address are printed only for customers
        // who are not allowed a simple tax receipt. For other customers the whole block is
        // skipped, including its separator.
        if (!sale.getCustomer().getIsSimpleTaxReceiptAllowed()) {
            sections.add(new SeparatorPrintSection(SeparatorPrintSection.Type.THIN));
            sections.add(new TextPrintSection());
            sections.add(new TextPrintSection(R.string.sale_purchaser));
            sections.add(new PropertyPrintSection(Customer.Properties.IC, sale.getCustomer().getICO()));
            sections.add(new PropertyPrintSection(Customer.Properties.DIC, sale.getCustomer().getDIC()));
            sections.add(new PropertyPrintSection(Customer.Properties.INVOICE_NAME, sale.getCustomer().getInvoiceName()));
            sections.add(new PropertyPrintSection(Customer.Properties.INVOICE_ADDRESS, sale.getCustomer().getCustomerInvoiceAddress()));
            sections.add(new TextPrintSection());
        }

        // Only the active items are listed. The total below comes from the sale's own total price
        // with VAT and is not summed from the table rows.
        sections.add(getItemTable(context, sale.getActiveItems()));

        PropertyPrintSection<?> p = new PropertyPrintSection<>(SaleBase.Properties.TOTAL_PRICE_WITH_VAT, sale.getTotalPriceWithVat());
        // The total gets font size 2, which no other section here is given.
        p.setFontSize(2);
        sections.add(p);

        sections.add(new TextPrintSection());

        sections.add(new TextPrintSection(R.string.vat_recapitulation));
        // The VAT recapitulation is computed from the whole sale and not from the rows printed
        // above.
        VATRecapitulation vatRecapitulation = new VATRecapitulation(sale);
        sections.add(new VATRecapitulationPrintTemplate(vatRecapitulation));
        sections.add(new TextPrintSection());
        // Prints the localized created-by label, a colon and the seller's receipt description, for
        // example "Created by: <seller description>".
        sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.created_by), sale.getSeller().salesReceiptPrintDesc())));

        sections.add(new TextPrintSection());

        return sections;
    }

    /**
     * Each column gets a label, a width, an optional alignment and a final integer. The name and
     * code columns pass 0 as that integer and all the others pass 1. The widths are 60 and 20 for
     * the first pair, and the remaining seven add up to 100. The order of the addColumn calls sets
     * the order that addRow values must follow.
     */
    private IPrintSection getItemTable(Context context, EntityCollection<SaleItem> items) {
        TablePrintSection.TableColumn columnSkuName = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 60, 0);
        TablePrintSection.TableColumn columnSkuCode = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_code), 20, TextAlignment.RIGHT, 0);
        TablePrintSection.TableColumn columnType = new TablePrintSection.TableColumn("", 10, 1);
        TablePrintSection.TableColumn columnPricePerUnit = new TablePrintSection.TableColumn(context.getString(R.string.print_template_price_per_unit), 24, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn columnSkuAmount = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 10, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn columnUnit = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit), 12, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn columnTotalPrice = new TablePrintSection.TableColumn(context.getString(R.string.print_template_total_price), 24, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn columnVatRate = new TablePrintSection.TableColumn(context.getString(R.string.print_template_vat), 10, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn columnCurrency = new TablePrintSection.TableColumn(context.getString(R.string.print_template_currency), 10, TextAlignment.RIGHT, 1);

        TablePrintSection itemTable = new TablePrintSection(true);
        itemTable.addColumn(columnSkuName);
        itemTable.addColumn(columnSkuCode);
        itemTable.addColumn(columnType);
        itemTable.addColumn(columnPricePerUnit);
        itemTable.addColumn(columnSkuAmount);
        itemTable.addColumn(columnUnit);
        itemTable.addColumn(columnTotalPrice);
        itemTable.addColumn(columnVatRate);
        itemTable.addColumn(columnCurrency);
        // Each item gives one row of nine values in column order. An item without a SKU gets an
        // empty code, and the VAT rate is the formatted decimal followed by " %". The currency
        // column always shows the app's default currency, never a value taken from the item.
        for (SaleItem item : items) {
            itemTable.addRow(item.getSkuName(),
                    item.getSku() == null ? "" : item.getSku().getCode(),
                    // the type column is left empty
                    "",
                    TextUtils.formatPrice(item.getPricePerUnit()),
                    String.valueOf(item.getAmount()),
                    item.getSkuPackageUnit().getName(),
                    TextUtils.formatPrice(item.getTotalPriceWithVat()),
                    TextUtils.formatDecimal(item.getVatRate()) + " %",
                    SettingCore.getDefaultCurrency()
            );
        }
        return itemTable;
    }
}
