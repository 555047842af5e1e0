/*
 * Builds the printout of a direct order: the configured header, an order title with placement date
 * and time, a customer block, delivery date and comment, a ten-column item table, totals with and
 * without VAT, and the creator's contact lines. Only the order ID is held, so each
 * getPrintSections call reloads the order and reads its customer, creator and items afresh. Items
 * are sorted by the default SKU sorting preference before rows are built, so the printed row order
 * follows that preference. The nested ModuleSelect type is the key under which OrderTemplate asks
 * the Chest for a direct-order template.
 */
package cz.solmetro.sfa.printing.order;

import android.content.Context;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderItemCollection;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuName;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DirectOrderTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Chest.Source that turns an order UUID into an IPrintTemplate; OrderTemplate passes this
     * class to chest.take together with an anonymous default that builds a DirectOrderTemplate.
     */
    public static interface ModuleSelect extends Chest.Source<IPrintTemplate, UUID> {
    }

    /**
     * Holds the order's ID, not the order; the local named order in getPrintSections is in scope
     * in its own initializer, so loading must refer to this field as this.order.
     */
    private final UUID order;

    /**
     * Public constructor.
     *
     * @param orderId
     *        ID of printed order.
     */
    public DirectOrderTemplate(UUID orderId) {
        this.order = orderId;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getPrintSections(android.content.Context)
     */
    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        String address;

        Order order = SfaApp.getInstance().getDao(Order.class).load(this.order);
        Customer customer = order.getCustomer();
        User user = order.getCreatedBy();

        List<IPrintSection> sections = new ArrayList<IPrintSection>();
        // The header content comes from the van-selling print header setting, the same one the
        // transfer template prints.
        sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));
        sections.add(new TextPrintSection(getTitle1(context, order)));
        sections.add(new TextPrintSection(""));

        // Customer lines are printed only when the order has a customer; otherwise the layout goes
        // from the title straight to the delivery date.
        if (customer != null) {
            sections.add(new TextPrintSection(customer.getName()));

            // This join always uses ", " as separator, so empty address parts disappear without
            // leaving doubled commas.
            address = join(customer.getAddressStreet(), customer.getAddressLandRegistryNumber(), customer.getAddressCity(), customer.getAddressZip());
            sections.add(new TextPrintSection(address));

            // Direct orders identify the customer by DIC, where the complaint and transfer
            // printouts show the IC number.
            sections.add(new TextPrintSection(getDic(context, customer)));
            sections.add(new TextPrintSection(""));
        }

        sections.add(new TextPrintSection(getDeliveryDate(context, order.getDeliveryDate())));
        sections.add(new TextPrintSection(""));
        sections.add(new TextPrintSection(getComment(context, order)));
        sections.add(new TextPrintSection(""));

        // getItemTable declares a checked Exception that getPrintSections cannot throw, so it is
        // logged and rethrown wrapped in a RuntimeException; no partial section list is returned.
        try {
            sections.add(getItemTable(context, order));
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }

        sections.add(new TextPrintSection(""));
        // Totals are taken from the order itself, not summed from the printed rows, and are
        // formatted with the currency.
        sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.total_price_without_vat), TextUtils.formatPriceWithCurrency(order.getTotalPriceWithoutVat()))));
        sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.total_price_with_vat), TextUtils.formatPriceWithCurrency(order.getTotalPriceWithVat()))));

        // Creator name plus a line joining phone and first e-mail are added only when the order
        // has a creating user; whichever contact value is empty is skipped by join.
        if (user != null) {
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.created_by), user.getFullName())));
            address = join(user.getPhone(), user.getEmail1());
            sections.add(new TextPrintSection(address));
        }

        return sections;
    }

    /**
     * Returns property title.
     */
    private String getTitle1(Context context, Order order) {
        // The title is the order caption followed by the placement date and time in the default
        // locale's date-time style.
        return String.format("%s %s", context.getString(R.string.order), SimpleDateFormat.getDateTimeInstance().format(order.getPlacementDate()));
    }

    /**
     * Returns property DIC.
     */
    private String getDic(Context context, Customer customer) {
        return String.format("%s: %s", context.getString(R.string.dic), customer.getDIC());
    }

    /**
     * Returns property delivery date.
     */
    private String getDeliveryDate(Context context, SfaDate date) {
        // A null delivery date still prints the label, followed by an empty value.
        return String.format("%s: %s", context.getString(R.string.delivery_date), date != null ? SimpleDateFormat.getDateInstance().format(date.toDate()) : "");
    }

    /**
     * Returns property comment.
     */
    private String getComment(Context context, Order order) {
        return String.format("%s: %s", context.getString(R.string.comment), order.getComment());
    }

    /**
     * Gets order table section.
     *
     * @param context
     */
    private TablePrintSection getItemTable(Context context, Order order) throws Exception {
        String[] itemCells;

        // creating columns
        TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 60, 0);
        TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn(context.getString(R.string.customer_number_abbrev), 20, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_code), 20, TextAlignment.RIGHT, 1);
        // This column has an empty header, and every row puts an empty string in it, so it never
        // holds data.
        TablePrintSection.TableColumn column4 = new TablePrintSection.TableColumn("", 10, 2);
        TablePrintSection.TableColumn column5 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_price_per_unit), 24, TextAlignment.RIGHT, 2);
        TablePrintSection.TableColumn column6 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 10, TextAlignment.RIGHT, 2);
        TablePrintSection.TableColumn column7 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit), 12, TextAlignment.RIGHT, 2);
        TablePrintSection.TableColumn column8 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_total_price), 24, TextAlignment.RIGHT, 2);
        TablePrintSection.TableColumn column9 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_vat), 10, TextAlignment.RIGHT, 2);
        TablePrintSection.TableColumn column10 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_currency), 10, TextAlignment.RIGHT, 2);

        // Each row array below lists its ten values in the order the columns are added; widths of
        // the columns whose last argument is 2 sum to 100 (10+24+10+12+24+10+10), as do those with
        // 0 and 1 (60+20+20).
        TablePrintSection printSection = new TablePrintSection(true);
        printSection.addColumn(column1);
        printSection.addColumn(column2);
        printSection.addColumn(column3);
        printSection.addColumn(column4);
        printSection.addColumn(column5);
        printSection.addColumn(column6);
        printSection.addColumn(column7);
        printSection.addColumn(column8);
        printSection.addColumn(column9);
        printSection.addColumn(column10);

        SkuSortingMode sortingMode = SfaPreferences.getDefaultSkuSorting();
        OrderItemCollection items = order.getItemCollection();
        // Sorting is done before the loop so rows come out in the default SKU sorting mode read
        // from preferences.
        items.sortActiveItemsBySortingMode(order, sortingMode);
        Chest chest = SfaApp.getInstance();

        for (OrderItem item : items) {
            // The SKU name comes from chest.take with a SkuName.Default source; the amount uses
            // String.valueOf rather than the decimal formatter, the VAT rate gets a " %" suffix (a
            // rate formatted as 21 prints "21 %"), and every row shows the default currency
            // setting rather than a per-item one.
            itemCells = new String[]{
                                    chest.take(SkuName.class, new SkuName.Default(), item.getSku()).asString(),
                                    item.getCustomerNumber(),
                                    item.getSku().getCode(),
                                    "",
                                    TextUtils.formatPrice(item.getPricePerUnit()),
                                    String.valueOf(item.getAmount()),
                                    item.getUnit().getName(),
                                    TextUtils.formatPrice(item.getTotalPriceWithoutVat()),
                                    TextUtils.formatDecimal(item.getVatRate()) + " %",
                                    Setting.getDefaultCurrency()
                            };

            printSection.addRow(itemCells);
        }

        return printSection;
    }

    /**
     * Joins all non-empty elements of 'input' array to one string separated by ', '.
     */
    private String join(String... input) {
        StringBuilderEx builder = new StringBuilderEx();
        builder.setSeparator(", ");

        for (String text : input)
            if (!TextUtils.isEmpty(text)) {
                builder.append(text);
            }

        return builder.toString();
    }
}
