/*
 * Builds the printout of a transfer order: configured header, a title with placement date and
 * time, customer block, distributor name, delivery date, comment, a five-column item table and the
 * creator's contact lines. Only the order ID is held; getPrintSections loads the order into a
 * local and reads customer, distributor, creator and items from it on each call. Unlike the
 * direct-order layout it prints no prices or totals, and its table carries a distributor number
 * next to the customer number. Items are sorted by the default SKU sorting preference before their
 * rows are built.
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
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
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

public final class TransferOrderTemplate implements IPrintTemplate, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * OrderTemplate passes this class to chest.take, along with an anonymous default that builds a
     * TransferOrderTemplate, when the order type is Transfer.
     */
    public static interface ModuleSelect extends Chest.Source<IPrintTemplate, UUID> {
    }

    /**
     * The order's ID; the loaded order is kept in the local whole, so this name refers to the UUID
     * throughout getPrintSections.
     */
    private final UUID order;

    /**
     * Public constructor.
     *
     * @param order
     *        ID of printed order.
     */
    public TransferOrderTemplate(UUID order) {
        this.order = order;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getTemplateType()
     */
    @Override
    public TemplateType getTemplateType() {
        return TemplateType.NON_FISKAL;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getPrintSections(android.content.Context)
     */
    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        Order whole;
        Customer customer;
        CustomerDistributor distributor;
        User user;
        List<IPrintSection> sections;
        String address;

        // loading order and its subcomponents
        whole = SfaApp.getInstance().getDao(Order.class).load(order);
        customer = whole.getCustomer();
        distributor = whole.getDistributor();
        user = whole.getCreatedBy();

        // generating header+customer+distributor+delivery+comment+table
        sections = new ArrayList<IPrintSection>();
        sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));
        sections.add(new TextPrintSection(getTitle1(context, whole)));
        sections.add(new TextPrintSection(""));

        // Customer and distributor blocks are independent and each is added only when present, so
        // an order with neither goes straight from the title to the delivery date.
        if (customer != null) {

            // generating customer address
            sections.add(new TextPrintSection(customer.getName()));

            address = join(", ", customer.getAddressStreet(), customer.getAddressLandRegistryNumber(), customer.getAddressCity(), customer.getAddressZip());
            sections.add(new TextPrintSection(address));

            // Transfer printouts show the customer's IC, where direct orders show DIC.
            sections.add(new TextPrintSection(getIco(context, customer)));
            sections.add(new TextPrintSection(""));
        }

        // generating distributor address
        if (distributor != null) {
            sections.add(new TextPrintSection(getDistributor(context, distributor)));
            sections.add(new TextPrintSection(""));
        }

        // generating delivery date and comment
        sections.add(new TextPrintSection(getDeliveryDate(context, whole.getDeliveryDate())));
        sections.add(new TextPrintSection(""));
        sections.add(new TextPrintSection(getComment(context, whole)));
        sections.add(new TextPrintSection(""));

        // The checked Exception declared by getItemTable is logged and rethrown as a
        // RuntimeException, since getPrintSections declares none and no partial list is returned.
        try {
            sections.add(getItemTable(context, whole));
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }

        // generating created by - person and person phone/email
        if (user != null) {
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.created_by), user.getFullName())));
            // Phone and first e-mail are joined with ", ", and whichever of them is empty is
            // skipped.
            address = join(", ", user.getPhone(), user.getEmail1());
            sections.add(new TextPrintSection(address));
        }

        return sections;
    }

    /**
     * Returns property title.
     */
    private String getTitle1(Context context, Order order) {
        // Same shape as the direct-order title, with the transfer-order caption before the
        // placement date and time.
        return String.format("%s %s", context.getString(R.string.transfer_order), SimpleDateFormat.getDateTimeInstance().format(order.getPlacementDate()));
    }

    /**
     * Returns property ico.
     */
    private String getIco(Context context, Customer customer) {
        return String.format("%s: %s", context.getString(R.string.ic), customer.getICO());
    }

    /**
     * Returns property distributor.
     */
    private String getDistributor(Context context, CustomerDistributor distributor) {
        return String.format("%s: %s", context.getString(R.string.distributor), distributor.getName());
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

        TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 100, 0);
        TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn(context.getString(R.string.customer_number_shortcut), 35, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn(context.getString(R.string.distributor_number_shortcut), 35, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn column4 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 15, TextAlignment.RIGHT, 1);
        TablePrintSection.TableColumn column5 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit), 15, TextAlignment.RIGHT, 1);

        // The name column alone has last argument 0 and width 100, and the four columns with last
        // argument 1 also total 100 (35+35+15+15); each row lists its values in the order the
        // columns are added.
        TablePrintSection printSection = new TablePrintSection(true);
        printSection.addColumn(column1);
        printSection.addColumn(column2);
        printSection.addColumn(column3);
        printSection.addColumn(column4);
        printSection.addColumn(column5);

        SkuSortingMode sortingMode = SfaPreferences.getDefaultSkuSorting();
        OrderItemCollection items = order.getItemCollection();
        // Sorting is done before the loop so rows come out in the default SKU sorting mode read
        // from preferences.
        items.sortActiveItemsBySortingMode(order, sortingMode);
        Chest chest = SfaApp.getInstance();

        for (OrderItem item : items) {
            // Cells follow column order: SKU name from chest.take with a SkuName.Default source,
            // customer number, distributor number, the raw amount through String.valueOf, and the
            // unit name.
            itemCells = new String[]{
                                    chest.take(SkuName.class, new SkuName.Default(), item.getSku()).asString(),
                                    item.getCustomerNumber(),
                                    item.getDistributorNumber(),
                                    String.valueOf(item.getAmount()),
                                    item.getUnit().getName()
                            };

            printSection.addRow(itemCells);
        }

        return printSection;
    }

    /**
     * Joins all non-empty elements of 'input' array to one string separated by 'separator'.
     */
    private String join(String separator, String... input) {
        StringBuilderEx builder = new StringBuilderEx();
        builder.setSeparator(separator);

        for (String text : input)
            if (!TextUtils.isEmpty(text)) {
                builder.append(text);
            }

        return builder.toString();
    }

}
