/*
 * Builds the print layout for one customer complaint as an ordered list of text and table
 * sections. Only the complaint ID is kept, so each call to getPrintSections loads the complaint
 * from the DAO and reads its customer, its creating activity and that activity's stock movements
 * as they are at that moment. The sections come in a fixed order: customer header, complaint
 * number, date and handling person, the complaint item table, an optional compensation table,
 * type, solution, and two captioned blocks of blank lines for signature and contact person. Both
 * tables share one price finder built for the complaint's customer and today's date, and they use
 * it only to look up customer numbers.
 */
package cz.solmetro.sfa.printing.complaint;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.PersonNameFormatter;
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
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerPriceFinder;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuMovementState;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ComplaintTemplate implements IPrintTemplate, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only instance state; being a UUID it keeps the template serializable, while the
     * complaint data is reloaded on every print.
     */
    private final UUID complaintId;

    /**
     * Instantiates a new complaint template.
     *
     * @param complaintId the complaint id
     */
    public ComplaintTemplate(UUID complaintId) {
        super();
        this.complaintId = complaintId;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getTemplateType()
     */
    @Override
    public TemplateType getTemplateType() {
        // Every complaint printout reports TemplateType.NON_FISKAL, whatever the complaint
        // contains.
        return TemplateType.NON_FISKAL;
    }

    /* (non-Javadoc)
     * @see cz.solmetro.amber.printing.template.IPrintTemplate#getPrintSections(android.content.Context)
     */
    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        List<IPrintSection> sections;
        String address;

        CustomerComplaint complaint = SfaApp.getInstance().getDao(CustomerComplaint.class).load(complaintId);
        Customer customer = complaint.getCustomer();

        // The finder is created once per print and passed to both tables; only the customer number
        // of each found price is printed, never an amount of money.
        CustomerPriceFinder priceFinder = new CustomerPriceFinder(
                complaint.getCustomerId(), null, SfaDate.getToday(), null);

        // building print sections
        sections = new ArrayList<IPrintSection>();

        // generating header
        {
            sections.add(new TextPrintSection(customer.getName()));

            // Empty address parts are dropped before joining, so street "Main 1", an empty land
            // registry number, city "Brno" and zip "60200" print as "Main 1, Brno, 60200" without
            // a doubled separator.
            address = join(", ", customer.getAddressStreet(), customer.getAddressLandRegistryNumber(), customer.getAddressCity(), customer.getAddressZip());
            sections.add(new TextPrintSection(address));

            sections.add(new TextPrintSection(String.format("%s: %s", context.getString(R.string.ic), customer.getICO())));
            // An empty text section acts as a blank spacer line, and the same pattern closes each
            // block below.
            sections.add(new TextPrintSection(""));
        }

        // generating complaint info
        {
            sections.add(new TextPrintSection(
                    String.format("%s: %s", context.getString(R.string.complaint_number), complaint.getName())));
            // The creation date is formatted in the default locale's date style, with no time
            // part.
            sections.add(new TextPrintSection(
                    String.format("%s: %s", context.getString(R.string.date), SimpleDateFormat.getDateInstance().format(complaint.getCreatedDate()))));
            // The handling person is the one who performed the activity in which the complaint was
            // created, formatted by PersonNameFormatter with the given context.
            sections.add(new TextPrintSection(
                    String.format(
                            "%s: %s",
                            context.getString(R.string.complaint_deal),
                            new PersonNameFormatter().format(context, complaint.getCreatedInActivity().getPerformedBy()))));
            sections.add(new TextPrintSection(""));
        }

        // generating complaint items
        {
            // This overload takes a string resource ID instead of ready text, as do the other
            // captions below.
            sections.add(new TextPrintSection(R.string.complaint_items));
            sections.add(getItemTable(context, complaint, priceFinder));
            sections.add(new TextPrintSection(""));
        }

        // generating complaint compensations
        if (complaint.getCreatedInActivity().getSkuMovements(complaint.getId()).size() > 0) {
            sections.add(new TextPrintSection(R.string.complaint_compensations));
            sections.add(getCompensationTable(context, complaint, priceFinder));
            sections.add(new TextPrintSection(""));
        }

        // generating complaint type
        {
            // A complaint without a type still prints the type label, followed by an empty value.
            sections.add(new TextPrintSection(
                    String.format("%s: %s", context.getString(R.string.type),
                    complaint.getType() == null ? "" : complaint.getType().getName())));
            sections.add(new TextPrintSection(""));
        }

        // generating complaint solution
        {
            sections.add(new TextPrintSection(
                    String.format("%s: %s", context.getString(R.string.complaint_solution), complaint.getSolution().getName())));
            sections.add(new TextPrintSection(""));
        }

        // generating complaint sign/contact person
        {
            // Each caption is followed by four blank lines, leaving space under it for a stamp and
            // signature and then for the contact person.
            sections.add(new TextPrintSection(R.string.complaint_sign_and_stamp));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(R.string.complaint_contact_person));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
            sections.add(new TextPrintSection(""));
        }

        return sections;
    }

    /**
     * Generates complete complaint item table
     *
     * @param context the context
     * @param complaint the complaint
     * @param priceFinder the price finder
     * @return the item table
     */
    private TablePrintSection getItemTable(Context context, CustomerComplaint complaint, CustomerPriceFinder priceFinder) {
        String[] itemCells;

        // creating columns
        TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn(context.getString(R.string.customer_number_shortcut), 30, TextAlignment.RIGHT, 0);
        TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 60, 0);
        TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 10, TextAlignment.RIGHT, 0);

        // Each row array below gives its values in the order the columns are added: customer
        // number, SKU name, amount; the widths 30, 60 and 10 add up to 100.
        TablePrintSection printSection = new TablePrintSection(true);
        printSection.addColumn(column1);
        printSection.addColumn(column2);
        printSection.addColumn(column3);

        for (CustomerComplaintItem item : complaint.getItems()) {

            // The price is looked up with the item's own unit, but the printed amount is
            // getAmountOfBasicUnits rather than the amount in that unit.
            itemCells = new String[] {
                    priceFinder.getPrice(item.getSku(), item.getUnit()).getCustomerNumber(),
                    item.getSku().getName(),
                    TextUtils.formatDecimal(item.getAmountOfBasicUnits())
            };

            printSection.addRow(itemCells);
        }

        return printSection;
    }

    /**
     * Generates complete compensation table
     *
     * @param context the context
     * @param complaint the complaint
     * @param priceFinder the price finder
     * @return the compensation table
     */
    private TablePrintSection getCompensationTable(Context context, CustomerComplaint complaint, CustomerPriceFinder priceFinder) {
        String[] itemCells;

        // creating columns
        TablePrintSection.TableColumn column1 = new TablePrintSection.TableColumn(context.getString(R.string.customer_number_shortcut), 30, TextAlignment.RIGHT, 0);
        TablePrintSection.TableColumn column2 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name), 60, 0);
        TablePrintSection.TableColumn column3 = new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount), 10, TextAlignment.RIGHT, 0);

        TablePrintSection printSection = new TablePrintSection(true);
        printSection.addColumn(column1);
        printSection.addColumn(column2);
        printSection.addColumn(column3);

        // Movements whose state equals CANCELED are skipped; each item of every remaining movement
        // becomes one row, so items of several movements stack into one table.
        for (SkuMovement smovement : complaint.getCreatedInActivity().getSkuMovements(complaint.getId()))
            if (!smovement.getState().equals(SkuMovementState.CANCELED))
                for (SkuMovementItem item : smovement.getItems()) {
                    // Unlike the item table, the lookup passes no unit and the printed amount is
                    // the movement item's plain amount.
                    itemCells = new String[] {
                            priceFinder.getPrice(item.getSku(), null).getCustomerNumber(),
                            item.getSku().getName(),
                            TextUtils.formatDecimal(item.getAmount())
                    };

                    printSection.addRow(itemCells);
                }

        return printSection;
    }

    /**
     * Joins all non-empty elements of 'input' array to one string separated by 'separator'.
     */
    private String join(String separator, String...input) {
        StringBuilderEx builder;

        builder = new StringBuilderEx();
        builder.setSeparator(separator);

        for (String text : input)
            if (!TextUtils.isEmpty(text)) {
                builder.append(text);
            }

        return builder.toString();
    }
}
