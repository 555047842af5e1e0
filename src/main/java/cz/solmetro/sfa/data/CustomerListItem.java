/*
 * Builds the rows of the customer list. ClauseProvider assembles a query over customers with their
 * optimization, segment and type data, and CursorConvertor turns each row into an immutable
 * CustomerListItem of display-ready strings and colors. A setting decides whether customer type,
 * segment, relation or the direct-order flag supplies the row color. The converter reads the same
 * aliases the provider assigns. Failures while formatting the address, the last visit date, the
 * day count or the frequency color are logged and replaced by placeholder values, so they do not
 * stop the row from being converted.
 */
package cz.solmetro.sfa.data;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawColumnClause;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerAddressText;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.util.Date;
import java.util.UUID;

public class CustomerListItem {
    private final UUID id;
    private final String name;
    private final String address;
    private final String contact;
    private final String segmentName;
    private final String typeName;
    /**
     * Formatted date of the last activity: "-" when there is none, or "Err" when reading or
     * formatting failed.
     */
    private final String lastVisitDate;
    /**
     * Day count since the last activity, as text, with the same "-" and "Err" placeholders.
     */
    private final String daysFromLastVisit;
    /**
     * Red when a visit is overdue, the gray02 resource otherwise, and white when the date could
     * not be read.
     */
    private final ColorStateList frequencyColor;
    /**
     * Color text taken directly from the CustomerColor column, for example '#ffffff' in the
     * default mode.
     */
    private final String customerColor;

    public CustomerListItem(
            UUID id,
            String name,
            String address,
            String contact,
            String segmentName,
            String typeName,
            String lastVisitDate,
            String daysFromLastVisit,
            ColorStateList frequencyColor,
            String customerColor
    ) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.contact = contact;
        this.segmentName = segmentName;
        this.typeName = typeName;
        this.lastVisitDate = lastVisitDate;
        this.daysFromLastVisit = daysFromLastVisit;
        this.frequencyColor = frequencyColor;
        this.customerColor = customerColor;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getLastVisitDate() {
        return lastVisitDate;
    }

    public String getDaysFromLastVisit() {
        return daysFromLastVisit;
    }

    public ColorStateList getFrequencyColor() {
        return frequencyColor;
    }

    public String getCustomerColor() {
        return customerColor;
    }

    public static class CursorConvertor implements ICursorConvertor<CustomerListItem> {
        @Override
        public CustomerListItem convert(Cursor cursor) {
            CustomerListItem item;

            UUID id = UUID.fromString(cursor.getString(cursor.getColumnIndex("Id")));
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            String address;
            try {
                // Any exception while building the address from the cursor is logged, and "Err" is
                // shown instead.
                address = new CustomerAddressText(cursor).asString();
            } catch (Exception e) {
                LogMessage.logException(e);
                address = "Err";
            }
            // Joins the contact name, the short phone label and the phone, separated by spaces. A
            // null column appears as the text null, because string concatenation converts it that
            // way.
            String contact = cursor.getString(cursor.getColumnIndex("ContactName")) + " " + SfaApp.getContext().getString(R.string.phone_short_label) + " " + cursor.getString(cursor.getColumnIndex("Phone"));
            // Segment and type are left joined, so customers without them get empty strings
            // instead of null.
            String segmentName = cursor.isNull(cursor.getColumnIndex("SegmentName")) ? "" : cursor.getString(cursor.getColumnIndex("SegmentName"));
            String typeName = cursor.isNull(cursor.getColumnIndex("TypeName")) ? "" : cursor.getString(cursor.getColumnIndex("TypeName"));
            String lastVisitDate;

            try {
                // A missing last activity date shows "-". Otherwise the date is read and formatted
                // through DateString using the app context, and any exception gives "Err".
                lastVisitDate = cursor.isNull(cursor.getColumnIndex("LastActivityDateForList"))
                        ? "-"
                        : new DateString<Date>(SfaApp::getContext, date -> date).apply(CursorUtils.getDate(cursor, cursor.getColumnIndex("LastActivityDateForList"), false));
            } catch (Exception e) {
                LogMessage.logException(e);
                lastVisitDate = "Err";
            }

            // Starts as "-" and is replaced only when a last activity date exists. daysBetween
            // runs from that date to the current moment.
            String daysFromLastVisit = "-";
            try {
                if (!cursor.isNull(cursor.getColumnIndex("LastActivityDateForList"))) {
                    daysFromLastVisit = String.valueOf(DateUtils.daysBetween(CursorUtils.getDate(cursor, cursor.getColumnIndex("LastActivityDateForList"), false), new Date()));
                }
            } catch (cz.solmetro.amber.common.SfaException e) {
                LogMessage.logException(e);
                daysFromLastVisit = "Err";
            }

            ColorStateList frequencyColor;
            try {
                // Red requires both values to be present and the last activity to fall before now
                // minus VisitFrequency days. With a frequency of 7, an activity 10 days ago is
                // before the cutoff and shows red, while one 3 days ago shows gray. If either
                // value is null, the row is gray.
                frequencyColor = !cursor.isNull(cursor.getColumnIndex("LastActivityDateForList"))
                        && !cursor.isNull(cursor.getColumnIndex("VisitFrequency"))
                        && CursorUtils.getDate(cursor, cursor.getColumnIndex("LastActivityDateForList"), false)
                        .before(DateUtils.addDays(new Date(), -cursor.getInt(cursor.getColumnIndex("VisitFrequency"))))
                        ? ColorStateList.valueOf(Color.RED)
                        : ContextCompat.getColorStateList(SfaApp.getContext(), R.color.gray02);
            } catch (cz.solmetro.amber.common.SfaException e) {
                LogMessage.logException(e);
                // A failed date read gives white, which is distinct from both the red and the gray
                // outcomes.
                frequencyColor = ColorStateList.valueOf(Color.WHITE);
            }

            String customerColor = cursor.getString(cursor.getColumnIndex("CustomerColor"));

            item = new CustomerListItem(id, name, address, contact, segmentName, typeName, lastVisitDate, daysFromLastVisit, frequencyColor, customerColor);
            return item;
        }
    }

