/*
 * Holds a user-chosen date range and set of statement states for narrowing financial statements,
 * and turns them into three clauses on the tblFinancialStatement table. Properties supplies the
 * field descriptors for the three values, getFilter reads the public fields at each call, and
 * isDefault reports whether all three still hold their defaults. Being Serializable, the filter
 * can be stored or passed on with its current values.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.ListFormatter;
import cz.solmetro.amber.properties.MultiSelectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialStatementState;

import java.io.Serializable;

public class FinancialStatementCustomFilter implements IDaoFilter, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * All three defaults are null, so a new filter starts with no date bounds and no state
	 * selection.
	 */
	private static final SfaDate DEFAULT_FROM_DATE = null;
	private static final SfaDate DEFAULT_TO_DATE = null;
	private static final EnumCollection<FinancialStatementState> DEFAULT_STATES = null;
	
	public static class Properties {
		public static final SfaDateProperty FROM_DATE = new SfaDateProperty(R.string.from);
		public static final SfaDateProperty TO_DATE = new SfaDateProperty(R.string.to);
		/**
		 * Each selectable state is labelled with its name as localized through the given Context.
		 */
		public static final MultiSelectProperty<FinancialStatementState> STATES = new MultiSelectProperty<>(R.string.state, new ListFormatter<FinancialStatementState>(R.string.filter_all) {
			@Override
			public String convert(Context context, FinancialStatementState value) {
				return value.getName(context);
			}
		});
	}
	
	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new GreaterThanOrEqualFilter("tblFinancialStatement", "statement_date", fromDate),
				new LessThanOrEqualFilter("tblFinancialStatement", "statement_date", toDate),
				new InFilter("tblFinancialStatement", "state", states == null ? null : states.toValues())
		};
	}
	
	public SfaDate fromDate = DEFAULT_FROM_DATE;
	public SfaDate toDate = DEFAULT_TO_DATE;
	public EnumCollection<FinancialStatementState> states = DEFAULT_STATES;
	
	/**
	 * Compares references with the null defaults, so any assigned value, even an empty state
	 * collection, makes this false.
	 */
	public boolean isDefault() {
		return fromDate == DEFAULT_FROM_DATE
				&& toDate == DEFAULT_TO_DATE
				&& states == DEFAULT_STATES;
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)
				.add("fromDate", fromDate)
				.add("toDate", toDate)
				.add("states", states)
				.toString();
	}
}
