/*
 * A user-editable, serializable receipt filter over tblReceipt. It covers a creation date range,
 * substring matches on three customer text columns, and membership in sets of receipt types, kinds
 * and states. getFilter converts the fields into clauses, isDefault tells whether every field
 * still holds its null default, and toString lists all eight fields. The nested Properties class
 * holds a matching descriptor for editing each field.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.ListFormatter;
import cz.solmetro.amber.properties.MultiSelectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReceiptCustomFilter implements IDaoFilter, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each field starts from a named null default constant, and isDefault compares against these
     * same constants, so a changed default stays consistent with the check.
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

    private static final EnumCollection<ReceiptType> DEFAULT_TYPES = null;
    public EnumCollection<ReceiptType> types = DEFAULT_TYPES;

    private static final EnumCollection<ReceiptKind> DEFAULT_KINDS = null;
    public EnumCollection<ReceiptKind> kinds = DEFAULT_KINDS;

    private static final EnumCollection<ReceiptState> DEFAULT_STATES = null;
    public EnumCollection<ReceiptState> states = DEFAULT_STATES;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();

        // The null checks keep toDate() from being called on an unset bound; in that case the
        // clause is given a null value instead.
        clauses.add(
                new GreaterThanOrEqualFilter("tblReceipt", "create_datetime", fromDate == null ? null : fromDate.toDate())
        );
        // The upper bound is toDate moved one day forward and compared with strict less-than, so
        // the chosen last day is kept whole. For example, a range from the 3rd to the 5th keeps
        // create_datetime at or after the 3rd's value and before the 6th's value.
        clauses.add(
                new LessThanFilter("tblReceipt", "create_datetime", toDate == null ? null : toDate.addDays(1).toDate())
        );

        // As a format pattern, "%%%s%%" wraps the value in percent signs, so "nov" becomes "%nov%"
        // and matches that text anywhere in the column.
        clauses.add(new LikeFilter("tblReceipt", "customer_name", customerName, "%%%s%%"));
        clauses.add(new LikeFilter("tblReceipt", "customer_external_code", customerExternalCode, "%%%s%%"));
        clauses.add(new LikeFilter("tblReceipt", "customer_code", customerCode, "%%%s%%"));

        // toValues is only called on a collection that is set; an unset collection passes null to
        // the InFilter.
        clauses.add(new InFilter("tblReceipt", "type", types == null ? null : types.toValues()));
        clauses.add(new InFilter("tblReceipt", "kind", kinds == null ? null : kinds.toValues()));
        clauses.add(new InFilter("tblReceipt", "state", states == null ? null : states.toValues()));

        return clauses.toArray(new IClause[0]);
    }

    /**
     * Because every default is null, the reference comparison acts as a null check. Any assigned
     * value, even an empty string or an empty collection, therefore makes the filter non-default.
     */
    public boolean isDefault() {
        return fromDate == DEFAULT_FROM_DATE
                && toDate == DEFAULT_TO_DATE
                && customerName == DEFAULT_CUSTOMER_NAME
                && customerExternalCode == DEFAULT_CUSTOMER_EXTERNAL_CODE
                && customerCode == DEFAULT_CUSTOMER_CODE
                && types == DEFAULT_TYPES
                && kinds == DEFAULT_KINDS
                && states == DEFAULT_STATES;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("fromDate", fromDate)
                .add("toDate", toDate)
                .add("customerName", customerName)
                .add("customerExternalCode", customerExternalCode)
                .add("customerCode", customerCode)
                .add("types", types)
                .add("kinds", kinds)
                .add("states", states)
                .toString();
    }

    /**
     * Static descriptors, one per editable field, each labelled by a string resource. The three
     * multi-select descriptors give their ListFormatter the filter_all resource and render each
     * selected enum value by its context-localized name.
     */
    public static class Properties {
        public static final SfaDateProperty FROM_DATE = new SfaDateProperty(R.string.from);
        public static final SfaDateProperty TO_DATE = new SfaDateProperty(R.string.to);
        public static final StringProperty CUSTOMER_NAME = new StringProperty(R.string.customer_name);
        public static final StringProperty CUSTOMER_EXTERNAL_CODE = new StringProperty(R.string.customer_external_code);
        public static final StringProperty CUSTOMER_CODE = new StringProperty(R.string.customer_code);
        public static final MultiSelectProperty<ReceiptType> TYPES = new MultiSelectProperty<>(R.string.type, new ListFormatter<ReceiptType>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, ReceiptType type) {
                return type.getName(context);
            }
        });
        public static final MultiSelectProperty<ReceiptKind> KINDS = new MultiSelectProperty<>(R.string.kind, new ListFormatter<ReceiptKind>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, ReceiptKind kind) {
                return kind.getName(context);
            }
        });
        public static final MultiSelectProperty<ReceiptState> STATES = new MultiSelectProperty<>(R.string.state, new ListFormatter<ReceiptState>(Integer.valueOf(R.string.filter_all)) {
            @Override
            public String convert(Context context, ReceiptState state) {
                return state.getName(context);
            }
        });
    }
}
