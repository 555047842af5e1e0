/*
 * Builds the query clauses for listing acquisition result reasons, matching reason type and state
 * and appending a sort clause that defaults to code then name, both ascending.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;

import java.io.Serializable;

public class AcquisitionResultReasonFilter implements IDaoFilter,
		Serializable {
	private static final long serialVersionUID = 4681051478076298794L;

	public AcquisitionResultReasonType reasonType;
	public EntityState state;
	/**
	 * Initialised per instance from getDefaultSorting, so each filter gets its own SortingClause,
	 * which callers may replace.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
			new EqualFilter("reason_type", reasonType),
			new EqualFilter("state", state),
			new EqualFilter("state", state),
			sorting };
	}

	/**
	 * Returns a fresh clause on each call rather than a shared constant.
	 */
	public static SortingClause getDefaultSorting() {
		return getSortByCodeAndName();
	}

	public static SortingClause getSortByCodeAndName() {
		return new SortingClause("code", SortingDirection.ASC, true, "name", SortingDirection.ASC, true);
	}
}
