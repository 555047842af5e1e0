/*
 * A user-editable, serializable and cloneable sale filter. It covers a realization date range on
 * tblSale, substring matches on customer name and codes in tblCustomer, payment type ids, customer
 * areas and sale states. getFilter turns the fields into clauses, routing the area condition
 * through a subquery on the customer-area table. isDefault reports whether every field is still
 * null, cloneSafe returns a typed copy without a checked exception, and Properties holds a
 * descriptor for editing each field.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.ListFormatter;
import cz.solmetro.amber.properties.MultiSelectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.SalePaymentType;
import cz.solmetro.sfa.entities.SaleState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SaleCustomFilter implements IDaoFilter, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Each field starts from a named null default; isDefault tests the fields against null
     * directly, which amounts to the same check.
     */
    private static final SfaDate DEFAULT_FROM_DATE = null;
    public SfaDate fromDate = DEFAULT_FROM_DATE;

    private static final SfaDate DEFAULT_TO_DATE = null;
    public SfaDate toDate = DEFAULT_TO_DATE;

    private static final String DEFAULT_CUSTOMER_NAME = null;
    public String customerName = DEFAULT_CUSTOMER_NAME;

    private static final String DEFAULT_CUSTOMER_EXTERNAL_CODE = null;
    public String customerExternalCode = DEFAULT_CUSTOMER_EXTERNAL_CODE;

    private static final String DEFAULT_CUSTOMER_CODE = null;
    public String customerCode = DEFAULT_CUSTOMER_CODE;

    private static final List<UUID> DEFAULT_PAYMENT_TYPE_IDS = null;
    public List<UUID> paymentTypeIds = DEFAULT_PAYMENT_TYPE_IDS;

    private static final List<UUID> DEFAULT_AREA_IDS = null;
    public List<UUID> areaIds = DEFAULT_AREA_IDS;

    private static final EnumCollection<SaleState> DEFAULT_STATES = null;
    public EnumCollection<SaleState> states = DEFAULT_STATES;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();

        clauses.add(
                new GreaterThanOrEqualFilter("tblSale", "realization_datetime", fromDate == null ? null : fromDate.toDate())
        );
        // toDate is moved one day forward and compared with strict less-than. A range ending on
        // the 5th therefore keeps sales whose realization_datetime is before the 6th's value.
        clauses.add(
                new LessThanFilter("tblSale", "realization_datetime", toDate == null ? null : toDate.addDays(1).toDate())
        );

        // Customer text columns are matched as substrings, with "%%%s%%" turning "abc" into
        // "%abc%". These three clauses target tblCustomer, while the date, payment type and state
        // clauses target tblSale.
        clauses.add(new LikeFilter("tblCustomer", "name", customerName, "%%%s%%"));
        clauses.add(new LikeFilter("tblCustomer", "external_code", customerExternalCode, "%%%s%%"));
        clauses.add(new LikeFilter("tblCustomer", "code", customerCode, "%%%s%%"));

        clauses.add(new InFilter("tblSale", "payment_type_id", paymentTypeIds));
        // Restricts tblCustomer.id to the customer_uid values of customer-area rows whose area_uid
        // is in areaIds. The subquery clause is added even when areaIds is null, in which case the
        // inner InFilter receives null.
        clauses.add(new SubQueryFilter<>("tblCustomer", "id",
                SfaApp.getInstance().getDao(CustomerArea.class).getDbDao(),
                "customer_uid",
                new FilterClause[]{new InFilter("tblCustomerArea", "area_uid", areaIds)}
        ));
        clauses.add(new InFilter("tblSale", "state", states == null ? null : states.toValues()));

        return clauses.toArray(new IClause[0]);
    }

    public boolean isDefault() {
        return fromDate == null
                && toDate == null
                && customerName == null
                && customerExternalCode == null
                && customerCode == null
                && paymentTypeIds == null
                && areaIds == null
                && states == null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The class implements Cloneable, so Object.clone does not throw here. The catch only turns
     * the checked exception into an unchecked one, letting callers get a typed copy without a
     * try/catch.
     */
    public SaleCustomFilter cloneSafe() {
        try {
            return (SaleCustomFilter) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).add("fromDate", fromDate).add("toDate", toDate)
                .add("customerName", customerName).add("customerExternalCode", customerExternalCode)
                .add("customerCode", customerCode).add("paymentTypeIds", paymentTypeIds).add("areaIds", areaIds)
                .add("states", states).toString();
    }

    /**
     * One descriptor per editable field, each labelled by a string resource. The multi-select
     * descriptors pass the filter_all resource to their ListFormatter. Payment types and areas
     * render with getName() without a context, while states use the context-taking getName.
     */
    public static class Properties {
        public static final SfaDateProperty FROM_DATE = new SfaDateProperty(R.string.from);
        public static final SfaDateProperty TO_DATE = new SfaDateProperty(R.string.to);
        public static final StringProperty CUSTOMER_NAME = new StringProperty(R.string.customer_name);
        public static final StringProperty CUSTOMER_EXTERNAL_CODE = new StringProperty(R.string.customer_external_code);
        public static final StringProperty CUSTOMER_CODE = new StringProperty(R.string.customer_code);
        public static final MultiSelectProperty<SalePaymentType> PAYMENT_TYPES = new MultiSelectProperty<>(R.string.payment_type, new ListFormatter<SalePaymentType>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, SalePaymentType type) {
                return type.getName();
            }
        });
        public static final MultiSelectProperty<OrgUnit> AREAS = new MultiSelectProperty<>(R.string.area, new ListFormatter<OrgUnit>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, OrgUnit orgUnit) {
                return orgUnit.getName();
            }
        });
        public static final MultiSelectProperty<SaleState> STATES = new MultiSelectProperty<>(R.string.state, new ListFormatter<SaleState>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, SaleState state) {
                return state.getName(context);
            }
        });
    }
}
