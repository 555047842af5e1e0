/*
 * Filters cancellation reasons by state with an optional row cap, sorted by name ascending unless
 * the caller replaces sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;

public class ActivityCancelationReasonFilter implements IDaoFilter, Serializable {
	private static final long serialVersionUID = -454770500685798142L;

	public EntityState state;
	/**
	 * Boxed so it can stay null; it is handed to LimitRows unchanged.
	 */
	public Long limitRows;


	public SortingClause sorting = getSortByName();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new EqualFilter("state", state),
				new LimitRows(limitRows),
				sorting
				};
	}

	/**
	 * Static, so the field initializer can call it and callers can reuse the same ordering.
	 */
	public static SortingClause getSortByName() {
		return new SortingClause("name", SortingDirection.ASC, true);
	}
}