    public static class ClauseProvider {
        public IClause[] getSelectClauses(CustomerFilter customerFilter) {
            JoinClause relationJoinClause = null;
            IClause colorClause = null;
            // Picks the source of CustomerColor from the point-mode setting. Only the relation
            // mode builds the extra join, because only its color column reads tblCustomerRelation.
            switch (Setting.getCustomerListPointMode()) {
                case CUSTOMER_TYPE:
                    colorClause = new ColumnClause("tblCustomerType", "color", "CustomerColor");
                    break;
                case CUSTOMER_SEGMENT:
                    colorClause = new ColumnClause("tblCustomerSegment", "color", "CustomerColor");
                    break;
                case CUSTOMER_RELATION:
                    relationJoinClause = new JoinClause(JoinOperator.LEFT, "tblCustomerRelation", "id", "tblCustomer", "customer_relation_id");
                    colorClause = new ColumnClause("tblCustomerRelation", "color", "CustomerColor");
                    break;
                case CUSTOMER_IS_DIRECT_ORDER_ALLOWED:
                    // Direct-order mode computes the color in SQL: one fixed color for customers
                    // with is_direct_order_allowed true, and another for all other customers.
                    colorClause = new RawColumnClause("CASE WHEN tblCustomer.is_direct_order_allowed THEN '#d80073' ELSE '#0050ef' END AS CustomerColor");
                    break;
                default:
                    // Any other mode gives every row the same white color.
                    colorClause = new RawColumnClause("'#ffffff' AS CustomerColor");
                    break;
            }
            // Aliases here must match the names CursorConvertor reads, such as
            // LastActivityDateForList and VisitFrequency. The left joins keep customers that have
            // no optimization, segment or type rows, leaving those columns null. In modes other
            // than the relation mode, the relationJoinClause slot holds null. The customer
            // filter's clauses are added last, as a TableClauseCollection on tblCustomer.
            return new IClause[] {
                    new FromClause("tblCustomer"),
                    new JoinClause(JoinOperator.LEFT, "tblCustomerOptimization", "customer_id", "tblCustomer", "id"),
                    new JoinClause(JoinOperator.LEFT, "tblCustomerSegment", "id", "tblCustomer", "segment_id"),
                    new JoinClause(JoinOperator.LEFT, "tblCustomerType", "id", "tblCustomer", "type_id"),
                    relationJoinClause,
                    new ColumnClause("tblCustomer", "id", "Id"),
                    new ColumnClause("tblCustomer", "name", "Name"),
                    new ColumnClause("tblCustomer", "street", "AddressStreet"),
                    new ColumnClause("tblCustomer", "address_land_registry_number", "AddressLandRegistryNumber"),
                    new ColumnClause("tblCustomer", "address_house_number", "AddressHouseNumber"),
                    new ColumnClause("tblCustomer", "city", "AddressCity"),
                    new ColumnClause("tblCustomer", "contact_name", "ContactName"),
                    new ColumnClause("tblCustomer", "phone", "Phone"),
                    new ColumnClause("tblCustomerSegment", "name", "SegmentName"),
                    new ColumnClause("tblCustomerType", "name", "TypeName"),
                    new ColumnClause("tblCustomerOptimization", "last_activity_date_for_list", "LastActivityDateForList"),
                    new ColumnClause("tblCustomer", "visit_frequency", "VisitFrequency"),
                    colorClause,
                    new TableClauseCollection("tblCustomer", customerFilter.getFilter())
            };

        }
    }
}
